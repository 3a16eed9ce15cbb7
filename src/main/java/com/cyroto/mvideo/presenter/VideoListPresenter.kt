/*
 * Loads one page of videos for a FragmentContentType. Each API reply shape is mapped to a plain
 * List<VideoItem> before one shared subscriber passes it to the view. Subscribe, Detail and any
 * other type return without a request.
 */
package com.cyroto.mvideo.presenter

import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.FragmentContentType
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.presenter.contract.VideoListContract
import io.reactivex.Flowable

/**
 * 按内容类型加载视频列表: 标签, 用户发布, 收藏, 观看历史; Detail 只显示传入的视频
 */
class VideoListPresenter(var view: VideoListContract.View) : RxPresenter(), VideoListContract.Presenter {

    override fun start() {
    }

    override fun loadVideos(type: FragmentContentType, id: Long?, offset: Int, limited: Int) {
        val call: Flowable<List<VideoItem>> = when (type) {
            // Favourites and history arrive as wrapper items. mapNotNull drops entries whose
            // videoInfo is null, so a page can be shorter than limited.
            FragmentContentType.Collection -> API.getFavoriteVideos(offset, limited).map { list -> list.mapNotNull { it.videoInfo } }
            FragmentContentType.Watched -> API.getHistoryVideos(offset, limited).map { list -> list.mapNotNull { it.videoInfo } }
            // A null id becomes 0; this call takes only offset, with no limit.
            FragmentContentType.UserPublish -> API.getUserPublishVideos(id ?: 0, offset).map { it.rows as List<VideoItem> }
            FragmentContentType.Tag -> API.videoListByTag(id ?: 0, offset, limited)
            else -> return
        }
        call.subscribe(object : HttpSubscriber<List<VideoItem>>(this@VideoListPresenter) {
            override fun onNext(result: List<VideoItem>) {
                view.onLoadVideosSuccess(result)
            }

            override fun onFail(msg: String) {
                view.onLoadVideosFail(msg)
            }

            override fun onComplete() {
            }
        })
    }
}
