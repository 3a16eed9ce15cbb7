/*
 * Shows a video's tags as one "#name" TextView each and reports clicks by the tag's index in the
 * list last passed to setTags.
 */
package com.cyroto.mvideo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.cyroto.mvideo.mode.VideoTag

/**
 * 视频标签：每个标签一个 "#名称" 文字，点击时回调标签的下标
 */
class TagsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnTagClickListener {
        fun onTagClickListener(position: Int)
    }

    private var listener: OnTagClickListener? = null

    fun setOnTagClickListener(l: OnTagClickListener) {
        listener = l
    }

    fun setTags(tags: List<VideoTag>?) {
        // Old tag views are removed first, so a null list leaves the layout empty.
        removeAllViews()
        tags?.forEachIndexed { i, tag ->
            val tv = TextView(context)
            tv.text = "#${tag.tagName}"
            // 8dp of right spacing converted to pixels, e.g. 24px at density 3.
            tv.setPadding(0, 0, (8 * resources.displayMetrics.density).toInt(), 0)
            tv.setOnClickListener { listener?.onTagClickListener(i) }
            addView(tv)
        }
    }
}
