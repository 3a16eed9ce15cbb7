/*
 * Presents three stacked ranges of rows: headers, then the items in mObjects, then footers, and
 * every position-based method first works out which range a position falls in. Headers and footers
 * carry their own view types, counting down from TYPE_HEADER and TYPE_FOOTER, which
 * onCreateViewHolder maps back to the ItemView that builds the row; other types go to the
 * subclass's OnCreateViewHolder. Methods taking an index (add, remove, getItem, click callbacks)
 * use data indices and add the header count when notifying. The paging footer is run by an
 * EventDelegate, a DefaultEventDelegate unless one is set, which addAll and clear keep informed.
 */
package com.cyroto.mvideo.widget.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An adapter over a list of T with header rows, footer rows (the load-more / no-more footer among
 * them) and item clicks.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    /** Drives the paging footer as data arrives. */
    public interface EventDelegate {
        void setMore(View view, OnLoadMoreListener listener);

        void setMore(int res, OnLoadMoreListener listener);

        void setNoMore(int res);

        void addData(int length);

        void clear();
    }

    /**
     * Header types lie in (TYPE_FOOTER, TYPE_HEADER] and footer types in (TYPE_FOOTER - 1000,
     * TYPE_FOOTER]; a getViewType result in either range would be taken for a header or footer.
     */
    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_FOOTER = -2000;

    protected final List<T> mObjects = new ArrayList<>();
    protected final List<ItemView> headers = new ArrayList<>();
    protected final List<ItemView> footers = new ArrayList<>();
    protected EventDelegate mEventDelegate;
    protected RecyclerView mRecyclerView;
    protected OnItemClickListener mItemClickListener;
    private final Context mContext;
    private int removedHeaders; // header view types count on past them, so each added header gets its own

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    EventDelegate getEventDelegate() {
        // Created only here, so addAll and clear skip paging work until setMore or setNoMore has
        // run.
        if (mEventDelegate == null) mEventDelegate = new DefaultEventDelegate(this);
        return mEventDelegate;
    }

    public void setMore(int res, OnLoadMoreListener listener) {
        getEventDelegate().setMore(res, listener);
    }

    public void setMore(View view, OnLoadMoreListener listener) {
        getEventDelegate().setMore(view, listener);
    }

    public void setNoMore(int res) {
        getEventDelegate().setNoMore(res);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public void removeAllHeaders() {
        int n = headers.size();
        removedHeaders += n;
        headers.clear();
        notifyItemRangeRemoved(0, n);
    }

    public void addFooter(ItemView view) {
        footers.add(view);
        // getItemCount already counts the new footer, so it is the last row.
        notifyItemInserted(getItemCount() - 1);
    }

    void notifyFooterChanged(ItemView view) {
        int i = footers.indexOf(view);
        // Footer i follows all headers and items: with 1 header and 10 items, footer 0 is row 11.
        if (i >= 0) notifyItemChanged(headers.size() + mObjects.size() + i);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void addAll(Collection<? extends T> collection) {
        int start = mObjects.size();
        if (collection != null) mObjects.addAll(collection);
        int n = mObjects.size() - start;
        // Insertions are placed after the headers; a null or empty collection still reaches
        // addData(0), which can switch the footer to no-more.
        if (n > 0) notifyItemRangeInserted(headers.size() + start, n);
        if (mEventDelegate != null) mEventDelegate.addData(n);
    }

    public void add(T object, int index) {
        // index is a data index from 0 to getCount(); ArrayList throws outside that range.
        mObjects.add(index, object);
        notifyItemInserted(headers.size() + index);
    }

    public void remove(int position) {
        mObjects.remove(position);
        notifyItemRemoved(headers.size() + position);
    }

    public void clear() {
        mObjects.clear();
        if (mEventDelegate != null) mEventDelegate.clear();
        notifyDataSetChanged();
    }

    /** A copy of the items. */
    public List<T> getAllData() {
        return new ArrayList<>(mObjects);
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getCount() {
        return mObjects.size();
    }

    public int getViewType(int position) {
        return 0;
    }

    /** Header and footer rows span the whole row of a grid. */
    public GridLayoutManager.SpanSizeLookup obtainGridSpanSizeLookUp(final int maxCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int p = position - headers.size();
                // With 2 headers, 6 items and maxCount 3, rows 0-1 and rows 8 onward span 3
                // columns, while rows 2-7 take one cell each.
                return p < 0 || p >= mObjects.size() ? maxCount : 1;
            }
        };
    }

    @Override
    public int getItemCount() {
        return headers.size() + mObjects.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers and 1 removed earlier, rows 0 and 1 get -1001 and -1002; footers get
        // -2000, -2001 and so on.
        if (position < headers.size()) return TYPE_HEADER - removedHeaders - position;
        int p = position - headers.size();
        if (p >= mObjects.size()) return TYPE_FOOTER - (p - mObjects.size());
        return getViewType(p);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= TYPE_HEADER && viewType > TYPE_FOOTER) {
            // Inverts the header formula: with removedHeaders 1, type -1002 gives -1000 - 1 + 1002
            // = index 1.
            return new BaseViewHolder(headers.get(TYPE_HEADER - removedHeaders - viewType).onCreateView(parent));
        }
        if (viewType <= TYPE_FOOTER && viewType > TYPE_FOOTER - 1000) {
            return new BaseViewHolder(footers.get(TYPE_FOOTER - viewType).onCreateView(parent));
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        // The listener is checked at creation, so rows created before setOnItemClickListener get
        // no click handling.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time because rows move; an unbound holder's NO_POSITION gives
                    // a negative index, which is ignored.
                    int p = holder.getAdapterPosition() - headers.size();
                    if (p >= 0 && mItemClickListener != null) mItemClickListener.onItemClick(p);
                }
            });
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Set for every row, so BaseViewHolder.getDataPosition can subtract the header count.
        holder.mAdapter = this;
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            return;
        }
        int p = position - headers.size();
        if (p >= mObjects.size()) {
            footers.get(p - mObjects.size()).onBindView(holder.itemView);
            return;
        }
        holder.setData(mObjects.get(p));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }
}
