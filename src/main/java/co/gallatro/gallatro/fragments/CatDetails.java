/*
 * Shows the courses of one category in a grid. The category name is stored in the fragment
 * arguments and read back in onCreateView. From there it goes to the host activity as the toolbar
 * title and, URL-encoded, into a single GET request to courses.php. The response callback turns
 * each JSON object into a Course, then builds the Adapter once with the full list and hides the
 * loader. The error callback hides the loader and shows a toast. onAttach must run before
 * onCreateView, because the title call goes through the listener that onAttach stores.
 */
package co.gallatro.gallatro.fragments;

import android.content.Context;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatDetails extends Fragment {
    public static  final String TAG = "TAG";
    private RecyclerView catsList;
    private Adapter adapter;
    private String catName;

    private ProgressBar catLoader;
    /**
     * Set in onAttach to the host activity. onCreateView calls it without a null check, so the
     * fragment only works when attached to an activity that implements
     * setTitleFromFragmentListener.
     */
    private setTitleFromFragmentListener listener;

    /**
     * Callback the host activity implements so this fragment can put the category name into its
     * toolbar.
     */
    public interface setTitleFromFragmentListener {
        void setToolbarTitle(String text);
    }

    public CatDetails() {
        // Required empty public constructor
    }

    public CatDetails(String categoryName) {
        this.catName = categoryName;
        // Kept in the arguments too, which the system hands back when it recreates this fragment.
        Bundle arguments = new Bundle();
        arguments.putString("catName", categoryName);
        setArguments(arguments);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cat_details, container, false);
        // The name is read from the arguments rather than the field, since the field is still
        // empty after the no-argument constructor. The fragment therefore needs arguments holding
        // "catName".
        catName = getArguments().getString("catName");
        listener.setToolbarTitle(catName);
        catLoader = view.findViewById(R.id.catLoader);
        catsList = view.findViewById(R.id.catsList);
        catsList.setLayoutManager(new GridAutofitLayoutManager(getContext(), getResources().getInteger(R.integer.grid_width)));

        extractCourseData();
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof setTitleFromFragmentListener){
            listener = (setTitleFromFragmentListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement listener");
        }
    }

    private void extractCourseData() {
        final List<Course> coursesList = new ArrayList<>();
        final RequestQueue queue = Volley.newRequestQueue(getContext());
        String url = null;
        try {
            // The name is URL-encoded so spaces and symbols survive in the query string, e.g. "Web
            // Development" becomes "Web+Development".
            url = getString(R.string.url)+"/courses.php?key="+getString(R.string.API_KEY)+"&category="+URLEncoder.encode(catName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "catNames: "+catName);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Each call makes its own RequestQueue, and stopping it here, once its one
                        // request has answered, ends that queue's worker threads.
                        queue.stop();
                        // An element that lacks a required key or holds a wrongly typed value
                        // throws JSONException inside the try. Only that course is skipped; the
                        // rest are still added.
                        for (int i = 0; i<response.length(); i++){
                            try {
                                JSONObject coObj = response.getJSONObject(i);
                                Course course = new Course();
                                course.setId(coObj.getInt("courseId"));
                                course.setTitle(coObj.getString("title"));
                                course.setDescription(coObj.getString("description"));
                                course.setCoupon(coObj.getString("couponCode"));
                                course.setPostDate(coObj.getString("post_date"));
                                course.setValidTill(coObj.getString("valid_till"));
                                course.setCourseUrl(coObj.getString("courseUrl"));
                                course.setOriginalPrice(coObj.getString("price"));
                                course.setCategory(coObj.getString("category"));
                                course.setBadge(coObj.getString("badge"));
                                // The price label is fixed to "FREE" for every course here, while
                                // the server's price is kept as the original price.
                                course.setCurrentPrice("FREE");
                                course.setWhatToLearn(coObj.getString("whattolearn"));
                                course.setRequirements(coObj.getString("requirements"));
                                // The server sends coupon validity as a number; only exactly 1
                                // counts as valid, and any other value counts as invalid.
                                if (coObj.getInt("isCouponValid")==1){
                                    course.setIsCouponValid(true);
                                } else {
                                    course.setIsCouponValid(false);
                                }
                                course.setFeatureImageUrl(coObj.getString("imageUrl"));
                                // Rounds the rating up before turning it into text, e.g. 4.2
                                // becomes 5.0 and is stored as "5.0".
                                course.setRating(String.valueOf(Math.ceil(coObj.getDouble("rating"))));

                                coursesList.add(course);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        Log.d(TAG, "extractCourseData: "+ coursesList);
                        // The adapter is created only after the whole response is parsed, so the
                        // grid fills all at once; an empty array gives an empty grid.
                        adapter = new Adapter(getActivity(), coursesList);
                        catsList.setAdapter(adapter);
                        catLoader.setVisibility(View.GONE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        catLoader.setVisibility(View.GONE);
                        Log.d(TAG, "onErrorResponse: error fetching data(categories)"+error.getMessage());
                        if (getContext() != null) Toast.makeText(getContext(), "Are you Connected to Internet? ", Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(jsonArrayRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also sets the activity title on each resume, alongside the toolbar title sent through
        // the listener in onCreateView.
        getActivity().setTitle(catName);
    }
}
