/*
 * Pairs a login view with a presenter that takes an access token, account type and open id; the
 * outcome returns through one success or fail callback.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BaseDialogView
import com.cyroto.mvideo.base.BasePresenter

interface ThirdLoginContract {

    interface View : BaseDialogView<Presenter> {
        fun onLoginSuccess()
        /**
         * msg is nullable, so a failure may arrive without any text to show.
         */
        fun onLoginFail(msg: String?)
    }

    interface Presenter : BasePresenter {
        fun loginThird(
            accessToken: String,
            accountType: String,
            openId: String,
        )
    }
}
