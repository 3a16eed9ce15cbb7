/*
 * Maps any throwable from a network call to a user-facing string, picking the text by exception
 * type and, for I/O and unmatched errors, by whether the device reports a network connection.
 */
package com.cyroto.mvideo.mode.network.rxjava2

import com.cyroto.mvideo.mode.network.CustomHttpException
import com.cyroto.mvideo.mode.network.ServiceException
import com.cyroto.mvideo.utils.SysUtil
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException

object ExceptionHandler {
    fun process(e: Throwable?) : String {
        e?.printStackTrace()
        // The first matching branch wins; a null e skips the stack trace and lands in the else
        // branch.
        return when (e) {
            is IOException, is SocketTimeoutException, is ConnectException -> if (SysUtil.isNetworkConnected()) "服务器连接异常" else "请检查网络连接"
            is ServiceException -> e.message ?: "服务器未知异常"
            is HttpException -> "错误代码:" + e.code()
            is CustomHttpException -> e.message ?: ""
            else -> if (SysUtil.isNetworkConnected()) "未知异常" else "请检查网络连接"
        }
    }
}
