package com.cyroto.mvideo.mode

/**
 * 登录用户信息
 */
class TokenRes(
    var id: String? = null,
    var nickname: String? = null,
    var avatar: String? = null,
    var description: String? = null,
    var provinceCode: String? = null,
    var gender: Int = 0,
    var longToken: String? = null
) : HttpResponse()
