/*
 * Drives registration and password reset for one account name: sendRegisterCode requests a code,
 * and register submits the password. Both use the verify endpoints when isForgetPassword is true
 * and the activation endpoints otherwise. Each shows the waiting dialog before its request and
 * hides it in onComplete. A successful register stores the returned long token and the account
 * name in PrefHelper before the view is told.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.HttpResponse
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.RegisterContract
import com.cyroto.mvideo.utils.PrefHelper

class RegisterPresenter(
        var view: RegisterContract.View
) : RxPresenter(), RegisterContract.Presenter {

    override fun start() {}

    override fun sendRegisterCode(userName: String, isForgetPassword: Boolean) {
        view.showWaitingDialog()
        API.run {
            // True requests a password-reset code through verifyCode, false an activation code;
            // both results go to the same subscriber, so the view gets the same success callback
            // either way.
            if (isForgetPassword) verifyCode(userName)
            else activationCode(userName)
        }.subscribe(object : HttpSubscriber<HttpResponse>(this) {

            override fun onNext(response: HttpResponse?) {
                handleResponse(response)
            }

            private fun handleResponse(response: HttpResponse?) {
                view.onGetRegisterCodeSuccess()
            }

            override fun onFail(msg: String) {
                view.onGetRegisterCodeFail(msg)
            }

            override fun onComplete() {
                view.dismissWaitingDialog()
            }
        })
    }

    override fun register(userName: String, password: String, isForgetPassword: Boolean) {
        view.showWaitingDialog()
        API.run {
            // The same flag that chose the code endpoint picks verify for a reset or
            // registerActivate for a new account, and it is passed on to onRegisterSuccess so the
            // view can tell the two apart.
            if (isForgetPassword) verify(userName, password)
            else registerActivate(userName, password)
        }.subscribe(object : HttpSubscriber<TokenRes>(this@RegisterPresenter) {
            override fun onNext(res: TokenRes?) {
                handleToken(res)
            }

            private fun handleToken(res: TokenRes?) {
                // Success needs a non-null longToken; a null response or a null longToken is
                // reported through onRegisterFail, and nothing is written to preferences.
                if (res?.longToken != null) {//成功获取long_token
                    PrefHelper.putString(PrefHelper.LONG_TOKEN, res.longToken!!)
                    // The account name is saved as the user email before onRegisterSuccess is
                    // called.
                    saveUserAccount(userName)

                    //激活成功
                    view.onRegisterSuccess(res, isForgetPassword)
                } else {
                    view.onRegisterFail("未返回长效Token")
                }
            }

            override fun onFail(msg: String) {
                view.onRegisterFail(msg)
            }

            override fun onComplete() {
                view.dismissWaitingDialog()
            }
        })
    }

    override fun saveUserAccount(account: String) {
        PrefHelper.putString(PrefHelper.USER_EMAIL, account)
    }
}
