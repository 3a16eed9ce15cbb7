/*
 * Tests two background rules. AsyncJob's video class list reads the cache file and falls back to a
 * built-in list when that file is missing or cannot be parsed. VersionManager.checkLocalApkExist
 * uses the DownloadManager request stored under PrefHelper.DOWNLOAD_ID to choose between starting
 * a download, waiting and opening the installer. The first test points the base URL at a port
 * where fetches fail and restores it in finally, so later tests reach the server again.
 */
package com.cyroto.mvideo.mode.network.async

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.cyroto.mvideo.TestSupport
import com.cyroto.mvideo.TestSupport.waitUntil
import com.cyroto.mvideo.app.Constants
import com.cyroto.mvideo.mode.VersionInfo
import com.cyroto.mvideo.mode.network.KRetrofit
import com.cyroto.mvideo.utils.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Rules under jobs 7 and 18: AsyncJob's fallback classes, VersionManager.checkLocalApkExist. */
@RunWith(RobolectricTestRunner::class)
class AsyncRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun names() = AsyncJob.getVideoClassFromFile().map { it.name }

    @Test
    fun videoClassesFallBackToTheBuiltInListAndKeepTheCacheWhenTheFetchFails() {
        val cache = File(app.cacheDir, Constants.DATA_CACHE_VIDEO_CLASS)
        val defaults = listOf("电影", "电视剧", "广告", "娱乐", "哈哈")
        // Waits for the fetch started with the app to write the cache, so that fetch cannot
        // recreate the file after it is deleted.
        waitUntil("the start fetch") { cache.exists() }
        cache.delete()
        assertEquals(defaults, names())
        // A truncated JSON file gives the same defaults as no file at all: the parse failure does
        // not surface.
        cache.writeText("{\"rows\":[")
        assertEquals(defaults, names())

        // A valid one-row file replaces the defaults entirely.
        cache.writeText("{\"total\":1,\"rows\":[{\"id\":9,\"parentId\":\"0\",\"name\":\"纪录片\",\"sort\":0}]}")
        assertEquals(listOf("纪录片"), names())
        val base = System.getProperty("mvideo.base_url")
        try {
            System.setProperty("mvideo.base_url", "http://127.0.0.1:1/")
            // The test rebuilds the services after each change of the property, here and again in
            // finally.
            KRetrofit.initServices(null)
            AsyncJob.asyncVideoClassData()
            // A failed fetch gives nothing to wait for, so the test waits 1.5 s and then checks
            // that the cache still yields the one row.
            val end = System.currentTimeMillis() + 1500
            waitUntil("the failed fetch") { System.currentTimeMillis() > end }
            assertEquals(listOf("纪录片"), names())
        } finally {
            System.setProperty("mvideo.base_url", base)
            KRetrofit.initServices(null)
        }
        AsyncJob.asyncVideoClassData()
        // The server's list has the same names as the fallback, so the file's content is checked
        // too; this tells a freshly written cache from the fallback.
        waitUntil("the server's classes") { names() == defaults && cache.readText().contains("电视剧") }
    }

    @Test
    fun checkLocalApkExistDownloadsOnceAndInstallsOnlyThisVersion() {
        // Fresh preferences, so a DOWNLOAD_ID left by another test is not taken for this one's
        // download.
        TestSupport.freshPrefs()
        // Registers the downloads provider package in Robolectric's package manager before any
        // download is requested.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.providers.downloads"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.providers.downloads" }
        })
        val dm = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Builds an update whose version code and APK URL both carry code, so info("7") and
        // info("8") differ only there.
        fun info(code: String) = VersionInfo("v$code", code, "", "0", "http://127.0.0.1:1/mvideo_${code}_release.apk")

        // no file: starts the download
        assertEquals(1, VersionManager.checkLocalApkExist(app, info("7")))
        // The first call returned 1 and enqueued a request, whose id is now stored under
        // DOWNLOAD_ID.
        val first = PrefHelper.getLong(PrefHelper.DOWNLOAD_ID, -1)!!
        assertEquals(1, dm.requestCount)
        // The shadow request's status is set by hand at each step.
        shadowOf(dm.getRequest(first)).status = DownloadManager.STATUS_PENDING // as the system queues it
        // while it waits or runs: no second download
        assertEquals(-1, VersionManager.checkLocalApkExist(app, info("7")))
        assertEquals(1, dm.requestCount)
        assertNull(shadowOf(app).nextStartedActivity)

        // the file of this version: installs it
        shadowOf(dm.getRequest(first)).status = DownloadManager.STATUS_SUCCESSFUL
        // After success for the same version the result is 0, and the install intent points at the
        // content URI built from the download's id.
        assertEquals(0, VersionManager.checkLocalApkExist(app, info("7")))
        assertEquals(1, dm.requestCount)
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.action)
        assertEquals("content://downloads/all_downloads/$first", install.data.toString())

        // the file of another version: downloads the new one
        assertEquals(1, VersionManager.checkLocalApkExist(app, info("8")))
        // A finished file for code 7 does not satisfy code 8: a second request is made,
        // DOWNLOAD_ID now holds its id, and no installer starts.
        assertEquals(2, dm.requestCount)
        val second = PrefHelper.getLong(PrefHelper.DOWNLOAD_ID, -1)!!
        assertEquals("http://127.0.0.1:1/mvideo_8_release.apk", shadowOf(dm.getRequest(second)).uri.toString())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
