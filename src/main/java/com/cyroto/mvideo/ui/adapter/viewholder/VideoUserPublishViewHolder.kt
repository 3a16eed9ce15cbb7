/*
 * Binds a published video into a list row showing its cover, its title and a caption line built
 * from its tags and formatted duration. A fresh builder makes each bind write the caption from
 * scratch, so recycled rows carry no old tags.
 */
package com.cyroto.mvideo.ui.adapter.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.utils.SysUtil

/**
 * 我的发布列表
 */
class VideoUserPublishViewHolder(parent: ViewGroup) : KViewHolder<VideoItem>(parent, R.layout.view_video_user_publish_item) {

    override fun setData(data: VideoItem?) {
        super.setData(data)
        if (data != null) {
            itemView.findViewById<SimpleDraweeView>(R.id.user_publish_item_cover).setImageURI(data.cover)
            itemView.findViewById<TextView>(R.id.user_publish_item_title).setText(data.title)

            // "#tag #tag / duration"
            val sb = StringBuilder()
            // A null or empty tag list adds nothing, leaving the caption as just the duration.
            if (data.videoTagList != null && data.videoTagList!!.isNotEmpty()) {
                for (videoTag in data.videoTagList!!) {
                    sb.append("#" + videoTag.tagName + " ")
                }
            }
            // The separator is added only when some tag text was written; for example, tags a and
            // b give "#a #b / " followed by the time.
            if (sb.isNotEmpty()) {
                sb.append("/ ")
            }
            sb.append(SysUtil.getFormatTimeBySeconds(data.duration))
            itemView.findViewById<TextView>(R.id.user_publish_item_des).text = sb
        }
    }
}
