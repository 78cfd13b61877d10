/*
 * Drives the app through Robolectric the way a user would, with one test for each feature: splash,
 * home lists, categories, offers, expired and updated lists, search, filter, card taps, details,
 * the video player, drawer links, the options menu and banners. Tests that need MainActivity open
 * it through AppHost's openMain, with AppHost's backend answering requests. They then wait with
 * list() until a list holds items and read cards by binding views with item(). Many tests end with
 * assertQueuesStopped to show that every request queue they caused has stopped its threads.
 */
package co.gallatro.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import co.gallatro.gallatro.models.Course;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One test a job, each started the way a user reaches it. */
public class JobsTest extends AppHost {

    /**
     * Home's first page titles in the order the backend answers them. Several tests compare
     * against this list after recreating MainActivity, because the recreated activity must show
     * this page again.
     */
    static final List<String> FIRST_PAGE = List.of("Java for Beginners", "Photo Editing Basics", "Python Data Analysis", "Logo Design in Practice");

    @Test
    public void splashOpensMainAfterTwoSeconds() {
        // setup() runs create, start and resume, but the main looper's clock has not moved yet, so
        // nothing can have started.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("Version 1.1.1", text(splash.getWindow().getDecorView(), R.id.appVersion));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Moving the paused main looper's clock on by 2000 ms fires the delayed launch; the null
        // check just before shows nothing started earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsTheLatestCoursesFromEveryEntry() throws Exception {
        MainActivity main = openMain();
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // list() waits until the adapter has at least one item, so the comparison sees the loaded
        // page and not an empty list.
        assertEquals(FIRST_PAGE, texts(list(main, R.id.latestCouponsList), R.id.cardTitle));
        // Reselecting the home tab gives the title Latest Courses, while the drawer's home entry
        // gives Home.
        main.btm_view.setSelectedItemId(R.id.home);
        assertEquals("Latest Courses", main.getSupportActionBar().getTitle());
        main.navigationView.getMenu().performIdentifierAction(R.id.new_courses, 0);
        assertEquals("New Courses", main.getSupportActionBar().getTitle());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // The refresh control toasts and reloads, and the same four titles come back.
        main.refresh.performClick();
        assertEquals("Refreshing..", ShadowToast.getTextOfLatestToast());
        assertEquals(FIRST_PAGE, texts(list(main, R.id.latestCouponsList), R.id.cardTitle));
        // Checked before recreate, so the queues started by the first load and the refresh must
        // already have stopped.
        assertQueuesStopped();
        mainScreen.recreate();
        assertEquals(FIRST_PAGE, texts(list(mainScreen.get(), R.id.latestCouponsList), R.id.cardTitle));
    }

