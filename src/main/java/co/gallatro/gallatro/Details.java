/*
 * Shows one course passed in through the launching intent, fills the layout from its fields, runs
 * a once-per-second countdown to the course's validity deadline, and fetches a promotional video
 * link in the background. The countdown Runnable reschedules itself on the shared handler; onStop
 * cancels it and onRestart posts it again. When the deadline passes, the countdown calls
 * checkingValidity, whose server reply sends the user back to MainActivity. getPromotionalVideo
 * stores the video link in playUrl and reveals the trailer button, which hands that link to
 * Player.
 */
package co.gallatro.gallatro;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.gallatro.gallatro.models.Course;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose state lives in view fields bound once in onCreate and read later by the countdown
 * and the network callbacks.
 */
public class Details extends AppCompatActivity {

    FloatingActionButton courseTrailer;
    ImageView featureImage, recheck;
    TextView courseTitle, categoryTitle, avg_rating;
    TextView totalCourseLength, timeDays, timeHours, timeMins, timeSec;
    TextView desc, price, currentPrice, whatToLearn, requirements;
    BottomNavigationView btm_view;
    /**
     * Log tag used by the coupon check's error callback.
     */
    public static final String TAG="TAG";

    /**
     * Countdown task; it is kept in a field so removeCallbacks in onStop and in its own expiry
     * branch can cancel the exact instance that was posted.
     */
    private Runnable runnable;

    Course mCourse;

    /**
     * Stays empty until the promo video request succeeds, so a trailer click before then sends an
     * empty URL to Player.
     */
    private String playUrl = "";

    /**
     * Created with the activity, so it posts to the thread that built it, and every countdown tick
     * can update views directly.
     */
    private Handler handler = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MobileAds.initialize(this);

        AdView adView = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AdView adView2 = findViewById(R.id.adView4);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView2.loadAd(adRequest2);

        Intent intent = getIntent();
        // Every later step reads mCourse, so the launching intent must carry a Course under the
        // "mCourse" key.
        mCourse = (Course) intent.getSerializableExtra("mCourse");

