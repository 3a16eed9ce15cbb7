/*
 * Reads the build channel from the manifest meta-data UMENG_CHANNEL, falling back to "default"
 * when the meta-data, the key or the package lookup is missing.
 */
package com.cyroto.mvideo.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * 渠道名: 取 manifest 的 meta-data UMENG_CHANNEL, 没有时为 "default"
 */
object ChannelUtil {
    fun getChannel(context: Context): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: "default"
    } catch (e: PackageManager.NameNotFoundException) {
        "default"
    }
}
