/*
 * Supplies VideoItem rows to a RecyclerArrayAdapter and builds a VideoUserPublishViewHolder for
 * every view type.
 */
package com.cyroto.mvideo.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.ui.adapter.viewholder.VideoUserPublishViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.BaseViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

class VideoListAdapter(context: Context) : RecyclerArrayAdapter<VideoItem>(context) {

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // viewType is ignored, and a null parent throws NullPointerException through the !!
        // operator.
        return VideoUserPublishViewHolder(parent!!)
    }

}
