package com.cyroto.mvideo.utils.encode

/**
 * Base64 编码 (标准字母表, 不换行)
 */
object Base64 {
    fun encode(data: ByteArray): String = android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP)
}
