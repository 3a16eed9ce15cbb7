/*
 * Collects an account and password, checks them here, and passes them to a LoginPresenter created
 * in bindPresenter. The presenter drives the waiting dialog and reports back through the
 * LoginContract.View callbacks onLoginSuccess and onLoginFail. initViews wires every listener
 * before it calls mPresenter.start(), and the presenter can then fill the username through
 * setDefaultAccount. The register link and the forgot-password link both open RegisterActivity,
 * and the forgot-password link adds a Constants.FORGET_PASSWORD extra. On success the screen
 * closes with RESULT_OK, so a caller that started it for a result can react.
 */
package com.cyroto.mvideo.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.widget.ImageView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.app.Constants
import com.cyroto.mvideo.base.SwipeBackActivity
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.presenter.LoginPresenter
import com.cyroto.mvideo.presenter.contract.LoginContract
import com.cyroto.mvideo.ui.view.DialogHelper
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity(override val layoutResourceId: Int = R.layout.activity_login) :
        SwipeBackActivity<LoginContract.Presenter>(layoutResourceId), LoginContract.View {

    override var mStatusBarAlpha: Int = 100

    // Records whether the password is shown in plain text. It starts false, so the first tap on
    // the eye icon reveals the password.
    var passwordIsVisible: Boolean = false

    override fun initViews() {

        toolbar.navigationIcon = resources?.getDrawable(R.drawable.ic_arrow_back_black_24dp)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Toggle between masked and plain password input
        loginView_password_eye.setOnClickListener {
            // The check reads the state before it is flipped at the end of the listener. True
            // means the password is currently visible, so this branch masks it again.
            if (passwordIsVisible) {
                (it as ImageView).setImageResource(R.drawable.ic_password_visible)
                loginView_password.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            } else {
                (it as ImageView).setImageResource(R.drawable.ic_password_invisible)
                loginView_password.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            }
            passwordIsVisible = !passwordIsVisible
        }

        loginView_confirm.setOnClickListener {
            when {
                // Both checks trim the text first, so input made only of whitespace counts as
                // empty and shows a toast instead of starting a login.
                TextUtils.isEmpty(loginView_username.text.trim()) -> showToast("邮箱不能为空")
                TextUtils.isEmpty(loginView_password.text.trim()) -> showToast("密码不能为空")
                else -> {
                    val userName = loginView_username.text.toString().trim()
                    val password = loginView_password.text.toString().trim()
                    // If no presenter was bound, the call is skipped and nothing is sent.
                    mPresenter?.login(userName, password)
                }
            }
        }

        loginView_register_tv.setOnClickListener { toRegisterActivity(null) }
        loginView_forgetPassword.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra(Constants.FORGET_PASSWORD, true)
            toRegisterActivity(intent)
        }

        // Called last so that all views and listeners are set up before the presenter works with
        // the view.
        mPresenter?.start()
    }

    override fun showWaitingDialog() {
        DialogHelper.showWaitingDialog(this)
    }

    override fun dismissWaitingDialog() {
        DialogHelper.dismissWaitingDialog()
    }

    override fun setDefaultAccount(account: String) {
        loginView_username.setText(account)
    }

    override fun toRegisterActivity(intent: Intent?) {
        if (intent == null) {
            jumpTo(RegisterActivity::class.java)
        } else {
            jumpTo(intent)
        }
    }

    override fun onLoginSuccess(token: TokenRes) {
        // The result is set before leaving so that the calling activity receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    override fun onLoginFail(msg: String?) {
        showToast(msg)
    }

    override fun bindPresenter(): LoginContract.Presenter? {
        return LoginPresenter(this)
    }

    override fun onResume() {
        super.onResume()
        // The page name here must match the one passed to onPageEnd in onPause so that the two
        // calls are paired.
        MobclickAgent.onPageStart("邮箱登录")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("邮箱登录")
        MobclickAgent.onPause(this)
    }

}
