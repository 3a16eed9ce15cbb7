/*
 * Declares a view and presenter pair that add no methods beyond their base interfaces.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.base.BaseView

interface EmptyContract {

    interface View : BaseView<Presenter> {

    }

    interface Presenter : BasePresenter {

    }
}
