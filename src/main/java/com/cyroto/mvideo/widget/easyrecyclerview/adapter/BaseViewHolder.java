/*
 * Keeps the item last bound to a row and the adapter that bound it, so row code can reach its
 * data, Context, Activity, list and data index. The adapter sets mAdapter on every bind but calls
 * setData only for data rows, so header and footer holders keep a null item.
 */
package com.cyroto.mvideo.widget.easyrecyclerview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A holder bound by a RecyclerArrayAdapter; remembers its item and its adapter.
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    RecyclerArrayAdapter mAdapter;
    private M currentItem;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, @LayoutRes int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    public void setData(M data) {
        currentItem = data;
    }

    public M getCurrentItem() {
        return currentItem;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public Activity getActivityContext() {
        Context c = itemView.getContext();
        // Unwraps wrappers until an Activity appears; a chain ending in some other Context, such
        // as the application, yields null.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    public RecyclerArrayAdapter getAdapter() {
        return mAdapter;
    }

    /** The list holding this row, or null once it is detached. */
    public RecyclerView getRecyclerView() {
        return itemView.getParent() instanceof RecyclerView ? (RecyclerView) itemView.getParent() : null;
    }

    public int getDataPosition() {
        // With 2 headers, adapter position 5 is data index 3; an unbound holder reports
        // NO_POSITION, which gives a negative result.
        return getAdapterPosition() - (mAdapter == null ? 0 : mAdapter.getHeaderCount());
    }
}
