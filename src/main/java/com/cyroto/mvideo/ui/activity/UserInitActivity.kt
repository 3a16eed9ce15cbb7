/*
 * Lets the user set a password, either right after activation or, when the FORGET_PASSWORD extra
 * is true, as a reset. The confirm button checks the two fields and shows the waiting dialog. It
 * then sends the password through API.createPassword, or through API.userInit together with the
 * email stored in PrefHelper. A response leads to onUserInitSuccess, a failure message is shown as
 * a toast, and the waiting dialog is closed in onComplete.
 */
package com.cyroto.mvideo.ui.activity

import android.text.TextUtils
import com.cyroto.mvideo.R
import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.app.Constants
import com.cyroto.mvideo.base.SwipeBackActivity
import com.cyroto.mvideo.mode.HttpResponse
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.EmptyPresenter
import com.cyroto.mvideo.presenter.contract.EmptyContract
import com.cyroto.mvideo.ui.view.DialogHelper
import com.cyroto.mvideo.utils.PrefHelper
import kotlinx.android.synthetic.main.activity_user_init.*

/**
 * 设置密码: after activation (API.userInit), or a reset in forget-password mode (API.createPassword)
 */
class UserInitActivity(override val layoutResourceId: Int = R.layout.activity_user_init) :
        SwipeBackActivity<EmptyContract.Presenter>(layoutResourceId), EmptyContract.View {

    override fun bindPresenter(): EmptyContract.Presenter? {
        return EmptyPresenter(this)
    }

    override fun initViews() {
        // Read once when the views are set up, so every tap on confirm uses the mode the screen
        // was opened with; a missing extra means activation.
        val isForgetPassword = intent.getBooleanExtra(Constants.FORGET_PASSWORD, false)
        user_init_confirm.setOnClickListener {
            // Trimmed as LoginActivity trims the password it sends
            val password = user_init_password.text.toString().trim()
            when {
                TextUtils.isEmpty(password) -> showToast("密码不能为空")
                // Both fields are compared after trimming, so "abc " and "abc" count as equal, and
                // "abc" is the value sent.
                password != user_init_password_again.text.toString().trim() -> showToast("两次输入的密码不一致")
                else -> {
                    DialogHelper.showWaitingDialog(this)
                    // RegisterPresenter saved the account under USER_EMAIL before this screen opened
                    (if (isForgetPassword) API.createPassword(password)
                    else API.userInit(PrefHelper.getString(PrefHelper.USER_EMAIL, ""), password))
                            .subscribe(object : HttpSubscriber<HttpResponse>(null) {
                                override fun onNext(t: HttpResponse?) {
                                    onUserInitSuccess()
                                }

                                override fun onFail(msg: String) {
                                    showToast(msg)
                                }

                                override fun onComplete() {
                                    DialogHelper.dismissWaitingDialog()
                                }
                            })
                }
            }
        }
    }

    private fun onUserInitSuccess() {
        showToast("密码设置成功")
        App.instance.finishSilence(LoginActivity::class.java, RegisterActivity::class.java, ThirdLoginActivity::class.java)
        // Signed in now: the main screen, unless it is already open below
        if (App.instance.activities.none { it is MainActivity }) jumpTo(MainActivity::class.java)
        finish()
    }
}
