/*
 * Shows VideoUserInfo items, creating a DiscoveryViewHolder for each new row; the parent is
 * asserted non-null, so a null parent throws.
 */
package com.cyroto.mvideo.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.ui.adapter.viewholder.DiscoveryViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.BaseViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

class DiscoveryAdapter(context: Context) : RecyclerArrayAdapter<VideoUserInfo>(context) {
    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return DiscoveryViewHolder(parent!!)
    }
}
