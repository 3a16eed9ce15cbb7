/*
 * Presenter with no behaviour: it keeps its view and start() does nothing.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.presenter.contract.EmptyContract

class EmptyPresenter(var view: EmptyContract.View):EmptyContract.Presenter {

    override fun start() {
    }

}
