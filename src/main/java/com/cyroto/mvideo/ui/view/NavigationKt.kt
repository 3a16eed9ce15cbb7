/*
 * Starts an Activity of type T with a string id stored under the "id" extra, which getNavigationId
 * reads back on the receiving side; reified T supplies the target class.
 */
package com.cyroto.mvideo.ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.View

inline fun <reified T: Activity> Activity.navigate(id: String, sharedView: View? = null, transitionName: String? = null) {
    val intent = Intent(this, T::class.java)
    intent.putExtra("id", id)

    // A shared-element scene transition is used only when both the view and its transition name
    // are given; otherwise the start has no options.
    val activityOptions = if (sharedView != null && transitionName != null) {
        ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedView, transitionName)
    } else {
        null
    }
    ActivityCompat.startActivity(this, intent, activityOptions?.toBundle())
}

fun Activity.getNavigationId(): String {
    return intent.getStringExtra("id")
}

fun Context.k(msg: String) {
}
