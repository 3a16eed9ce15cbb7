/*
 * Loads one page, chosen by offset, of the users the signed-in user follows, and hands the result
 * to SubscribedUsersSubscriber.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.presenter.contract.SubscribedListContract

/**
 * 订阅的用户列表
 */
class SubscribedUsersPresenter(
        var view: SubscribedListContract.View
) : RxPresenter(), SubscribedListContract.Presenter {

    override fun start() {}

    override fun getSubscribeUsers(isVisibleToUser: Boolean, offset: Int) {
        // With no user and a visible page, the view gets a failure and login opens; with no user
        // and a hidden page nothing happens, because the let below is skipped.
        if (UserHelper.user == null && isVisibleToUser) {
            view.onLoadDataFail("需要登录")
            App.instance.toLoginActivity()
        }
        UserHelper.user?.id?.let {
            API.usersFollowed(it.toLong(), offset).subscribe(SubscribedUsersSubscriber(this, offset, isVisibleToUser))
        }
    }

}
