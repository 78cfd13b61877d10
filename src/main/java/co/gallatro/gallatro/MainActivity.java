/*
 * Hosts the main screen: a toolbar with a drawer toggle, a banner ad, a bottom navigation bar, a
 * navigation drawer and a refresh button, all of which swap course-list fragments into one
 * container through loadFragment. onCreate builds homeUrl from string resources before anything
 * shows the Home fragment. The bottom bar, the drawer and the refresh button all reuse that same
 * URL. The options menu adds a search box that opens a Search fragment for the submitted query,
 * and a filter dialog whose three spinners are turned into a filter URL for a new Home fragment.
 * setToolbarTitle is the title callback this activity implements for fragments.
 */
package co.gallatro.gallatro;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.gallatro.gallatro.fragments.CatDetails;
import co.gallatro.gallatro.fragments.Categories;
import co.gallatro.gallatro.fragments.Expired;
import co.gallatro.gallatro.fragments.Home;
import co.gallatro.gallatro.fragments.Offers;
import co.gallatro.gallatro.fragments.Search;
import co.gallatro.gallatro.fragments.Updated;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainActivity extends AppCompatActivity implements CatDetails.setTitleFromFragmentListener {
    public static final String TAG = "TAG";
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    BottomNavigationView btm_view;
    FloatingActionButton refresh;
    SearchView searchView;
    SearchManager searchManager;
    Spinner sort,sort_lan,sort_type;
    /**
     * Last URL built by the filter dialog; each successful Apply overwrites it, and it stays empty
     * until then.
     */
    String filterUrl = "";
    /**
     * Base course-list URL, set once in onCreate and passed to the Home fragments opened from the
     * bottom bar, the drawer and the refresh button.
     */
    String homeUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Adding Toolbar to Main screen
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the support action bar here, before any
        // getSupportActionBar().setTitle call below, or there is no action bar for those calls to
        // work on.
        setSupportActionBar(toolbar);
        // Built before the first loadFragment call because Home receives it in its constructor; it
        // joins the base URL resource, the courses endpoint, the API key resource and a type
        // parameter.
        homeUrl = getResources().getString(R.string.url)+"courses.php?key="+getString(R.string.API_KEY)+"&type=courses";
        // Adding Ads
        MobileAds.initialize(this);
        // The ads SDK is initialised just above, then one banner request is loaded into the
        // layout's ad view.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        refresh = findViewById(R.id.refresh);
        // Setting up the Navigation Drawer toggle
        drawerLayout = findViewById(R.id.drawer);
        // The toggle ties the drawer to the toolbar's navigation icon; registering it as a drawer
        // listener and calling syncState keeps the icon in step with the drawer's open or closed
        // state.
        toggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.open,R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(true);
        toggle.syncState();
        // Initially displaying Home Fragment
        loadFragment(new Home(homeUrl));
        getSupportActionBar().setTitle("Home");
        btm_view = findViewById(R.id.bottomNavigationView);
        // Marks the Home tab as selected so the bar matches the fragment loaded just above.
        btm_view.getMenu().findItem(R.id.home).setChecked(true); // Setting Home Fragment as Default Opened when app launched.
        // Bottom Nav item Selection
        btm_view.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Because this listener returns false, the bar does not mark the tapped item
                // itself, so each branch calls setChecked before replacing the fragment and title.
                if (item.getItemId() == R.id.homeCategories){
                    item.setChecked(true);
                    loadFragment(new Categories());
                    getSupportActionBar().setTitle("Categories");
                }

                if (item.getItemId() == R.id.home){
                    item.setChecked(true);
                    // A new Home instance is built with homeUrl on every tap and replaces whatever
                    // sits in the container.
                    loadFragment(new Home(homeUrl));
                    getSupportActionBar().setTitle("Latest Courses");
                }

                if (item.getItemId() == R.id.homeOffers){
                    item.setChecked(true);
                    loadFragment(new Offers());
                    getSupportActionBar().setTitle("Discounts");

                }

                // Item ids not matched above fall through with nothing loaded.
                return false;
            }
        });

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
               // The drawer is closed first, so it shuts whichever item was picked, including the
               // ones that open another app.
               drawerLayout.closeDrawer(GravityCompat.START);
                switch (item.getItemId()){
                    case R.id.fb:
                        Uri uri = Uri.parse("https://community.example/groups/free-courses/");
                        Intent facebook = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(facebook);
                        break;
                    case R.id.review:
                        // Tries the store app's market scheme first; if no app can handle it, the
                        // catch below opens the same listing as a web URL.
                        Uri web = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, web);
                        // These flags launch the store as its own document task and keep it off
                        // the back stack.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }
                        break;
                    case R.id.nav_share:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Shares a plain-text message with the store link for the running package
                        // name through the system chooser.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Get Free Udemy Courses at https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share App Via "));
                        break;
                    // Home and New Courses both load Home with homeUrl and differ only in the
                    // toolbar title.
                    case R.id.nav_home:
                        getSupportActionBar().setTitle("Home");
                        loadFragment(new Home(homeUrl));
                        break;
                    case R.id.nav_discount:
                        loadFragment(new Offers());
                        getSupportActionBar().setTitle("Discounts");
                        break;
                    case R.id.expired:
                        getSupportActionBar().setTitle("Recently Expired");
                        loadFragment(new Expired());
                        break;
                    case R.id.nav_categories:
                        getSupportActionBar().setTitle("All Categories");
                        loadFragment(new Categories());
                        break;
                    case R.id.updated:
                        getSupportActionBar().setTitle("Recently Updated");
                        loadFragment(new Updated());
                        break;
                    case R.id.new_courses:
                        getSupportActionBar().setTitle("New Courses");
                        loadFragment(new Home(homeUrl));
                        break;
                    case R.id.bugs:
                        try {
                            // A mailto URI with ACTION_VIEW opens an email app with subject and
                            // body prefilled; if no app handles it, the toast below is shown.
                            Intent email = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:bugs@courses.example"));
                            email.putExtra(Intent.EXTRA_SUBJECT, "CourseHub Bug Reports");
                            email.putExtra(Intent.EXTRA_TEXT, "Reporting Bugs to CourseHub");
                            startActivity(email);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, "Can not send Email !", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Any drawer item without its own case shows only a placeholder toast.
                    default:
                        Toast.makeText(MainActivity.this, "Coming Soon!", Toast.LENGTH_SHORT).show();
                }

                // Returning false leaves the tapped drawer item unhighlighted.
                return false;
            }
        });

        // Refresh replaces whatever is showing with a new Home fragment from homeUrl and resets
        // the title.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(MainActivity.this, "Refreshing..", Toast.LENGTH_SHORT).show();
                loadFragment(new Home(homeUrl));
                setToolbarTitle("Home");
            }
        });

    }

    // Load Fragments
    private void loadFragment(Fragment currentFragment){
        // replace removes the fragment currently in the container before adding the new one, and
        // with no back-stack entry, Back does not return to the previous fragment; commit
        // schedules the change rather than running it at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, currentFragment);
        transaction.commit();
    }

    // Creating Search Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_menu, menu);
        searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item's action view is cast to the AppCompat SearchView, so the menu must
        // declare that type for this cast to succeed.
        MenuItem searchItem = menu.findItem(R.id.app_bar_search);
        searchView = (SearchView) searchItem.getActionView();


        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                return true;
            }
        });


        // search_src_text and search_plate are the SearchView's inner text field and its
        // background strip, so the hint and background are set on those child views directly.
        EditText editText = searchView.findViewById(R.id.search_src_text);

        // Changing Search Hint Using EditText

        editText.setHint("Search Courses");
        View view = searchView.findViewById(R.id.search_plate);
        // A transparent plate removes the default background drawn behind the text field.
        view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));

        // When Search Query Submitted

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting a query replaces the current fragment with a Search fragment built from
            // the raw query text.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Loading Search Fragment
                loadFragment(new Search(query));
                // Returning false tells the SearchView the submit was not fully handled, so its
                // default submit action also runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // When Search Widget Closed.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
               return false;
            }
        });

        // Links the widget to the searchable configuration registered for this activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Interface callback that sets the toolbar title; the refresh button and the filter dialog
     * also call it directly.
     */
    @Override
    public void setToolbarTitle(String fTitle){
        // Setting Title by Interface Callback
        getSupportActionBar().setTitle(fTitle);
    }

    /**
     * Each menu id is checked with its own if, and every path ends with the superclass call, whose
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Requests Menu Selected.

        if (item.getItemId() == R.id.requests){
            Intent email = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:request@courses.example"));
            email.putExtra(Intent.EXTRA_SUBJECT, "CourseHub Requests");
            email.putExtra(Intent.EXTRA_TEXT, "Requesting New Features");
            try {
                startActivity(email);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(MainActivity.this, "Can not send Email !", Toast.LENGTH_SHORT).show();
            }
        }

        // About Menu Selected

        if (item.getItemId() == R.id.about){
            startActivity(new Intent(MainActivity.this, About.class));
        }
        if (item.getItemId() == R.id.filter) {
            // Each filter tap inflates a new dialog view and rebinds the three spinner fields to
            // it, so Apply reads the spinners of the dialog being shown.
            View view = getLayoutInflater().inflate(R.layout.filter_popup,null,false);
            sort = view.findViewById(R.id.sort_spinner);
            sort_lan = view.findViewById(R.id.sort_language);
            sort_type = view.findViewById(R.id.sort_type);
            AlertDialog.Builder filter = new AlertDialog.Builder(MainActivity.this);
            filter.setTitle("Filter Options").setView(view).setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The title is set before the checks, so it reads Courses even when nothing is
                    // selected and only the toast appears.
                    setToolbarTitle("Courses");
                    // The seven branches cover every case where at least one spinner differs from
                    // default_value, and each adds only the parameters for the changed spinners.
                    // For example, a sort choice with language and type left at default fails the
                    // first test, matches the second and gives a URL with only sort_by. Sort text
                    // goes through encodeIt, the course type is appended as selected, and the
                    // language parameter, when added, carries the fixed value en_US.
                    if (!sort.getSelectedItem().equals(getResources().getString(R.string.default_value)) && !sort_lan.getSelectedItem().equals(getResources().getString(R.string.default_value)) && !sort_type.getSelectedItem().equals(getResources().getString(R.string.default_value))){
                        filterUrl = getResources().getString(R.string.url)+"filter.php/?key="+getResources().getString(R.string.API_KEY)+"&sort_by="+encodeIt(sort.getSelectedItem().toString())+"&language="+"en_US"+"&course_type="+sort_type.getSelectedItem();
                        loadFragment(new Home(filterUrl));
                    }else if (!sort.getSelectedItem().equals(getResources().getString(R.string.default_value)) && sort_lan.getSelectedItem().equals(getResources().getString(R.string.default_value)) && sort_type.getSelectedItem().equals(getResources().getString(R.string.default_value))){
                        filterUrl = getResources().getString(R.string.url)+"filter.php/?key="+getResources().getString(R.string.API_KEY)+"&sort_by="+encodeIt(sort.getSelectedItem().toString());
                        loadFragment(new Home(filterUrl));
                    }else if (sort.getSelectedItem().equals(getResources().getString(R.string.default_value)) && !sort_lan.getSelectedItem().equals(getResources().getString(R.string.default_value)) && sort_type.getSelectedItem().equals(getResources().getString(R.string.default_value))){
                        filterUrl = getResources().getString(R.string.url)+"filter.php/?key="+getResources().getString(R.string.API_KEY)+"&language="+"en_US";
                        loadFragment(new Home(filterUrl));
                    }
                    else if (sort.getSelectedItem().equals(getResources().getString(R.string.default_value)) && sort_lan.getSelectedItem().equals(getResources().getString(R.string.default_value)) && !sort_type.getSelectedItem().equals(getResources().getString(R.string.default_value))){
                        filterUrl = getResources().getString(R.string.url)+"filter.php/?key="+getResources().getString(R.string.API_KEY)+"&course_type="+sort_type.getSelectedItem();
                        loadFragment(new Home(filterUrl));
                    }else if (!sort.getSelectedItem().equals(getResources().getString(R.string.default_value)) && !sort_lan.getSelectedItem().equals(getResources().getString(R.string.default_value)) && sort_type.getSelectedItem().equals(getResources().getString(R.string.default_value))){
                        filterUrl = getResources().getString(R.string.url)+"filter.php/?key="+getResources().getString(R.string.API_KEY)+"&sort_by="+encodeIt(sort.getSelectedItem().toString())+"&language="+"en_US";
                        loadFragment(new Home(filterUrl));
                    }
                    else if (!sort.getSelectedItem().equals(getResources().getString(R.string.default_value)) && sort_lan.getSelectedItem().equals(getResources().getString(R.string.default_value)) && !sort_type.getSelectedItem().equals(getResources().getString(R.string.default_value))){
                        filterUrl = getResources().getString(R.string.url)+"filter.php/?key="+getResources().getString(R.string.API_KEY)+"&sort_by="+encodeIt(sort.getSelectedItem().toString())+"&course_type="+sort_type.getSelectedItem();
                        loadFragment(new Home(filterUrl));
                    }else if (sort.getSelectedItem().equals(getResources().getString(R.string.default_value)) && !sort_lan.getSelectedItem().equals(getResources().getString(R.string.default_value)) && !sort_type.getSelectedItem().equals(getResources().getString(R.string.default_value))){
                        filterUrl = getResources().getString(R.string.url)+"filter.php/?key="+getResources().getString(R.string.API_KEY)+"&language="+"en_US&course_type="+sort_type.getSelectedItem();
                        loadFragment(new Home(filterUrl));
                    } else {
                        // Reached only when all three spinners are at default_value; nothing is
                        // loaded.
                        Toast.makeText(MainActivity.this, "Nothing Selected to Filter.", Toast.LENGTH_SHORT).show();
                    }
                }
            }).setNegativeButton("Cancel",null).create().show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Percent-encodes text as UTF-8 for a query string; for example "a b&c" becomes "a+b%26c". If
     * the charset were rejected, the empty string would be returned, though UTF-8 is always
     * supported on Java platforms.
     */
    private String encodeIt(String toEncode){
        String encoded_sort = "";
        try {
            encoded_sort = URLEncoder.encode(toEncode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded_sort;
    }

}