    @Test
    public void categoriesListTheCategoryNames() throws Exception {
        MainActivity main = openMain();
        main.btm_view.setSelectedItemId(R.id.homeCategories);
        assertEquals("Categories", main.getSupportActionBar().getTitle());
        assertEquals(List.of("Development", "Photo & Video", "Design", "Business"), texts(list(main, R.id.coursesCat), R.id.categoryName));
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_categories, 0);
        assertEquals("All Categories", main.getSupportActionBar().getTitle());
        assertQueuesStopped();
    }

    @Test
    public void tappingACategoryShowsItsCoursesUnderItsName() throws Exception {
        MainActivity main = openMain();
        main.btm_view.setSelectedItemId(R.id.homeCategories);
        // Position 1 is the second name, Photo & Video; its CatDetails lists two courses and puts
        // the category name in the action bar.
        item(list(main, R.id.coursesCat), 1).performClick();
        assertEquals(List.of("Photo Editing Basics", "Video Editing Start"), texts(list(main, R.id.catsList), R.id.cardTitle));
        assertEquals("Photo & Video", main.getSupportActionBar().getTitle());
        assertQueuesStopped();
        // After recreation the screen is Home again, not the category.
        mainScreen.recreate();
        assertEquals(FIRST_PAGE, texts(list(mainScreen.get(), R.id.latestCouponsList), R.id.cardTitle));
    }

    @Test
    public void offersShowSlidersAndPaidCoursesWithTheirPrices() throws Exception {
        MainActivity main = openMain();
        main.btm_view.setSelectedItemId(R.id.homeOffers);
        assertEquals("Discounts", main.getSupportActionBar().getTitle());
        // Sliders and paid courses load into two separate lists on the same Offers screen.
        RecyclerView sliders = list(main, R.id.offerSlider);
        assertEquals(List.of("Winter Sale", "New Year Bundle"), texts(sliders, R.id.offerTitle));
        // Without activity checks, the view intent for the offer's link is recorded even though no
        // app would handle it.
        item(sliders, 0).findViewById(R.id.openOffer).performClick();
        assertEquals("https://offers.example/winter-sale", shadowOf(main).getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // same tap now takes the app's fallback toast.
        shadowOf(main.getApplication()).checkActivities(true);
        item(sliders, 0).findViewById(R.id.openOffer).performClick();
        assertEquals("Can not open the offer.", ShadowToast.getTextOfLatestToast());
        RecyclerView paid = list(main, R.id.offerList);
        // list() returns once one item is bound, so this keeps waiting until both paid courses
        // have arrived.
        idleUntil(() -> paid.getAdapter().getItemCount() == 2);
        // A map pairs each title with its prices, so the check does not depend on the order of the
        // two cards.
        Map<String, String> prices = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            View card = item(paid, i);
            // Current price, then original price, joined by one space.
            prices.put(text(card, R.id.cardTitle), text(card, R.id.currentPrice) + " " + text(card, R.id.originalPrice));
        }
        assertEquals(Map.of("Complete Web Bootcamp", "$12.99 $129.99", "UX Research Methods", "$14.99 $99.99"), prices);
        assertQueuesStopped();
    }

    @Test
    public void expiredCardsShowExpiredAndDoNotOpen() throws Exception {
        MainActivity main = openMain();
        main.navigationView.getMenu().performIdentifierAction(R.id.expired, 0);
        assertEquals("Recently Expired", main.getSupportActionBar().getTitle());
        View card = item(list(main, R.id.expiredList), 0);
        assertEquals("HTML in a Weekend", text(card, R.id.cardTitle));
        // An expired card shows EXPIRED where the current price goes, and a tap on it starts no
        // activity.
        assertEquals("EXPIRED", text(card, R.id.currentPrice));
        card.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertQueuesStopped();
    }

    @Test
    public void updatedListsTheUpdatedCourses() throws Exception {
        MainActivity main = openMain();
        main.navigationView.getMenu().performIdentifierAction(R.id.updated, 0);
        assertEquals("Recently Updated", main.getSupportActionBar().getTitle());
        assertEquals(List.of("JavaScript Fundamentals", "UI Design Systems", "Video Editing Start", "Financial Modelling"),
                texts(list(main, R.id.updatedCourseList), R.id.cardTitle));
        assertQueuesStopped();
    }

    @Test
    public void searchShowsTheMatchingCourses() throws Exception {
        MainActivity main = openMain();
        // Passing true submits the query, as pressing search on the keyboard would.
        main.searchView.setQuery("data analysis", true);
        assertEquals(List.of("Python Data Analysis"), texts(list(main, R.id.searchList), R.id.cardTitle));
        assertQueuesStopped();
        mainScreen.recreate();
        assertEquals(FIRST_PAGE, texts(list(mainScreen.get(), R.id.latestCouponsList), R.id.cardTitle));
    }

    @Test
    public void filterLoadsHomeFromFilterPhp() throws Exception {
        MainActivity main = openMain();
        // Sort at position 3, with language and type left at position 0.
        AlertDialog dialog = openFilter(main, 3, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Courses", main.getSupportActionBar().getTitle());
        // The order differs from FIRST_PAGE, which shows the list was replaced by the filter's
        // answer.
        assertEquals(List.of("Python Data Analysis", "Java for Beginners", "Excel Essentials", "Photo Editing Basics"),
                texts(list(main, R.id.latestCouponsList), R.id.cardTitle));
    }

    /** Opens the filter dialog and picks those positions in its three spinners. */
    static AlertDialog openFilter(MainActivity main, int sort, int language, int type) {
        // clickMenuItem goes through the activity's options-item handling, which shows the dialog
        // that getLatestAlertDialog then returns.
        shadowOf(main).clickMenuItem(R.id.filter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.sort_spinner)).setSelection(sort);
        ((Spinner) dialog.findViewById(R.id.sort_language)).setSelection(language);
        ((Spinner) dialog.findViewById(R.id.sort_type)).setSelection(type);
        return dialog;
    }

    @Test
    public void tappingACardOpensDetailsAndBadgesGetTheirColours() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = list(main, R.id.latestCouponsList);
        View card = item(list, 0);
        // The first tap on a card starts Details at once; RulesTest covers the tap that is held
        // back.
        card.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        assertEquals("Java for Beginners", ((Course) details.getSerializableExtra("mCourse")).getTitle());
        // Card 0's badge reads New on colorPrimaryDark, card 1's badge uses the hot colour, and
        // card 2 has no badge, so its view is GONE.
        assertEquals("New", text(card, R.id.courseBadge));
        assertEquals(main.getColor(R.color.colorPrimaryDark), background(card.findViewById(R.id.courseBadge)));
        assertEquals(main.getColor(R.color.hot), background(item(list, 1).findViewById(R.id.courseBadge)));
        assertEquals(View.GONE, item(list, 2).findViewById(R.id.courseBadge).getVisibility());
    }

    /**
     * Badges must carry a plain ColorDrawable background, or this cast throws.
     */
    static int background(View badge) {
        return ((ColorDrawable) badge.getBackground()).getColor();
    }

    /** Details of the course at that position of Home's first page, opened from its card. */
    static Details openDetails(MainActivity main, int position) throws Exception {
        item(list(main, R.id.latestCouponsList), position).performClick();
        // Robolectric only records the started intent, so a fresh Details is built from it to play
        // the screen's part.
        return Robolectric.buildActivity(Details.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void detailsShowTheCourseTrailerAndEnrollLink() throws Exception {
        Details details = openDetails(openMain(), 0);
        View screen = details.getWindow().getDecorView();
        assertEquals("Java for Beginners", text(screen, R.id.courseTitle));
        assertEquals("Development", text(screen, R.id.categoryTitle));
        // Rating, price and description come from the same course that card 0 showed; the
        // description is trimmed because the screen's text may carry surrounding whitespace.
        assertEquals("5.0", text(screen, R.id.avgRating));
        assertEquals("FREE", text(screen, R.id.discountPrice));
        assertEquals("Learn Java from the ground up.", text(screen, R.id.courseDescription).trim());
        // The trailer control shows up some time after setup, so the test waits before clicking
        // it.
        idleUntil(() -> details.courseTrailer.getVisibility() == View.VISIBLE);
        details.courseTrailer.performClick();
        Intent player = shadowOf(details).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        // Player receives the trailer's address under the playUrl extra.
        assertEquals("http://127.0.0.1:8642/coupons/uploads/java-720.mp4", player.getStringExtra("playUrl"));
        // Selecting enrollNow in the bottom bar of Details opens the course's link in a view
        // intent.
        details.btm_view.setSelectedItemId(R.id.enrollNow);
        assertEquals("https://courses.example/java-for-beginners/", shadowOf(details).getNextStartedActivity().getDataString());
        assertQueuesStopped();
    }

    @Test
    public void playerTogglesOrientationAndClosesWhenTheVideoEndsOrFails() {
        Intent intent = new Intent().putExtra("playUrl", "http://127.0.0.1:8642/coupons/uploads/java-720.mp4");
        Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
        // The position control switches Player to landscape.
        player.position.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // Calling the registered completion listener makes Player finish.
        shadowOf(player.mVideoView).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        // A second Player, so that the error path starts from a fresh activity.
        Player failing = Robolectric.buildActivity(Player.class, intent).setup().get();
        // The error listener toasts and finishes the activity.
        shadowOf(failing.mVideoView).getOnErrorListener().onError(null, 1, 0);
        assertEquals("Error Playing Video.", ShadowToast.getTextOfLatestToast());
        assertTrue(failing.isFinishing());
    }

    @Test
    public void drawerLinksOpenTheirPages() {
        MainActivity main = openMain();
        main.navigationView.getMenu().performIdentifierAction(R.id.fb, 0);
        assertEquals("https://community.example/groups/free-courses/", shadowOf(main).getNextStartedActivity().getDataString());
        main.navigationView.getMenu().performIdentifierAction(R.id.review, 0);
        assertEquals("market://details?id=co.gallatro.gallatro", shadowOf(main).getNextStartedActivity().getDataString());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Sharing goes through a chooser, so the actual share intent sits in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=co.gallatro.gallatro"));
        main.navigationView.getMenu().performIdentifierAction(R.id.bugs, 0);
        assertEquals("mailto:bugs@courses.example", shadowOf(main).getNextStartedActivity().getDataString());
        // An item added at run time with id 1 matches no handled entry, so it falls to the Coming
        // Soon default.
        main.navigationView.getMenu().add(0, 1, 0, "Later");
        main.navigationView.getMenu().performIdentifierAction(1, 0);
        assertEquals("Coming Soon!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuSendsRequestsAndOpensAbout() {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.requests);
        assertEquals("mailto:request@courses.example", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.about);
        Intent about = shadowOf(main).getNextStartedActivity();
        // About is built from the recorded intent and shows the same version line as the splash.
        About screen = Robolectric.buildActivity(About.class, about).setup().get();
        assertEquals("Version 1.1.1", text(screen.getWindow().getDecorView(), R.id.aboutVersion));
    }

    @Test
    public void bannersLoadOnMainAndDetails() throws Exception {
        MainActivity main = openMain();
        // The banner views are read as TextViews whose text is Ad, on MainActivity and on both
        // banners of Details.
        assertEquals("Ad", text(main.getWindow().getDecorView(), R.id.adView));
        Details details = openDetails(main, 0);
        assertEquals("Ad", text(details.getWindow().getDecorView(), R.id.adView2));
        assertEquals("Ad", text(details.getWindow().getDecorView(), R.id.adView4));
    }
}
