/*
 * Binds a VideoItem to a search result row: it sets the cover and duration, and passes the title
 * and nickname to SysUtil.highLightKeyword with the keyword read from the owning
 * SearchResultAdapter.
 */
package com.cyroto.mvideo.ui.adapter.viewholder

import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.ui.adapter.SearchResultAdapter
import com.cyroto.mvideo.utils.SysUtil

class SearchResultViewHolder(parent: ViewGroup): KViewHolder<VideoItem>(parent,R.layout.view_search_result_item) {

    override fun setData(data: VideoItem?) {
        super.setData(data)
        if(null == data) return;
        val keyword = (adapter as SearchResultAdapter?)?.keyword

        itemView.findViewById<SimpleDraweeView>(R.id.search_result_item_cover).setImageURI(data.cover)
        // keyword!! throws when the holder has no SearchResultAdapter or its keyword is null.
        // After this point keyword is smart-cast to non-null, so the nickname call needs no
        // assertion.
        SysUtil.highLightKeyword(itemView.findViewById<TextView>(R.id.search_result_item_content),data.title,keyword!!)
        SysUtil.highLightKeyword(itemView.findViewById<TextView>(R.id.search_result_item_user_name),data.userInfo?.nickname ?: "路人甲",keyword)
        itemView.findViewById<TextView>(R.id.search_result_item_duration).text = SysUtil.getFormatTimeBySeconds(data.duration)
    }
}
