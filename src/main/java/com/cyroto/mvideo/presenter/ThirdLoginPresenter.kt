/*
 * Signs in with a third-party access token, account type and open id. It stores the returned token
 * record as the current user and saves its long token in PrefHelper.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.ThirdLoginContract
import com.cyroto.mvideo.utils.PrefHelper

/**
 * 第3方登录
 */
class ThirdLoginPresenter(var view: ThirdLoginContract.View) : RxPresenter(),ThirdLoginContract.Presenter{
    override fun start() {
    }

    override fun loginThird(accessToken: String, accountType: String, openId: String) {
        API.loginThird(accessToken, accountType, openId).subscribe(object : HttpSubscriber<TokenRes>(this@ThirdLoginPresenter) {
            override fun onNext(res: TokenRes?) {
                handleLogin(res)
            }

            private fun handleLogin(res: TokenRes?) {
                // With a null response nothing is stored, yet onLoginSuccess below still runs.
                if (res!=null){
                    UserHelper.user = res
                    PrefHelper.putString(PrefHelper.LONG_TOKEN, res.longToken!!)
                }
                view.onLoginSuccess()
            }

            override fun onFail(msg: String) {
                // Failures go to onLoginFail; onComplete is empty, so nothing more reaches the
                // view after the request finishes.
                view.onLoginFail(msg)
            }

            override fun onComplete() {
            }
        })
    }

}
