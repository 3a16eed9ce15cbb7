/*
 * Converts dp and sp sizes to pixels using the context's display metrics, and gives a view's
 * position on screen.
 */
package com.cyroto.mvideo.utils

import android.content.Context
import android.view.View

object ScreenUtil {

    fun dp2px(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun sp2px(context: Context, spValue: Int): Int {
        // scaledDensity also reflects the user's font-size setting, so sp results follow it.
        val scale = context.resources.displayMetrics.scaledDensity
        return (spValue * scale + 0.5f).toInt()
    }

    /**
     * 获取指定view相对于屏幕的位置
     *
     * @param view       给定的view
     * @return 返回指定View在屏幕坐标系中的x，y
     */
    fun locationOnScreen(view: View): IntArray {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location
    }

}
