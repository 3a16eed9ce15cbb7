/*
 * Empties app storage and reports how much it holds. clearApplicationData deletes files under the
 * internal cache, then calls DatabaseHelper.clearAll, then deletes files under the external cache.
 * Each directory step goes through the recursive deleteFileByDirectory. getCacheSize sums the
 * internal files and cache directories with getFolderSize and turns the byte total into a label
 * with getFormatSize. The object keeps no state, so its calls need no set order.
 */
package com.cyroto.mvideo.utils

import android.content.Context
import java.io.File
import java.math.BigDecimal

/**
 * 功能：清除应用程序的数据：data/data/项目包名/files、data/data/项目包名/cache、data/data/项目包名/databases、自定义路径
 */
object DataCleanManager {

    /**
     * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)
     * @param context
     */
    private fun cleanCache(context: Context) {
        deleteFileByDirectory(context.cacheDir)
    }

    /**
     * 清除本应用所有数据库(/data/data/com.xxx.xxx/databases)
     */
    private fun cleanDataBase() {
        DatabaseHelper.clearAll()
    }

    /**
     * 清除本应用内部文件(/data/data/com.xxx.xxx/files)
     * @param context
     */
    private fun cleanFiles(context:Context) {
        deleteFileByDirectory(context.filesDir)
    }

    /**
     * 清除外部cache下的文件(/mnt/sdcard/android/data/com.xxx.xxx/cache)
     * @param context
     */
    private fun cleanExternalCache(context: Context) {
        // 最好放在线程中操作
        deleteFileByDirectory(context.externalCacheDir)
    }

    /**
     * 清除指定路径下的内容
     * @param paths
     */
    fun cleanExternalFiles(vararg paths: String) {
        // Each path is treated as a directory; paths that do not exist or that name plain files
        // are skipped by deleteFileByDirectory.
        for (s in paths) {
            deleteFileByDirectory(File(s))
        }
    }

    /**
     * 清除某个目录底下所有文件
     * @param directory 目录
     */
    private fun deleteFileByDirectory(directory: File?) {
        // Null, missing or non-directory input is ignored. Recursion deletes files at every depth
        // but leaves the directories themselves in place.
        if (directory != null && directory.exists() && directory.isDirectory) {
            for (file in directory.listFiles()) {
                if (file.isDirectory) {
                    deleteFileByDirectory(file)
                } else {
                    file.delete()
                }
            }
        }
    }

    /**
     * 清除应用数据
     */
    fun clearApplicationData(ctx: Context) {
        // 清除内部缓存
        this.cleanCache(ctx)
        // 清除数据库
        this.cleanDataBase()
        // 清除外部缓存
        this.cleanExternalCache(ctx)
    }

    /**
     * 检测缓存大小
     */
    fun getCacheSize(ctx: Context): String {
        var size = 0L
        // Only the internal files and cache directories are counted; the external cache that
        // clearApplicationData also empties is not included.
        val cacheDirs = arrayOf(ctx.filesDir, ctx.cacheDir)
        for (cacheDir in cacheDirs) {
            size += getFolderSize(cacheDir)
        }
        return getFormatSize(size.toDouble())
    }

    // 获取文件
    // Context.getExternalFilesDir() --> SDCard/Android/data/你的应用的包名/files/
    // 目录，一般放一些长时间保存的数据
    // Context.getExternalCacheDir() --> SDCard/Android/data/你的应用包名/cache/目
    // 录，一般存放临时缓存数据

    private fun getFolderSize(file: File): Long {
        var size = 0L
        // Any exception while listing or sizing is printed, and the sum gathered so far is
        // returned. This includes iterating the null listing that a plain file or unreadable
        // folder gives.
        try {
            val fileList = file.listFiles()
            for (child in fileList) {
                // 如果下面还有文件
                if (child.isDirectory) {
                    size = size + getFolderSize(child)
                } else {
                    size += child.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }

    /**
     * 格式化单位
     */
    fun getFormatSize(size: Double): String {
        // Each step divides by 1024, and the first unit whose next-larger value is under 1 picks
        // the label. For example, 5,242,880 bytes gives 5120 KB, then 5.0 MB, then about 0.005 GB,
        // so the result is "5.00MB".
        val kiloByte = size / 1024

        if (kiloByte < 1) {
            return "没有缓存"
        }

        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return "没有缓存"
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            // Building from the Double's string keeps its printed digits, so HALF_UP rounds 1.005
            // to 1.01.
            val result1 = BigDecimal(megaByte.toString())
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
        }

        val teraByte = gigaByte / 1024
        if (teraByte < 1) {
            val result2 = BigDecimal(gigaByte.toString())
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
        }

        val petaByte = teraByte / 1024
        return BigDecimal(petaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
    }
}
