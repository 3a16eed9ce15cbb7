/*
 * Supplies CollectionItem rows to a RecyclerArrayAdapter and builds a GridVideoViewHolder for
 * every view type.
 */
package com.cyroto.mvideo.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.cyroto.mvideo.mode.CollectionItem
import com.cyroto.mvideo.ui.adapter.viewholder.GridVideoViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.BaseViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

class CollectionGridAdapter(context: Context) : RecyclerArrayAdapter<CollectionItem>(context) {

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // The parent must be non-null, or the !! operator throws NullPointerException.
        return GridVideoViewHolder(parent!!)
    }

}
