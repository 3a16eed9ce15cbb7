/*
 * Contract for views that repaint themselves from a given theme.
 */
package com.cyroto.mvideo.widget.theme

import android.content.res.Resources
import android.view.View

interface ColorUI {
    val view: View

    /**
     * 根据主题更新视图
     */
    fun setTheme(theme: Resources.Theme)
}
