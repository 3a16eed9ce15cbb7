/*
 * Loads a page of collection items for one of the grid screen's content types and reports the list
 * or the error text to the view. Only the Watched type queries history; every other type queries
 * favorites. While the page is visible, errors go through the inherited HttpSubscriber handling.
 * Otherwise they go straight to the view's failure callback.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.CollectionItem
import com.cyroto.mvideo.mode.FragmentContentType
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.ExceptionHandler
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.VideoGridContract

class VideoGridPresenter( view: VideoGridContract.View) :
        RxPresenter(), VideoGridContract.Presenter {



    override fun start() {

    }
    var view: VideoGridContract.View
    init {
        this.view = view
    }

    /**
     * isVisibleToUser is captured when this call is made. If the page is hidden afterwards,
     * onError still uses the value passed in here.
     */
    override fun loadVideos(type: FragmentContentType, offset: Int, limited: Int, isVisibleToUser: Boolean) {
        val call = when(type){
            FragmentContentType.Collection-> API.getFavoriteVideos(offset, limited)
            FragmentContentType.Watched-> API.getHistoryVideos(offset, limited)
            FragmentContentType.Subscribe-> API.getFavoriteVideos(offset, limited)
            else-> API.getFavoriteVideos(offset, limited)
        }

        call.subscribe(object : HttpSubscriber<Any?>(this@VideoGridPresenter) {
            override fun onNext(result: Any?) {
                showCollection(result as List<CollectionItem>?)
            }

            override fun onComplete() {
            }

            override fun onFail(resp: String) {
                this@VideoGridPresenter.view.onLoadDataFail(resp)
            }

            fun showCollection(
                    result: List<CollectionItem>?) {
                this@VideoGridPresenter.view.onLoadDataSuccess(result ?: emptyList())
            }

            override fun onError(e: Throwable?) {
                if (isVisibleToUser) {
                    super.onError(e)
                } else {
                    // 页面不可见时跳过默认的错误处理
                    onFail(ExceptionHandler.process(e))
                    // onFail passes the processed message to onLoadDataFail. onComplete is empty
                    // in this subscriber, so calling it changes nothing.
                    onComplete()
                }
            }
        })
    }



}
