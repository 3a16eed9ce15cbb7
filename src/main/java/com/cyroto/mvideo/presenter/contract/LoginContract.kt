/*
 * Pairs login view callbacks with presenter actions. The presenter logs in, handles forgotten
 * passwords and stores the long token and the account. The view receives a TokenRes on success and
 * an optional message on failure.
 */
package com.cyroto.mvideo.presenter.contract

import android.content.Intent
import com.cyroto.mvideo.base.BaseDialogView
import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.mode.TokenRes

interface LoginContract {

    interface View : BaseDialogView<Presenter> {
        fun setDefaultAccount(account: String)
        fun toRegisterActivity(intent: Intent?)
        fun onLoginSuccess(token: TokenRes)
        fun onLoginFail(msg: String?)
    }

    interface Presenter : BasePresenter {
        fun login(userName: String, password: String)
        fun forgetPassword(userName: String)
        fun saveLongToken(token: String)
        fun saveUserAccount(account: String)
    }
}
