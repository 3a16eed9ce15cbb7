/*
 * Sends like, dislike, favorite, unfavorite, report and guide requests through API, each with its
 * own HttpSubscriber whose callbacks change local state only after the request succeeds. Like and
 * dislike update a VideoItem taken from a RecyclerArrayAdapter and redraw that row. Favorite
 * changes are also posted on the default EventBus under the tag "favorite_changed", so other
 * screens can refresh. Because this is a singleton object, the guideRequesting flag is shared by
 * every caller, and it lets only one guide request run at a time.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.GuideResp
import com.cyroto.mvideo.mode.HttpResponse
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.ui.view.ShareDialogHelper
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import org.simple.eventbus.EventBus

object VideoRelativePresenter : RxPresenter() {

    fun like(adapter: RecyclerArrayAdapter<VideoItem>?, position: Int) {
        if (adapter == null) return
        val hasData = !adapter.allData.isEmpty()
        // A position counts as valid only if it lies inside the list: with 3 items, positions 0 to
        // 2 pass, and -1 or 3 do nothing. An empty list is always rejected.
        if (position >= 0 && position <= adapter.allData.size - 1 && hasData) {
            // The item and position are captured when the call is made. The callback then changes
            // this same object and redraws whatever row sits at that position once the response
            // arrives.
            val item = adapter.allData[position]
            val subscriber: HttpSubscriber<HttpResponse> = object : HttpSubscriber<HttpResponse>(VideoRelativePresenter) {
                override fun onNext(httpResponse: HttpResponse?) {
                    // The liked state and count change only in onNext, so a like count of 4
                    // becomes 5 after success. onFail is empty, so a failed request leaves the row
                    // unchanged and shows nothing to the user.
                    item.likeFlag = (1)
                    ++item.videoStatistic.likeCount
                    adapter.notifyItemChanged(position)
                }
                override fun onFail(error: String) {}
                override fun onComplete() {}
            }
            API.videoLike(item.id).subscribe(subscriber)
        }
    }



    fun dislike(adapter: RecyclerArrayAdapter<VideoItem>?, position: Int) {
        if (adapter == null) return
        val hasData = !adapter.allData.isEmpty()
        if (position >= 0 && position <= adapter.allData.size - 1 && hasData) {
            val item = adapter.allData[position]
            val subscriber: HttpSubscriber<HttpResponse> = object : HttpSubscriber<HttpResponse>(VideoRelativePresenter) {
                override fun onNext(httpResponse: HttpResponse?) {
                    // This mirrors like in reverse: the flag is cleared and a like count of 5
                    // drops to 4, again only after a successful response.
                    item.likeFlag = (0)
                    --item.videoStatistic.likeCount
                    adapter.notifyItemChanged(position)
                }

                override fun onFail(error: String) {}
                override fun onComplete() {}
            }
            API.videoDislike(item.id).subscribe(subscriber)
        }
    }

    fun guide(id: Long, activity: BaseActivity<*>) {
        // A second call while a guide request is still pending is dropped without making any
        // request.
        if (!guideRequesting) {
            guideRequesting = true
            // The subscriber is tied to the activity's presenter, not to this object. The cast
            // throws ClassCastException if that presenter is not an RxPresenter.
            val subscriber: HttpSubscriber<GuideResp> = object : HttpSubscriber<GuideResp>(activity.mPresenter as RxPresenter) {
                override fun onNext(guideResp: GuideResp?) {
                    if(guideResp != null){
                        ShareDialogHelper.showGuide(guideResp, activity)
                    }

                }

                override fun onFail(error: String) {}
                // The flag is cleared only here, in onComplete, which is what allows the next
                // guide request through.
                override fun onComplete() {
                    guideRequesting = false
                }
            }
            API.getGuideInfo(id).subscribe(subscriber)
        }
    }


    fun favorite(item: VideoItem) {
        val subscriber: HttpSubscriber<HttpResponse> = object : HttpSubscriber<HttpResponse>(this@VideoRelativePresenter) {
            override fun onNext(httpResponse: HttpResponse?) {
                item.favoriteFlag = 1
                App.instance.showToast("收藏成功")
                // The changed item is broadcast so that subscribers registered for this tag can
                // update their own copies.
                EventBus.getDefault().post(item, "favorite_changed")
            }

            override fun onFail(error: String) {
                App.instance.showToast("收藏失败")
            }

            override fun onComplete() {
            }
        }
        API.videoFavorite(item.id).subscribe(subscriber)
    }

    fun favoriteDelete(item: VideoItem) {
        val subscriber: HttpSubscriber<HttpResponse> = object : HttpSubscriber<HttpResponse>(this@VideoRelativePresenter) {
            override fun onNext(httpResponse: HttpResponse?) {
                item.favoriteFlag = 0
                App.instance.showToast("已取消收藏")
                EventBus.getDefault().post(item, "favorite_changed")
            }

            override fun onFail(error: String) {
                App.instance.showToast("取消收藏失败")

            }

            override fun onComplete() {
            }
        }
        API.videoDeleteFavorite(item.id).subscribe(subscriber)
    }

    /**
     * Reporting changes no local state; only a success or failure toast is shown.
     */
    fun videoReport(id: Long, content: String, type: String?) {
        val subscriber: HttpSubscriber<HttpResponse> = object : HttpSubscriber<HttpResponse>(this@VideoRelativePresenter) {
            override fun onNext(httpResponse: HttpResponse?) {
                App.instance.showToast("已成功举报")
            }
            override fun onFail(error: String) {
                App.instance.showToast("举报失败")
            }
            override fun onComplete() {
            }
        }
        API.videoReport(id, content, type).subscribe(subscriber)
    }

    /**
     * Holds true from the moment a guide request is sent until its onComplete runs.
     */
    private var guideRequesting = false

}
