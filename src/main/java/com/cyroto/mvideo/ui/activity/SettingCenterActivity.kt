/*
 * Shows the settings screen: the signed-in user's avatar and nickname, the cache size with a clear
 * action, links to the about page and personal settings, and a logout action. initViews wires
 * every view from the current UserHelper.user, and setCacheSize reloads the size label.
 * onUserSettingChanged is reached through EventBus while the activity is registered, between
 * onCreate and onDestroy, and redraws the user header after another screen edits it.
 */
package com.cyroto.mvideo.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jaeger.library.StatusBarUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.SwipeBackActivity
import com.cyroto.mvideo.mode.network.KRetrofit
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.presenter.EmptyPresenter
import com.cyroto.mvideo.presenter.contract.EmptyContract
import com.cyroto.mvideo.utils.DataCleanManager
import com.cyroto.mvideo.utils.PrefHelper
import com.umeng.analytics.MobclickAgent
import io.reactivex.Flowable
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * The layout id defaults to the settings layout and is handed on to the base class constructor.
 */
class SettingCenterActivity(override val layoutResourceId: Int = R.layout.activity_setting_center) :
        SwipeBackActivity<EmptyPresenter>(layoutResourceId), EmptyContract.View {

    override fun bindPresenter(): EmptyPresenter? {
        return EmptyPresenter(this)
    }

    override fun setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null)
    }

    override fun initViews() {
        // The avatar, nickname, personal-settings link and visible logout button are set up only
        // when a user is stored; with no user, these views keep their layout defaults.
        val user = UserHelper.user
        if (user != null) {
            (findViewById(R.id.user_setting_avatar) as SimpleDraweeView).setImageURI(user.avatar)
            (findViewById(R.id.user_setting_nickname) as TextView).text = user.nickname
            (findViewById(R.id.user_setting_logout) as TextView).visibility = View.VISIBLE
            (findViewById(R.id.user_setting_personal) as RelativeLayout).setOnClickListener { jumpTo(UserSettingActivity::class.java) }
        }
        setCacheSize()
        (findViewById(R.id.user_setting_clear_cache) as RelativeLayout).setOnClickListener {
            // Clearing the data changes the cache size, so the label is reloaded right after.
            DataCleanManager.clearApplicationData(this@SettingCenterActivity)
            setCacheSize()
        }

        (findViewById(R.id.nav_back) as ImageView).setOnClickListener { onBackPressed() }
        (findViewById(R.id.user_setting_about_us) as RelativeLayout).setOnClickListener { jumpTo(AboutUsActivity::class.java) }
        (findViewById(R.id.user_setting_logout) as TextView).setOnClickListener {
            // Logout blanks the stored long token, clears cookies and drops the in-memory user,
            // then leaves the screen.
            PrefHelper.putString(PrefHelper.LONG_TOKEN, "")
            KRetrofit.clearCookie()
            UserHelper.user = null
            onBackPressed()
        }
    }

    fun setCacheSize() {
        // errors while reading the cache size are ignored
        val disposable = Flowable.just<String>(DataCleanManager.getCacheSize(this@SettingCenterActivity))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ s -> (findViewById(R.id.user_setting_cache_size) as TextView).text = s }, {})
        addSubscribe(disposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering lets onUserSettingChanged receive tagged posts; the unregister call in
        // onDestroy must stay paired with it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Page start and end are reported under the same page name in onResume and onPause, so
        // each visit to this screen is recorded as one matched pair.
        MobclickAgent.onPageStart("个人设置")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("个人设置")
        MobclickAgent.onPause(this)
    }

    @Subscriber(tag = "user_setting_changed")
    fun onUserSettingChanged(msg: String) {
        val user = UserHelper.user
        if (user != null) {
            (findViewById(R.id.user_setting_nickname) as TextView).text = user.nickname
            (findViewById(R.id.user_setting_avatar) as SimpleDraweeView).setImageURI(user.avatar)
        }
    }
}
