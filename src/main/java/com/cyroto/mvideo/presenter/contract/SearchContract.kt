/*
 * Pairs a dialog-based view with a presenter that loads hot keywords and runs searches.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BaseDialogView
import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.mode.SearchResult

interface SearchContract {

    interface View : BaseDialogView<Presenter> {
        fun onLoadHotSearchSuccess(hotKeywords: List<String>)
        fun onSearchSuccess(result: SearchResult?)
        fun onSearchFail(msg: String?)
    }

    interface Presenter : BasePresenter {
        fun loadHotSearch()
        /**
         * The view gets the outcome through onSearchSuccess, with a possibly null result, or
         * onSearchFail.
         */
        fun doSearch(key: String, offset: Int)
    }
}
