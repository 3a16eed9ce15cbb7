/*
 * Binds a CollectionItem to a grid cell that shows a cover, title, duration and a date in two
 * styles. viewStatus drives the layout: 3 hides the whole cell but keeps its space, 1 shows the
 * date, 2 hides the date but keeps its space, and any other value removes the date.
 */
package com.cyroto.mvideo.ui.adapter.viewholder

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.CollectionItem
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.utils.SysUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GridVideoViewHolder(parent: ViewGroup): KViewHolder<CollectionItem>(parent,R.layout.view_video_grid_item) {

    override fun setData(data: CollectionItem?) {
        super.setData(data)
        if(null == data) return
        if(data.viewStatus == 3) {
            itemView.visibility = View.INVISIBLE
            return
        }else{
            // This reset is needed because holders are recycled, so a cell hidden for status 3
            // would otherwise stay hidden when rebound.
            itemView.visibility = View.VISIBLE
        }

        itemView.findViewById<TextView>(R.id.grid_video_item_date).visibility = when(data?.viewStatus) {
            1 -> View.VISIBLE
            2 -> View.INVISIBLE
            else -> View.GONE
        }

        // The pattern puts month and day in the first five characters, followed by two spaces and
        // the year.
        var date = SimpleDateFormat("MM.dd  yyyy",Locale.CHINA).format(Date(data.createDate))
        var spannableDate = SpannableStringBuilder(date)
        // From index 5 on, the spaces and year get the textBlack color and a 12dp size, while
        // "MM.dd" keeps the TextView's style. The length check keeps index 5 inside the text.
        if(spannableDate.length>5) {
            var color =  itemView.context.resources.getColor(R.color.textBlack)
            spannableDate.setSpan(ForegroundColorSpan(color),5,spannableDate.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            var size = ScreenUtil.dp2px(itemView.context,12)
            spannableDate.setSpan(AbsoluteSizeSpan(size),5,spannableDate.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        itemView.findViewById<TextView>(R.id.grid_video_item_date).text = spannableDate
        itemView.findViewById<SimpleDraweeView>(R.id.grid_video_item_cover).setImageURI(data.videoInfo?.cover)
        itemView.findViewById<TextView>(R.id.grid_video_item_des).text = data?.videoInfo?.spannedTitle
        // A missing video info gives 0 seconds.
        itemView.findViewById<TextView>(R.id.grid_video_item_duration).text = SysUtil.getFormatTimeBySeconds(data?.videoInfo?.duration ?: 0)
    }
}
