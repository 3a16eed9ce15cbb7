package com.cyroto.mvideo.mode

/**
 * 账号登录; password 为 Base64
 */
data class LoginParams(var userName: String, var password: String, var accountType: Int = 0, var accessToken: String = "", var openId: String = "")
