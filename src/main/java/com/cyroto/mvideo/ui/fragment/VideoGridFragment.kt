/*
 * Shows a paged, two-column grid of collection items for one content type and groups them by
 * calendar day. Refresh and load-more both ask the presenter for a page at the current offset.
 * Each successful page is passed to processData, which appends it to the adapter with day markers
 * and blank filler cells. Event-bus subscribers reload the list when favorites, watch history or
 * login change, and clear it on logout. Tapping a cell opens the video list with every non-filler
 * video.
 */
package com.cyroto.mvideo.ui.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.base.BaseFragment
import com.cyroto.mvideo.mode.CollectionItem
import com.cyroto.mvideo.mode.FragmentContentType
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.presenter.VideoGridPresenter
import com.cyroto.mvideo.presenter.contract.VideoGridContract
import com.cyroto.mvideo.ui.activity.MainActivity
import com.cyroto.mvideo.ui.activity.VideoListActivity
import com.cyroto.mvideo.ui.adapter.CollectionGridAdapter
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.easyrecyclerview.decoration.GridSpacingItemDecoration
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.view_easy_recycler.*
import org.simple.eventbus.Subscriber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VideoGridFragment(
    override val layoutResourceId: Int = R.layout.view_easy_recycler
) : BaseFragment<VideoGridPresenter>(), SwipeRefreshLayout.OnRefreshListener, VideoGridContract.View,
    RecyclerArrayAdapter.OnLoadMoreListener {
    /**
     * Counts items received from the presenter, not adapter rows (filler cells are excluded). It
     * is the start of the next page, and a value of 0 makes the next success replace the adapter's
     * content.
     */
    private var offset = 0
    private val limited = 10
    /**
     * Lazy, so requireContext is only called once the fragment is attached; initView is the first
     * to touch it.
     */
    val adapter: CollectionGridAdapter by lazy {
        CollectionGridAdapter(requireContext())
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so one must exist.
     */
    constructor() : this(R.layout.view_easy_recycler)

    companion object {
        // The enum is stored by name in the arguments so it survives recreation; contentType reads
        // it back.
        fun newInstance(contentType: FragmentContentType): VideoGridFragment {
            val fragment = VideoGridFragment()
            val bundle = Bundle()
            bundle.putString("contentType", contentType.name)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Throws if the arguments or the key are missing, so instances must come from newInstance.
     */
    private val contentType: FragmentContentType by lazy {
        FragmentContentType.valueOf(arguments!!.getString("contentType"))
    }

    override fun bindPresenter(): VideoGridPresenter? = VideoGridPresenter(this)

    override fun initView() {
        val gridLayoutManager = GridLayoutManager(
            context,
            2
        )
        gridLayoutManager.spanSizeLookup = adapter.obtainGridSpanSizeLookUp(2)
        erv.setLayoutManager(gridLayoutManager)
        val horizontalDecoration =
            GridSpacingItemDecoration(
                ScreenUtil.dp2px(
                    requireContext(),
                    16
                )
            )
        horizontalDecoration.setPaddingEdgeSide(false)
        horizontalDecoration.setPaddingStart(true)
        erv.addItemDecoration(horizontalDecoration)
        erv.setPadding(
            0,
            ScreenUtil.dp2px(requireContext(), 8),
            0,
            0
        )
        adapter.setMore(R.layout.view_more_material, this)
        adapter.setNoMore(R.layout.view_nomore_material_empty)
        erv.setAdapter(adapter)
        erv.setRefreshListener(this)

        // The presenter is started before onRefresh issues the first request.
        mPresenter?.start()
        onRefresh()

        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val list = arrayListOf<VideoItem>()
                // Filler cells (viewStatus 3) are dropped, so positions in list differ from
                // adapter positions; the start index is found with indexOf on the clicked item's
                // videoInfo.
                adapter.getAllData().filter { it.viewStatus != 3 }.forEach {
                    it.videoInfo?.let { info ->
                        if (contentType == FragmentContentType.Collection) {
                            info.favoriteFlag = 1
                        }
                        list.add(info)
                    }
                }
                VideoListActivity.launcher.show(
                    activity as BaseActivity<*>,
                    list,
                    contentType,
                    list.indexOf(adapter.getAllData()[position].videoInfo)
                )
            }
        })
    }

    /**
     * Assumes a non-null parent fragment and a MainActivity host; otherwise this throws.
     */
    fun isVisibleToUser(): Boolean {
        val rootParentFragment = parentFragment
        return (activity as MainActivity).isCurrentFragment(rootParentFragment!!)
    }

    override fun onLoadMore() {
        mPresenter?.loadVideos(contentType, offset, limited, isVisibleToUser())
    }

    override fun onRefresh() {
        offset = 0
        mPresenter?.loadVideos(contentType, offset, limited, isVisibleToUser())
    }

    override fun onLoadDataSuccess(data: List<CollectionItem>) {
        // onRefresh set offset to 0 before requesting, so this page replaces the old data;
        // processData then advances offset.
        if (offset == 0) {
            adapter.clear()
        }
        processData(data)
        erv.setRefreshing(false)
    }

    override fun onLoadDataFail(msg: String?) {
        if (isVisibleToUser()) {
            showToast(msg)
        }
        erv.setRefreshing(false)
    }

    private fun processData(list: List<CollectionItem>) {
        // Advanced by the raw page size, so the next request starts right after the last received
        // item.
        offset += list.size
        // The first item is compared with the adapter's last item, or with an item dated 0 when
        // the list is empty, so on an empty list it always starts a new day.
        var tempFavorite = adapter.getAllData().lastOrNull() ?: CollectionItem(createDate = 0)
        // Row count before this page, filler included; it sets the column parity for new days.
        val size = adapter.getAllData().size
        val data = arrayListOf<CollectionItem>()

        if (list.isNotEmpty()) {
            var emptyCount = 0
            for (index in 0..list.size - 1) {
                list[index].apply {
                    // An item on the previous item's day becomes 2 only when that item is a day
                    // header (1); otherwise its status is kept.
                    if (isTheSameDay(tempFavorite, this)) {
                        if (tempFavorite.viewStatus == 1) {
                            viewStatus = 2
                        }
                    } else {
                        viewStatus = 1
                        // insert a blank cell so that a new day starts in the first column
                        if ((size + index + emptyCount) % 2 != 0) {
                            data.add(CollectionItem(createDate = createDate, viewStatus = 3))
                            emptyCount++
                        }
                    }
                    data.add(this)
                    tempFavorite = this
                }
            }
        }

        adapter.addAll(data)
    }

    private fun getFormatDateStr(date: Long): String {
        // Days are compared by the formatted string, in the default time zone of SimpleDateFormat.
        return SimpleDateFormat("MM.dd yyyy", Locale.CHINA).format(Date(date))
    }

    private fun isTheSameDay(data1: CollectionItem, data2: CollectionItem): Boolean {
        return getFormatDateStr(data1.createDate) == getFormatDateStr(data2.createDate)
    }

    @Subscriber(tag = "favorite_changed")
    fun favoriteChanged(item: VideoItem) {
        // Only the Collection grid reloads on favorite changes.
        if (contentType == FragmentContentType.Collection) {
            onRefresh()
        }
    }

    @Subscriber(tag = "video_watched")
    fun onWatched(item: VideoItem) {
        // Only the Watched grid reloads when a video is watched.
        if (contentType == FragmentContentType.Watched) {
            onRefresh()
        }
    }

    @Subscriber(tag = "userInfoChanged")
    fun onUserLogin(user: TokenRes?) {
        // A null user is ignored.
        user ?: return
        onRefresh()
    }

    @Subscriber(tag = "userLogout")
    fun onUserLogout(msg: String) {
        adapter.clear()
        adapter.addAll(emptyList())
        // Resetting offset makes the next successful load replace the adapter's content.
        offset = 0
    }

    override fun onPause() {
        super.onPause()
        // Ends the analytics page that onResume started under the same name.
        MobclickAgent.onPageEnd(contentType.des)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(contentType.des)
    }
}
