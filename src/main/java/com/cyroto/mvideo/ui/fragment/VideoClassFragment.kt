/*
 * Shows one video class's videos in a paged recycler list, asking the presenter for pages of five
 * starting at an offset that grows as each page arrives. A refresh resets the offset to zero, so
 * the next successful load clears the adapter before adding rows, while load-more continues from
 * the current offset. Error clicks and a non-null user-info event both trigger a refresh, and
 * colour changes from the pager are stored and passed to RecommendFragment.
 */
package com.cyroto.mvideo.ui.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseFragment
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.VideoClassItem
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.presenter.VideoClassPresenter
import com.cyroto.mvideo.presenter.contract.VideoClassContract
import com.cyroto.mvideo.ui.adapter.VideoPagerViewAdapter
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.recyclerpager.RecyclerViewPager
import kotlinx.android.synthetic.main.view_easy_recycler_pager.*
import org.simple.eventbus.Subscriber

class VideoClassFragment @JvmOverloads constructor(override val layoutResourceId: Int = R.layout.view_easy_recycler_pager):
        BaseFragment<VideoClassPresenter>(),SwipeRefreshLayout.OnRefreshListener,VideoClassContract.View,
        RecyclerArrayAdapter.OnErrorListener, RecyclerArrayAdapter.OnLoadMoreListener, RecyclerViewPager.OnChangeBackgroundColor{
    /**
     * Both stay -1 until the pager calls the setters.
     */
    private var fragIndex: Int = -1
    private var currentColor: Int = -1
    lateinit var videoClass : VideoClassItem

    lateinit var adapter : VideoPagerViewAdapter
    val limited = 5
    /**
     * Number of items loaded since the last refresh, used as the start of the next request.
     */
    var offset = 0

    override fun bindPresenter(): VideoClassPresenter {
       return VideoClassPresenter(this)
    }

    override fun initView() {
        // Requires the "data" argument that newInstance stores; without arguments the !! throws.
        videoClass = arguments!!.getParcelable("data")
        // The progress spinner is pushed down by the status-bar height plus 48dp.
        val offSetDimen = resources.getDimensionPixelOffset(R.dimen.statusbar_view_height) +ScreenUtil.dp2px(requireContext(), 48)
        pager_recycler.setLayoutManager(LinearLayoutManager(context))
        pager_recycler.setProgressViewOffset(offSetDimen)



        adapter = VideoPagerViewAdapter(requireActivity(),this)
        adapter.setMore(null, this)

        pager_recycler.setAdapterWithProgress(adapter)
        pager_recycler.setRefreshListener(this)

        ((pager_recycler.recyclerView) as RecyclerViewPager).setOnChangeBackgroundColor(this)
        // Starts the first load as soon as the view is set up.
        onRefresh()
    }





    override fun onLoadVideosSuccess(videoList: List<VideoItem>) {
        pager_recycler.setRefreshing(false)
        // Zero means this result answers a refresh: after 10 items, a refresh clears the list,
        // adds 5 and leaves offset at 5.
        if(offset == 0){
            adapter.clear()
        }
        adapter.addAll(videoList)
        offset+=videoList.size
    }

    override fun onLoadVideosFail(msg: String?) {
        pager_recycler.setRefreshing(false)
        showToast(msg)
        // Already shown items are kept; an empty list is added only when none were loaded.
        if(adapter.allData.isEmpty()){
            adapter.addAll(listOf())
        }
    }



    override fun getStartIndex(): Int {
       return 0
    }

    override fun getFragIndex(): Int {
        return fragIndex
    }

    override fun setFragIndex(index: Int) {
        fragIndex = index
    }

    override fun getCurrentColor(): Int {
        return currentColor
    }

    override fun setCurrentColor(color: Int) {
        currentColor = color
    }

    override fun onLoadMore() {
        // If the presenter is null, no request is made.
        mPresenter?.loadPageContent(videoClass.id,offset,limited)
    }

    override fun onRefresh() {
        offset = 0
        mPresenter?.loadPageContent(videoClass.id,offset,limited)
    }

    override fun onErrorShow() {
    }

    override fun onErrorClick() {
        onRefresh()
    }

    fun genData(): List<VideoItem>{
        return listOf(
            VideoItem(),
            VideoItem(),
            VideoItem(),
            VideoItem(),
            VideoItem(),
            VideoItem()
        )
    }

    override fun changeColor(color: Int) {
        setCurrentColor(color)
        // Forwarded only when RecommendFragment.instance is not null.
        RecommendFragment.instance?.changeColor(color)
        }





    @Subscriber(tag = "userInfoChanged")
    fun onUserChanged(user : TokenRes?){
        if(user !=null){
            onRefresh()
        }
    }

    companion object {
        /**
         * Stores the item under "data", the key that initView reads.
         */
        fun newInstance(videoClassItem: VideoClassItem): VideoClassFragment =
                VideoClassFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("data",videoClassItem)
                    }
                }

    }
}
