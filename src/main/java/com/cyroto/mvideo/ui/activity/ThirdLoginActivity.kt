/*
 * Sign-in entry screen offering the WEIXIN platform through UMShareAPI, e-mail login in
 * LoginActivity, and registration. WEIXIN results reach authListener, which shows a waiting dialog
 * and hands the token and openid to the presenter. E-mail login returns through onActivityResult
 * with RESULT_OK. onLoginSuccess opens MainActivity only when App.instance.activities holds none,
 * then closes this screen.
 */
package com.cyroto.mvideo.ui.activity

import android.app.Activity
import android.content.Intent
import com.cyroto.mvideo.R
import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.base.SwipeBackActivity
import com.cyroto.mvideo.presenter.ThirdLoginPresenter
import com.cyroto.mvideo.presenter.contract.ThirdLoginContract
import com.cyroto.mvideo.ui.view.DialogHelper
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_third_login.*

/**
 * 登录入口: third-party sign-in, or on to e-mail login / registering
 */
class ThirdLoginActivity(override val layoutResourceId: Int = R.layout.activity_third_login) :
        SwipeBackActivity<ThirdLoginContract.Presenter>(layoutResourceId), ThirdLoginContract.View {

    override fun bindPresenter(): ThirdLoginContract.Presenter? {
        return ThirdLoginPresenter(this)
    }

    override fun initViews() {
        third_login_wechat.setOnClickListener {
            // The result arrives asynchronously in authListener.
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)
        }
        third_login_email.setOnClickListener {
            startActivityForResult(Intent(this, LoginActivity::class.java), REQUEST_LOGIN)
            withAni()
        }
        third_login_register.setOnClickListener { jumpTo(RegisterActivity::class.java) }
    }

    private val authListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA?) {}

        override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
            val accessToken = data?.get("accessToken")
            val openId = data?.get("openid")
            // A missing or empty token or openid fails at once with the default message, and the
            // presenter is not called.
            if (accessToken.isNullOrEmpty() || openId.isNullOrEmpty()) {
                onLoginFail(null)
                return
            }
            showWaitingDialog()
            // The platform's toString() becomes the account type. After the isNullOrEmpty checks,
            // both strings are smart-cast to non-null.
            mPresenter?.loginThird(accessToken, platform.toString(), openId)
        }

        override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
            // Errors reuse onLoginFail, so a null message shows the default text.
            onLoginFail(t?.message)
        }

        // Cancelling leaves the screen as it is, with no dialog and no message.
        override fun onCancel(platform: SHARE_MEDIA?, action: Int) {}
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to UMShareAPI, whatever its request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        // LoginActivity answers RESULT_OK once it has signed in
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) onLoginSuccess()
    }

    override fun showWaitingDialog() {
        DialogHelper.showWaitingDialog(this)
    }

    override fun dismissWaitingDialog() {
        DialogHelper.dismissWaitingDialog()
    }

    override fun onLoginSuccess() {
        dismissWaitingDialog()
        // Signed in: the main screen, unless it is already open below
        if (App.instance.activities.none { it is MainActivity }) jumpTo(MainActivity::class.java)
        finish()
    }

    override fun onLoginFail(msg: String?) {
        dismissWaitingDialog()
        showToast(msg ?: "登录失败")
    }

    companion object {
        /**
         * Request code that links LoginActivity's result to this screen in onActivityResult.
         */
        private const val REQUEST_LOGIN = 1

        fun start(activity: Activity) {
            // Starts the screen with no extras; callers such as SplashActivity finish themselves
            // afterwards.
            activity.startActivity(Intent(activity, ThirdLoginActivity::class.java))
        }
    }
}
