/*
 * Pairs a view and presenter for subscribed users: the presenter fetches them given a visibility
 * flag and an offset, and the view gets the users or a failure message.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.base.BaseView
import com.cyroto.mvideo.mode.VideoUserInfo

interface SubscribedListContract {

    interface View : BaseView<Presenter> {
        fun onLoadDataSuccess(users: List<VideoUserInfo>)
        fun onLoadDataFail(msg: String?)
    }

    interface Presenter : BasePresenter {
        fun getSubscribeUsers(isVisibleToUser: Boolean, offset: Int)
    }
}
