/*
 * Drives a user's profile screen. Each call starts one API request, passes this presenter to its
 * HttpSubscriber and forwards the result to the view. Follow and unfollow share FollowSubscriber,
 * which sets the follow state, reports success and posts the new state on EventBus.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.app.Constants
import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.FollowStatusRes
import com.cyroto.mvideo.mode.HttpResponse
import com.cyroto.mvideo.mode.UserPublishVideoListRes
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.UserProfileContract
import org.simple.eventbus.EventBus

/**
 * 用户主页: 关注状态, 视频数, 发布的视频, 关注/取消关注
 */
class UserProfilePresenter(var view: UserProfileContract.View) : RxPresenter(), UserProfileContract.Presenter {

    override fun start() {
    }

    override fun loadUserInfo(userId: Long) {
        API.getFollowStatus(userId).subscribe(object : HttpSubscriber<FollowStatusRes>(this@UserProfilePresenter) {
            override fun onNext(result: FollowStatusRes) {
                // Only followFlag 1 counts as followed. The count reaches the view as text: 7
                // becomes "7".
                view.setFollowStatus(result.followFlag == 1)
                view.setVideoCount(result.videoCount.toString())
            }

            // A failed status lookup leaves the view unchanged.
            override fun onFail(msg: String) {
            }

            override fun onComplete() {
            }
        })
    }

    override fun loadPublishVideos(userId: Long, offset: Int) {
        API.getUserPublishVideos(userId, offset).subscribe(object : HttpSubscriber<UserPublishVideoListRes>(this@UserProfilePresenter) {
            override fun onNext(result: UserPublishVideoListRes) {
                view.onLoadPublishVideosSuccess(result.rows)
            }

            override fun onFail(msg: String) {
                view.onLoadPublishVideosFail(msg)
            }

            override fun onComplete() {
            }
        })
    }

    override fun subscribe(userId: Long) {
        API.addFollow(userId).subscribe(FollowSubscriber(true))
    }

    override fun unsubscribe(userId: Long) {
        API.deleteFollow(userId).subscribe(FollowSubscriber(false))
    }

    /**
     * 关注变更成功后通知关注列表刷新
     */
    private inner class FollowSubscriber(val follow: Boolean) : HttpSubscriber<HttpResponse>(this@UserProfilePresenter) {
        override fun onNext(result: HttpResponse) {
            // The follow flag, not the response body, sets the new state: true calls
            // onSubscribeSuccess, false calls onUnSubscribeSuccess.
            view.setFollowStatus(follow)
            if (follow) view.onSubscribeSuccess() else view.onUnSubscribeSuccess()
            // Receivers registered for the SUBSCRIBE_CHANGED tag get the Boolean; true means
            // followed.
            EventBus.getDefault().post(follow, Constants.SUBSCRIBE_CHANGED)
        }

        override fun onFail(msg: String) {
            // Failures of both follow and unfollow go to onSubscribeFail.
            view.onSubscribeFail(msg)
        }

        override fun onComplete() {
        }
    }
}
