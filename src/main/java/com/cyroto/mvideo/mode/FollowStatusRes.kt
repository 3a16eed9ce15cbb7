package com.cyroto.mvideo.mode

/**
 * 他人信息: followFlag 1 为已关注, videoCount 为发布的视频数
 */
class FollowStatusRes(var followFlag: Int = 0, var videoCount: Int = 0, var userInfo: VideoUserInfo? = null) : HttpResponse()
