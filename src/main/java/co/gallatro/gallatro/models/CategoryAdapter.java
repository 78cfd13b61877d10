/*
 * Turns a list of category names into rows, one category_item view for each name.
 * onCreateViewHolder inflates a row and caches its categoryName view in a ViewHolder.
 * onBindViewHolder fills that view from the list by position and attaches the click handler.
 * getItemCount reads the same list, so that one list sets both the row count and each row's text.
 */
package co.gallatro.gallatro.models;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.gallatro.gallatro.R;
import co.gallatro.gallatro.fragments.CatDetails;

import java.util.List;

/**
 * Binds category names; tapping one shows that category's courses in MainActivity's fragment
 * container.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * Kept as the reference given to the constructor, so the caller's list is what every bind and
     * count reads.
     */
    private List<String> categories;

    public CategoryAdapter(List<String> categories) {
        this.categories = categories;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView categoryName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            categoryName = itemView.findViewById(R.id.categoryName);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View categoryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);

        return new ViewHolder(categoryView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // position indexes straight into the list, so it must stay below getItemCount.
        holder.categoryName.setText(categories.get(position));

        // The click casts the view's context to AppCompatActivity, so rows must be inflated under
        // such an activity. The name at the position captured at bind time goes to a new
        // CatDetails, which replaces whatever fragment the container held.
        holder.categoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) v.getContext()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new CatDetails(categories.get(position))).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
