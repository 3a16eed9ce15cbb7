/*
 * Presenter for the main screen; it keeps its view but start() does nothing.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.presenter.contract.MainContract

class MainPresenter(var view: MainContract.View):RxPresenter(),MainContract.Presenter {
    override fun start() {
    }

}
