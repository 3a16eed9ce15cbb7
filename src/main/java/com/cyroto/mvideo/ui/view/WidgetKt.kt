/*
 * setTextAppearanceC applies a text appearance style through TextViewCompat, which picks the call
 * that suits the running API level.
 */
package com.cyroto.mvideo.ui.view

import android.support.annotation.StyleRes
import android.support.v4.widget.TextViewCompat
import android.widget.ImageView
import android.widget.TextView

fun ImageView.loadUrl(url: String) {
}

fun TextView.setTextAppearanceC(@StyleRes textAppearance: Int) {
    TextViewCompat.setTextAppearance(this, textAppearance)
}
