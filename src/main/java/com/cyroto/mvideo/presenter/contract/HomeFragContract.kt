/*
 * Pairs a view and presenter for video items: the presenter loads a page by key and offset, and
 * the view gets the list or a failure message.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.base.BaseView
import com.cyroto.mvideo.mode.VideoItem

interface HomeFragContract {

    interface View : BaseView<Presenter> {
        fun onLoadContentSuccess(videoList: List<VideoItem>)
        fun onLoadContentFail(msg: String?)
    }

    interface Presenter : BasePresenter {
        fun loadPageContent(key: String, offset: Int)
    }
}
