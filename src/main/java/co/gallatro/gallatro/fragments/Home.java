/*
 * Shows a paged grid of courses for any listing URL it is given, with "&pageno=" and a page number
 * appended. The constructor stores that prefix in the arguments, and onCreateView reads it back,
 * loads page 1 and attaches one Adapter over coursesList. A scroll listener requests the next page
 * when the list stops at its bottom. Each response sets totalPage from its first element and
 * appends courses in place. When nothing is shown, or a request fails, showRobot swaps the list
 * for an image and a message.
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

public class Home extends Fragment {
    public static  final String TAG = "TAG";
    private List<Course> coursesList;
    private ProgressBar loading;
    private Adapter adapter;
    private RecyclerView latestList;
    /**
     * Both start at 1, and totalPage only grows once a response reports total_pages. For example,
     * a reported 5 lets pages 2 to 5 be fetched in turn.
     */
    private int pageNo=1, totalPage=1;
    private String api_url;
    private ImageView little_robo;
    private TextView nth_found;

    public Home() {
        // Required empty public constructor
    }

    public Home(String url) {
        // The page number is appended later, in extractCourseData. For example, url "U" is stored
        // as "U&pageno=", and page 3 is requested as "U&pageno=3".
        this.api_url = url + "&pageno=";
        // Kept in the arguments too, which the system hands back when it recreates this fragment.
        Bundle arguments = new Bundle();
        arguments.putString("api_url", api_url);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The prefix is read back from the arguments, which is what the no-argument constructor
        // relies on, so the fragment needs "api_url" in its arguments.
        api_url = getArguments().getString("api_url");
        little_robo = view.findViewById(R.id.littleRobo);
        nth_found = view.findViewById(R.id.nth_found);
        coursesList = new ArrayList<>();
        loading =  view.findViewById(R.id.homeLoading);
        latestList = view.findViewById(R.id.latestCouponsList);
        latestList.setLayoutManager(new GridAutofitLayoutManager(getContext(), getResources().getInteger(R.integer.grid_width)));
        // The request is asynchronous, so the adapter set two lines below is in place before any
        // course is added to coursesList.
        extractCourseData(api_url, pageNo);

        adapter = new Adapter(getActivity(), coursesList);
        latestList.setAdapter(adapter);

        latestList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling has ended with nothing further below, that is, once per
                // stop at the bottom.
                if (!latestList.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE){
                    loading.setVisibility(View.VISIBLE);
                    pageNo++;
                    // pageNo is raised before the check. For example, with totalPage 2, a stop
                    // after page 2 makes it 3, no request is made and the user is told the list is
                    // done.
                    if (pageNo<=totalPage){
                        extractCourseData(api_url, pageNo);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), "That's it.", Toast.LENGTH_SHORT).show();
                        loading.setVisibility(View.GONE);
                    }
                }
            }
        });
        return view;
    }

    /**
     * api_url is the prefix read in onCreateView. The final pageNo is captured by the callbacks,
     * so they report on the page this request asked for.
     */
    private void extractCourseData(String api_url, final int pageNo) {

        final RequestQueue queue = Volley.newRequestQueue(getContext());
        String url = api_url + pageNo;
        Log.d(TAG, "extractCourseData: "+url);
        loading.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        queue.stop();
                        try {
                            // The first element carries total_pages; a missing key or an empty
                            // array leaves the old totalPage in place.
                            JSONObject jsonObject = response.getJSONObject(0);
                            totalPage = jsonObject.getInt("total_pages");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (pageNo>totalPage){
                            loading.setVisibility(View.GONE);
                        }
                        for (int i = 0; i<response.length(); i++){
                            try {
                                JSONObject coObj = response.getJSONObject(i);
                                // An object holding "error" is a marker from the server, not a
                                // course, so nothing is added for it.
                                if (coObj.has("error")){
                                    loading.setVisibility(View.GONE);
                                    if (getContext() != null) Toast.makeText(getContext(), "That's all of them.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Course course = new Course();
                                    course.setDuration(coObj.getString("duration"));
                                    course.setId(coObj.getInt("courseId"));
                                    course.setOriginalPrice(coObj.getString("price"));
                                    // Every course on this screen is labelled "FREE". The rating
                                    // is rounded up below, e.g. 4.5 is stored as "5.0".
                                    course.setCurrentPrice("FREE");
                                    course.setTitle(coObj.getString("title"));
                                    course.setDescription(coObj.getString("description"));
                                    course.setCoupon(coObj.getString("couponCode"));
                                    course.setPostDate(coObj.getString("post_date"));
                                    course.setValidTill(coObj.getString("valid_till"));
                                    course.setCourseUrl(coObj.getString("courseUrl"));
                                    course.setCategory(coObj.getString("category"));
                                    course.setBadge(coObj.getString("badge"));
                                    course.setWhatToLearn(coObj.getString("whattolearn"));
                                    course.setRequirements(coObj.getString("requirements"));
                                    if (coObj.getInt("isCouponValid")==1){
                                        course.setIsCouponValid(true);
                                    } else {
                                        course.setIsCouponValid(false);
                                    }
                                    course.setFeatureImageUrl(coObj.getString("imageUrl"));
                                    course.setRating(String.valueOf(Math.ceil(coObj.getDouble("rating"))));

                                    coursesList.add(course);
                                    adapter.notifyDataSetChanged();
                                }
                                // Checked after each element: if no course has been added yet,
                                // across all pages loaded so far, the robot view replaces the
                                // list. For example, a first page holding only an error object
                                // shows it.
                                if (adapter.getItemCount()!=0) {
                                    loading.setVisibility(View.GONE);

                                } else {
                                    showRobot();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // On failure the robot view is shown and the list hidden, whatever pages
                        // were loaded before.
                        showRobot();
                        Log.d(TAG, "onErrorResponse: error fetching data (home) "+error.getMessage());
                        if (getContext() != null) Toast.makeText(getContext(), "Are you Connected to Internet? ", Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(jsonArrayRequest);
    }

    /**
     * Empty-state view: shows the image and the message, hides the grid and stops the loader.
     * Nothing in this class makes the grid visible again.
     */
    private void showRobot(){
        little_robo.setVisibility(View.VISIBLE);
        nth_found.setVisibility(View.VISIBLE);
        latestList.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }
}
