/*
 * Keeps app settings in one private SharedPreferences file, opened lazily through App.instance.
 * Boolean writes reuse one shared editor. Long and string writes each use a fresh editor. All
 * three commit synchronously. saveClientId opens the same file from the given context and applies
 * asynchronously.
 */
package com.cyroto.mvideo.utils

import android.content.Context
import android.content.SharedPreferences
import com.cyroto.mvideo.app.App

object PrefHelper {
    val USER_EMAIL: String = "user_email"
    val LONG_TOKEN: String = "longToken"
    val DOWNLOAD_ID: String = "downloadId"

    /**
     * Created on first access, so App.instance is only read then, not when the object loads.
     */
    val mPref: SharedPreferences by lazy {
        App.instance.getSharedPreferences("CYROTO_VIDEO_PREF", Context.MODE_PRIVATE)
    }

    /**
     * One editor shared by every write() call; its edits stay pending until the next commit.
     */
    val editor: SharedPreferences.Editor by lazy {
        mPref.edit()
    }

    // Runs the task against the shared editor, then commits it
    private fun write(task: () -> Any?) {
        task()
        editor.commit()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = mPref.getBoolean(key, default)
    fun putBoolean(key: String, value: Boolean) = write { editor.putBoolean(key, value) }
    fun getInt(key: String, default: Int): Int = mPref.getInt(key, default)

    /**
     * Yields null when the key is absent, otherwise the stored long; the 0 fallback is not used
     * because contains is checked first.
     */
    fun getLong(key: String, defaultValue: Long?): Long? = if (contains(key)) {
        mPref.getLong(key, 0)
    } else {
        null
    }

    fun putLong(key: String, value: Long) {
        mPref.edit().putLong(key, value).commit()
    }

    fun putString(key: String, value: String) {
        mPref.edit().putString(key, value).commit()
    }

    /**
     * A stored null also falls back to default.
     */
    fun getString(key: String, default: String): String = mPref.getString(key, default) ?: default
    fun contains(key: String): Boolean = mPref.contains(key)

    // 保存 client_id
    fun saveClientId(ctx: Context, clientId: String) {
        val pref = ctx.getSharedPreferences("CYROTO_VIDEO_PREF", Context.MODE_PRIVATE)
        pref.edit().apply {
            putString("client_id", clientId)
            apply()
        }
    }

    // 读取客户端 ID
    fun getClientId(): String = mPref.getString("client_id", "") ?: ""
}
