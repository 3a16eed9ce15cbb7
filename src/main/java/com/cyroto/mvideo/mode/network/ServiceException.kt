package com.cyroto.mvideo.mode.network

/**
 * 服务端返回的错误, message 为服务端的提示
 */
class ServiceException(message: String?) : RuntimeException(message)
