/*
 * Open, mutable holder for a comment's text and its target video id, both with defaults.
 */
package com.cyroto.mvideo.mode

/**
 * 评论视频
 */
open class VideoCommentReplyParams {
    var content: String = ""
    var videoId: Long = 0
}
