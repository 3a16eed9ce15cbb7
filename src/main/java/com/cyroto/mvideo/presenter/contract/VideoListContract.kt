/*
 * Pairs a video list view with a presenter that loads VideoItem pages by content type and optional
 * id, answering through one success or fail callback.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BaseDialogView
import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.mode.FragmentContentType
import com.cyroto.mvideo.mode.VideoItem

interface VideoListContract {

    interface View : BaseDialogView<Presenter> {

        fun onLoadVideosSuccess(list: List<VideoItem>)

        fun onLoadVideosFail(msg: String?)
    }

    interface Presenter : BasePresenter {

        /**
         * id defaults to null but sits before offset, so a call omitting it must pass offset and
         * limited as named arguments.
         */
        fun loadVideos(
            type: FragmentContentType,
            id: Long? = null,
            offset: Int,
            limited: Int,
        )
    }
}
