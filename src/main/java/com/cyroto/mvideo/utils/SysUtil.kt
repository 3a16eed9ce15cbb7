/*
 * Collects device and app details (screen size, app version, hardware, CPU, memory and telephony
 * identifiers) into one underscore-joined agent string, and provides stateless UI and formatting
 * helpers. Screen size and version values are read once when the object is first used, while
 * clientAgent and the private hardware getters recompute on every read. The hardware getters fall
 * back to the unknown marker, or to a numeric default, when a file read fails or a permission is
 * missing. The remaining helpers cover network state, the status-bar height, ListView rows,
 * keyword highlighting, count and duration formatting, and relative timestamps.
 */
package com.cyroto.mvideo.utils

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ListView
import android.widget.TextView
import com.example.captain_miao.grantap.utils.PermissionUtils
import com.cyroto.mvideo.R
import com.cyroto.mvideo.app.App
import java.io.BufferedReader
import java.io.FileReader
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

object SysUtil {
    /**
     * Default value returned by the private getters when a lookup cannot be made.
     */
    private val unknown = "unkown"

    /**
     * The getter rebuilds the string on every read and never uses the backing field, so assigning
     * to this property has no effect. Height comes before width, e.g. "MVIDEO_Android_1920
     * x1080_...".
     */
    var clientAgent: String = ""
        get() {
            return "MVIDEO_Android" +
                    "_" +
                    screenHeight +
                    " x" +
                    screenWidth +
                    "_" +
                    versionName +
                    "_" +
                    versionCode +
                    "_" +
                    Build.MANUFACTURER +
                    "_" +
                    Build.MODEL +
                    "_" +
                    Build.VERSION.RELEASE +
                    "_" +
                    IMEI +
                    "_" +
                    cpuName +
                    "_" +
                    cpuCoreNum +
                    "_" +
                    memorySize +
                    "_" +
                    deviceType
        }

    /**
     * Evaluated once, when the object is first touched, so App.instance must already be set
     * up.
     */
    val screenWidth = App.instance.resources.displayMetrics.widthPixels
    val screenHeight = App.instance.resources.displayMetrics.heightPixels
    /**
     * Queries the package manager for this app's own package with no flags, so both values
     * describe the installed build.
     */
    val versionName = App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionName
    val versionCode = App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionCode

