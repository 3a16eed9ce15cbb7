/*
 * Data class holding an access token, an account type name and an open id, all non-null.
 */
package com.cyroto.mvideo.mode

data class LoginThirdParams(var accessToken: String, var accountType: String, var openId: String)
