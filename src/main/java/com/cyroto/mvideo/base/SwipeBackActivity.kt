/*
 * Activity base that hands swipe-to-close behaviour to a helper, which is built in onCreate and
 * given its post-create step in onPostCreate. Most overrides dereference that helper with !!, so
 * they throw if called before onCreate has run. View lookup tries the normal content first and
 * then falls back to the helper. The back button is routed to the scroll-to-finish path instead of
 * the default finish.
 */
package com.cyroto.mvideo.base

import android.os.Bundle
import android.view.View
import com.cyroto.mvideo.widget.swipeback.SwipeBackLayout
import com.cyroto.mvideo.widget.swipeback.Utils
import com.cyroto.mvideo.widget.swipeback.app.SwipeBackActivityBase
import com.cyroto.mvideo.widget.swipeback.app.SwipeBackActivityHelper

/**
 * description：侧滑关闭Activity基类
 */

abstract class SwipeBackActivity<T>(override val layoutResourceId: Int) : BaseActivity<T>(), SwipeBackActivityBase {

    private var swipeBackHelper: SwipeBackActivityHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        swipeBackHelper = SwipeBackActivityHelper(this)
        swipeBackHelper!!.onActivityCreate()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        swipeBackHelper!!.onPostCreate()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <V : View?> findViewById(id: Int): V {
        val v = super.findViewById<V>(id)
        // Views not found in the content may live in the swipe-back layout
        if (v == null && swipeBackHelper != null) {
            return swipeBackHelper!!.findViewById(id) as V
        }
        return v as V
    }

    override fun getSwipeBackLayout(): SwipeBackLayout {
        return swipeBackHelper!!.swipeBackLayout
    }

    override fun setSwipeBackEnable(enable: Boolean) {
        swipeBackLayout.setEnableGesture(enable)
    }

    override fun scrollToFinishActivity() {
        // Making the activity translucent first lets the screen below show through while the
        // layout scrolls away.
        Utils.convertActivityToTranslucent(this)
        swipeBackLayout.scrollToFinishActivity()
    }

    override fun onBackPressed() {
        scrollToFinishActivity()
    }
}
