/*
 * Loads one page of newly released videos from API at the given offset and hands the result to the
 * view. A success goes to onLoadVideosSuccess and a failure message goes to onLoadVideosFail.
 */
package com.cyroto.mvideo.presenter

import android.util.Log
import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.VideoReleaseContract

class VideoReleasePresenter(var view: VideoReleaseContract.View): RxPresenter(), VideoReleaseContract.Presenter{
    override fun start() {
    }

    override fun loadPageContent(offset: Int) {
        val subscriber : HttpSubscriber<List<VideoItem>> = object  : HttpSubscriber<List<VideoItem>>(this){
            override fun onNext(t: List<VideoItem>?) {
                handleResponse(t)
            }

            override fun onComplete() {
            }

            override fun onFail(message: String) {
                // The failure message is logged before the view is told, so the view decides what
                // the user sees.
                Log.e("TAG", "$message~~~~~~~~~~~~~")
                view.onLoadVideosFail(message)
            }

            private fun handleResponse(data: List<VideoItem>?){
                // A null response body is turned into an empty list, so the view always receives a
                // non-null list.
                view.onLoadVideosSuccess(data?: emptyList())
            }

        }

        API.newReleaseVideoList(offset).subscribe(subscriber)
    }


}
