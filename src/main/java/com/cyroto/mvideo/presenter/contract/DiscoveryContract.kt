/*
 * Pairs a view and presenter: the presenter loads a page of users from an offset, and the view
 * gets the list or a failure message.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.base.BaseView
import com.cyroto.mvideo.mode.VideoUserInfo

interface DiscoveryContract {

    interface View : BaseView<Presenter> {
        fun onLoadContentSuccess(userList: List<VideoUserInfo>)
        fun onLoadContentFail(msg: String?)
    }

    interface Presenter : BasePresenter {
        fun loadPageContent(offset: Int)
    }
}
