/*
 * Runs a block only when the device SDK level is at least KitKat or Lollipop, through one shared
 * check.
 */
package com.cyroto.mvideo.ui.view

import android.os.Build

fun supportsKitKat(code: () -> Unit) {
    supportsVersion(code, Build.VERSION_CODES.KITKAT)
}

fun supportsLollipop(code: () -> Unit) {
    supportsVersion(code, Build.VERSION_CODES.LOLLIPOP)
}

private fun supportsVersion(code: () -> Unit, sdk: Int) {
    if (Build.VERSION.SDK_INT >= sdk) {
        code()
    }
}
