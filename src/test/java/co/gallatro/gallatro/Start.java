package co.gallatro.gallatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the app in its host (Robolectric) from the launcher activity and
 * prints what Home shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        AppHost.start();
        try {
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            System.out.println(((TextView) splash.findViewById(R.id.appVersion)).getText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            RecyclerView list = main.findViewById(R.id.latestCouponsList);
            AppHost.itemsOf(list);
            System.out.println("== " + main.getSupportActionBar().getTitle());
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, 0);
                list.getAdapter().bindViewHolder(card, i);
                System.out.println(((TextView) card.itemView.findViewById(R.id.cardTitle)).getText() + "  "
                        + ((TextView) card.itemView.findViewById(R.id.originalPrice)).getText() + "  "
                        + ((TextView) card.itemView.findViewById(R.id.currentPrice)).getText());
            }
        } finally {
            AppHost.stop();
        }
    }
}
