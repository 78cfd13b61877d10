/*
 * Shows the results of one text search as a grid of courses. The query comes in through the
 * fragment arguments. onCreateView reads it back and starts extractCourseData, which sends the
 * query URL-encoded to the app's server, turns each returned object into a Course and installs one
 * new adapter. If nothing parses into a course, an image and a "nothing found" text are shown. The
 * progress bar is hidden after any answer or network error.
 */
package co.gallatro.gallatro.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.gallatro.gallatro.R;
import co.gallatro.gallatro.models.Adapter;
import co.gallatro.gallatro.models.Course;
import co.gallatro.gallatro.models.GridAutofitLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Fragment {
    /**
     * Overwritten from the arguments in onCreateView, so a fragment built through the constructor
     * and one re-created by the system end up with the same query.
     */
    private String query;
    private RecyclerView searchList;
    private Adapter adapter;
    public static final String TAG = "TAG";
    private ProgressBar searching;
    private ImageView robo;
    private TextView nothing;

    /**
     * This is the form the system calls when it re-creates the fragment; the query then comes only
     * from the saved arguments.
     */
    public Search() {
        // Required empty public constructor
    }

    /**
     * The query is also put into the arguments, which the system hands back when it recreates
     * this fragment.
     */
    public Search(String query) {
        this.query = query;
        Bundle arguments = new Bundle();
        arguments.putString("query", query);
        setArguments(arguments);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // Needs arguments holding a "query" string, as set by the one-argument constructor.
        query = getArguments().getString("query");
        searching = rootView.findViewById(R.id.searching);
        searchList = rootView.findViewById(R.id.searchList);
        searchList.setLayoutManager(new GridAutofitLayoutManager(getContext(), getResources().getInteger(R.integer.grid_width)));
        robo = rootView.findViewById(R.id.roboImage);
        nothing = rootView.findViewById(R.id.nothingFound);
        extractCourseData();

        return rootView;
    }


    private void extractCourseData() {
        final List<Course> coursesList = new ArrayList<>();
        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // Stays empty only if encoding fails, which is not expected, because UTF-8 must be
        // supported on every Java platform.
        String url = "";
        try {
            // URLEncoder turns spaces into "+" and escapes reserved characters, so "c++ basics" is
            // sent as "c%2B%2B+basics".
            url = getString(R.string.url) + "/courses.php?key=" + getString(R.string.API_KEY) + "&search=" + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                requestQueue.stop();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject responseObject = response.getJSONObject(i);
                        // An element with an "error" key marks an empty result and adds no course.
                        if (responseObject.has("error")) {
                            Log.d(TAG, "onResponse: No Course Found.");
                        } else {
                            Course course = new Course();
                            course.setId(responseObject.getInt("courseId"));
                            course.setOriginalPrice(responseObject.getString("price"));
                            course.setTitle(responseObject.getString("title"));
                            course.setDescription(responseObject.getString("description"));
                            course.setCoupon(responseObject.getString("couponCode"));
                            course.setPostDate(responseObject.getString("post_date"));
                            course.setValidTill(responseObject.getString("valid_till"));
                            course.setCourseUrl(responseObject.getString("courseUrl"));
                            course.setCategory(responseObject.getString("category"));
                            course.setBadge(responseObject.getString("badge"));
                            // Search results are shown as free; the server's "price" field is kept
                            // as the original price.
                            course.setCurrentPrice("FREE");
                            course.setWhatToLearn(responseObject.getString("whattolearn"));
                            course.setRequirements(responseObject.getString("requirements"));
                            // Only the integer 1 counts as a valid coupon; any other value counts
                            // as invalid.
                            if (responseObject.getInt("isCouponValid") == 1) {
                                course.setIsCouponValid(true);
                            } else {
                                course.setIsCouponValid(false);
                            }
                            course.setFeatureImageUrl(responseObject.getString("imageUrl"));
                            // The rating is rounded up and stored as text, for example 3.1 becomes
                            // "4.0".
                            course.setRating(String.valueOf(Math.ceil(responseObject.getDouble("rating"))));
                            coursesList.add(course);
                        }
                    } catch (JSONException e) {
                        // A malformed element drops only that course; the rest of the array is
                        // still parsed.
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "extractCourseData: "+coursesList);
                // The adapter is built once, after the whole array is parsed.
                adapter = new Adapter(getActivity(), coursesList);
                searchList.setAdapter(adapter);
                // Zero items covers both an empty array and an answer made only of error elements.
                if(adapter.getItemCount()==0){
                    robo.setVisibility(View.VISIBLE);
                    nothing.setVisibility(View.VISIBLE);
                }
                // The spinner is hidden after every response, whether or not anything was found,
                // and on a network error.
                searching.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                searching.setVisibility(View.GONE);
                Log.d(TAG, "onErrorResponse: error fetching data(search) " + error.getMessage());
                // The getContext check guards the Toast, because the fragment may already be
                // detached when the callback runs.
                if (getContext() != null) Toast.makeText(getContext(), "Are you Connected to Internet? ", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonArrayRequest);
    }
}
