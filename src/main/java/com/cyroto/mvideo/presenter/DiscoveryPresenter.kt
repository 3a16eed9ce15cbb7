/*
 * Requests users from API.discoveryUser starting at an offset and passes the outcome to the view.
 * The anonymous subscriber is bound to this presenter through its constructor argument. It reports
 * a list on success or a message on failure. start() loads nothing by itself.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.DiscoveryContract

class DiscoveryPresenter(var view: DiscoveryContract.View) : RxPresenter(), DiscoveryContract.Presenter {

    override fun start() {

    }

    /**
     * offset is forwarded unchanged, so paging is driven entirely by the caller.
     */
    override fun loadPageContent(offset:Int) {
      API.discoveryUser(offset)
          .subscribe(object : HttpSubscriber<List<VideoUserInfo>>(this) {
              override fun onNext(t: List<VideoUserInfo>?) {
                  showUsers(t)
              }

              fun showUsers(t: List<VideoUserInfo>?) {
                  // A null payload becomes an empty list, so a reply without a body shows zero
                  // users instead of crashing the view.
                  val list: List<VideoUserInfo> = t ?: emptyList()
                  view.onLoadContentSuccess(list)
              }

              override fun onFail(msg: String) {
                  view.onLoadContentFail(msg)
              }

              // Nothing runs on completion, so the view hears only from onNext or onFail.
              override fun onComplete() {}
          })
    }

}