        btm_view = findViewById(R.id.detail_nav);
        // Only the enrollNow item opens the course URL in an external viewer; returning false for
        // every item leaves the bar's selection unchanged.
        btm_view.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    if(item.getItemId() == R.id.enrollNow) {
                    item.setChecked(true);
                        Uri uri = Uri.parse(mCourse.getCourseUrl());
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                return false;
                }
        });

        courseTrailer = findViewById(R.id.courseTrailer);
        featureImage = findViewById(R.id.featureImage);
        courseTitle = findViewById(R.id.courseTitle);
        categoryTitle = findViewById(R.id.categoryTitle);
        avg_rating = findViewById(R.id.avgRating);

        totalCourseLength = findViewById(R.id.totalCourseLength);

        timeDays = findViewById(R.id.timeDays);
        timeHours = findViewById(R.id.timeHours);
        timeMins = findViewById(R.id.timeMins);
        timeSec = findViewById(R.id.timeSec);

        desc = findViewById(R.id.courseDescription);
        price = findViewById(R.id.realPrice);
        currentPrice = findViewById(R.id.discountPrice);
        whatToLearn = findViewById(R.id.whatDetails);
        requirements = findViewById(R.id.requirements);

        // The plain description set here is replaced a few lines below by its HTML-rendered form.
        Picasso.get().load(mCourse.getFeatureImageUrl()).into(featureImage);
        courseTitle.setText(mCourse.getTitle());
        avg_rating.setText(mCourse.getRating());
        desc.setText(mCourse.getDescription());
        price.setText(mCourse.getOriginalPrice());
        categoryTitle.setText(mCourse.getCategory());
        totalCourseLength.setText(mCourse.getDuration());
        whatToLearn.setText(mCourse.getWhatToLearn());
        requirements.setText(mCourse.getRequirements());


        // Sets the starting discount text; the countdown may overwrite it once the deadline has
        // passed.
        if (!mCourse.isCouponValid()) {
            currentPrice.setText("$10.99");
        }


        // Uses the flag-taking fromHtml overload on API 24 and newer, and the older
        // single-argument form below that.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
            desc.setText(Html.fromHtml(mCourse.getDescription(),63));
        } else {
            desc.setText(Html.fromHtml(mCourse.getDescription()));
        }

        // Reads playUrl at click time, so it passes whatever the promo request has stored so far.
        courseTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), Player.class);
                intent.putExtra("playUrl", playUrl);
                startActivity(intent);
            }
        });

        // Countdown Timer
        runnable = new Runnable() {
            // Posting the next tick before doing any work keeps the timer running even when
            // parsing throws; the catch below only prints the error.
            @Override
            public void run() {
                try {
                    handler.postDelayed(this, 1000);

                    // The validity string is split at "T" for the date and at "Z" for the time,
                    // then joined with a space and parsed as GMT; a string without "T" throws on
                    // parts[1] and is retried every second.
                    String str = mCourse.getValidTill();
                    String[] parts = str.split("T");
                    String part1 = parts[0];
                    String part2 = parts[1];
                    String[] time = part2.split("Z");
                    String timer = part1 + " " + time[0];

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                    Date deadline = sdf.parse(timer);
                    Date now = new Date();

                    // Once the current time is past the deadline, the coupon check runs and the
                    // price text switches.
                    if (now.after(deadline)) {

                        // Returns at once; the server reply arrives later and may finish this
                        // activity.
                        checkingValidity(mCourse.getId(), mCourse.getCoupon());

                        if(!mCourse.isCouponValid()) {
                            currentPrice.setText(mCourse.getCurrentPrice());
                            timeDays.setText("For New Visitor");
                            timeHours.setVisibility(View.GONE);
                            timeMins.setVisibility(View.GONE);
                            timeSec.setVisibility(View.GONE);
                        }
                        else {
                            currentPrice.setText(R.string.expired);
                            currentPrice.setTextColor(getResources().getColor(R.color.colorAccent, null));
                        }
                        // Cancels the tick already posted at the top of run, so the expired branch
                        // runs only once.
                        handler.removeCallbacks(runnable);
                    }
                    else {
                        // Splits the remaining milliseconds into days, hours, minutes and seconds
                        // by repeated division and remainder; for example 90,061,000 ms gives 1
                        // day, 1 hour, 1 minute and 1 second. If the current time equals the
                        // deadline, all four fields show "00".
                        long different = deadline.getTime() - now.getTime();
                        long secondsInMilli = 1000;
                        long minutesInMilli = secondsInMilli * 60;
                        long hoursInMilli = minutesInMilli * 60;
                        long daysInMilli = hoursInMilli * 24;

                        long remainingDays = different / daysInMilli;
                        different = different % daysInMilli;

                        long remainingHours = different / hoursInMilli;
                        different = different % hoursInMilli;

                        long remainingMinutes = different / minutesInMilli;
                        different = different % minutesInMilli;

                        long remainingSeconds = different / secondsInMilli;

                        // The int casts are safe for hours, minutes and seconds, which stay below
                        // 60 or 24.
                        String days_str = pad((int) remainingDays);
                        String hours_str = pad((int) remainingHours);
                        String minutes_str = pad((int) remainingMinutes);
                        String seconds_str = pad((int) remainingSeconds);

                        timeDays.setText(days_str);
                        timeHours.setText(hours_str);
                        timeMins.setText(minutes_str);
                        timeSec.setText(seconds_str);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

         // Runs the first tick at once instead of waiting a second.
         handler.postDelayed(runnable, 0);


        // Starts the trailer lookup in parallel with the countdown.
        getPromotionalVideo(mCourse.getId());
    }

    /**
     * Left-pads single digits with a zero, so 5 gives "05" and 12 stays "12"; values of 100 or
     * more, such as 120 days, give "120" with no truncation.
     */
    private String pad(int fig) {

        String str = String.valueOf(fig);
        if (fig < 10) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Does nothing when the coupon is null; otherwise it shows a blocking dialog and asks the
     * server to check the coupon code for this course id.
     */
    private void checkingValidity(int id, String courseCoupon) {
        if (courseCoupon != null) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(R.layout.dialog_view);

            final AlertDialog shown = dialog.create();
            shown.show();

            // A new queue is built for each check and stopped in both callbacks, so it carries
            // only this one request.
            final RequestQueue requestQueue = Volley.newRequestQueue(this);
            // The id and the coupon code are concatenated into the query string without encoding.
            String url = getString(R.string.url)+"/check.php?key="+getString(R.string.API_KEY)+"&id=" + id + "&code=" + courseCoupon;

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Stopping the queue and dismissing the dialog come first, so the dialog
                    // closes on every reply, including an empty one.
                    requestQueue.stop();
                    shown.dismiss();
                    // Each element is checked for an "invalid" or a "valid" key; an element with
                    // neither is ignored, and an empty array leaves this screen open.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            //Getting JSON Object
                            JSONObject jsonObject = response.getJSONObject(i);
                            if (jsonObject.has("invalid")) {
                                Toast.makeText(Details.this, "Sorry Coupon Expired.", Toast.LENGTH_SHORT).show();
                                // Code for starting new intent
                                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mainIntent);
                                finish();
                            }
                            if (jsonObject.has("valid")) {
                                Toast.makeText(Details.this, "Coupon Code Updated.", Toast.LENGTH_SHORT).show();
                                Intent couIntent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(couIntent);
                                finish();
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    shown.dismiss();
                    Log.d(TAG, "onErrorResponse: error fetching data " + error.getMessage());
                }
            });
            // Queued last, after both callbacks are attached.
            requestQueue.add(request);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown while the activity is not visible; onRestart starts it again.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the countdown at once when the user returns; if the deadline has already
        // passed, the first tick runs the expiry branch and coupon check again.
        handler.postDelayed(runnable, 0);
    }

    /**
     * The toolbar's up arrow behaves like the back button; other items go to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the course's promo asset from the public course API by numeric id, using its own
     * queue, which each callback stops.
     */
    private void getPromotionalVideo(int id) {

        final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        String url = "https://www.udemy.com/api-2.0/courses/"+id+"?fields[course]=promo_asset";

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    // Any missing key in the chain throws JSONException, which is only printed, so
                    // playUrl stays empty and the button's visibility is not changed.
                    JSONObject downloadUrls = response.getJSONObject("promo_asset").getJSONObject("download_urls");
                    JSONArray jsonArray = downloadUrls.getJSONArray("Video");
                    // Takes the second entry of the Video array; an array with fewer than two
                    // entries throws and leaves the trailer button as it was.
                    JSONObject objectVideo = jsonArray.getJSONObject(1);
                    playUrl = objectVideo.getString("file");
                    courseTrailer.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are silent: the queue stops and the trailer button is not revealed.
                requestQueue.stop();
            }
        });
        requestQueue.add(objectRequest);
    }
}
