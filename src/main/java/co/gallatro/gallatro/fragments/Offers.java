/*
 * Builds a screen with a horizontal strip of offer banners above a grid of paid courses, both
 * filled by network requests started when the view is created. extractOfferListData fetches the
 * paid course entries from the app's server. For each entry it calls getPrice, which asks a second
 * service for that course's discounted and list prices and only then builds the Course and appends
 * it to the shared coursesList. extractOfferSliderData fetches the banner entries into its own
 * local list, independently of the course list. The adapters are replaced on each response, and
 * offerLoading is hidden once a course is listed or when the list or price request fails.
 */
package co.gallatro.gallatro.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.gallatro.gallatro.R;
import co.gallatro.gallatro.models.Adapter;
import co.gallatro.gallatro.models.Course;
import co.gallatro.gallatro.models.GridAutofitLayoutManager;
import co.gallatro.gallatro.models.Slider;
import co.gallatro.gallatro.models.SliderAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends Fragment {
    /**
     * Log tag used by every Log.d call in this class.
     */
    public static final String TAG = "TAG";
    private RecyclerView offerSlider, offerList;
    private Adapter adapter;
    /**
     * Reset by extractOfferListData and appended to by each price response in getPrice, so its
     * order follows the order in which price answers arrive, which may differ from the server's
     * list order.
     */
    List<Course> coursesList;
    private SliderAdapter sliderAdapter;
    private ProgressBar offerLoading;
    private Course course;
    /**
     * Holds the course most recently built inside a price response in getPrice.
     */
    private Course myCourse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_offers, container, false);
        offerLoading = rootView.findViewById(R.id.offerLoading);
        offerSlider = rootView.findViewById(R.id.offerSlider);
        offerList = rootView.findViewById(R.id.offerList);
        // The grid takes its width setting from the grid_width integer resource.
        offerList.setLayoutManager(new GridAutofitLayoutManager(getContext(), getResources().getInteger(R.integer.grid_width)));
        offerSlider.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.HORIZONTAL, false));
        // Both loads run at the same time, each in its own queue, so their answers can arrive in
        // either order.
        extractOfferListData();
        extractOfferSliderData();
        return rootView;
    }

    private void extractOfferSliderData() {

        final List<Slider> sliders = new ArrayList<>();

        // A new Volley queue is created on every call, so each load runs in its own queue until
        // its answer lands.
        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // Server base URL and key come from string resources; type=slider selects the banner
        // entries.
        String url = getString(R.string.url) + "/courses.php?key=" + getString(R.string.API_KEY) + "&type=slider";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Stopping ends this one-off queue's worker threads; the response already
                // delivered is still processed below.
                requestQueue.stop();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject responseObject = response.getJSONObject(i);
                        // An element with an "error" key stands for "no banner" and adds nothing,
                        // so an answer of only such an element leaves sliders empty.
                        if(responseObject.has("error")){
                            Log.d(TAG, "onResponse: No slider Found.");
                        }else{
                            Slider slider = new Slider();
                            slider.setTitle(responseObject.getString("title"));
                            slider.setContent(responseObject.getString("description"));
                            slider.setImageUrl(responseObject.getString("imageName"));
                            slider.setOfferUrl(responseObject.getString("offerLink"));
                            sliders.add(slider);
                        }
                        // A new SliderAdapter over the growing list is set after each element, so
                        // after the loop the strip shows every parsed banner; an empty array sets
                        // no adapter at all.
                        sliderAdapter = new SliderAdapter(sliders);
                        offerSlider.setAdapter(sliderAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs the error; the strip stays empty and the progress bar is not touched
                // here.
                requestQueue.stop();
                Log.d(TAG, "onErrorResponse: error fetching data "+error.getMessage());
            }
        });
        requestQueue.add(jsonArrayRequest);
    }

    private void extractOfferListData() {
        // A fresh list on each call, so a re-created view starts with no courses.
        coursesList = new ArrayList<>();
        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // type=paid selects the paid course entries.
        String url = getString(R.string.url) + "/courses.php?key="+getString(R.string.API_KEY)+"&type=paid";

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                requestQueue.stop();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject responseObject = response.getJSONObject(i);
                        if(responseObject.has("error")){
                            Log.d(TAG, "onResponse: No Course Found.");
                        }else{
                             // Each entry starts its own price request; the course is built and
                             // listed only when that answer arrives in getPrice, which keeps this
                             // entry as data for that purpose.
                             course= getPrice(responseObject.getInt("courseId"), responseObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // The getContext check guards the Toast, because the fragment may already be
                // detached from its activity when the callback runs.
                offerLoading.setVisibility(View.GONE);
                Log.d(TAG, "onErrorResponse: error fetching data "+error.getMessage());
                if (getContext() != null) Toast.makeText(getContext(), "Are you Connected to Internet? ", Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Queues a price lookup for one course; the Course is built from data plus the lookup's prices
     * inside the response callback, not before the method returns.
     */
    private Course getPrice(int courseId, final JSONObject data) {

        Log.d(TAG, "getPrice: Fetching data");

        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // Asks the external course API for this courseId with only the discount field.
        String url = "https://www.udemy.com/api-2.0/courses/" + courseId + "?fields[course]=discount";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    Log.d(TAG, "onResponse: " + response);

                    // Expects discount.price.price_string and discount.list_price.price_string; if
                    // any part is missing, the JSONException skips this course, but the adapter
                    // below is still rebuilt.
                    JSONObject jsonObject = response.getJSONObject("discount");
                    JSONObject priceObject = jsonObject.getJSONObject("price");
                    JSONObject originalPriceObject = jsonObject.getJSONObject("list_price");


                    myCourse = new Course();
                    myCourse.setId(data.getInt("courseId"));
                    myCourse.setTitle(data.getString("title"));
                    myCourse.setDescription(data.getString("description"));
                    myCourse.setPostDate(data.getString("post_date"));
                    myCourse.setValidTill(data.getString("valid_till"));
                    myCourse.setCourseUrl(data.getString("courseUrl"));
                    myCourse.setFeatureImageUrl(data.getString("imageUrl"));
                    // The rating is rounded up and stored as text, for example 4.2 becomes "5.0".
                    myCourse.setRating(String.valueOf(Math.ceil(data.getDouble("rating"))));
                    myCourse.setCurrentPrice(priceObject.getString("price_string"));
                    myCourse.setOriginalPrice(originalPriceObject.getString("price_string"));
                    myCourse.setCategory(data.getString("category"));
                    myCourse.setBadge(data.getString("badge"));
                    // Every course from this list is marked as having no valid coupon.
                    myCourse.setIsCouponValid(false);
                    coursesList.add(myCourse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "onResponse: " + coursesList);
                // A new Adapter over the shared list is made on each price answer, so the grid
                // shows all the courses priced so far.
                adapter = new Adapter(getActivity(), coursesList);
                offerList.setAdapter(adapter);
                // The spinner is hidden once at least one course has been added, or when a
                // request fails.
                if (adapter.getItemCount() != 0) {
                    offerLoading.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // A failed price lookup hides the spinner even while other lookups are still
                // pending.
                offerLoading.setVisibility(View.GONE);
                error.printStackTrace();
                if (getContext() != null) Toast.makeText(getContext(), "Are you Connected to Internet? ", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
        return myCourse;
    }
}
