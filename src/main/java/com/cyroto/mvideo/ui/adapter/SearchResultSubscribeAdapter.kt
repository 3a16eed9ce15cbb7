/*
 * Lists users found by a search, each with an avatar, a nickname and a description, and highlights
 * the current keyword through SysUtil.highLightKeyword. Tapping a row's subscribe view posts that
 * row's VideoUserInfo on the default EventBus with the tag "search_result_user_onclick", and any
 * subscriber registered for that tag handles it. keyword should be set before rows are bound. Rows
 * change only through the add, remove and clear methods, each of which notifies RecyclerView.
 */
package com.cyroto.mvideo.ui.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.utils.SysUtil
import org.simple.eventbus.EventBus

class SearchResultSubscribeAdapter : RecyclerView.Adapter<SearchResultSubscribeAdapter.ViewHolder>() {

    private val data = ArrayList<VideoUserInfo>()

    /**
     * Changing this value does not refresh rows already on screen; it only affects rows bound
     * afterwards.
     */
    var keyword = "!(!!)!!!)"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.view_search_result_subscribe_item, parent, false))
        holder.subscribe.setOnClickListener {
            // The event payload is the user object itself, looked up by the holder's current
            // position when tapped.
            EventBus.getDefault().post(getItem(holder.adapterPosition), "search_result_user_onclick")
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder != null) {
            val item = getItem(holder.adapterPosition)
            holder.avatar.setImageURI(item.avatar)
            holder.nickName.text = item.nickname
            SysUtil.highLightKeyword(holder.nickName, item.nickname, keyword)
            // TextUtils.isEmpty is true for both null and "", and in either case the fixed
            // fallback text is shown and still passed through highlighting.
            val des = if (TextUtils.isEmpty(item.description)) "TA懒得介绍自己" else item.description
            SysUtil.highLightKeyword(holder.des, des, keyword)
        }
    }

    override fun getItemCount() = data.size

    fun addItem(item: VideoUserInfo) {
        // Unlike the history list, this has no duplicate check and no size limit.
        data.add(0, item)
        notifyItemInserted(0)
    }

    fun addItems(items: List<VideoUserInfo>) {
        val startPosition = data.size
        data.addAll(items)
        notifyItemRangeInserted(startPosition, items.size)
    }

    fun removeItem(index: Int) {
        data.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Only clears the in-memory list; nothing stored is touched.
     */
    fun removeAll() {
        clear()
    }

    fun getItem(index: Int) = data[index]

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    class ViewHolder(parentView: View) : RecyclerView.ViewHolder(parentView) {
        val subscribe: View = parentView.findViewById(R.id.search_result_subscribe_sub)
        val avatar: SimpleDraweeView = parentView.findViewById<View>(R.id.search_result_subscribe_item_avatar) as SimpleDraweeView
        val nickName: TextView = parentView.findViewById<View>(R.id.search_result_subscribe_item_nick_name) as TextView
        val des: TextView = parentView.findViewById<View>(R.id.search_result_subscribe_item_des) as TextView

    }
}
