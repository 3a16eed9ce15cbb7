package com.cyroto.mvideo.mode

/**
 * 给用户回复评论
 */

data class VideoCommentReply2UserParams(var replyTo : Long = 0) : VideoCommentReplyParams() {
}
