/*
 * Sets a grid's column count so that each column comes out about as wide as a reference width
 * divided by the starting count, with the grid using more columns on wider views. When the layout
 * manager is attached to a RecyclerView, it keeps a weak reference to that view and recomputes the
 * count. If the view has not been measured yet, a one-shot global-layout listener repeats the
 * computation once a width exists. Detaching clears the reference, and `setSpanCount` copies every
 * new value into the protected `spanCount` field.
 */
package com.mivorio.dev623845.app680998;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    protected int spanCount;
    /**
     * Starts empty, so `computeSpanCount` returns the starting count unchanged until the manager
     * is attached.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    // The count given to the constructor. Each attach computes from it, not from the last result.
    private final int initialSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.initialSpanCount = spanCount;
    }

    // Picks the span count (up to 8 above the initial one) whose column width is closest to the reference width
    protected final int computeSpanCount(final int initialSpanCount) {
        int spanCount = initialSpanCount;
        RecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView != null) {
            // A width of zero means the view has not been laid out yet. The starting count is
            // returned for now, and the listener corrects it after layout.
            if (recyclerView.getWidth() == 0) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
            } else {
                Context context = recyclerView.getContext();
                if (DisplayUtils.isColumnScalingEnabled(context)) {
                    int recyclerWidth = recyclerView.getWidth();
                    // Example: a reference width of 1200 with a starting count of 3 gives a target
                    // of 400. On an 1800-wide view, 3 columns give 600 (off by 200), 4 give 450
                    // (off by 50), 5 give 360 (off by 40) and 6 give 300 (off by 100), so the loop
                    // stops at 6 and the result is 5.
                    int effectiveColumnWidth = DisplayUtils.getReferenceWidth(context) / initialSpanCount;
                    spanCount = initialSpanCount;
                    int bestWidthDelta = Integer.MAX_VALUE;
                    // Tries at most nine counts, from the starting count up to eight above it. It
                    // stops at the first count that is worse than the best so far, and on a tie it
                    // keeps the smaller count.
                    for (int i = 0; i < 9; i++) {
                        int proposedSpanCount = initialSpanCount + i;
                        int candidateColumnWidth = recyclerWidth / proposedSpanCount;
                        int proposedWidthDelta = Math.abs(candidateColumnWidth - effectiveColumnWidth);
                        if (proposedWidthDelta < bestWidthDelta) {
                            bestWidthDelta = proposedWidthDelta;
                            spanCount = proposedSpanCount;
                        } else if (proposedWidthDelta > bestWidthDelta) {
                            break;
                        }
                    }
                }
            }
        }
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<>(view);
        // Always starts from the constructor value, so attaching again to a view of another width
        // does not build on an earlier result.
        setSpanCount(computeSpanCount(initialSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // After detach, a listener that is still pending calls `computeSpanCount`, which then
        // returns the starting count.
        this.recyclerViewRef = new WeakReference<>(null);
    }

    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            RecyclerView recyclerView = this.recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Removing the listener first makes it run only once. API levels below 16 only
                // have the older method name.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // The new count is applied to whatever grid layout manager the view holds at that
            // moment.
            int adjustedSpanCount = computeSpanCount(initialSpanCount);
            ((GridLayoutManager)this.recyclerView.getLayoutManager()).setSpanCount(adjustedSpanCount);
        }
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps the field in step with the count that was actually applied.
        this.spanCount = spanCount;
    }
}
