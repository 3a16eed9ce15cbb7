/*
 * Runs as a started service that the system recreates after killing it (START_STICKY), and refuses
 * binding by returning null from onBind.
 */
package com.cyroto.mvideo.widget.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * 推送服务：个推 SDK 在应用进程中运行的服务（PushManager.initialize 启动它）
 */
class GPushService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null
}
