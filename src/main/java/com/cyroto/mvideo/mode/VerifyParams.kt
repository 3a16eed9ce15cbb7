package com.cyroto.mvideo.mode

/**
 * 校验验证码 / 重置密码; password 为 Base64
 */
data class VerifyParams(var userName: String, var code: String, var password: String = "")
