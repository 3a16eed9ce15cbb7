/*
 * Binds one VideoItem to a paged video card and wires up its controls. The init block attaches
 * every click listener once per holder, and each listener reads currentItem, adapter and position
 * when it fires, so it acts on whatever the holder shows at that moment. setData fills in the
 * text, the coloured statistic spans, the cover, the tags and the like icon. Tapping the cover
 * runs playVideoItem, which sizes the player to the cover, raises the play count and hands
 * playback to VideoPlayerManager. When a later page exists, the adapter chains on to it.
 */
package com.cyroto.mvideo.ui.adapter.viewholder

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.mode.FragmentContentType
import com.cyroto.mvideo.mode.ShareParams
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.presenter.VideoRelativePresenter
import com.cyroto.mvideo.ui.activity.UserProfileActivity
import com.cyroto.mvideo.ui.activity.VideoListActivity
import com.cyroto.mvideo.ui.adapter.VideoPagerViewAdapter
import com.cyroto.mvideo.ui.view.ShareDialogHelper
import com.cyroto.mvideo.ui.view.TagsLayout
import com.cyroto.mvideo.utils.ClickListener
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.utils.SysUtil
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.videoplayer.VideoPlayerFresco
import com.cyroto.mvideo.widget.videoplayer.VideoPlayerManager
import org.simple.eventbus.EventBus

/**
 * Inflates view_video_pager into parent through KViewHolder.
 */
class VideoViewPagerHolder(parent: ViewGroup): KViewHolder<VideoItem>(parent, R.layout.view_video_pager) {

    init {
        itemView.findViewById<SimpleDraweeView>(R.id.video_item_cover).setOnClickListener { playVideoItem() }
        // A likeFlag of 1 means the item is already liked, so a tap calls dislike, and any other
        // value calls like. The adapter and position are passed so the presenter can update that
        // list entry.
        itemView.findViewById<ImageView>(R.id.video_item_like).setOnClickListener {
            val item = currentItem
            item?.let {
                if (item.likeFlag == 1){
                    VideoRelativePresenter.dislike(adapter as RecyclerArrayAdapter<VideoItem>, position)
                }else {
                    VideoRelativePresenter.like(adapter as RecyclerArrayAdapter<VideoItem>, position)
                }
            }
        }
        itemView.findViewById<ImageView>(R.id.video_item_comment).setOnClickListener {
            val item = currentItem
            item?.let {
                // Posts the item under the "show_comment_dialog" tag, so only subscribers
                // registered for that tag receive it.
                EventBus.getDefault().post(item, "show_comment_dialog")
            }
        }
        itemView.findViewById<ImageView>(R.id.video_item_more).setOnClickListener {
            val item = currentItem
            item?.let {
                ShareDialogHelper.showMoreDialog(item, (adapter as VideoPagerViewAdapter).mContext as BaseActivity<*>)
            }
        }
        // Uses ClickListener's onMultiClick instead of a plain lambda. The ShareParams detail link
        // is built from item.id, and 0 is passed as the last argument.
        itemView.findViewById<ImageView>(R.id.video_item_share).setOnClickListener(object : ClickListener() {
            override fun onMultiClick(view: View?) {
                val item = currentItem
                item?.let {
                    ShareDialogHelper.showShareDialog(ShareParams(item.title, item.description,
                            "http://www.shortvideo.example/detail/${item.id}", item.cover, 0), (adapter as VideoPagerViewAdapter).mContext as BaseActivity<*>)
                }
            }
        })

        itemView.findViewById<TextView>(R.id.video_item_full_video).setOnClickListener(object : ClickListener() {
            override fun onMultiClick(view: View?) {
                val item = currentItem
                item?.let {
                    VideoRelativePresenter.guide(item.id, (adapter as VideoPagerViewAdapter).mContext as BaseActivity<*>)
                }
            }
        })

        itemView.findViewById<SimpleDraweeView>(R.id.video_item_user_avatar).setOnClickListener {
            val item = currentItem
            item?.let {
                // Nothing happens when the item has no userInfo. Inside run, this@run is that
                // userInfo, and it is handed to the profile launcher.
                item.userInfo?.run {
                    (activityContext as BaseActivity<*>).let {
                        UserProfileActivity.launcher.show(it,this@run)
                    }
                }
            }
        }

        itemView.findViewById<TagsLayout>(R.id.video_item_tag_container).setOnTagClickListener(object : TagsLayout.OnTagClickListener{
            override fun onTagClickListener(position: Int) {
                val item = currentItem
                item?.run {
                    // position is the index of the tapped tag in TagsLayout, matching the order of
                    // videoTagList passed to setTags in setData. If the list is null, the tap does
                    // nothing.
                    val tag = videoTagList?.get(position)
                    tag?.run {
                        val para = FragmentContentType.Tag
                        // Wraps the tag name in hashes. For example, a tagName of "cats" gives
                        // "#cats#".
                        para.des = "#" + tagName!! + "#"
                        // Opens the list screen with an empty initial list and start index 0,
                        // filtered by tagId.
                        VideoListActivity.launcher.show(activityContext as BaseActivity<*>, arrayListOf(), para , 0, tagId)
                    }
                }

            }
        })
    }

