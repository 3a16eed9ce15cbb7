/*
 * Building blocks of the in-app update flow around VersionManager. VersionCheckObserver compares
 * the server's version code and opens the update dialog, and the click listeners act on that
 * dialog. DownloadProgressSource polls DownloadManager and feeds ProgressConsumer,
 * ProgressErrorConsumer and ProgressCompleteAction. Dismissing the dialog calls
 * VersionManager.clear through UpdateDismissListener.
 */
package com.cyroto.mvideo.mode.network.async

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.cyroto.mvideo.R
import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.VersionInfo
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.utils.SysUtil
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * 版本检测结果: 服务器的 versionCode 比本机新时弹出更新对话框
 */
class VersionCheckObserver(private val manager: VersionManager, private val showToast: Boolean, presenter: RxPresenter) :
    HttpSubscriber<VersionInfo>(presenter) {

    override fun onNext(t: VersionInfo?) {
        // A null or non-numeric versionCode counts as 0. Example: server "12" against local 11
        // opens the dialog; "12" against 12 toasts only when showToast is set.
        if (t != null && (t.versionCode?.toIntOrNull() ?: 0) > SysUtil.versionCode) {
            manager.showUpdateDialog(t)
        } else if (showToast) {
            App.instance.showToast("已是最新版本")
        }
    }

    override fun onFail(msg: String) {
        // Errors are shown only when showToast is true; otherwise they are dropped.
        if (showToast) App.instance.showToast(msg)
    }

    override fun onComplete() {
    }
}

/**
 * "立即更新": 已下载则安装, 否则开始下载并显示进度
 */
class UpdateNowListener(private val view: View, private val dialog: AlertDialog, private val activity: Activity, private val info: VersionInfo) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // Branches on the integer that VersionManager.checkLocalApkExist returns. 0 closes the
        // dialog unless forceUpgrade is "1", which keeps a forced update on screen. 1 swaps in the
        // progress bar, and any other value only toasts.
        when (VersionManager.checkLocalApkExist(activity, info)) {
            0 -> if (info.forceUpgrade != "1") dialog.dismiss()
            1 -> VersionManager.showProgressBar(dialog, view.findViewById<ProgressBar>(R.id.dialog_update_progress)!!)
            else -> Toast.makeText(activity, "正在下载", Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * "以后再说"
 */
class LaterClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

/**
 * 对话框关闭时停止查询下载进度
 */
object UpdateDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        VersionManager.clear()
    }
}

class ProgressConsumer(private val pb: ProgressBar) : Consumer<Int> {
    override fun accept(t: Int) {
        pb.progress = t
    }
}

object ProgressErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}

/**
 * 下载完成: 关闭对话框并安装
 */
class ProgressCompleteAction(private val dialog: AlertDialog) : Action {
    override fun run() {
        // Takes the dialog's context before dismissing it, then installs from the download id that
        // VersionManager stored.
        val context = dialog.context
        dialog.dismiss()
        VersionManager.installApk(context, VersionManager.getLocalDownloadId())
    }
}

/**
 * 每 500 毫秒查询一次下载进度 (0-100), 下载成功时结束, 失败或记录不存在时报错
 */
class DownloadProgressSource(private val context: Context) : FlowableOnSubscribe<Int> {

    override fun subscribe(emitter: FlowableEmitter<Int>) {
        val id = VersionManager.getLocalDownloadId()
        // Blocks the subscribing thread for the whole download until it is cancelled or finishes,
        // so it must be subscribed on a background scheduler.
        while (!emitter.isCancelled) {
            val cursor = VersionManager.downloadManager(context).query(DownloadManager.Query().setFilterById(id))
            // Stays -1 when the cursor is null or has no row, which ends the stream with an error.
            var status = -1
            cursor?.use {
                if (it.moveToFirst()) {
                    status = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    val done = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val total = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // Example: 3,145,728 of 12,582,912 bytes gives 25. While the total is unknown
                    // (0 or less), nothing is emitted.
                    if (total > 0) emitter.onNext((done * 100 / total).toInt())
                }
            }
            // Pending, running and paused statuses fall through to the sleep and poll again.
            when (status) {
                -1 -> return emitter.onError(VersionManager.EmptyRecordException("download $id not found"))
                DownloadManager.STATUS_FAILED -> return emitter.onError(VersionManager.EmptyRecordException("download $id failed"))
                DownloadManager.STATUS_SUCCESSFUL -> return emitter.onComplete()
            }
            Thread.sleep(500)
        }
    }
}
