/*
 * Reply with a followed user's id, which defaults to 0, and an optional VideoUserInfo.
 */
package com.cyroto.mvideo.mode

class UserFollowedRes(var followUserId: Long = 0, var followUser: VideoUserInfo? = null) : HttpResponse()
