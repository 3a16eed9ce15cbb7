package com.cyroto.mvideo.host

import android.app.Activity
import android.os.Looper
import com.cyroto.mvideo.TestSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: the host's part of running the app as a phone does (the backend stand-in comes from BackendHost).
 * It builds the launcher activity that the manifest names, runs the main looper on the app's own timing, hands
 * on each activity the app itself starts, and prints each screen it reaches: its name and the texts it shows.
 * `mvn -B -ntp test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false` (-Dhost.screens=N, default 2)
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screens = Integer.getInteger("host.screens", 2)
        while (intent != null && screens-- > 0) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("== screen: ${cls.simpleName}")
            TestSupport.texts(activity).forEach { println("   $it") }
            intent = null
            var waited = 0L
            while (screens > 0 && intent == null && waited < 30_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(100) // the app's timers also run on real time (Rx delays): keep both clocks in step
                waited += 100
                intent = shadowOf(app).nextStartedActivity
            }
        }
    }
}
