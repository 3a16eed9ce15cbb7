package com.cyroto.mvideo.mode

/**
 * 接口返回的公共部分: code 200 为成功, 601 为会话失效
 */
open class HttpResponse(var code: Int = 200, var message: String? = null, var data: Any? = null)
