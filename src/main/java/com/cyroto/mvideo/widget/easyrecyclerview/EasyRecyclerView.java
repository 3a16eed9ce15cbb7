/*
 * A FrameLayout holding a SwipeRefreshLayout around a RecyclerView, or a RecyclerViewPager when
 * app:recyclerPager is true, with a centred progress bar beside it. attach moves the data observer
 * from the old adapter to the new one. Any full change, insertion or removal then swaps the
 * progress bar for the list. Pull-to-refresh stays off until setRefreshListener supplies a
 * listener.
 */
package com.cyroto.mvideo.widget.easyrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyroto.mvideo.R;
import com.cyroto.mvideo.widget.recyclerpager.RecyclerViewPager;

/**
 * A RecyclerView in a pull-to-refresh layout, with a progress view shown until the adapter's first
 * data arrives. app:recyclerPager="true" makes the inner list a RecyclerViewPager.
 */
public class EasyRecyclerView extends FrameLayout {

    protected RecyclerView mRecycler;
    protected SwipeRefreshLayout mPtrLayout;
    protected ProgressBar mProgressView;
    /**
     * Records whether observer is registered on the current adapter, so unregistering is only
     * tried where it was registered.
     */
    private boolean observed;

    /**
     * Only full changes, insertions and removals switch to the list; range changes and moves keep
     * whatever is showing.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showRecycler();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            showRecycler();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            showRecycler();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EasyRecyclerView);
        boolean pager = a.getBoolean(R.styleable.EasyRecyclerView_recyclerPager, false);
        a.recycle();
        mPtrLayout = new SwipeRefreshLayout(context);
        // Off until setRefreshListener, so pulling does nothing without a listener.
        mPtrLayout.setEnabled(false);
        mRecycler = pager ? new RecyclerViewPager(context) : new RecyclerView(context);
        mPtrLayout.addView(mRecycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mPtrLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressView = new ProgressBar(context);
        mProgressView.setVisibility(GONE);
        addView(mProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public RecyclerView getRecyclerView() {
        return mRecycler;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecycler.getLayoutManager();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecycler.addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        attach(adapter);
        showRecycler();
    }

    /** Shows the progress view until the adapter's data changes. */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        attach(adapter);
        showProgress();
    }

    @SuppressWarnings("unchecked")
    private void attach(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = mRecycler.getAdapter();
        if (old != null && observed) old.unregisterAdapterDataObserver(observer);
        mRecycler.setAdapter(adapter);
        observed = adapter != null;
        if (observed) adapter.registerAdapterDataObserver(observer);
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecycler.getAdapter();
    }

    public void showProgress() {
        mProgressView.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the list's space reserved while the progress bar shows.
        mPtrLayout.setVisibility(INVISIBLE);
    }

    public void showRecycler() {
        mProgressView.setVisibility(GONE);
        mPtrLayout.setVisibility(VISIBLE);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mPtrLayout.setEnabled(true);
        mPtrLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mPtrLayout.setRefreshing(refreshing);
    }

    public void disableRefresh() {
        mPtrLayout.setEnabled(false);
    }

    /** Moves the refresh spinner's resting place down by offset pixels (for bars drawn over the list). */
    public void setProgressViewOffset(int offset) {
        // The start-to-end span is kept: with start -40 and end 64 the span is 104, so an offset
        // of 100 gives start 60 and end 164.
        int end = mPtrLayout.getProgressViewEndOffset() - mPtrLayout.getProgressViewStartOffset();
        mPtrLayout.setProgressViewOffset(false, mPtrLayout.getProgressViewStartOffset() + offset,
                mPtrLayout.getProgressViewStartOffset() + offset + end);
    }
}
