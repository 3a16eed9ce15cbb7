/*
 * Receives one page of followed users for SubscribedUsersPresenter, turns it into VideoUserInfo
 * items and reports success or failure to that presenter's view.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.mode.UserFollowedRes
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.mode.network.rxjava2.ExceptionHandler
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber

internal class SubscribedUsersSubscriber(
        private val usersPresenter: SubscribedUsersPresenter,
        private val offset: Int,
        private val isVisibleToUser: Boolean
) : HttpSubscriber<List<UserFollowedRes>>(usersPresenter) {

    override fun onNext(followed: List<UserFollowedRes>?) {
        handleFollowers(followed)
    }

    private fun handleFollowers(list: List<UserFollowedRes>?) {
        val result = mutableListOf<VideoUserInfo>()
        list?.forEach {
            // The nested user's id is overwritten with followUserId so each added item carries the
            // followed user's id; a null list gives an empty success.
            it.followUser!!.id = it.followUserId
            result.add(it.followUser!!)
        }
        usersPresenter.view.onLoadDataSuccess(result)
    }

    override fun onComplete() {

    }

    override fun onError(e: Throwable?) {
        // Visible pages use the inherited error handling; hidden pages get the processed message
        // through onFail, followed by an explicit onComplete.
        if (isVisibleToUser)
            super.onError(e)
        else {
            onFail(ExceptionHandler.process(e))
            onComplete()
        }
    }

    override fun onFail(msg: String) {
        usersPresenter.view.onLoadDataFail(msg)
    }
}
