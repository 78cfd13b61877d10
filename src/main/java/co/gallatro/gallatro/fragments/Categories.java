/*
 * Loads the list of course categories and shows them in a grid. onCreateView sets up the
 * RecyclerView and starts one GET request to courses.php with type=category. The response callback
 * collects the "category" string of each JSON object and hands the list to a new CategoryAdapter.
 * The error callback only logs and shows a toast.
 */
package co.gallatro.gallatro.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.gallatro.gallatro.R;
import co.gallatro.gallatro.models.CategoryAdapter;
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

public class Categories extends Fragment {
    public static final String TAG = "TAG";
    CategoryAdapter adapter;
    RecyclerView coursesCat;


    public Categories() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_categories, container, false);
        coursesCat = view.findViewById(R.id.coursesCat);
        // Uses the same layout manager and grid_width integer resource as the course grids in this
        // package.
        coursesCat.setLayoutManager(new GridAutofitLayoutManager(getContext(), getResources().getInteger(R.integer.grid_width)));
        fetchCategories();
        return view;
    }


    private void fetchCategories() {
        final List<String> catList = new ArrayList<>();
        final RequestQueue queue = Volley.newRequestQueue(getContext());

        String url = getString(R.string.url)+"/courses.php?key="+getString(R.string.API_KEY)+"&type=category";

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Each fetch gets its own queue, which is stopped once this single request
                        // has answered, whether by success here or by failure below.
                        queue.stop();
                        Log.d(TAG, "onResponse: "+response);
                        for (int i = 0; i<response.length(); i++){
                            try {
                                JSONObject coObj = response.getJSONObject(i);

                                // An object without a "category" string throws and is skipped by
                                // the catch. The list therefore holds only the readable entries,
                                // in server order, with duplicates kept as sent.
                                String category = coObj.getString("category");

                                catList.add(category);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Log.d(TAG, "fetchCategories: "+ catList);
                        // Built once per fetch after the loop, so an empty response leaves an
                        // empty grid with no message.
                        adapter = new CategoryAdapter(catList);
                        coursesCat.setAdapter(adapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Log.d(TAG, "onErrorResponse: error fetching data ");
                        // getContext is checked because the answer may arrive after the fragment
                        // has been detached, when no context is available for the toast.
                        if (getContext() != null) Toast.makeText(getContext(), "Are you Connected to Internet? ", Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(jsonArrayRequest);
    }


}
