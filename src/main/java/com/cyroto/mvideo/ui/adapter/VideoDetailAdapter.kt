/*
 * Provides the comment list on the video detail screen. RecyclerArrayAdapter holds the
 * VideoComment items, and each row is a CommentViewHolder.
 */
package com.cyroto.mvideo.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.cyroto.mvideo.mode.VideoComment
import com.cyroto.mvideo.ui.adapter.viewholder.CommentViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.BaseViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

class VideoDetailAdapter(context: Context) : RecyclerArrayAdapter<VideoComment>(context) {
    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // viewType is ignored, so all rows share one layout, and !! throws if the parent is null.
        return CommentViewHolder(parent!!)
    }
}
