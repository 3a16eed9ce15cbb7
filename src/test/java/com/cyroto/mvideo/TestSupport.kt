package com.cyroto.mvideo

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.KRetrofit
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.utils.PrefHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import okhttp3.HttpUrl
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

/** Shared steps of the tests: the main looper, the screens the app starts, the backend stand-in. */
object TestSupport {

    /** Runs the main looper (200 ms of app time a step) and lets the io threads answer, until [done] holds. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The next activity the app started, waiting for it. */
    fun nextStarted(): Intent {
        var next: Intent? = null
        waitUntil("a started activity") { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
        return next!!
    }

    /** Builds the activity the intent names, as the system would on startActivity. */
    fun <A : Activity> open(intent: Intent): A = screen<A>(intent).get()

    /** The same, keeping its controller (to make the screen anew, as the system may). */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> screen(intent: Intent): ActivityController<A> {
        val cls = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(cls, intent).setup().also { opened += it }.also { idle() }
    }

    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * Ends the activities the test opened, as leaving the app does. The EventBus outlives each test's app, so a
     * screen left resumed would still answer the next test's posts (a second MainActivity taking its player).
     */
    fun closeAll() {
        opened.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        opened.clear()
        idle()
    }

    fun <A : Activity> open(cls: Class<A>): A =
            open(Intent(RuntimeEnvironment.getApplication(), cls))

    /** The texts a view shows, in layout order. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(a: Activity) = texts(a.window.decorView)

    /** The first view under [v], itself included, that [match] picks. */
    fun viewUnder(v: View, match: (View) -> Boolean): View? = if (match(v)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { viewUnder(g.getChildAt(it), match) } }

    /** The first view under [v] that shows [text], to tap it. */
    fun viewWithText(v: View, text: String) = viewUnder(v) { it is TextView && it.text == text }

    /** The first list under [v] (a dialog's sheet). */
    fun listIn(v: View) = viewUnder(v) { it is RecyclerView } as RecyclerView?

    /**
     * The network objects outlive each test's App: lets this app's start-up sync answer (with an earlier test's
     * cookie it would set that test's user), then starts signed out.
     */
    fun startSignedOut() {
        val t0 = System.currentTimeMillis()
        waitUntil("start-up sync") { System.currentTimeMillis() - t0 > 1500 }
        KRetrofit.clearCookie()
        PrefHelper.putString(PrefHelper.LONG_TOKEN, "")
        PrefHelper.putString(PrefHelper.USER_EMAIL, "")
        UserHelper.user = null
    }

    /** Signs a seeded account in through the app's API, keeping what LoginPresenter keeps. */
    fun signIn(email: String = "alice@example.com", password: String = "123456"): TokenRes {
        var res: TokenRes? = null
        // as a user reaching the login screen: the app's start check (UserHelper.asyncUserInfo) has been answered;
        // without a session it answers 601, which clears the cookies (and would clear this sign-in's)
        if (KRetrofit.cookieJar.loadForRequest(HttpUrl.parse(System.getProperty("mvideo.base_url"))!!).isEmpty())
            waitUntil("the start check") { ShadowLog.getLogsForTag("TAG").any { "CheckLongToken" in it.msg } }
        API.login(email, password).subscribe({ res = it }, { fail("sign-in failed: $it") })
        waitUntil("sign-in") { res != null }
        PrefHelper.putString(PrefHelper.LONG_TOKEN, res!!.longToken!!)
        UserHelper.user = res
        return res!!
    }

    /** What the backend stand-in answers to a direct call (to check what it holds), as JSON. */
    fun backend(method: String, path: String, body: String? = null, cookie: String? = null): JsonObject {
        val c = URL(System.getProperty("mvideo.base_url") + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        cookie?.let { c.setRequestProperty("Cookie", it) }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return JsonParser.parseString(stream.bufferedReader().readText()).asJsonObject
    }

    /** Runs [block] while copying what is printed, and returns the copy (the backend logs its codes there). */
    fun log(block: () -> Unit): String {
        val out = System.out
        val copy = ByteArrayOutputStream()
        System.setOut(PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) { out.write(b); copy.write(b) }
        }, true))
        try { block() } finally { System.setOut(out) }
        return copy.toString()
    }

    /** PrefHelper as in a fresh process: the object outlives each test's app, so point its lazy prefs at this one's. */
    fun freshPrefs() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CYROTO_VIDEO_PREF", 0)
        for ((name, value) in listOf("mPref" to prefs, "editor" to prefs.edit())) {
            val lazy = PrefHelper::class.java.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null)
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, value)
        }
    }

    /**
     * A phone's photo: a JPEG on mounted external storage, which the media store (the "media" provider) lists
     * among its images (with no thumbnail); the app may read storage.
     */
    fun photoInMediaStore() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.jpg")
        photo.parentFile!!.mkdirs()
        ImageIO.write(BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                    MatrixCursor(arrayOf("_id", "_data")).apply {
                        if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) addRow(arrayOf(1, photo.path))
                    }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
}
