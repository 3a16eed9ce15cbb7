/*
 * Pairs a video class view with a presenter that loads one page of content by id; results return
 * as a VideoItem list or a nullable message.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.base.BaseView
import com.cyroto.mvideo.mode.VideoItem

interface VideoClassContract {

    interface View : BaseView<Presenter> {

        fun onLoadVideosSuccess(videoList: List<VideoItem>)

        fun onLoadVideosFail(msg: String?)
    }

    interface Presenter : BasePresenter {

        /**
         * All three Ints lack defaults, so every caller must pass id, offset and limit.
         */
        fun loadPageContent(id: Int, offset: Int, limit: Int)
    }
}
