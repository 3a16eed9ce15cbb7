/*
 * OkHttp CookieJar that can also drop every stored cookie; PersistentCookieJar implements it.
 */
package com.cyroto.mvideo.mode.network.cookie

import okhttp3.CookieJar

/**
 * 可清空的 CookieJar
 */
interface ClearableCookieJar : CookieJar {
    fun clear()
}
