/*
 * Keeps one footer row whose content follows status: STATUS_MORE shows the load-more view,
 * STATUS_NOMORE the no-more view, and STATUS_INITIAL nothing. The first setMore or setNoMore adds
 * the footer to the adapter. addData gets each page's size: items arriving with a listener set
 * move to STATUS_MORE, and an empty page moves to STATUS_NOMORE; each such change rebinds the
 * footer through notifyFooterChanged. Binding in STATUS_MORE calls onLoadMore, and loading keeps
 * it from firing again until the next addData or clear.
 */
package com.cyroto.mvideo.widget.easyrecyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The paging footer: while more can load it shows the load-more view and asks for the next page
 * when it comes into view; after an empty page it shows the no-more view.
 */
public class DefaultEventDelegate implements RecyclerArrayAdapter.EventDelegate {

    static final int STATUS_INITIAL = 0, STATUS_MORE = 1, STATUS_NOMORE = 2;

    protected final RecyclerArrayAdapter adapter;
    protected RecyclerArrayAdapter.OnLoadMoreListener onLoadMoreListener;
    int status = STATUS_INITIAL;
    private boolean loading;
    private View moreView, noMoreView;
    private int moreRes, noMoreRes;
    private boolean footerAdded;

    private final RecyclerArrayAdapter.ItemView footer = new RecyclerArrayAdapter.ItemView() {
        @Override
        public View onCreateView(ViewGroup parent) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return container;
        }

        @Override
        public void onBindView(View headerView) {
            FrameLayout container = (FrameLayout) headerView;
            // The container is rebound whenever status changes, so the old child must go first.
            container.removeAllViews();
            View v = null;
            if (status == STATUS_MORE) v = moreView = view(container, moreView, moreRes);
            else if (status == STATUS_NOMORE) v = noMoreView = view(container, noMoreView, noMoreRes);
            if (v != null) {
                // addView throws for a child that still has a parent, which a view passed to
                // setMore can have.
                if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
                container.addView(v);
            }
            // The footer binds when it is shown or rebound, so reaching the end of the list is
            // what requests the next page.
            if (status == STATUS_MORE && !loading && onLoadMoreListener != null) {
                loading = true;
                onLoadMoreListener.onLoadMore();
            }
        }
    };

    public DefaultEventDelegate(RecyclerArrayAdapter adapter) {
        this.adapter = adapter;
    }

    private static View view(ViewGroup container, View view, int res) {
        // res 0 means no layout, so with no view given the footer stays empty; the caller stores
        // the inflated view for reuse.
        if (view == null && res != 0) view = LayoutInflater.from(container.getContext()).inflate(res, container, false);
        return view;
    }

    private void addFooter() {
        if (!footerAdded) {
            footerAdded = true;
            adapter.addFooter(footer);
        }
    }

    private void setStatus(int s) {
        status = s;
        adapter.notifyFooterChanged(footer);
    }

    @Override
    public void setMore(View view, RecyclerArrayAdapter.OnLoadMoreListener listener) {
        moreView = view;
        moreRes = 0;
        onLoadMoreListener = listener;
        addFooter();
    }

    @Override
    public void setMore(int res, RecyclerArrayAdapter.OnLoadMoreListener listener) {
        moreView = null;
        moreRes = res;
        onLoadMoreListener = listener;
        addFooter();
    }

    @Override
    public void setNoMore(int res) {
        noMoreView = null;
        noMoreRes = res;
        addFooter();
    }

    @Override
    public void addData(int length) {
        loading = false;
        if (length > 0) {
            setStatus(onLoadMoreListener == null ? STATUS_INITIAL : STATUS_MORE);
        } else if (status == STATUS_INITIAL || status == STATUS_MORE) {
            setStatus(STATUS_NOMORE);
        }
    }

    @Override
    public void clear() {
        loading = false;
        // Not notified here: RecyclerArrayAdapter.clear calls notifyDataSetChanged right after,
        // which rebinds the footer.
        status = STATUS_INITIAL;
    }
}
