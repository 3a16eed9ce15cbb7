/*
 * Loads one page of video items for a key and offset from API.pageFragmentData and hands the list
 * or the error message to the view. start() triggers no request, so loading happens only when the
 * caller asks for a page.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.HomeFragContract

class HomePagePresenter(var view: HomeFragContract.View) : RxPresenter(), HomeFragContract.Presenter {

    override fun start() {}


    /**
     * key and offset go to the request as given; the subscriber receives this presenter through
     * its constructor.
     */
    override fun loadPageContent(key: String, offset: Int) {
        API.pageFragmentData(key, offset).subscribe(object : HttpSubscriber<List<VideoItem>>(this) {
            fun showItems(t: List<VideoItem>?) {
                // A null reply becomes an empty list, so the view is given a list in both cases.
                val list: List<VideoItem> = t ?: emptyList()
                view.onLoadContentSuccess(list)
            }

            override fun onNext(t: List<VideoItem>?) {
                showItems(t)
            }

            override fun onFail(msg: String) {
                view.onLoadContentFail(msg)
            }

            override fun onComplete() {}
        })
    }
}
