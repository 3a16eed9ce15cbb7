/*
 * View contract that adds calls to show and dismiss a waiting dialog.
 */
package com.cyroto.mvideo.base

interface BaseDialogView<T> : BaseView<T> {

    fun showWaitingDialog()

    fun dismissWaitingDialog()
}
