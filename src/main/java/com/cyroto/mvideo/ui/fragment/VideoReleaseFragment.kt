/*
 * Lists the newest videos with pull-to-refresh and load-more, paged by an item offset. onRefresh
 * resets offset to 0 and loads, and onLoadMore loads from the current offset. onLoadVideosSuccess
 * clears the list first when offset is 0, then appends and advances offset by the batch size. A
 * failed load stops the spinner and shows the message, and keeps the items already listed.
 */
package com.cyroto.mvideo.ui.fragment

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseFragment
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.presenter.VideoReleasePresenter
import com.cyroto.mvideo.presenter.contract.VideoReleaseContract
import com.cyroto.mvideo.ui.adapter.viewholder.VideoViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.BaseViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.view_easy_recycler.*

/**
 * 上新：最新发布的视频
 */
class VideoReleaseFragment(override val layoutResourceId: Int = R.layout.view_easy_recycler) :
        BaseFragment<VideoReleasePresenter>(), VideoReleaseContract.View,
        SwipeRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnLoadMoreListener {

    companion object {
        fun newInstance(): VideoReleaseFragment = VideoReleaseFragment()
    }

    private var offset = 0

    // Created on first use, which needs an attached context, so it is first touched in initView.
    val adapter: RecyclerArrayAdapter<VideoItem> by lazy {
        object : RecyclerArrayAdapter<VideoItem>(requireContext()) {
            override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> = VideoViewHolder(parent!!)
        }
    }

    override fun bindPresenter(): VideoReleasePresenter = VideoReleasePresenter(this)

    override fun initView() {
        erv.setLayoutManager(LinearLayoutManager(context))
        adapter.setMore(R.layout.view_more_material, this)
        // setMore attaches this fragment as the load-more listener; setNoMore gives the layout for
        // when nothing more comes.
        adapter.setNoMore(R.layout.view_nomore_material_empty)
        erv.setAdapterWithProgress(adapter)
        erv.setRefreshListener(this)
        onRefresh()
    }

    override fun onRefresh() {
        offset = 0
        mPresenter?.loadPageContent(offset)
    }

    override fun onLoadMore() {
        mPresenter?.loadPageContent(offset)
    }

    override fun onLoadVideosSuccess(videoList: List<VideoItem>) {
        erv.setRefreshing(false)
        if (offset == 0) {
            adapter.clear()
        }
        adapter.addAll(videoList)
        // E.g. a refresh returning 20 items sets offset to 20, so the next load-more asks from 20.
        offset += videoList.size
    }

    override fun onLoadVideosFail(msg: String?) {
        erv.setRefreshing(false)
        showToast(msg)
    }
}
