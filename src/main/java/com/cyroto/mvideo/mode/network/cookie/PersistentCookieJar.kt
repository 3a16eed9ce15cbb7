/*
 * Keeps OkHttp cookies in a SetCookieCache mirrored by SharedPrefsCookiePersistor. Cookies are
 * loaded when the jar is built, written on each response and pruned of expired entries before each
 * request. Every method is synchronized on the jar.
 */
package com.cyroto.mvideo.mode.network.cookie

import com.cyroto.mvideo.mode.network.cookie.cache.SetCookieCache
import com.cyroto.mvideo.mode.network.cookie.persistence.SharedPrefsCookiePersistor
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * 内存中的 cookie 同时保存到 SharedPreferences, 重启后读回
 */
class PersistentCookieJar(private val cache: SetCookieCache, private val persistor: SharedPrefsCookiePersistor) : ClearableCookieJar {

    init {
        cache.addAll(persistor.loadAll())
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.addAll(cookies)
        persistor.saveAll(cookies)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val expired = cache.removeExpired()
        // Expired cookies also leave storage, so a restart does not load them again.
        persistor.removeAll(expired)
        // Cookie.matches checks domain, path and the secure flag against the request URL.
        return cache.all().filter { it.matches(url) }
    }

    @Synchronized
    override fun clear() {
        cache.clear()
        persistor.clear()
    }
}
