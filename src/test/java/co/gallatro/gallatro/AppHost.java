package co.gallatro.gallatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import com.squareup.picasso.PicassoProvider;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.CourseBackend;

/**
 * The parts of the host that Robolectric leaves to the caller: the replacement backend from
 * stubs/, Picasso's content provider, and running the main looper until an answer has landed.
 */
@RunWith(RobolectricTestRunner.class)
abstract class AppHost {
    CourseBackend backend;
    /**
     * Static so the static helpers can reach the screen. Each openMain replaces it, and tests
     * recreate through it.
     */
    static ActivityController<MainActivity> mainScreen;
    long dispatchersBefore;

    @Before
    public void startHost() throws Exception {
        // Counted before this test starts anything, so assertQueuesStopped ignores threads that
        // other tests left alive.
        dispatchersBefore = dispatchers();
        // Serves the stub data at the app's own R.string.url, so the app reaches it unchanged.
        backend = new CourseBackend(Paths.get("stubs/data"));
        backend.start(RuntimeEnvironment.getApplication().getString(R.string.url));
        // Robolectric does not install Picasso's content provider by itself. The authority is the
        // application id followed by ".com.squareup.picasso".
        Robolectric.setupContentProvider(PicassoProvider.class, "co.gallatro.gallatro.com.squareup.picasso");
    }

    @After
    public void stopHost() {
        backend.stop();
    }

    static MainActivity openMain() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what setup posted, such as fragment transactions and the first requests, before the
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return mainScreen.get();
    }

    /** Volley's network threads now alive. */
    static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** Runs the main looper until every request queue that the test started has stopped its threads. */
    void assertQueuesStopped() throws InterruptedException {
        idleUntil(() -> dispatchers() <= dispatchersBefore);
        // idleUntil gives up quietly at its limit, so the outcome is checked again here.
        assertTrue(dispatchers() <= dispatchersBefore);
    }

    /** Runs the main looper in short steps until done holds, for at most about five seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 steps of 20 ms gives about 5 s. The real sleep lets Volley's threads answer, and
        // idleFor delivers what they posted to the main looper.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The list now on screen under that id, once it holds at least one item. */
    static RecyclerView list(Activity activity, int id) throws InterruptedException {
        // The list may come from a posted transaction, so the looper runs before the view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(id);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The view that the list's adapter binds for that position. */
    @SuppressWarnings("unchecked")
    static View item(RecyclerView list, int position) {
        // Binds a fresh holder instead of reading a laid-out child, so any position works. The
        // returned view is not attached to the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text under that id of every item of the list. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(item(list, i), id));
        }
        return texts;
    }
}
