/*
 * Builds a SearchResultViewHolder for every row of a search result list; keyword is kept here for
 * the holders that highlight it.
 */
package com.cyroto.mvideo.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.ui.adapter.viewholder.SearchResultViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.BaseViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

class SearchResultAdapter(context: Context) : RecyclerArrayAdapter<VideoItem>(context) {

    /**
     * Highlighted in the results; set it before they are bound.
     */
    var keyword: String? = null

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // Every view type gets the same holder; a null parent throws here.
        return SearchResultViewHolder(parent!!)
    }
}
