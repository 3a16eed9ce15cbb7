/*
 * On start, reads the video categories with AsyncJob.getVideoClassFromFile() and hands the result
 * straight to the view as its pages, with no subscriber involved.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.network.async.AsyncJob
import com.cyroto.mvideo.presenter.contract.MainFragContract

class MainFragPresenter(var view: MainFragContract.View) : RxPresenter(), MainFragContract.Presenter {

    override fun start() {
        fetchVideoClassData()
    }

    override fun fetchVideoClassData() {
        view.showPages(AsyncJob.getVideoClassFromFile())
    }

}
