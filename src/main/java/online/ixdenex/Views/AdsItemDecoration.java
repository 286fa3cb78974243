/*
 * Adds a fixed pixel gap on all four sides of each RecyclerView item; two neighbours therefore sit
 * twice the space apart, since both reserve it.
 */
package online.ixdenex.Views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space (in pixels) around every item.
 */
public class AdsItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public AdsItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
