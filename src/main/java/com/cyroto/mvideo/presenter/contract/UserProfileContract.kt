/*
 * Contract between a user's profile screen and UserProfilePresenter. The presenter loads follow
 * status, the video count and published videos, and it follows or unfollows. The view gets the
 * count as ready-made text and the follow state as a Boolean.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BaseDialogView
import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.mode.VideoItem

interface UserProfileContract {

    interface View : BaseDialogView<Presenter> {
        fun onLoadPublishVideosSuccess(data: List<VideoItem>)
        fun onLoadPublishVideosFail(msg: String?)
        fun onSubscribeSuccess()
        fun onUnSubscribeSuccess()
        fun onSubscribeFail(msg: String?)
        fun setVideoCount(count: String)
        fun setFollowStatus(followed: Boolean)
    }

    interface Presenter : BasePresenter {
        fun loadUserInfo(userId: Long)
        fun loadPublishVideos(userId: Long, offset: Int)
        fun subscribe(userId: Long)
        fun unsubscribe(userId: Long)
    }
}
