/*
 * Handles sign-in and remembers who signed in. start() prefills the last saved account. login()
 * opens a waiting dialog, sends the credentials and, on a reply, stores the user in UserHelper,
 * tells the view, then saves the token and account through saveLongToken and saveUserAccount.
 * Failures reach the view only as a message.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.LoginContract
import com.cyroto.mvideo.utils.PrefHelper

class LoginPresenter(var view: LoginContract.View) : RxPresenter(), LoginContract.Presenter {

    override fun start() {
        // When no account was saved, the default "" is returned and the view is left unchanged.
        val account = PrefHelper.getString(PrefHelper.USER_EMAIL, "")
        if (account.isNotEmpty())
            view.setDefaultAccount(account)
    }

    override fun login(userName: String, password: String) {
        // This dialog is closed in onComplete; onFail itself does not dismiss it.
        view.showWaitingDialog()
        API.login(userName, password).subscribe(object : HttpSubscriber<TokenRes>(this) {
            override fun onNext(t: TokenRes?) {
                loginSuccess(t)
            }

            override fun onFail(msg: String) {
                view.onLoginFail(msg)
            }

            // Order: the user is stored first, then the view is told, then the long token (when the
            // reply has one) and the typed userName are persisted for the next start().
            fun loginSuccess(t: TokenRes?) {
                UserHelper.user = t
                view.onLoginSuccess(t!!)
                t.longToken?.let { saveLongToken(it) }
                // The account saved is the userName passed to login, not a value from the reply.
                saveUserAccount(userName)
            }

            override fun onComplete() {
                view.dismissWaitingDialog()
            }
        })
    }

    override fun forgetPassword(userName: String) {

    }

    override fun saveLongToken(token: String) {
        PrefHelper.putString(PrefHelper.LONG_TOKEN, token)
    }

    /**
     * USER_EMAIL is the key start() reads back, so the next start() prefills this account.
     */
    override fun saveUserAccount(account: String) {
        PrefHelper.putString(PrefHelper.USER_EMAIL, account)
    }

}
