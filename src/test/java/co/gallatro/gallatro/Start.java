package co.gallatro.gallatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start, not a test: runs the app in its host (Robolectric) from the launcher activity and
 * prints what Home shows. Run with: mvn -q test -Dtest=Start
 */
public class Start extends AppHost {
    /**
     * Prints the version label, then the title bar and one line per card: title, original price,
     * current price.
     */
    @Test
    public void run() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        System.out.println(((TextView) splash.findViewById(R.id.appVersion)).getText());
        // Advances the main looper's clock 2 seconds, running what is posted in that span, so an
        // activity the splash starts by then is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Home gets the intent the splash started, extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = list(main, R.id.latestCouponsList);
        System.out.println("== " + main.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = item(list, i);
            System.out.println(text(card, R.id.cardTitle) + "  " + text(card, R.id.originalPrice) + "  " + text(card, R.id.currentPrice));
        }
    }
}
