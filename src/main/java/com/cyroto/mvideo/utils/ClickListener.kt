/*
 * Passes a click to onMultiClick only when at least MIN_INTERVAL ms have passed since the last
 * accepted click; with clicks at t, t+400 and t+1000, the second is dropped.
 */
package com.cyroto.mvideo.utils

import android.view.View

/**
 * 防止连续点击: 距上次点击不到 MIN_INTERVAL 毫秒的点击被忽略
 */
abstract class ClickListener : View.OnClickListener {

    /**
     * Starting at 0 makes the first click always pass.
     */
    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now
            onMultiClick(v)
        }
    }

    open fun onMultiClick(view: View?) {
    }

    companion object {
        const val MIN_INTERVAL = 1000L
    }
}
