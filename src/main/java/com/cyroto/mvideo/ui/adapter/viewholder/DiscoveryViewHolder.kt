/*
 * Binds a VideoUserInfo to a discovery row: the avatar URL goes into the SimpleDraweeView and the
 * nickname into the text, with a fixed placeholder name when the nickname is null.
 */
package com.cyroto.mvideo.ui.adapter.viewholder

import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.VideoUserInfo

class DiscoveryViewHolder(parent: ViewGroup): KViewHolder<VideoUserInfo>(parent,R.layout.view_discovery_user) {

   override fun setData(data: VideoUserInfo?) {
      super.setData(data)
      if(null == data) return
      itemView.findViewById<SimpleDraweeView>(R.id.discovery_user_avatar).setImageURI(data.avatar)
      itemView.findViewById<TextView>(R.id.discovery_user_name).text = data.nickname ?: "路人甲"
   }
}
