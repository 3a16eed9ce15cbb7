/*
 * Wraps one full-width TextView, with des reading and writing its text and realHeight measuring
 * the laid-out text plus the paddings of both the text view and this frame.
 */
package com.cyroto.mvideo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 用户简介：des 是显示的文字，realHeight 是整段文字排完后的高度（px，布局完成后才有值）
 */
class DescriptionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val textView = TextView(context)

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    var des: String?
        get() = textView.text?.toString()
        set(value) {
            textView.text = value
        }

    val realHeight: Int
        get() = (textView.layout?.height ?: 0) + textView.paddingTop + textView.paddingBottom + paddingTop + paddingBottom
}
