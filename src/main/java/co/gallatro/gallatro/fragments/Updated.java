/*
 * Shows recently updated courses in a grid that loads more pages as the user reaches the bottom.
 * onCreateView binds one adapter to the shared coursesList and requests page 1. Each response
 * reads total_pages from its first element and appends the parsed courses to that same list. A
 * scroll listener raises pageNo whenever scrolling stops at the bottom, and it requests that page
 * only while pageNo is within totalPage. A failed request rolls pageNo back, so the same page is
 * asked for again. The loading bar is shown for each request and hidden once items exist, on
 * error, or when the pages run out.
 */
package co.gallatro.gallatro.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Updated extends Fragment {
    public static final String TAG = "TAG";
    private Adapter adapter;
    private RecyclerView updatedList;
    private List<Course> coursesList;
    private ProgressBar loading;
    /**
     * The page most recently asked for; it starts at 1 and is raised by the scroll listener before
     * each further request.
     */
    private int pageNo = 1;
    /**
     * Starts at 1, so before any answer only page 1 counts as existing; each response refreshes
     * it.
     */
    private int totalPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_updated, container, false);
        coursesList = new ArrayList<>();
        loading = rootView.findViewById(R.id.updatedLoading);
        updatedList = rootView.findViewById(R.id.updatedCourseList);
        updatedList.setLayoutManager(new GridAutofitLayoutManager(getContext(), getResources().getInteger(R.integer.grid_width)));
        // The request is only queued here; Volley delivers its answer later on the main thread,
        // after the adapter below is set, which the callback's notify calls rely on.
        extractCourseData(pageNo);
        adapter = new Adapter(getActivity(), coursesList);
        updatedList.setAdapter(adapter);
        updatedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only at the bottom edge, and the idle check
                // fires the load once per stop rather than on every scroll step.
                if (!updatedList.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loading.setVisibility(View.VISIBLE);
                    // The counter rises even past the last page; with totalPage 3, bottom stops
                    // request pages 2 and 3, and the stop that makes it 4 shows only the toast.
                    ++pageNo;
                    if (pageNo <= totalPage){
                        extractCourseData(pageNo);
                        adapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getContext(), "That's it.", Toast.LENGTH_SHORT).show();
                        loading.setVisibility(View.GONE);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * The parameter shadows the field, so the callbacks keep the page this request asked for even
     * if the field changes meanwhile.
     */
    private void extractCourseData(final int pageNo) {
        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // type=updated plus pageno selects one page of updated courses.
        final String url = getString(R.string.url) + "/courses.php?key=" + getString(R.string.API_KEY) + "&type=updated&pageno=" + pageNo;
        loading.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
            requestQueue.stop();
            Log.d(TAG, "onResponse: "+response);
                try {
                    // The first element carries the total number of pages
                    JSONObject object = response.getJSONObject(0);
                    // If the first element has no total_pages, or the array is empty, the
                    // JSONException leaves totalPage at its previous value.
                    totalPage = object.getInt("total_pages");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "onResponse: page no "+pageNo+" total page "+totalPage);
                // Hides the bar when the answered page turns out to lie beyond the newly reported
                // total.
                if(pageNo>totalPage){
                    loading.setVisibility(View.GONE);
                }
                // Index 0 is parsed here as well, so the element carrying total_pages also becomes
                // a course unless it has an "error" key or lacks course fields.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject responseObject = response.getJSONObject(i);
                        // An error element means no more courses; it hides the bar and tells the
                        // user the list is complete.
                        if (responseObject.has("error")) {
                            loading.setVisibility(View.GONE);
                            if (getContext() != null) Toast.makeText(getContext(), "That's all of them.", Toast.LENGTH_SHORT).show();
                        } else {
                            Course course = new Course();
                            course.setDuration(responseObject.getString("duration"));
                            course.setId(responseObject.getInt("courseId"));
                            course.setOriginalPrice(responseObject.getString("price"));
                            // Courses on this screen are shown as free; "price" is kept as the
                            // original price.
                            course.setCurrentPrice("FREE");
                            course.setTitle(responseObject.getString("title"));
                            course.setDescription(responseObject.getString("description"));
                            course.setCoupon(responseObject.getString("couponCode"));
                            course.setPostDate(responseObject.getString("post_date"));
                            course.setValidTill(responseObject.getString("valid_till"));
                            course.setCourseUrl(responseObject.getString("courseUrl"));
                            course.setCategory(responseObject.getString("category"));
                            course.setBadge(responseObject.getString("badge"));
                            course.setWhatToLearn(responseObject.getString("whattolearn"));
                            course.setRequirements(responseObject.getString("requirements"));
                            // Only the integer 1 counts as a valid coupon.
                            if (responseObject.getInt("isCouponValid") == 1) {
                                course.setIsCouponValid(true);
                            } else {
                                course.setIsCouponValid(false);
                            }
                            course.setFeatureImageUrl(responseObject.getString("imageUrl"));
                            // The rating is rounded up and stored as text, for example 4.5 becomes
                            // "5.0".
                            course.setRating(String.valueOf(Math.ceil(responseObject.getDouble("rating"))));
                            coursesList.add(course);
                            // The adapter already wraps coursesList, so notifying it after each
                            // add is enough to show the new row.
                            adapter.notifyDataSetChanged();
                        }
                        // Once any course is listed this check passes for every later element, so
                        // on later pages the bar is hidden at the first element.
                        if (adapter.getItemCount() != 0) {
                            loading.setVisibility(View.GONE);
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
                // The failed page is asked for again at the next stop at the bottom.
                Updated.this.pageNo = pageNo - 1;
                loading.setVisibility(View.GONE);
                Log.d(TAG, "onErrorResponse: error fetching data (updated) " + error.getMessage());
                if (getContext() != null) Toast.makeText(getContext(), "Are you Connected to Internet? ", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonArrayRequest);
    }
}
