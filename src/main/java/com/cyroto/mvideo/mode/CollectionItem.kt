package com.cyroto.mvideo.mode

/**
 * 收藏 / 观看历史; viewStatus 只在客户端使用: 1 当天第一条, 2 第二条, 3 空白占位
 */
class CollectionItem(
    var createDate: Long = 0,
    var viewStatus: Int = 0,
    var videoInfo: VideoItem? = null
)
