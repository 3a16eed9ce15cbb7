/*
 * Drives two start-up behaviours of the app under Robolectric against the live backend at the
 * mvideo.base_url system property. The first is the version check at start, followed through its
 * download to the install screen. The second is the push client id being bound to the signed-in
 * user and unbound on logout. Each test points PrefHelper at fresh preferences and grants the
 * phone-state permission before MainActivity opens. Every screen opened through TestSupport is
 * destroyed after the test. The update test rewrites the version record on the backend, so it
 * restores the earlier record in a finally block.
 */
package com.cyroto.mvideo

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.cyroto.mvideo.TestSupport.backend
import com.cyroto.mvideo.TestSupport.open
import com.cyroto.mvideo.TestSupport.waitUntil
import com.cyroto.mvideo.ui.activity.MainActivity
import com.cyroto.mvideo.ui.activity.SettingCenterActivity
import com.cyroto.mvideo.utils.PrefHelper
import com.cyroto.mvideo.widget.push.KGTService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 18 (version check at start) and 19 (push binding). */
@RunWith(RobolectricTestRunner::class)
class StartupJobsTest {

    /**
     * Runs after each test, failed ones included, so the activities opened via open() are
     * destroyed before the next test's application starts.
     */
    @After
    fun close() = TestSupport.closeAll()
    /**
     * Read when JUnit constructs the class, which it does afresh for each test method, so this is
     * the current test's application.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Must come before anything reads preferences: PrefHelper is a singleton whose lazy
        // preferences would otherwise still belong to the previous test's application.
        TestSupport.freshPrefs()
        // as on a phone: the phone-state permission held, the system download component installed
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Registers the system download provider package with the shadow package manager, with its
        // ApplicationInfo carrying the same package name.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.providers.downloads"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.providers.downloads" }
        })
    }

    @Test
    fun newerVersionOnServerIsOfferedDownloadedAndInstalled() {
        // Saves the current version record without the envelope fields code and message, so the
        // finally block can PUT it back in the shape the admin endpoint was given.
        val old = backend("GET", "v1/appVersion").apply { remove("code"); remove("message") }
        // The APK lives on the same backend, so the exact URL can later be compared with the one
        // DownloadManager receives.
        val url = System.getProperty("mvideo.base_url") + "download/mvideo_7_release.apk"
        // Publishes versionCode 7 with no forced upgrade; the test expects a dialog, so it relies
        // on the installed build comparing as older than 7.
        backend("PUT", "admin/appVersion", """{"version":"1.0.0","versionCode":"7","releaseNote":"新的播放器",
            "forceUpgrade":"0","downloadUrl":"$url"}""")
        try {
            open(MainActivity::class.java)
            // The dialog only appears once the app's start-up version request is answered, so the
            // main looper is pumped until a showing dialog exists.
            waitUntil("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            val content = dialog.findViewById<TextView>(R.id.dialog_update_content)!!.text.toString()
            assertTrue(content, content.contains("版本号：1.0.0") && content.contains("新的播放器"))

            dialog.findViewById<View>(R.id.dialog_update_now)!!.performClick()
            val dm = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
            // Exactly one request may be enqueued for the single tap.
            assertEquals(1, dm.requestCount)
            // The app keeps the enqueued id in preferences; -1 is the default when nothing was
            // stored, and getRequest would then find no request.
            val id = PrefHelper.getLong(PrefHelper.DOWNLOAD_ID, -1)!!
            val request = shadowOf(dm.getRequest(id))
            assertEquals(url, request.uri.toString())
            // The destination must end with the URL's file name, mvideo_7_release.apk.
            assertTrue(request.destination.toString().endsWith("/mvideo_7_release.apk"))
            val pb = dialog.findViewById<ProgressBar>(R.id.dialog_update_progress)!!
            assertEquals(View.VISIBLE, pb.visibility)

            // Progress is driven by editing the shadow request: 400 of 1000 bytes while running
            // must show as 40 on the bar (400 * 100 / 1000), and waitUntil pumps the looper until
            // the app has read the new figures.
            request.totalSize = 1000
            request.bytesSoFar = 400
            request.status = DownloadManager.STATUS_RUNNING
            waitUntil("progress 40") { pb.progress == 40 }
            // All bytes received and status successful must close the dialog and lead to the
            // installer.
            request.bytesSoFar = 1000
            request.status = DownloadManager.STATUS_SUCCESSFUL
            waitUntil("the dialog closing") { !dialog.isShowing }
            var install: Intent? = null
            // nextStartedActivity removes one intent per call, so each poll consumes an intent;
            // the loop stops on the first one with the install-package action.
            waitUntil("the install screen") {
                install = shadowOf(app).nextStartedActivity
                install?.action == Intent.ACTION_INSTALL_PACKAGE
            }
            // The installer gets the download's content URI, built from the same id that was
            // stored in preferences.
            assertEquals("content://downloads/all_downloads/$id", install!!.data.toString())
        } finally {
            // Restores the saved record even when an assertion fails, so later tests see the
            // original version.
            backend("PUT", "admin/appVersion", old.toString())
        }
    }

    @Test
    fun pushClientIdIsBoundToTheUserAndUnboundOnLogout() {
        // Signs in before MainActivity opens, so the push binding has a user to attach to.
        val me = TestSupport.signIn("dave@example.com")
        open(MainActivity::class.java)
        // hand on the services the app started, as the system would
        var cid: String? = null
        // Robolectric only records started services, so each started intent is taken off the
        // queue. The one for KGTService carries the client id extra and is created and started
        // here by hand. The loop ends when PrefHelper holds that same id.
        waitUntil("the push client id") {
            val started = shadowOf(app).nextStartedService
            if (started?.component?.className == KGTService::class.java.name) {
                cid = started.getStringExtra("com.igexin.sdk.clientid")
                // startCommand(0, 1) delivers the intent to onStartCommand with no flags and start
                // id 1, as for a first start.
                Robolectric.buildService(KGTService::class.java, started).create().startCommand(0, 1)
            }
            cid != null && PrefHelper.getClientId() == cid
        }
        // Reads the client ids the backend holds for this user, as plain strings from its rows
        // array.
        fun bound() = backend("GET", "admin/pushBindings/${me.id}").getAsJsonArray("rows").map { it.asString }
        // The binding reaches the server some time after the id is stored, so the server is polled
        // until the id appears.
        waitUntil("the binding on the server") { cid in bound() }

        // Logging out from the settings screen must remove the binding; cid is a captured var, so
        // the lambda reads the id found above.
        open(SettingCenterActivity::class.java).findViewById<View>(R.id.user_setting_logout).performClick()
        waitUntil("the binding removed on the server") { cid !in bound() }
    }
}
