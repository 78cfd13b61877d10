/*
 * Shows expired courses in a grid, loading them page by page as the user scrolls. onCreateView
 * fetches page 1 and attaches one Adapter over the shared coursesList, which each response appends
 * to in place. A scroll listener asks for the next page, using pageNo, when the list stops at its
 * bottom. totalPage is refreshed from the first element of every response. On failure the page
 * counter is stepped back, so the same page is tried again.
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

public class Expired extends Fragment {
    public static final String TAG = "TAG";
    ProgressBar expiredLoader;
    Adapter adapter;
    List<Course> coursesList;
    /**
     * Both start at 1, so no further page is fetched until a response has raised totalPage. For
     * example, a total_pages of 3 lets pages 2 and 3 load, and the next stop at the bottom only
     * hides the loader.
     */
    private int pageNo=1, totalPage=1;
    private RecyclerView expiredList;
    public Expired() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_expired, container, false);
        // The list is created here and shared with the adapter. Every response adds to this same
        // list, so the adapter must not be rebuilt for each page.
        coursesList = new ArrayList<>();
        expiredLoader = view.findViewById(R.id.expiredLoader);
        expiredList = view.findViewById(R.id.expiredList);
        expiredList.setLayoutManager(new GridAutofitLayoutManager(getContext(), getResources().getInteger(R.integer.grid_width)));
        // The request is asynchronous, so setting the adapter just after this call is still in
        // time: items only arrive later, in onResponse.
        extractCourseData(pageNo);

        adapter = new Adapter(getActivity(), coursesList);
        expiredList.setAdapter(adapter);

        expiredList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when no content lies below, and the idle state
                // means the fling has ended, so this fires once per stop at the bottom.
                if (!expiredList.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE){
                    expiredLoader.setVisibility(View.VISIBLE);
                    // pageNo is raised before the check. For example, with totalPage 3, a stop
                    // after page 3 makes it 4 and no request is sent.
                    pageNo++;
                    if (pageNo<=totalPage){
                        extractCourseData(pageNo);
                        adapter.notifyDataSetChanged();
                    } else {
                        expiredLoader.setVisibility(View.GONE);
                    }
                }
            }
        });
        return view;
    }

    /**
     * The parameter shadows the pageNo field, so the callbacks below see the page this request was
     * sent for, not any later value of the field.
     */
    private void extractCourseData(final int pageNo) {

        final RequestQueue queue = Volley.newRequestQueue(getContext());
        String url = getString(R.string.url)+"/courses.php?key="+getString(R.string.API_KEY)+"&type=expired&pageno="+pageNo;
        expiredLoader.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        queue.stop();
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            // The first array element carries total_pages. If it lacks that key,
                            // or the array is empty, the exception is caught and the previous
                            // totalPage is kept.
                            JSONObject jsonObject = response.getJSONObject(0);
                            totalPage = jsonObject.getInt("total_pages");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onResponse: page no "+pageNo+" total page "+totalPage);
                        if (pageNo>totalPage){
                            expiredLoader.setVisibility(View.GONE);
                        }
                        for (int i = 0; i<response.length(); i++){
                            try {
                                JSONObject coObj = response.getJSONObject(i);
                                // An element with an "error" key is a server marker rather than a
                                // course; it adds nothing and tells the user the list is finished.
                                if (coObj.has("error")){
                                    expiredLoader.setVisibility(View.GONE);
                                    if (getContext() != null) Toast.makeText(getContext(), "That's all of them.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Course course = new Course();
                                    course.setDuration(coObj.getString("duration"));
                                    course.setId(coObj.getInt("courseId"));
                                    course.setOriginalPrice(coObj.getString("price"));
                                    // The price label is fixed to "EXPIRED" on this screen. The
                                    // rating below is rounded up, e.g. 3.1 is stored as "4.0".
                                    course.setCurrentPrice("EXPIRED");
                                    course.setTitle(coObj.getString("title"));
                                    course.setDescription(coObj.getString("description"));
                                    course.setCoupon(coObj.getString("couponCode"));
                                    course.setPostDate(coObj.getString("post_date"));
                                    course.setValidTill(coObj.getString("valid_till"));
                                    course.setCourseUrl(coObj.getString("courseUrl"));
                                    course.setCategory(coObj.getString("category"));
                                    course.setBadge(coObj.getString("badge"));
                                    if (coObj.getInt("isCouponValid")==1){
                                        course.setIsCouponValid(true);
                                    } else {
                                        course.setIsCouponValid(false);
                                    }
                                    course.setFeatureImageUrl(coObj.getString("imageUrl"));
                                    course.setRating(String.valueOf(Math.ceil(coObj.getDouble("rating"))));

                                    coursesList.add(course);
                                    // Notifying after each added course makes every item appear as
                                    // soon as it is parsed.
                                    adapter.notifyDataSetChanged();
                                }
                                // The loader is hidden as soon as the adapter holds any course,
                                // including courses from earlier pages.
                                if (adapter.getItemCount()!=0) {
                                    expiredLoader.setVisibility(View.GONE);

                                }

                            } catch (JSONException e) {
                                // A malformed element is skipped, and the loop goes on with the
                                // next one.
                                e.printStackTrace();
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // The failed page is asked for again at the next stop at the bottom.
                        Expired.this.pageNo = pageNo - 1;
                        expiredLoader.setVisibility(View.GONE);
                        Log.d(TAG, "onErrorResponse: error fetching data (expired) "+error.getMessage());
                        if (getContext() != null) Toast.makeText(getContext(), "Are you Connected to Internet? ", Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(jsonArrayRequest);
    }

}