    private fun playVideoItem(){
        // Copies the cover's current width and height into the player's layout params so the video
        // covers the same area. These sizes are only non-zero after the cover has been laid out.
        itemView.findViewById<VideoPlayerFresco>(R.id.video_item_player).layoutParams.width = itemView.findViewById<SimpleDraweeView>(R.id.video_item_cover).width
        itemView.findViewById<VideoPlayerFresco>(R.id.video_item_player).layoutParams.height = itemView.findViewById<SimpleDraweeView>(R.id.video_item_cover).height
        val item = currentItem
        item?.let {
            val playCount = itemView.findViewById<TextView>(R.id.video_item_play_count)
            // Increments the count on the VideoItem object itself, so a later setData for the same
            // object shows the raised value.
            item.videoStatistic.playCount += 1
            setPlayCount(playCount, item.videoStatistic.playCount)
            // Unless this is the last item, move on to the next one when playback finishes
            if (adapter!!.count - 1 > position) {
                // With five items, positions 0 to 3 get a next-video listener and position 4 does
                // not. For example, playback finishing at position 2 asks the adapter for position
                // 3.
                VideoPlayerManager.autoPlay(itemView.findViewById<VideoPlayerFresco>(R.id.video_item_player), item, object : VideoPlayerManager.OnPlayNextVideoListener{
                    override fun playNext() {
                        // Skips chaining once the holder is no longer attached to a RecyclerView.
                        if (recyclerView != null){
                            (adapter as VideoPagerViewAdapter).playNext(position + 1)
                        }
                    }
                })
            }else {
                VideoPlayerManager.autoPlay(itemView.findViewById(R.id.video_item_player), item)
            }

        }
    }

    override fun setData(data: VideoItem?){
        super.setData(data)
        data?.run {
            itemView.findViewById<TextView>(R.id.video_item_video_name).text = userInfo?.nickname
            itemView.findViewById<TextView>(R.id.video_item_des).text = spannedTitle
            itemView.findViewById<SimpleDraweeView>(R.id.video_item_user_avatar).setImageURI(userInfo?.avatar)
            // Each label is two characters, which the spans below rely on. For "12 评论 · 3 点赞", the
            // first label starts at index 3, so the span covers 3 to 5.
            val statistics = "${SysUtil.formatCounts(videoStatistic.commentCount)} 评论 · ${SysUtil.formatCounts(videoStatistic.likeCount)} 点赞"
            val builder = SpannableStringBuilder(statistics)
            val commentIndex = statistics.indexOf("评论")
            builder.setSpan(ForegroundColorSpan(itemView.context.resources.getColor(R.color.textBlack)), commentIndex , commentIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val likeIndex = statistics.indexOf("点赞")
            builder.setSpan(ForegroundColorSpan(itemView.context.resources.getColor(R.color.textBlack)), likeIndex , likeIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.video_item_statistic).text = builder
            val playCount = itemView.findViewById<TextView>(R.id.video_item_play_count)
            setPlayCount(playCount, videoStatistic.playCount)
            // A guideFlag of 1 shows the full-video button. The description's right margin below
            // shrinks to 8dp to make room; otherwise it is 24dp.
            itemView.findViewById<TextView>(R.id.video_item_full_video).visibility = if (guideFlag == 1) View.VISIBLE else View.GONE
            (adapter as VideoPagerViewAdapter).processCover(itemView.findViewById<SimpleDraweeView>(R.id.video_item_cover), cover, position)
            itemView.findViewById<TextView>(R.id.video_item_duration).text = SysUtil.getFormatTimeBySeconds(duration)
            itemView.findViewById<TextView>(R.id.video_item_video_des).text = userInfo?.description
            // Changes the existing LayoutParams object in place rather than assigning a new one.
            var params = itemView.findViewById<TextView>(R.id.video_item_video_des).layoutParams as  RelativeLayout.LayoutParams
            params.setMargins(params.leftMargin, params.topMargin,
                    ScreenUtil.dp2px(itemView.context, if (guideFlag == 1) 8 else 24),
                    params.bottomMargin)
            itemView.findViewById<TagsLayout>(R.id.video_item_tag_container).setTags(videoTagList)
            // The red thumb marks a liked item (likeFlag 1), matching the toggle in the like
            // listener.
            itemView.findViewById<ImageView>(R.id.video_item_like).setImageResource(if (likeFlag == 1) R.drawable.ic_thumb_up_red_24dp else R.drawable.ic_thumb_up_white_24dp)
        }

    }

    /**
     * Colours only the suffix, starting at the end of the number and including the space. For
     * count text "12", the text is "12 播放" of length 5, so the span runs from 2 to 5.
     */
    private fun setPlayCount(textView: TextView, count: Int){
        val playCountStr = "${SysUtil.formatCounts(count)}"
        val playCountbuilder = SpannableStringBuilder("$playCountStr 播放")
        playCountbuilder.setSpan(ForegroundColorSpan(textView.context.resources.getColor(R.color.textBlack)), playCountStr.length , playCountbuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = playCountbuilder
    }
}
