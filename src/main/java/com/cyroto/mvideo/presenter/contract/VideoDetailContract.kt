/*
 * Contract for a video's comment section: the presenter pages comments by offset and limit, sends
 * a comment that may reply to another id, and deletes a comment by id.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BaseDialogView
import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.mode.VideoComment

interface VideoDetailContract {

    interface View : BaseDialogView<Presenter> {
        fun onLoadCommentsSuccess(comments: List<VideoComment>)
        fun onLoadCommentsFail(msg: String?)
        fun onSendCommentSuccess(id: Long)
        fun onSendCommentFail(msg: String?)
        fun onDelCommentSuccess()
        fun onDelCommentFail(msg: String?)
        fun onCommentCountChange(isAdd: Boolean)
        /**
         * Has an empty default, so views that never lock the comment box need not override it.
         */
        fun setCommentBoxEnabled(enabled: Boolean) {}
    }

    interface Presenter : BasePresenter {
        fun getComments(id: Long, offset: Int, limit: Int)
        fun sendComment(content: String, replyTo: Long?, videoId: Long)
        fun delComment(commentId: Long)
    }
}
