/*
 * Fetches one page of videos for a category id and hands either the list or the failure text to
 * the view. loadPageContent is the only method that does any work, and start is empty.
 */
package com.cyroto.mvideo.presenter

import android.util.Log
import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.VideoClassContract

class VideoClassPresenter(view: VideoClassContract.View) : RxPresenter() , VideoClassContract.Presenter {
    override fun start() {
    }

    /**
     * Assigned once in init from the constructor argument, and read by every callback below
     * through the outer-class reference.
     */
    var view:VideoClassContract.View
    init{
        this.view = view
    }
    /**
     * offset and limit go to API.videoList unchanged. A null result reaches the view as an empty
     * list, so onLoadVideosSuccess is never given null.
     */
    override fun loadPageContent(id: Int, offset: Int, limit: Int) {
        API.videoList(id, offset, limit)
                .subscribe(object : HttpSubscriber<Any?>(this@VideoClassPresenter){
                    override fun onNext(result: Any?) {
                        showVideos(result as List<VideoItem>?)
                    }

                    override fun onComplete() {
                    }

                    override fun onFail(resp: String) {
                        Log.e("TAG",resp+"~~~~~~~~~~~~~")
                        this@VideoClassPresenter.view.onLoadVideosFail(resp)
                    }
                    fun showVideos(result: List<VideoItem>?) {
                        Log.e("TAG","~~"+result?.size+"~~~")
                        this@VideoClassPresenter.view.onLoadVideosSuccess(result ?: emptyList())
                    }
                })
    }
}
