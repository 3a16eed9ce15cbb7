/*
 * Provides the subscribed-users list. RecyclerArrayAdapter holds the VideoUserInfo items, and each
 * row, whatever its viewType, is a SubscribedUserViewHolder.
 */
package com.cyroto.mvideo.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.ui.adapter.viewholder.SubscribedUserViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.BaseViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

class UsersSubscribedAdapter(context: Context) : RecyclerArrayAdapter<VideoUserInfo>(context) {
    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // The !! throws a NullPointerException if the parent is null.
        return SubscribedUserViewHolder(parent!!)
    }
}
