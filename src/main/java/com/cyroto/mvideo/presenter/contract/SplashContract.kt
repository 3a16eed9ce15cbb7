/*
 * Pairs a presenter that loads pictures and runs a countdown with a view that shows a string list,
 * then opens the main or login activity.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.base.BaseView

interface SplashContract {

    interface View : BaseView<Presenter> {
        fun showContent(list: List<String>)
        fun toMainActivity()
        fun toLoginActivity()
    }

    interface Presenter : BasePresenter {
        fun loadPictures()
        fun countDown()
    }
}