    private var cpuName: String = unknown
        get() {
            var fr: FileReader? = null
            var br: BufferedReader? = null
            try {
                // The first line of /proc/cpuinfo supplies the name, taken from the text after its
                // colon; a missing file or a line with no colon leaves the previous value in the
                // field.
                fr = FileReader("/proc/cpuinfo")
                br = BufferedReader(fr)
                val lines = br.readLines()
                if (lines.isNotEmpty()) {
                    val line = lines[0].trim()
                    if (line.contains(":\\s+")) {
                        val array = line.split(":\\s+")
                        field = array[1].trim()
                    } else if (line.contains(":")) {
                        val array = line.split(":")
                        field = array[1].trim()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                fr?.close()
                br?.close()
            }
            return field
        }

    private var memorySize: String = unknown
        get() {
            val memInfo = ActivityManager.MemoryInfo()
            (App.instance.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(memInfo)
            // totalMem is a byte count; if the service lookup fails, memInfo keeps its default and
            // the result is "0".
            return memInfo.totalMem.toString()
        }

    private var cpuCoreNum: String = unknown
        get() {
            //Read the system cpu info
            var fr: FileReader? = null
            var br: BufferedReader? = null
            var result = 0
            try {
                // kernel_max holds the highest CPU index, so one is added to get a count: "7"
                // gives "8". A read or parse failure sets result to 0 and yields "1".
                fr = FileReader("/sys/devices/system/cpu/kernel_max")
                br = BufferedReader(fr)
                val text = br.readLine()
                result = text.trim().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                result = 0
            } finally {
                fr?.close()
                br?.close()
            }
            return (result + 1).toString()
        }

    private var deviceType: String = unknown
        get() {
            // Without READ_PHONE_STATE the stored unknown value is returned; otherwise the phone
            // type constant is returned as text, or "-1" when there is no TelephonyManager.
            if (!PermissionUtils.hasPermissions(App.instance, Manifest.permission.READ_PHONE_STATE)) {
                return field
            }
            val telephonyManager = App.instance.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            return (telephonyManager?.phoneType ?: -1).toString()
        }

    private var IMEI: String = unknown
        get() {
            // Needs READ_PHONE_STATE; returns the device id when the manager reports one,
            // otherwise the unknown marker.
            if (!PermissionUtils.hasPermissions(App.instance, Manifest.permission.READ_PHONE_STATE)) {
                return field
            }
            val telephonyManager = App.instance.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            telephonyManager?.deviceId?.let {
                return it
            }
            return unknown
        }


    fun isNetworkConnected(): Boolean {
        val cm = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // True only when there is an active network and it reports itself as connected.
        return !(cm.activeNetworkInfo == null || !cm.activeNetworkInfo!!.isConnected)
    }

    /**
     * get height of status bar
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        try {
            // Looks up the framework's status_bar_height dimension by name; a missing resource or
            // any exception leaves the result at 0.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    fun getViewByPosition(pos: Int, listView: ListView): View {
        val firstListItemPosition = listView.firstVisiblePosition
        val lastListItemPosition = firstListItemPosition + listView.childCount - 1

        // Visible rows are returned as the live child view; for any other position the adapter
        // builds a fresh view with no recycled view, which is not attached to the list.
        return if (pos < firstListItemPosition || pos > lastListItemPosition) {
            listView.adapter.getView(pos, null, listView)
        } else {
            val childIndex = pos - firstListItemPosition
            listView.getChildAt(childIndex)
        }
    }

    fun getFormatTimeBySeconds(duration: Int): String {
        var second = duration
        // Hours are dropped: 3725 seconds gives minute = 62 % 60 = 2 and second 5, so "02:05".
        val minute: Int = duration / 60 % 60 // 显示分钟
        second %= 60
        return String.format("%02d:%02d", minute, second)
    }

    fun hideSoftKeyboard(view: View, activity: Activity) {
        val imm: InputMethodManager = activity
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            view.getWindowToken(), 0
        )
    }

    fun highLightKeyword(view: TextView, content: String?, keyword: String) {
        val highlightColor = view.resources.getColor(R.color.colorOrangePrimary)
        // Setting the text before the null check means a null content still clears the view.
        view.text = content
        if (content == null) {
            return
        }
        val spannable = SpannableStringBuilder(content)
        val indexOfKeyword = ArrayList<Int>()
        for (i in content.indices) {
            // Every start index is collected, including overlapping ones: "aaa" with keyword "aa"
            // marks 0 and 1. An empty keyword adds no spans.
            if (keyword.isNotEmpty() && content.startsWith(keyword, i)) {
                indexOfKeyword.add(i)
            }

        }
        for (index in indexOfKeyword) {
            val span = ForegroundColorSpan(highlightColor)
            // Each match gets its own span object, since one span instance cannot be attached at
            // several ranges.
            spannable.setSpan(
                span,
                index,
                index + keyword.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        view.text = spannable
    }

    fun formatCounts(count: Int): String {
        if (count >= 10000) {
            // Counts of 10000 or more are shown in units of 10000 with one decimal: 12345 gives
            // "1.2万", while 9999 stays "9999".
            return String.format("%.1f万", count / 10000.0)
        }
        return count.toString()
    }

    fun friendlyTime(time: Long): String {
        if (time < 0) {
            return time.toString()
        }
        // Elapsed seconds since time. Only 1 to 86399 gets a relative label: 30 gives "刚刚", 150
        // gives "2分钟前", 7200 gives "2小时前".
        val delta = ((System.currentTimeMillis() - time) / 1000).toInt()
        return if (delta in 1..86399) {
            if (delta < 3600) {
                if (delta / 60 == 0) {
                    "刚刚"
                } else {
                    "${delta / 60}分钟前"
                }
            } else {
                "${delta / 3600}小时前"
            }
        } else {
            // Zero, future or day-old deltas fall through to calendar comparisons against the
            // current date: same day shows only the clock time, one or two days earlier in the
            // same month shows the 昨天 or 前天 prefix, same year shows month and day, and anything
            // else shows a two-digit year.
            val now = Calendar.getInstance()
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            return if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)
            ) {
                SimpleDateFormat("HH:mm").format(calendar.time)
            } else if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) - 1
            ) {
                SimpleDateFormat("昨天 HH:mm").format(calendar.time)
            } else if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) - 2
            ) {
                SimpleDateFormat("前天 HH:mm").format(calendar.time)
            } else if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                SimpleDateFormat("M月d日 HH:mm").format(calendar.time)
            } else {
                SimpleDateFormat("yy年M月d日").format(calendar.time)
            }

        }
    }
}
