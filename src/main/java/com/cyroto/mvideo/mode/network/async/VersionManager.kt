/*
 * Checks the server for a newer app version, shows an update dialog, downloads the APK through the
 * system DownloadManager and then launches the package installer. checkVersion sends the installed
 * version code to API and passes the reply to VersionCheckObserver along with this object and the
 * shared presenter. showUpdateDialog wires the dialog buttons to listener classes that call back
 * into showProgressBar and checkLocalApkExist. Download state is kept through PrefHelper: the last
 * enqueued download id, and the APK path stored under that id's decimal string. checkLocalApkExist
 * reads that state to decide whether to install, start a download or wait.
 */
package com.cyroto.mvideo.mode.network.async

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.cyroto.mvideo.R
import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.VersionInfo
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.utils.PrefHelper
import com.cyroto.mvideo.utils.SysUtil
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object VersionManager {

    /**
     * Shared by every progress subscription made in showProgressBar and handed to
     * VersionCheckObserver; clear() calls unSubscribe on it.
     */
    private var presenter = RxPresenter()

    /**
     * The installed version code is sent as a decimal string, and showToast is passed through to
     * the observer unchanged.
     */
    fun checkVersion(showToast: Boolean) {
        API.versionCheck(SysUtil.versionCode.toString())
            .subscribe(VersionCheckObserver(this, showToast, presenter))
    }

    fun showUpdateDialog(versionInfo: VersionInfo) {

        val activity = App.instance.currentActivity()
        // When there is no current activity, nothing is shown and the call returns silently.
        activity?.let {

            val builder = AlertDialog.Builder(activity)
            val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null)
            val content = inflate.findViewById<TextView>(R.id.dialog_update_content)!!
            content.text = "版本号：${versionInfo.version} \n本次更新：\n${versionInfo.releaseNote}"

            builder.setView(inflate)
            // 根据强制更新标志确认AlertDialog是否可关闭
            builder.setCancelable(!versionInfo.forceUpgrade.equals("1"))
            // The dialog is shown before the button listeners are attached, so each listener gets
            // the live dialog instance.
            val dialog = builder.show()

            inflate.findViewById<TextView>(R.id.dialog_update_now)!!
                .setOnClickListener(UpdateNowListener(inflate, dialog, it, versionInfo))

            // 根据强制更新标志确认”以后再说”按钮是否要显示
            if (versionInfo.forceUpgrade.equals("1"))
                inflate.findViewById<TextView>(R.id.dialog_update_later)!!.visibility = View.INVISIBLE
            else
                inflate.findViewById<TextView>(R.id.dialog_update_later)!!
                    .setOnClickListener(LaterClickListener(dialog))

            dialog.setOnDismissListener(UpdateDismissListener)
        }

    }

    /**
     * Progress is produced on the io scheduler and delivered on the main thread. The subscription
     * is added to presenter so that clear() can stop it; ProgressCompleteAction receives the
     * dialog for when the stream completes.
     */
    internal fun showProgressBar(dialog: AlertDialog, pb: ProgressBar) {

        pb.visibility = View.VISIBLE
        val context = dialog.context

        presenter.addSubscribe(downloadProgressFlowable(context)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ProgressConsumer(pb),

                ProgressErrorConsumer,

                ProgressCompleteAction(dialog)
            ))

    }

    private fun downloadProgressFlowable(context: Context): Flowable<Int> {

        // LATEST keeps only the newest progress value while the main thread is busy, so the bar
        // jumps to the current percentage instead of replaying a backlog.
        return Flowable.create(DownloadProgressSource(context), BackpressureStrategy.LATEST)

    }

    class EmptyRecordException(msg: String?) : Exception(msg)

    /***
     * 检查下载路径的文件是否已经下载或者正在下载
     *
     * @return 0 已下载  1 开始下载 -1 正在下载
     */
    internal fun checkLocalApkExist(context: Context, versionInfo: VersionInfo): Int {

        /**
         * The order matters. A finished download that matches this version is installed instead of
         * being fetched again. Only when nothing is active is a new download queued. Example: if
         * the saved id reports STATUS_RUNNING, isDownloaded is false and isNotDownloading is
         * false, so the method returns -1.
         */
        if (isDownloaded(context, versionInfo)) {
            Log.e("TAG", " ====>: 已下载")
            // Installs from the same saved id that isDownloaded has just checked.
            installApk(context, getLocalDownloadId())
            // 已下载
            return 0
        } else if (isNotDownloading(context)) {
            Log.e("TAG", " ====>: 开始下载")
            startDownload(context, versionInfo)
            // 开始下载
            return 1
        } else {
            Log.e("TAG", " ====>: is Downloading")
        }
        // 正在下载
        return -1

    }

    private fun startDownload(context: Context, versionInfo: VersionInfo) {

        // If the system download component is disabled, this opens its app settings page. When no
        // activity can show that page, it opens the URL in the browser instead.
        if (downloadStatusReady(context)) {

            val request = DownloadManager.Request(Uri.parse(versionInfo.downloadUrl))
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)//下载过程和下载完成后通知栏有通知消息。
            request.setVisibleInDownloadsUi(true)
            // The file name places versionCode between underscores, and isDownloaded parses it
            // back, so changing this pattern breaks detection of finished downloads. The !! throws
            // when external storage is unavailable.
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath,
                "mvideo_${versionInfo.versionCode}_release.apk"
            )
            request.setDestinationUri(Uri.fromFile(file))

            request.allowScanningByMediaScanner()
            request.setTitle("小呆视频")
            request.setDescription("下载中,请稍后")
            // 将下载请求放入队列,返回下载编号
            val downloadId = downloadManager(context).enqueue(request)

            // Overwrites any earlier id, so only the most recent download is tracked. Its path is
            // stored under the id's string, for example key "42".
            saveDownloadId(downloadId)
            saveDownloadFilePath(downloadId, file.absolutePath)

        } else {
            if (showDownloadSetting(context))
                Toast.makeText(
                    context,
                    "系统下载组件被禁用，请手动开启",
                    Toast.LENGTH_SHORT
                ).show()
            else
            // 跳转浏览器下载
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.downloadUrl)))
        }

    }

    private fun isNotDownloading(context: Context): Boolean {

        // -1 means no download was ever saved, which counts as not downloading.
        val id = getLocalDownloadId()

        if (id != -1L) {
            // Only paused, pending and running block a new download. Failed, successful and -1 (no
            // row found) all fall through to true.
            when (downloadStatus(context, id)) {

                DownloadManager.STATUS_PAUSED,
                DownloadManager.STATUS_PENDING,
                DownloadManager.STATUS_RUNNING -> return false
            }
        }

        return true
    }

    private fun isDownloaded(context: Context, versionInfo: VersionInfo): Boolean {

        var result = false

        val id = getLocalDownloadId()

        // With id -1 this looks up the key "-1", which has no stored path and yields the empty
        // default, so the result stays false.
        val path = getDownloadFilePath(id)

        if (!TextUtils.isEmpty(path)) {

            val downloadStatus = downloadStatus(context, id)

            when (downloadStatus) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    //保存的路径形如 .../files/Download/mvideo_67_release.apk
                    val nameParts = File(path).name.split("_")

                    // Example: "mvideo_67_release.apk" splits into ["mvideo", "67",
                    // "release.apk"]. That is 3 parts, so "67" is compared with
                    // versionInfo.versionCode, and a download of any other version does not count.
                    if (nameParts.size == 3) {
                        val versionStr = nameParts[1]

                        if (TextUtils.isDigitsOnly(versionStr))
                            result = versionInfo.versionCode == versionStr
                    }

                }

            }

        }

        return result
    }

    fun clear() {
        presenter.unSubscribe()
    }

    fun downloadStatusReady(context: Context): Boolean {

        try {
            // getApplicationEnabledSetting throws when the package is absent, and the catch turns
            // that into false. Default and enabled states both return true.
            val state = context.packageManager
                .getApplicationEnabledSetting("com.android.providers.downloads")
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false

    }

    fun intentAvailable(context: Context, intent: Intent): Boolean {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity needs for an implicit intent.
        return context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0
    }

    /**
     * Returns true only when the settings page was actually started. startDownload uses this to
     * choose between a toast and the browser fallback.
     */
    fun showDownloadSetting(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + "com.android.providers.downloads")
        if (intentAvailable(context, intent)) {
            context.startActivity(intent)
            return true
        }

        return false
    }

    fun getLocalDownloadId(): Long {
        // -1 stands for no recorded download, both as the preference default and when the lookup
        // returns null.
        return PrefHelper.getLong(
            PrefHelper.DOWNLOAD_ID,
            -1
        ) ?: -1
    }

    fun saveDownloadId(id: Long) {
        PrefHelper.putLong(PrefHelper.DOWNLOAD_ID, id)
    }

    private fun saveDownloadFilePath(downloadId: Long, absolutePath: String?) {
        // A null path stores nothing, so getDownloadFilePath later returns its empty default.
        absolutePath?.let {
            PrefHelper.putString(downloadId.toString(), absolutePath)
        }
    }

    private fun getDownloadFilePath(downloadId: Long): String {

        return PrefHelper.getString(downloadId.toString(), "")

    }

    private fun getApkInfo(context: Context, path: String): PackageInfo? {
        val manager = context.packageManager
        // Returns null when the file at path cannot be parsed as a package.
        return manager.getPackageArchiveInfo(
            path, PackageManager.GET_ACTIVITIES
        )
    }

    fun startInstall(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * True only when the archive has this app's package name, a versionCode above the installed
     * one, and exactly newVersionCode. Example: installed 66, APK 67, expected 67 gives true. If
     * the expected value is 68, the result is false.
     */
    fun compare(context: Context, path: String, newVersionCode: Int): Boolean {

        Log.e("TAG", " ====>: startCompare")

        val apkInfo = getApkInfo(context, path)

        apkInfo?.let {
            Log.e("TAG", " ====>: startCompare 1")
            val packageName = context.packageName
            try {
                val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                val newPackageName = it.packageName
                if (newPackageName == packageName) {
                    val localVersionCode = packageInfo.versionCode
                    val apkVersionCode = it.versionCode
                    Log.e("TAG", " ====>: $apkVersionCode --- $localVersionCode --- $newVersionCode")

                    return apkVersionCode > localVersionCode && newVersionCode == apkVersionCode

                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                Log.e("TAG", " ====>: startCompare 2")
            }
            // Ends the let block as Unit, so every path that does not return true reaches the
            // false below.
            Unit

        }

        return false
    }

    fun downloadManager(context: Context): DownloadManager {
        return context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    /**
     * Returns -1 when the query gives no cursor or no row. -1 is none of the DownloadManager
     * status values, so callers see it as neither active nor successful. use closes the cursor
     * even on the early return.
     */
    fun downloadStatus(context: Context, downloadId: Long): Int {

        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = downloadManager(context).query(query) ?: return -1

        cursor.use {
            if (it.moveToFirst())
                return it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
        }

        return -1

    }

    private fun getDownloadPath(context: Context, downloadId: Long): String? {

        val query = DownloadManager.Query().setFilterById(downloadId)

        val cursor = downloadManager(context).query(query) ?: return null

        cursor.use {
            if (it.moveToFirst())
                return it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
        }

        return null
    }

    fun getDownloadUri(context: Context, downloadId: Long): Uri {
        return downloadManager(context).getUriForDownloadedFile(downloadId)
    }

    /**
     * On N and later, installs through ACTION_INSTALL_PACKAGE using the content URI from
     * DownloadManager with a read grant. Below N, it prefers a file URI for the saved path and
     * falls back to the DownloadManager URI. A null URI means there is no completed file for that
     * id.
     */
    fun installApk(context: Context, downloadApkId: Long) {

        val intent = Intent(Intent.ACTION_VIEW)

        val apkUri = (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
            .getUriForDownloadedFile(downloadApkId)

        if (apkUri != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //版本在7.0以上是不能直接通过uri访问的
                    val installIntent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                    installIntent.data = apkUri
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(installIntent)
                } else {

                    Log.e("TAG", " ====>:lower than android N ")

                    // With no saved path this is File(""), which does not exist, so the branch
                    // below uses apkUri.
                    val file = File(getDownloadFilePath(downloadApkId))
                    if (file.exists()) {
                        intent.setDataAndType(
                            Uri.fromFile(file),
                            "application/vnd.android.package-archive"
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } else {
                        Log.e("TAG", " ====>: 无法找到File")
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure to start the installer is reported as a toast asking the user to
                // install manually, not thrown to the caller.
                Toast.makeText(context, "自动安装失败，请尝试手动安装", Toast.LENGTH_SHORT).show()
            }

        } else {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
        }
    }
}
