/*
 * A PagerSnapHelper attached in the constructor makes scrolls settle on whole pages. During a
 * scroll, onScrolled measures how far the first attached child has moved out above the top and
 * blends its page colour toward the next page's, passing the result to changeColor; once scrolling
 * is idle, the settled page's colour goes to setCurrentColor. Both callbacks act only with a
 * listener set and a VideoPagerViewAdapter, which supplies colours by position.
 */
package com.cyroto.mvideo.widget.recyclerpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.cyroto.mvideo.ui.adapter.VideoPagerViewAdapter;

/**
 * A RecyclerView that snaps to one item per page. While it scrolls it blends the page colours of
 * the pages in view and hands them to its OnChangeBackgroundColor; when it settles it reports the
 * current page's colour.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnChangeBackgroundColor {
        void changeColor(int color);

        int getStartIndex();

        int getFragIndex();

        void setFragIndex(int index);

        int getCurrentColor();

        void setCurrentColor(int color);
    }

    private OnChangeBackgroundColor onChangeBackgroundColor;
    private final ColorEvaluator evaluator = new ColorEvaluator();

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setOnChangeBackgroundColor(OnChangeBackgroundColor listener) {
        onChangeBackgroundColor = listener;
    }

    /** The adapter position of the page in view (the first visible one), or NO_POSITION. */
    public int getCurrentPosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            int p = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
            // Mid-scroll no page may be fully visible, so the first partly visible one is used.
            return p != NO_POSITION ? p : ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        return NO_POSITION;
    }

    private int pageColor(int position) {
        return ((VideoPagerViewAdapter) getAdapter()).getPaletteColor(position);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (onChangeBackgroundColor == null || !(getAdapter() instanceof VideoPagerViewAdapter) || getChildCount() == 0) return;
        View first = getChildAt(0);
        int position = getChildAdapterPosition(first);
        if (position == NO_POSITION) return;
        // Avoids dividing by zero for a child not yet measured.
        int size = first.getHeight() > 0 ? first.getHeight() : 1;
        // Uses the vertical offset: a 1000px page with top -250 gives 0.25, a quarter of the way
        // to the next colour; the value is clamped to 0..1.
        float fraction = Math.min(1f, Math.max(0f, -first.getTop() / (float) size));
        onChangeBackgroundColor.changeColor(evaluator.evaluate(fraction, pageColor(position), pageColor(position + 1)));
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || onChangeBackgroundColor == null || !(getAdapter() instanceof VideoPagerViewAdapter)) return;
        int position = getCurrentPosition();
        if (position != NO_POSITION) onChangeBackgroundColor.setCurrentColor(pageColor(position));
    }
}
