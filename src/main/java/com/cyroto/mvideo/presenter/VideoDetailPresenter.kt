/*
 * Drives the comment actions of the video detail screen: loading a page of comments, posting a
 * comment and deleting one. Each action makes an API call whose subscriber reports back to the
 * stored view. Loading only forwards the list or the error text. Posting and deleting wrap the
 * request in the waiting dialog. On success they also adjust the comment count and re-enable the
 * comment box. On failure they only dismiss the dialog and pass the error text on.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.HttpResponse
import com.cyroto.mvideo.mode.JustIDResponse
import com.cyroto.mvideo.mode.VideoComment
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.VideoDetailContract

class VideoDetailPresenter(view: VideoDetailContract.View) : RxPresenter(), VideoDetailContract.Presenter {
    override fun start() {

    }

    var view:VideoDetailContract.View
    init {
        this.view = view
    }

    /**
     * A null comment list becomes an empty one, so the view's success handler always receives a
     * list.
     */
    override fun getComments(id: Long, offset: Int, limit: Int) {
        API.videoComments(id, offset, limit)
                .subscribe(object:HttpSubscriber<Any?>(this@VideoDetailPresenter){
                    override fun onNext(result: Any?) {
                        showComments(result as List<VideoComment>?)
                    }

                    override fun onComplete() {
                    }

                    override fun onFail(resp: String) {
                        this@VideoDetailPresenter.view.onLoadCommentsFail(resp)
                    }

                    fun showComments(result:List<VideoComment>?){
                        this@VideoDetailPresenter.view.onLoadCommentsSuccess(result ?: emptyList())
                    }
                })
    }

    /**
     * replyTo is nullable and is passed to API.addVideoComment as given.
     */
    override fun sendComment(content: String, replyTo: Long?, videoId: Long) {
        // Every showWaitingDialog here is matched by a dismissWaitingDialog on both the success path
        // and the failure path below.
        this.view.showWaitingDialog()
        API.addVideoComment(content, replyTo, videoId)
                .subscribe(object : HttpSubscriber<Any?>(this@VideoDetailPresenter){
                    override fun onNext(result: Any?) {
                        showSendResult(result as JustIDResponse?)
                    }

                    override fun onFail(resp: String) {
                        this@VideoDetailPresenter.view.dismissWaitingDialog()
                        this@VideoDetailPresenter.view.onSendCommentFail(resp)
                    }

                    // If the response or its id is null, the view is told the new comment's id is
                    // -1. onCommentCountChange gets true here and false in delComment, which
                    // separates an added comment from a removed one.
                    fun showSendResult(result: JustIDResponse?){
                        this@VideoDetailPresenter.view.dismissWaitingDialog()
                        this@VideoDetailPresenter.view.onSendCommentSuccess(result?.id ?: -1L)
                        this@VideoDetailPresenter.view.onCommentCountChange(true)
                        this@VideoDetailPresenter.view.setCommentBoxEnabled(true)
                    }

                    override fun onComplete() {
                    }

                })
    }

    override fun delComment(commentId: Long) {
        this.view.showWaitingDialog()
        API.delVideoComment(commentId)
                .subscribe(object : HttpSubscriber<Any?>(this@VideoDetailPresenter){
                    override fun onNext(result: Any?) {
                        showDelResult(result as HttpResponse?)
                    }

                    override fun onFail(resp: String) {
                        this@VideoDetailPresenter.view.dismissWaitingDialog()
                        this@VideoDetailPresenter.view.onDelCommentFail(resp)
                    }

                    // The response body is not read: reaching onNext counts as success. The
                    // comment box is then re-enabled, just as after sending.
                    fun showDelResult(result: HttpResponse?){
                        this@VideoDetailPresenter.view.dismissWaitingDialog()
                        this@VideoDetailPresenter.view.onDelCommentSuccess()
                        this@VideoDetailPresenter.view.onCommentCountChange(false)
                        this@VideoDetailPresenter.view.setCommentBoxEnabled(true)
                    }

                    override fun onComplete() {
                    }

                })
    }
}
