package co.gallatro.gallatro.models;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid whose span count is the list's width divided by the column width (in dp), at least one.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {
    private final int columnWidth;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        // Converts dp to pixels and floors at 1, so the division below never divides by zero. For
        // example, 160 dp at density 2.0 gives 320 px.
        this.columnWidth = Math.max(1, (int) (columnWidth * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Width is 0 before the first measure, and the span count is then left as it was. For
        // example, 1000 px of width gives 3 columns of 320.
        if (width > 0) {
            setSpanCount(Math.max(1, width / columnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
