/*
 * Contract for registering and resetting a password. The send-code and register calls take
 * isForgetPassword, so one flow serves both. onRegisterSuccess and toUserInitActivity receive the
 * same flag. Failures carry an optional message, and success may carry a null TokenRes.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BaseDialogView
import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.mode.TokenRes

interface RegisterContract {

    interface View : BaseDialogView<Presenter> {
        fun changeNextStepViewColor()
        fun toUserInitActivity(isForgetPassword: Boolean)
        fun onGetRegisterCodeSuccess()
        fun onGetRegisterCodeFail(msg: String?)
        fun onRegisterSuccess(result: TokenRes?, isForgetPassword: Boolean)
        fun onRegisterFail(msg: String?)
        fun toLoginActivity()
    }

    interface Presenter : BasePresenter {
        fun sendRegisterCode(userName: String, isForgetPassword: Boolean)
        fun register(userName: String, password: String, isForgetPassword: Boolean)
        fun saveUserAccount(account: String)
    }
}
