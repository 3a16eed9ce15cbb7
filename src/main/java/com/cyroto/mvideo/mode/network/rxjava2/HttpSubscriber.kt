/*
 * Base Flowable subscriber that requests every item at once and registers its subscription with
 * the presenter. Errors become a message passed to onFail, and onComplete is then called as well.
 */
package com.cyroto.mvideo.mode.network.rxjava2

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.network.async.UserHelper
import io.reactivex.FlowableSubscriber
import org.reactivestreams.Subscription

abstract class HttpSubscriber<T>(var presenter: RxPresenter?) :
    FlowableSubscriber<T> {

    override fun onSubscribe(s: Subscription) {
        checkNotNull(s).request(Long.MAX_VALUE)
        presenter?.addSubscribe(s)
    }

    override fun onError(e: Throwable?) {
        val msg = ExceptionHandler.process(e)
        onFail(msg)
        onComplete()
        // The mapped message equals 601 only when a service or custom exception carries exactly
        // that text.
        if ("601" == msg) {
            UserHelper.validateUserLongToken(true)
        }
    }

    abstract fun onFail(msg: String)
}
