package co.gallatro.gallatro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.CourseBackend;

/**
 * The parts of the host that Robolectric leaves to the caller: the replacement backend from
 * stubs/, Picasso's content provider, and running the main looper until an answer has landed.
 */
class AppHost {
    static CourseBackend backend;

    static void start() throws Exception {
        backend = new CourseBackend(Paths.get("stubs/data"));
        backend.start(RuntimeEnvironment.getApplication().getString(R.string.url));
        Robolectric.setupContentProvider(PicassoProvider.class, "co.gallatro.gallatro.com.squareup.picasso");
    }

    static void stop() {
        backend.stop();
    }

    /** Runs the main looper in short steps until done holds, for at most about five seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The number of items in a list once its first answer has landed. */
    static int itemsOf(RecyclerView list) throws InterruptedException {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
