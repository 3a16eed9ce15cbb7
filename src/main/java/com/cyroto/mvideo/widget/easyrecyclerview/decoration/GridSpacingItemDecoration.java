/*
 * getItemOffsets finds a view's data index past any RecyclerArrayAdapter headers; rows outside the
 * data range are header or footer rows and get at most a bottom gap. For data cells it splits
 * space between the left and right offsets by column, so every column loses the same width, and it
 * adds a bottom gap under every cell.
 */
package com.cyroto.mvideo.widget.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Even spacing between the data cells of a grid (or list). Edge side: space also at the left and
 * right edges; start: space above the first row; header/footer: space under header and footer rows.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private boolean paddingEdgeSide = true;
    private boolean paddingStart = true;
    private boolean paddingHeaderFooter = false;

    public GridSpacingItemDecoration(int space) {
        this.space = space;
    }

    public void setPaddingEdgeSide(boolean paddingEdgeSide) {
        this.paddingEdgeSide = paddingEdgeSide;
    }

    public void setPaddingStart(boolean paddingStart) {
        this.paddingStart = paddingStart;
    }

    public void setPaddingHeaderFooter(boolean paddingHeaderFooter) {
        this.paddingHeaderFooter = paddingHeaderFooter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) return;
        // Without a RecyclerArrayAdapter there are no headers and every row of the state counts as
        // data.
        int headers = 0, count = state.getItemCount();
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof RecyclerArrayAdapter) {
            headers = ((RecyclerArrayAdapter) adapter).getHeaderCount();
            count = ((RecyclerArrayAdapter) adapter).getCount();
        }
        int p = position - headers;
        if (p < 0 || p >= count) {
            if (paddingHeaderFooter) outRect.bottom = space;
            return;
        }
        int spanCount = 1;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) spanCount = ((GridLayoutManager) lm).getSpanCount();
        // The column comes from the data index, so headers do not shift it.
        int column = p % spanCount;
        if (paddingEdgeSide) {
            // With space 30 and 3 columns, edge padding gives left/right 30/10, 20/20 and 10/30,
            // 40 per column; without it the split is 0/20, 10/10 and 20/0, 20 per column.
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
        } else {
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
        }
        // A p below spanCount is in the first row of cells.
        if (p < spanCount && paddingStart) outRect.top = space;
        outRect.bottom = space;
    }
}
