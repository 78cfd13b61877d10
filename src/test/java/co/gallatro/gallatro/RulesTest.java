/*
 * Tests the rules that JobsTest's feature tests rest on: paging at the end of a list, empty and
 * failed answers, filter choices, the held-back card tap, the Details countdown and coupon checks,
 * drawer fallbacks when no app handles a link, and screens left while their requests fail. It
 * reuses openFilter and openDetails from JobsTest. It stops AppHost's backend inside a test to
 * force network failures, and each test that does so starts it again on the same URL before it
 * ends.
 */
package co.gallatro.gallatro;

import static co.gallatro.gallatro.JobsTest.openDetails;
import static co.gallatro.gallatro.JobsTest.openFilter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppHost {

    /**
     * Null until a toast has been shown, which the test of a silent backend waits on.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Clicks the positive button, then idles the main looper so the filter's request goes out
     * before any check.
     */
    static void apply(AlertDialog filter) {
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A scroll far longer than any list here reaches the bottom; the wait lets the smooth scroll
     * settle.
     */
    static void scrollToEnd(RecyclerView list) throws InterruptedException {
        list.smoothScrollBy(0, 100000);
        idleUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void homeLoadsTheNextPageAtTheBottomUntilTotalPages() throws Exception {
        // Home starts with four items; reaching the bottom asks for the next page, which adds two
        // (4 becomes 6). At the last page a further scroll only toasts and adds nothing.
        RecyclerView list = list(openMain(), R.id.latestCouponsList);
        assertEquals(4, list.getAdapter().getItemCount());
        scrollToEnd(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Excel Essentials", text(item(list, 5), R.id.cardTitle));
        scrollToEnd(list);
        assertEquals("That's it.", toast());
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyAnswersShowTheRobotAndTheNothingFoundText() throws Exception {
        MainActivity main = openMain();
        // A search with no match shows roboImage together with nothingFound.
        main.searchView.setQuery("no such course", true);
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> main.findViewById(R.id.roboImage).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nothingFound).getVisibility());

        // Sort 0, language 1 and type 3 match nothing, so littleRobo and nth_found show and the
        // list is hidden.
        apply(openFilter(main, 0, 1, 3));
        idleUntil(() -> main.findViewById(R.id.littleRobo).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nth_found).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.latestCouponsList).getVisibility());
    }

    @Test
    public void aBackendThatDoesNotAnswerAsksAboutTheConnection() throws Exception {
        // Stopped before MainActivity opens, so its very first request fails.
        backend.stop();
        MainActivity main = openMain();
        idleUntil(() -> toast() != null);
        assertEquals("Are you Connected to Internet? ", toast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.littleRobo).getVisibility());
        backend.start(main.getString(R.string.url));
    }

    @Test
    public void filterBranchesSendTheirChoicesAndAllDefaultsOnlyToast() throws Exception {
        MainActivity main = openMain();
        // Each non-default choice sends a filter and changes the list; all three spinners at
        // position 0 send nothing and only toast.
        apply(openFilter(main, 3, 1, 1));
        assertEquals(List.of("Java for Beginners", "Excel Essentials", "Photo Editing Basics"),
                texts(list(main, R.id.latestCouponsList), R.id.cardTitle));
        apply(openFilter(main, 0, 0, 2));
        assertEquals(List.of("Python Data Analysis", "Logo Design in Practice"),
                texts(list(main, R.id.latestCouponsList), R.id.cardTitle));
        apply(openFilter(main, 0, 0, 0));
        assertEquals("Nothing Selected to Filter.", toast());
    }

    @Test
    public void everyThirdCardTapOpensDetailsOnlyOnceTheAdHasClosed() throws Exception {
        MainActivity main = openMain();
        View card = item(list(main, R.id.latestCouponsList), 0);
        // The first two taps open Details at once. The third starts nothing until the main looper
        // runs, and then Details starts. The fourth opens straight away again.
        card.performClick();
        assertNotNull(shadowOf(main).getNextStartedActivity());
        card.performClick();
        assertNotNull(shadowOf(main).getNextStartedActivity());
        card.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Details.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        card.performClick();
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void detailsCountDownToValidTill() throws Exception {
        MainActivity main = openMain();
        item(list(main, R.id.latestCouponsList), 0).performClick();
        ActivityController<Details> screen = Robolectric.buildActivity(Details.class, shadowOf(main).getNextStartedActivity()).setup();
        // Pausing through to resume checks that the countdown still reads right after the screen
        // comes back.
        screen.pause().stop().restart().resume();
        Details details = screen.get();
        // Seconds left until the first course's validTill. Days are whole 86400-second spans and
        // hours are the remainder's 3600-second spans, shown with two digits: for example, 100000
        // s gives 1 day with 13600 s left, which shows as 03 hours.
        long left = (java.time.Instant.parse("2099-01-01T00:00:00Z").toEpochMilli() - System.currentTimeMillis()) / 1000;
        assertEquals(String.valueOf(left / 86400), details.timeDays.getText().toString());
        assertEquals(String.format("%02d", left % 86400 / 3600), details.timeHours.getText().toString());
        String seconds = details.timeSec.getText().toString();
        // Sleeping a little over a second of real time and then advancing the looper lets the
        // ticker change the seconds field.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(seconds, details.timeSec.getText().toString());
    }

    @Test
    public void aPassedDeadlineRunsTheCouponCheckAndReturnsToMain() throws Exception {
        MainActivity main = openMain();
        // Cards 2 and 3 both carry passed deadlines. Card 2's check toasts Coupon Code Updated and
        // sets the price to EXPIRED. Card 3's check toasts Sorry Coupon Expired and puts For New
        // Visitor in the days field. Each screen then finishes back to MainActivity.
        Details stillValid = openDetails(main, 2);
        idleUntil(stillValid::isFinishing);
        assertEquals("Coupon Code Updated.", toast());
        assertEquals("EXPIRED", stillValid.currentPrice.getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(stillValid).getNextStartedActivity().getComponent().getClassName());

        Details expired = openDetails(main, 3);
        idleUntil(expired::isFinishing);
        assertEquals("Sorry Coupon Expired.", toast());
        assertEquals("For New Visitor", expired.timeDays.getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertQueuesStopped();
    }

    @Test
    public void withoutAStoreOrMailAppTheDrawerFallsBack() {
        MainActivity main = openMain();
        // With activity checks on and a browser registered only for the web store link, review
        // falls back to that link. Bugs and requests find no mail app, and each toasts, two toasts
        // in all.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=co.gallatro.gallatro"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.navigationView.getMenu().performIdentifierAction(R.id.review, 0);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        main.navigationView.getMenu().performIdentifierAction(R.id.bugs, 0);
        assertEquals("Can not send Email !", toast());
        shadowOf(main).clickMenuItem(R.id.requests);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingAScreenBeforeItsRequestFailsDoesNotCrash() throws Exception {
        MainActivity main = openMain();
        main.btm_view.setSelectedItemId(R.id.homeCategories);
        RecyclerView categories = list(main, R.id.coursesCat);
        // Stopped after categories have loaded, so every screen opened next starts a request that
        // fails after its fragment has already been replaced.
        backend.stop();
        item(categories, 0).performClick();
        // Runs each fragment replacement at once, so every screen is created and then left before
        // its failure arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        for (int screen : new int[]{R.id.expired, R.id.updated, R.id.nav_discount, R.id.nav_categories, R.id.nav_home}) {
            main.navigationView.getMenu().performIdentifierAction(screen, 0);
            main.getSupportFragmentManager().executePendingTransactions();
        }
        main.searchView.setQuery("java", true);
        main.getSupportFragmentManager().executePendingTransactions();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Waiting for the queues lets the late failures land; the toast that follows shows the
        // failure was still reported without a crash.
        assertQueuesStopped();
        assertEquals("Are you Connected to Internet? ", toast());
        backend.start(main.getString(R.string.url));
    }

    @Test
    public void aFailedPageIsAskedForAgainAtTheNextStop() throws Exception {
        MainActivity main = openMain();
        // Each row pairs a drawer entry with its list and that list's loading view.
        int[][] screens = {{R.id.updated, R.id.updatedCourseList, R.id.updatedLoading}, {R.id.expired, R.id.expiredList, R.id.expiredLoader}};
        for (int[] screen : screens) {
            main.navigationView.getMenu().performIdentifierAction(screen[0], 0);
            RecyclerView list = list(main, screen[1]);
            backend.stop();
            scrollToEnd(list);
            // A failed page request hides the loading view again.
            idleUntil(() -> main.findViewById(screen[2]).getVisibility() == View.GONE);
            assertEquals(View.GONE, main.findViewById(screen[2]).getVisibility());
            backend.start(main.getString(R.string.url));
            // With the backend back, the next scroll to the end asks for the page again, and five
            // items show that it arrived.
            scrollToEnd(list);
            idleUntil(() -> list.getAdapter().getItemCount() == 5);
            assertEquals(5, list.getAdapter().getItemCount());
        }
    }
}
