/*
 * Shows the recommended video feed, paged by an item offset. onRefresh sets offset to 0 and asks
 * the presenter for PAGE_KEY content, and onLoadMore asks again from the current offset. Each
 * success appends the videos and advances offset, clearing the list first when offset is still 0.
 * The RecyclerViewPager background colour callbacks store the colour here and forward it to
 * RecommendFragment.instance. A "userInfoChanged" event carrying a user reloads the feed from the
 * start.
 */
package com.cyroto.mvideo.ui.fragment

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseFragment
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.presenter.HomePagePresenter
import com.cyroto.mvideo.presenter.contract.HomeFragContract
import com.cyroto.mvideo.ui.adapter.VideoPagerViewAdapter
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.recyclerpager.RecyclerViewPager
import kotlinx.android.synthetic.main.view_easy_recycler_pager.*
import org.simple.eventbus.Subscriber

/**
 * 推荐页（RecommendFragment 的第 0 页）
 */
class HomeFragment(override val layoutResourceId: Int = R.layout.view_easy_recycler_pager) :
        BaseFragment<HomePagePresenter>(), SwipeRefreshLayout.OnRefreshListener, HomeFragContract.View,
        RecyclerArrayAdapter.OnLoadMoreListener, RecyclerViewPager.OnChangeBackgroundColor {
    /**
     * -1 until the pager calls setFragIndex.
     */
    private var fragIndex: Int = -1
    private var currentColor: Int = -1

    lateinit var adapter: VideoPagerViewAdapter
    var offset = 0

    override fun bindPresenter(): HomePagePresenter = HomePagePresenter(this)

    override fun initView() {
        // Status bar height plus 48dp, so the refresh spinner rests below the bars drawn over the
        // list; e.g. 72px plus 144px at density 3 gives 216px.
        val offSetDimen = resources.getDimensionPixelOffset(R.dimen.statusbar_view_height) + ScreenUtil.dp2px(requireContext(), 48)
        pager_recycler.setLayoutManager(LinearLayoutManager(context))
        pager_recycler.setProgressViewOffset(offSetDimen)
        adapter = VideoPagerViewAdapter(requireActivity(), this)
        adapter.setMore(null, this)
        pager_recycler.setAdapterWithProgress(adapter)
        pager_recycler.setRefreshListener(this)
        (pager_recycler.recyclerView as RecyclerViewPager).setOnChangeBackgroundColor(this)
        onRefresh()
    }

    override fun onLoadContentSuccess(videoList: List<VideoItem>) {
        pager_recycler.setRefreshing(false)
        // offset 0 means this result answers a refresh or the first load, so old items are removed
        // before the new ones are added.
        if (offset == 0) {
            adapter.clear()
        }
        adapter.addAll(videoList)
        // The next page starts after everything loaded so far: two pages of 10 make offset 20.
        offset += videoList.size
    }

    override fun onLoadContentFail(msg: String?) {
        pager_recycler.setRefreshing(false)
        showToast(msg)
        // Only when nothing has been shown yet does an empty batch go to the adapter; existing
        // items stay after a failed load.
        if (adapter.count == 0) {
            adapter.addAll(listOf())
        }
    }

    override fun onLoadMore() {
        mPresenter?.loadPageContent(PAGE_KEY, offset)
    }

    override fun onRefresh() {
        offset = 0
        mPresenter?.loadPageContent(PAGE_KEY, offset)
    }

    override fun getStartIndex(): Int = 0

    override fun getFragIndex(): Int = fragIndex

    override fun setFragIndex(index: Int) {
        fragIndex = index
    }

    override fun getCurrentColor(): Int = currentColor

    override fun setCurrentColor(color: Int) {
        currentColor = color
    }

    override fun changeColor(color: Int) {
        setCurrentColor(color)
        // The colour is stored first so getCurrentColor matches what was forwarded; without a
        // RecommendFragment instance only the stored value changes.
        RecommendFragment.instance?.changeColor(color)
    }

    @Subscriber(tag = "userInfoChanged")
    fun onUserChanged(user: TokenRes?) {
        if (user != null) {
            onRefresh()
        }
    }

    companion object {
        /** 推荐页的 pageFragment key */
        const val PAGE_KEY = "home_recommend_video"
    }
}
