/*
 * Pairs a grid view with a presenter that loads CollectionItem data for a FragmentContentType in
 * pages; the view receives either the list or a nullable message.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.base.BaseView
import com.cyroto.mvideo.mode.CollectionItem
import com.cyroto.mvideo.mode.FragmentContentType

interface VideoGridContract {

    interface View : BaseView<Presenter> {
        fun onLoadDataFail(msg: String?)
        fun onLoadDataSuccess(data: List<CollectionItem>)
    }

    interface Presenter : BasePresenter {

        /**
         * isVisibleToUser defaults to false, so a call giving only type, offset and limited passes
         * false.
         */
        fun loadVideos(
            type: FragmentContentType,
            offset: Int,
            limited: Int,
            isVisibleToUser: Boolean = false,
        )
    }
}
