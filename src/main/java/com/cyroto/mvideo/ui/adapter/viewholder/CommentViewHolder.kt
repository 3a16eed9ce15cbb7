/*
 * Binds a VideoComment to a comment row and wires its three click targets. Reply and delete clicks
 * post to the EventBus, tagged "comment_secondary_reply" with the bound comment and "comment_del"
 * with the adapter position, so a subscriber outside this holder acts on them. Avatar clicks open
 * the author's profile directly. Listeners are set once in init and read the current item on each
 * click, so they stay correct after rebinding.
 */
package com.cyroto.mvideo.ui.adapter.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.mode.VideoComment
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.ui.activity.UserProfileActivity
import com.cyroto.mvideo.utils.SysUtil
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

import org.simple.eventbus.EventBus

class CommentViewHolder(parent: ViewGroup): KViewHolder<VideoComment>(parent,R.layout.view_comment) {

    init {
        itemView.findViewById<TextView>(R.id.comment_item_reply).run {
            setOnClickListener {
                // Fetches the item from the adapter's data at click time instead of capturing it,
                // so a recycled holder posts its current comment.
                val data = getData< RecyclerArrayAdapter<VideoComment>>()
                data?.run { EventBus.getDefault().post(this,"comment_secondary_reply") }
            }
        }
        itemView.findViewById<TextView>(R.id.comment_item_del).run {
            setOnClickListener {
                EventBus.getDefault().post(adapterPosition,"comment_del")
            }
        }
        itemView.findViewById<SimpleDraweeView>(R.id.comment_user_avatar).run {
            setOnClickListener {
                val itemData = getData< RecyclerArrayAdapter<VideoComment>>()
                if(null != itemData) {
                    // Casts the holder's context to BaseActivity, and opens the profile only when
                    // the comment carries user info.
                    itemData.userInfo?.run {  UserProfileActivity.launcher.show(this@CommentViewHolder.context as BaseActivity<*>,this) }
                }
            }
        }
    }

    override fun setData(data: VideoComment?) {
        super.setData(data)
        if(null == data) return
        itemView.findViewById<SimpleDraweeView>(R.id.comment_user_avatar).setImageURI(data.userInfo?.avatar)

        itemView.findViewById<TextView>(R.id.comment_user_name).text = data?.userInfo?.nickname ?: "路人甲"
        itemView.findViewById<TextView>(R.id.comment_user_content).text = data?.content ?: ""
        itemView.findViewById<TextView>(R.id.comment_date).text = SysUtil.friendlyTime(data.createDate)

        var reply = "回复"
        val replyData = data?.replies
        if(null != replyData) {
            // The count is the size of the reply rows, and 0 when replies or rows are null. For
            // example, 3 rows give "3 回复", while none keeps the plain label.
            val size = replyData?.rows?.run { if(0!= size)  this.size else 0 } ?: 0
            if(0!= size) reply = "$size 回复"
        }
        itemView.findViewById<TextView>(R.id.comment_item_reply).text = reply

        itemView.findViewById<TextView>(R.id.comment_item_reply).visibility = if(data.isSecondary) View.GONE else View.VISIBLE
        // The delete button shows only when the string form of the author's id equals the
        // logged-in user's id.
        itemView.findViewById<TextView>(R.id.comment_item_del).visibility = if(data.userInfo?.id.toString() == UserHelper.user?.id) View.VISIBLE else View.GONE
    }
}
