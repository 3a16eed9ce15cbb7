/*
 * Gathers a presenter's running requests in one CompositeDisposable, so one unSubscribe or
 * detachView call cancels them all. A Reactive Streams Subscription is wrapped first, so clearing
 * cancels it too.
 */
package com.cyroto.mvideo.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.reactivestreams.Subscription

/**
 * Presenter基类: 持有订阅, 视图销毁时取消 (clear, 不 dispose: 单例的 presenter 之后还会继续使用)
 */
open class RxPresenter {

    private val disposables = CompositeDisposable()

    fun addSubscribe(s: Subscription) {
        disposables.add(Disposables.fromSubscription(s))
    }

    fun addSubscribe(d: Disposable) {
        disposables.add(d)
    }

    fun unSubscribe() {
        disposables.clear()
    }

    open fun detachView() = unSubscribe()
}
