/*
 * hasLine decides per row, and getItemOffsets and onDraw both use it, so the gap reserved under a
 * row and the line painted into it match. For a RecyclerArrayAdapter the test skips past the
 * headers and stops at the last data item; with another adapter every row counts.
 */
package com.cyroto.mvideo.widget.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * A line of the given colour and height under each data row (not under headers or footers),
 * inset by paddingLeft / paddingRight; the last row gets one only if setDrawLastItem(true).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height, paddingLeft, paddingRight;
    private boolean drawLastItem = true;

    public DividerItemDecoration(int color, int height, int paddingLeft, int paddingRight) {
        paint.setColor(color);
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    public void setDrawLastItem(boolean drawLastItem) {
        this.drawLastItem = drawLastItem;
    }

    private boolean hasLine(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Rows being removed or not yet bound report NO_POSITION, and with no adapter there is
        // nothing to count.
        if (position < 0 || adapter == null) return false;
        int start = 0, count = adapter.getItemCount();
        if (adapter instanceof RecyclerArrayAdapter) {
            start = ((RecyclerArrayAdapter) adapter).getHeaderCount();
            count = ((RecyclerArrayAdapter) adapter).getCount();
        }
        int p = position - start;
        // With 2 headers, 5 items and drawLastItem false, rows 2-5 get lines; row 6, the last
        // item, and the footers do not.
        return p >= 0 && p < count && (drawLastItem || p < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasLine(view, parent)) outRect.bottom = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent)) continue;
            // The line starts below the row's bottom margin, inside the offset getItemOffsets
            // reserved.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
