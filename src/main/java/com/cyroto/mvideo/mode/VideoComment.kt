package com.cyroto.mvideo.mode

/**
 * 视频评论; isSecondary 只在客户端使用 (二级回复)
 */
class VideoComment(
    var id: Long = 0,
    var content: String? = null,
    var createDate: Long = 0,
    var updateDate: Long = 0,
    var userInfo: VideoUserInfo? = null,
    var isSecondary: Boolean = false,
    var replies: BaseListRes<VideoComment>? = null
)
