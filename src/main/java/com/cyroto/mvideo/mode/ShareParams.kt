package com.cyroto.mvideo.mode

/**
 * 分享内容; type 0 视频, 1 用户
 */
data class ShareParams(var title: String?, var content: String?, var url: String, var imageUrl: String?, var type: Int)
