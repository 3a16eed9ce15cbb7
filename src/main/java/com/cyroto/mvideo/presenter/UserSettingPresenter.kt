/*
 * Runs profile edits for the settings screen. It shows a waiting dialog before each request and
 * hides it in onComplete. upLoadAvatar sends only the avatar, while updateUser sends the whole
 * params object.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.HttpResponse
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.UserProfileUpdateParams
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.UserSettingContract

/**
 * 个人资料: 修改头像和资料
 */
class UserSettingPresenter(var view: UserSettingContract.View) : RxPresenter(), UserSettingContract.Presenter {

    override fun start() {
    }

    override fun upLoadAvatar(params: UserProfileUpdateParams) {
        view.showWaitingDialog()
        // A null avatar is sent as an empty string.
        API.updateAvatar(params.avatar ?: "").subscribe(object : HttpSubscriber<HttpResponse>(this@UserSettingPresenter) {
            override fun onNext(result: HttpResponse) {
                view.onUpdateUserSuccess(params)
            }

            override fun onFail(msg: String) {
                view.onUpdateFail(msg)
            }

            override fun onComplete() {
                view.dismissWaitingDialog()
            }
        })
    }

    override fun updateUser(params: UserProfileUpdateParams) {
        view.showWaitingDialog()
        API.updateUserInfo(params).subscribe(object : HttpSubscriber<TokenRes>(this@UserSettingPresenter) {
            // The returned TokenRes is unused; the view gets back the params the caller passed in.
            override fun onNext(result: TokenRes) {
                view.onUpdateUserSuccess(params)
            }

            override fun onFail(msg: String) {
                view.onUpdateFail(msg)
            }

            override fun onComplete() {
                view.dismissWaitingDialog()
            }
        })
    }
}
