/*
 * Exposes a possibly null container view and an integer item id.
 */
package com.cyroto.mvideo.presenter.contract

import android.view.View

interface ITracker {
    fun trackerContainer(): View?
    fun anchorItemId(): Int
}
