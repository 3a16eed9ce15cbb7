/*
 * Application class that, when the process starts, records the launch time and publishes itself as
 * a static instance. It then sets up, in order, image loading, the default Realm database, network
 * services, the background job runner and analytics. It also keeps a list of live activities,
 * newest first, filled by registerActivity and emptied by unregisterActivity. The exit, finish,
 * top-activity and login helpers all read that list. showToast moves messages to the main thread,
 * so any thread can call it.
 */
package com.cyroto.mvideo.app

import android.app.Activity
import android.support.multidex.MultiDexApplication
import android.widget.Toast
import com.facebook.drawee.backends.pipeline.Fresco
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.network.KRetrofit
import com.cyroto.mvideo.mode.network.async.AsyncJob
import com.cyroto.mvideo.ui.activity.ThirdLoginActivity
import com.cyroto.mvideo.utils.ChannelUtil
import com.cyroto.mvideo.utils.DatabaseHelper
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.PlatformConfig
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm
import io.realm.RealmConfiguration

class App : MultiDexApplication() {

    var launchTime: Long = 0

    /**
     * Kept newest first because registerActivity inserts at index 0, so firstOrNull is the most
     * recently registered activity.
     */
    val activities: MutableList<Activity> = arrayListOf()

    companion object {
        // Assigned in onCreate before any other setup; reading it earlier throws, and Constants
        // reads it to build its cache paths.
        lateinit var instance: App
            private set
    }


    override fun onCreate() {
        super.onCreate()
        launchTime = System.currentTimeMillis()
        instance = this
        Fresco.initialize(this)
        realmInit()//初始化Realm数据库
        retrofitInit()//初始化retrofit网络请求参数
        AsyncJob.start()//异步任务开始
        UMengInit()//友盟统计
    }

    private fun UMengInit() {
        //统计
        MobclickAgent.startWithConfigure(MobclickAgent.UMAnalyticsConfig(this, resources.getString(R.string.umeng_key), ChannelUtil.getChannel(this)))
        MobclickAgent.openActivityDurationTrack(false)
        //微信
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
    }

    private fun retrofitInit() {
        KRetrofit.initServices(null)
    }

    /**
     * 数据库初始化
     */
    private fun realmInit() {
        Realm.init(this)
        // With deleteRealmIfMigrationNeeded, a schema change that would need a migration deletes
        // the local database instead of failing.
        val realmConfig = RealmConfiguration.Builder()
                .modules(DatabaseHelper.getInstance())
                .schemaVersion(1L)
                .rxFactory(io.realm.rx.RealmObservableFactory())
                .deleteRealmIfMigrationNeeded()
        Realm.setDefaultConfiguration(realmConfig.build())
    }

    fun registerActivity(activity: Activity) {
        activities.add(0, activity)
    }

    fun unregisterActivity(activity: Activity): Boolean = activities.remove(activity)

    fun exit() {
        AsyncJob.clear()

        activities
                .filter { !it.isFinishing }
                .forEach { it.finish() }
    }

    /**
     * Finishes only matching activities that are not already finishing, with the close animation
     * turned off; the returned list holds one Unit for each activity finished.
     */
    fun finishSilence(vararg cls: Class<*>): List<Unit> =
            activities
                    .filter { !it.isFinishing && cls.contains(it.javaClass) }
                    .map {
                        it.finish()
                        it.overridePendingTransition(0, 0)
                    }

    fun isTopActivity(activity: Activity): Boolean = (activity == activities.firstOrNull())

    fun currentActivity(): Activity? = activities.firstOrNull()

    fun toLoginActivity() {
        currentActivity()?.let { ThirdLoginActivity.start(it) }
    }

    fun showToast(msg: String?) {
        // A message of exactly "601" is dropped and a null message shows the fallback text;
        // observeOn lets callers on any thread show the toast.
        Flowable.just(msg ?: "未知异常")
                .filter {
                    // 消息为 601 时不弹出提示
                    "601" != msg
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Toast.makeText(
                            App.instance,
                            msg ?: "未知错误",
                            Toast.LENGTH_SHORT
                    ).show()
                }
    }
}
