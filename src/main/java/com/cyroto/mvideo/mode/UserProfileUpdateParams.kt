/*
 * Profile fields in one data class; every field except gender is nullable.
 */
package com.cyroto.mvideo.mode

data class UserProfileUpdateParams(
    var avatar: String?,
    var description: String?,
    var id: String?,
    var nickname: String?,
    var provinceCode: String?,
    var gender: Int,
    var birthday: String?
)
