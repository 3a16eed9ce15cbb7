/*
 * Loads hot search keywords and runs paged keyword searches, sending each result to the search
 * view. start triggers the hot keyword load; doSearch is called separately with the key and the
 * list position to continue from.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.HotSearch
import com.cyroto.mvideo.mode.SearchResult
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.SearchContract

/**
 * 搜索
 */
class SearchPresenter(var view: SearchContract.View) : RxPresenter(), SearchContract.Presenter {

    override fun loadHotSearch() {
        API.hotKeywords().subscribe(object : HttpSubscriber<HotSearch>(this@SearchPresenter) {
            override fun onNext(search: HotSearch?) {
                handleHotSearch(search)
            }

            private fun handleHotSearch(search: HotSearch?) {
                // A null body is dropped silently; otherwise the rows array is handed to the view
                // as a List.
                if (search != null) view.onLoadHotSearchSuccess(search.rows.asList())
            }

            // Hot keyword failures leave the view untouched, since both this and onComplete are
            // empty.
            override fun onFail(msg: String) {
            }

            override fun onComplete() {
            }
        })
    }

    override fun start() {
        loadHotSearch()
    }

    /**
     * @param offset 搜索结果分页数，指搜索的列表中下一次需要加载的条目位置
     */
    override fun doSearch(key: String, offset: Int) {
        API.search(key, offset).subscribe(object : HttpSubscriber<SearchResult>(this@SearchPresenter) {

            override fun onNext(result: SearchResult?) {
                handleSearchResult(result)
            }

            private fun handleSearchResult(result: SearchResult?) {
                // The result is forwarded even when it is null, so the view receives a missing
                // body as a success.
                view.onSearchSuccess(result)
            }

            override fun onFail(msg: String) {
                view.onSearchFail(msg)
            }

            override fun onComplete() {
            }
        })
    }
}
