/*
 * Pairs a video release view with a presenter that loads content by offset; the view receives a
 * VideoItem list or a nullable message.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.base.BaseView
import com.cyroto.mvideo.mode.VideoItem

interface VideoReleaseContract {

    interface View : BaseView<Presenter> {

        fun onLoadVideosSuccess(videoList: List<VideoItem>)

        fun onLoadVideosFail(msg: String?)
    }

    interface Presenter : BasePresenter {

        /**
         * Only an offset is taken here, so page size is not part of this contract.
         */
        fun loadPageContent(offset: Int)
    }
}
