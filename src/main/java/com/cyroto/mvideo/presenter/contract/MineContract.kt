/*
 * Pairs a presenter that shows or syncs user info with a view that displays a possibly null token
 * result or switches to login.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.base.BaseView
import com.cyroto.mvideo.mode.TokenRes

interface MineContract {

    interface View : BaseView<Presenter> {
        fun showUserInfo(user: TokenRes?)
        fun toLoginActivity()
    }

    interface Presenter : BasePresenter {
        fun showUserInfo()
        fun syncUserInfo()
    }
}
