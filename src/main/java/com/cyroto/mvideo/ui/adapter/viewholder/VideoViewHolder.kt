/*
 * Binds a video into a feed row and plays it inline. Tapping the cover or the row sizes the player
 * view to the cover, shows it and hands it to the player manager with the bound item. The like
 * button calls the presenter with the adapter and this row's position to like or unlike. setData
 * must run before any tap, because playback reads currentItem with a non-null assertion. A row tap
 * also posts the player view on the event bus under a string tag.
 */
package com.cyroto.mvideo.ui.adapter.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.presenter.VideoRelativePresenter
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.videoplayer.VideoPlayerFresco
import com.cyroto.mvideo.widget.videoplayer.VideoPlayerManager
import org.simple.eventbus.EventBus

/**
 * 视频播放item
 */
class VideoViewHolder(parent: ViewGroup) : KViewHolder<VideoItem>(parent, R.layout.view_video_type) {

    init {
        itemView.findViewById<SimpleDraweeView>(R.id.video_item_cover).setOnClickListener {
            playVideoItem()
        }
        itemView.findViewById<ImageView>(R.id.video_item_like).setOnClickListener {
            val videoItem = currentItem
            videoItem?.let {
                // 1 means the item is already liked
                if (it.likeFlag == 1) {
                    // The cast assumes this holder sits in a RecyclerArrayAdapter of VideoItem;
                    // any other adapter type throws ClassCastException here.
                    VideoRelativePresenter.dislike(adapter as RecyclerArrayAdapter<VideoItem>, adapterPosition)
                } else {
                    VideoRelativePresenter.like(adapter as RecyclerArrayAdapter<VideoItem>, adapterPosition)
                }
            }
        }
        itemView.setOnClickListener {
            playVideoItem()
            EventBus.getDefault().post(itemView.findViewById<VideoPlayerFresco>(R.id.video_item_player),"home_item_view_clicked")
        }
    }

    private fun playVideoItem() {
        // Copying the cover's measured size makes the player fill the same area; before the row is
        // laid out these sizes are 0.
        itemView.findViewById<VideoPlayerFresco>(R.id.video_item_player).layoutParams.width = itemView.findViewById<SimpleDraweeView>(R.id.video_item_cover).width
        itemView.findViewById<VideoPlayerFresco>(R.id.video_item_player).layoutParams.height = itemView.findViewById<SimpleDraweeView>(R.id.video_item_cover).height
        if (itemView.findViewById<VideoPlayerFresco>(R.id.video_item_player).visibility != View.VISIBLE) {
            itemView.findViewById<VideoPlayerFresco>(R.id.video_item_player).visibility = View.VISIBLE
        }
        VideoPlayerManager.autoPlay(itemView.findViewById<VideoPlayerFresco>(R.id.video_item_player), currentItem!!)
    }

    override fun setData(data: VideoItem?) {
        super.setData(data)
        itemView.findViewById<SimpleDraweeView>(R.id.video_item_cover).setImageURI(data?.cover)
        // Both the cover and the player carry the bound item as their tag, so code that holds only
        // one of these views can reach its video.
        itemView.findViewById<SimpleDraweeView>(R.id.video_item_cover).tag = data
        itemView.findViewById<VideoPlayerFresco>(R.id.video_item_player).tag = data
        itemView.findViewById<SimpleDraweeView>(R.id.video_item_user_avatar).setImageURI(data?.userInfo?.avatar)
        itemView.findViewById<TextView>(R.id.video_item_title).text = data?.spannedTitle
        itemView.findViewById<TextView>(R.id.video_item_user_name).text = data?.userInfo?.nickname
        val likeCount = data?.videoStatistic?.likeCount
        // A null count, from a missing item or missing statistics, hides the label just as 0 does;
        // a count of 12 shows "12".
        if (likeCount == null || likeCount == 0) {
            itemView.findViewById<TextView>(R.id.video_item_like_count).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.video_item_like_count).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.video_item_like_count).text = likeCount.toString()
        }

        // The comment count follows the like-count rule, so 0 or missing statistics hide the label
        // instead of showing "0".
        val commentCount = data?.videoStatistic?.commentCount
        if (commentCount == null || commentCount == 0) {
            itemView.findViewById<TextView>(R.id.video_item_comment_count).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.video_item_comment_count).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.video_item_comment_count).text = commentCount.toString()
        }
    }
}
