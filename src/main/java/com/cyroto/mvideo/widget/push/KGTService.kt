/*
 * Saves each client id the push SDK delivers to preferences, then posts it on EventBus tagged
 * Constants.PUSH_BIND_ALIAS for a subscriber to bind.
 */
package com.cyroto.mvideo.widget.push

import android.content.Context
import com.cyroto.mvideo.app.Constants
import com.cyroto.mvideo.utils.PrefHelper
import com.igexin.sdk.GTIntentService
import org.simple.eventbus.EventBus

/**
 * 接收个推 SDK 下发的 clientId：保存下来，并通知主界面把它绑定到当前用户
 */
class KGTService : GTIntentService() {

    override fun onReceiveClientId(context: Context, clientid: String) {
        PrefHelper.saveClientId(context, clientid)
        EventBus.getDefault().post(clientid, Constants.PUSH_BIND_ALIAS)
    }
}
