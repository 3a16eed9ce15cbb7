/*
 * Shows the bundled splash image, waits two seconds and then sends the view to the login screen.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.presenter.contract.SplashContract
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

/**
 * 启动页
 */
class SplashPresenter(
        var view: SplashContract.View) : RxPresenter(), SplashContract.Presenter {

    override fun start() {
        view.showContent(listOf("file:///android_asset/splash_bg_2.jpg"))
        countDown()
    }

    override fun countDown() {
        // The empty string only serves as a timer tick; after the 2000 ms delay,
        // onCountDownFinished ignores it and opens login.
        Flowable.just("").delay(2000, TimeUnit.MILLISECONDS).compose(API.IM())
                .subscribe { onCountDownFinished(it) }
    }

    override fun loadPictures() {

    }

    private fun onCountDownFinished(value: String?) {
        view.toLoginActivity()
    }
}
