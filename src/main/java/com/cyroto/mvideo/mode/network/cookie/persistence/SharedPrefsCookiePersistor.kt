/*
 * Saves cookies in a private preferences file under SetCookieCache.key, so each key's prefix
 * doubles as the URL used to re-parse the stored text on load. Every write goes through apply, so
 * it reaches disk asynchronously.
 */
package com.cyroto.mvideo.mode.network.cookie.persistence

import android.content.Context
import com.cyroto.mvideo.mode.network.cookie.cache.SetCookieCache
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * cookie 保存在 SharedPreferences "CookiePersistence": 键为 url|name, 值为 Set-Cookie 形式
 */
class SharedPrefsCookiePersistor(context: Context) {

    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (key, value) ->
        val url = HttpUrl.parse(key.substringBefore('|'))
        // Entries are skipped when the key prefix is not a valid URL or the value is not a String;
        // a null from Cookie.parse is dropped by mapNotNull as well.
        if (url == null || value !is String) null else Cookie.parse(url, value)
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.putString(SetCookieCache.key(it), it.toString()) }
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.remove(SetCookieCache.key(it)) }
        editor.apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
