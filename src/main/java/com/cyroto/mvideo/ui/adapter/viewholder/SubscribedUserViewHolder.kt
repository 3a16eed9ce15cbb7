/*
 * Binds one followed-user record into a list row by copying the avatar, nickname and description
 * onto the row's views. It also hides the subscribe control, and a null record leaves the row
 * untouched.
 */
package com.cyroto.mvideo.ui.adapter.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.VideoUserInfo

/**
 * 关注用户item
 * */
class SubscribedUserViewHolder(parent: ViewGroup) : KViewHolder<VideoUserInfo>(parent, R.layout.view_user_followed_item){

    override fun setData(data: VideoUserInfo?) {
        super.setData(data)
        if (data != null) {
            itemView.findViewById<SimpleDraweeView>(R.id.search_result_subscribe_user).setImageURI(data.avatar)
            itemView.findViewById<TextView>(R.id.search_result_subscribe_user_name).text = data.nickname
            itemView.findViewById<TextView>(R.id.search_result_subscribe_user_des).text = data.description
            // INVISIBLE, unlike GONE, keeps the control's space reserved, so the other views in
            // the row stay where the layout puts them.
            itemView.findViewById<TextView>(R.id.search_result_subscribe_sub).visibility = View.INVISIBLE
        }

    }
}
