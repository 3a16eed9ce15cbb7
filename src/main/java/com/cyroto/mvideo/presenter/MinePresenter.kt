/*
 * start() shows whatever user UserHelper currently holds, which LoginPresenter sets after a login;
 * syncUserInfo does nothing.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.presenter.contract.MineContract

class MinePresenter(var view: MineContract.View) : MineContract.Presenter {

    override fun showUserInfo() {
        view.showUserInfo(UserHelper.user)
    }

    override fun syncUserInfo() {}

    override fun start() {
        showUserInfo()
    }
}
