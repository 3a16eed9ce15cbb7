/*
 * Handles both new-account registration and password recovery with one layout, chosen by the
 * Constants.FORGET_PASSWORD extra read in initViews. The user first requests a code by email
 * through sendRegisterCode, then submits the email and the received code through register.
 * RegisterPresenter reports the results back through the RegisterContract.View callbacks. When the
 * returned TokenRes is not null, it is stored in UserHelper.user and UserInitActivity opens; the
 * account and code are passed along only in recovery mode. A shared TextWatcher keeps the colour
 * of the next-step button matched to whether both fields are filled.
 */
package com.cyroto.mvideo.ui.activity

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.cyroto.mvideo.R
import com.cyroto.mvideo.app.Constants
import com.cyroto.mvideo.base.SwipeBackActivity
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.presenter.RegisterPresenter
import com.cyroto.mvideo.presenter.contract.RegisterContract
import com.cyroto.mvideo.ui.view.DialogHelper
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity(override val layoutResourceId: Int = R.layout.activity_register) :
        SwipeBackActivity<RegisterContract.Presenter>(layoutResourceId), RegisterContract.View {

    override fun bindPresenter(): RegisterContract.Presenter? {
        return RegisterPresenter(this)
    }

    override fun initViews() {

        val intent = getIntent()
        // The extra defaults to false, so an intent without it opens plain registration.
        val isForgetPassword = intent.getBooleanExtra(Constants.FORGET_PASSWORD,false)
        if(isForgetPassword) {
            // In recovery mode the link back to login is hidden and never gets a click listener.
            register_to_login_view.visibility = View.GONE
            register_title.text = "忘记密码？"
        } else {
            register_to_login_view.setOnClickListener { toLoginActivity() }
        }

        register_get_code_tv.setOnClickListener {
            val account = register_username.text.toString().trim()
            // The trimmed account and the mode flag go to the presenter. An empty account only
            // shows a toast.
            if(!TextUtils.isEmpty(account)){
                mPresenter?.sendRegisterCode(account,isForgetPassword)
            } else {
                showToast("邮箱不能为空")
            }
        }

        register_next_step.setOnClickListener {
            val userName = register_username.text.toString()
            val password = register_password.text.toString()
            when {
                TextUtils.isEmpty(userName) -> showToast("邮箱不能为空")
                // The second field holds the code sent by email, as its empty-field toast says,
                // not a password.
                TextUtils.isEmpty(password) -> showToast("激活码不能为空")
                else -> // 注册
                    mPresenter?.register(userName, password, isForgetPassword)
            }
        }

        // One watcher is shared by both fields, so an edit in either field recomputes the button
        // colour.
        val listener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                changeNextStepViewColor()
            }

        }
        register_username.addTextChangedListener(listener)
        register_password.addTextChangedListener(listener)
    }

    override fun changeNextStepViewColor() {
        // The button is black while either field is empty and yellow once both have text. For
        // example, an email with a blank code field stays black.
        register_next_step.setTextColor(resources.getColor(if(TextUtils.isEmpty(register_username.text) || TextUtils.isEmpty(register_password.text)) R.color.textBlack else R.color.textYellow))
    }

    override fun showWaitingDialog() {
        DialogHelper.showWaitingDialog(this)
    }

    override fun dismissWaitingDialog() {
        DialogHelper.dismissWaitingDialog()
    }

    override fun toUserInitActivity(isForgetPassword: Boolean) {
        val intent = Intent(this,UserInitActivity::class.java)
        // Extras are added only for recovery. In registration mode UserInitActivity receives an
        // intent with no extras.
        if(isForgetPassword) {
            intent.putExtra(Constants.FORGET_PASSWORD,isForgetPassword)
            intent.putExtra(Constants.USER_NAME, register_username.text.toString().trim())
            intent.putExtra(Constants.VERIFY_CODE, register_password.text.toString().trim())
        }
        jumpTo(intent)
    }

    override fun onGetRegisterCodeSuccess() {
        showToast("邀请码已成功发送至指定邮箱")
    }

    override fun onGetRegisterCodeFail(msg: String?) {
        showToast(msg)
    }

    override fun onRegisterSuccess(result: TokenRes?,isForgetPassword: Boolean) {
        if(result != null) {
            // The token is stored before navigating, so it is already in UserHelper.user when
            // UserInitActivity starts. A null result shows a toast and the user stays on this
            // screen.
            UserHelper.user = result
            toUserInitActivity(isForgetPassword)
        } else {
            showToast("未正常激活")
        }
    }

    override fun onRegisterFail(msg: String?) {
        showToast(msg)
    }

    override fun toLoginActivity() {
        jumpTo(LoginActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("邮箱注册")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("邮箱注册")
        MobclickAgent.onPause(this)
    }
}
