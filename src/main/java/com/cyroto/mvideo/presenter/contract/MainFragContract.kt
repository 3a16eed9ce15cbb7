/*
 * The presenter fetches video class data when asked, and the view receives the resulting items
 * through showPages.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.base.BaseView
import com.cyroto.mvideo.mode.VideoClassItem

interface MainFragContract {

    interface View: BaseView<Presenter>{
        fun showPages(pages: List<VideoClassItem>)
    }

    interface Presenter : BasePresenter {
        fun fetchVideoClassData()
    }
}
