/*
 * Holds the current user and reacts to login and logout by binding or unbinding push and posting
 * EventBus events. asyncUserInfo fetches the user and, on the "601" failure, clears cookies and
 * silently retries with the stored long token via validateUserLongToken. That method's showLogin
 * flag decides whether the user sees a toast or the login screen. Assigning user is the single
 * point that triggers push binding and change events.
 */
package com.cyroto.mvideo.mode.network.async

import android.util.Log
import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.CustomHttpException
import com.cyroto.mvideo.mode.network.KRetrofit
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.utils.PrefHelper
import org.simple.eventbus.EventBus

object UserHelper {

    var presenter: RxPresenter = RxPresenter()

    var user: TokenRes? = null
        set(value) {
            // The field is stored before bindAlias runs, because bindAlias only binds when user is
            // non-null.
            field = value

            if (field != null) {
                // An empty string makes bindAlias fall back to the client id stored in PrefHelper.
                bindAlias("")
                EventBus.getDefault().post(field, "userInfoChanged")
            } else {
                unBindPush()
                EventBus.getDefault().post("", "userLogout")
            }
        }

    fun asyncUserInfo() {

        API.userInfo().subscribe(object : HttpSubscriber<TokenRes>(presenter) {
            // Only a CustomHttpException is passed to onFail; any other error is dropped without
            // action.
            override fun onError(t: Throwable?) {
                if (t is CustomHttpException) {
                    onFail(t.message ?: "")
                }
            }

            override fun onFail(msg: String) {
                if (msg == "601") {
                    // Cookies are cleared before the long-token request is made.
                    KRetrofit.cookieJar.clear()
                    // false keeps this background retry silent: no toast and no login screen.
                    validateUserLongToken(false)
                }
            }

            override fun onNext(t: TokenRes?) {
                user = t
            }

            override fun onComplete() {
            }
        })
    }

    fun validateUserLongToken(showLogin: Boolean) {
        Log.e("TAG", " ====>: CheckLongToken  " + showLogin)
        // An empty default means no stored token, which takes the else branch.
        val preToken = PrefHelper.getString(PrefHelper.LONG_TOKEN, "")
        if (preToken.isNotEmpty()) {
            API.userLongToken(preToken).subscribe(object : HttpSubscriber<TokenRes>(presenter) {
                override fun onError(t: Throwable?) {
                    Log.e("TAG", " ====>: onError ")
                    // Every error, with a null message turned into "", goes to onFail, so
                    // showLogin can still open the login screen.
                    t?.message.let { onFail(it ?: "") }
                }

                override fun onComplete() {
                }

                override fun onNext(t: TokenRes?) {
                    user = t
                    Log.e("TAG", " ====>: onNext " + showLogin)
                    // When the token renewal was triggered from a user action, a toast asks the
                    // user to retry it.
                    if (showLogin) {
                        App.instance.showToast("请重试操作")
                    }
                }

                override fun onFail(msg: String) {
                    Log.e("TAG", " ==onFail==>: " + showLogin)
                    if (showLogin) {
                        App.instance.toLoginActivity()
                    }
                }

            })
        } else {
            if (showLogin) {
                App.instance.toLoginActivity()
            }
        }
    }

    fun clear() {
        presenter.unSubscribe()
    }

    /**
     * An empty clientId falls back to the stored one, and binding happens only when an id exists
     * and a user is set.
     */
    fun bindAlias(clientId: String) {
        var id = clientId
        if (id.isEmpty()) {
            id = PrefHelper.getClientId()
        }
        if (id.isNotEmpty() && user != null) {
            // The request is subscribed without handlers, and its disposable is added to the
            // presenter so clear() can dispose it.
            presenter.addSubscribe(API.pushBind(id).subscribe())
        }
    }

    /**
     * Called from the user setter when user becomes null; it does nothing if no client id is
     * stored.
     */
    private fun unBindPush() {
        val clientId = PrefHelper.getClientId()
        if (clientId.isNotEmpty()) {
            presenter.addSubscribe(API.pushUnBind(clientId).subscribe())
        }
    }
}
