package com.cyroto.mvideo.mode.network

/**
 * 自定义返回码的异常, message 为返回码 (如 "601")
 */
class CustomHttpException(message: String?) : RuntimeException(message)
