/*
 * In-memory cookie store keyed by scheme, domain, path and name. A cookie with the same key
 * replaces the old one, and the LinkedHashMap keeps insertion order.
 */
package com.cyroto.mvideo.mode.network.cookie.cache

import okhttp3.Cookie

/**
 * 内存中的 cookie, 同名同域同路径的新 cookie 替换旧的
 */
class SetCookieCache {

    private val cookies = LinkedHashMap<String, Cookie>()

    fun addAll(newCookies: Collection<Cookie>) {
        newCookies.forEach { cookies[key(it)] = it }
    }

    fun all(): List<Cookie> = cookies.values.toList()

    fun removeExpired(): List<Cookie> {
        val now = System.currentTimeMillis()
        val expired = cookies.values.filter { it.expiresAt() < now }
        expired.forEach { cookies.remove(key(it)) }
        return expired
    }

    fun clear() = cookies.clear()

    companion object {
        fun key(c: Cookie) = "${if (c.secure()) "https" else "http"}://${c.domain()}${c.path()}|${c.name()}"
    }
}
