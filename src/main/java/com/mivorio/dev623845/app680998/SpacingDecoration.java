/*
 * Converts the spacing from dp to pixels once, then gives every item the same offset on all four
 * sides. Two neighbours end up a full spacing apart, while the grid's outer edge gets half.
 */
package com.mivorio.dev623845.app680998;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Even spacing around the grid's cells: half of the spacing on each side of every cell.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public SpacingDecoration(Context context, float dp) {
        // Example: 4 dp at density 1.5 is 6 px, so each side gets 3.
        halfSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
