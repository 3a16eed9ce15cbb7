/*
 * Keeps at most one non-cancelable waiting dialog; show closes any earlier one before opening a
 * new one, and the four alias methods all route to show or dismiss.
 */
package com.cyroto.mvideo.ui.view

import android.app.ProgressDialog
import android.content.Context
import com.cyroto.mvideo.R

/**
 * 全局唯一的等待对话框
 */
object DialogHelper {

    private var dialog: ProgressDialog? = null

    fun show(context: Context?) {
        // With a null context nothing happens and any dialog already shown stays.
        if (context == null) return
        dismiss()
        dialog = ProgressDialog(context).apply {
            setMessage(context.getString(R.string.waiting))
            // Back presses cannot close it, so every show needs a matching dismiss.
            setCancelable(false)
            show()
        }
    }

    /** Does nothing when no dialog is shown. */
    fun dismiss() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }

    fun showWaitingDialog(context: Context?) = show(context)

    fun dismissWaitingDialog() = dismiss()

    fun showLoadingDialog(context: Context?) = show(context)

    fun hideLoadingDialog() = dismiss()
}
