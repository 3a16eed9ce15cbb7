/*
 * Shows video users in a three-column grid with pull-to-refresh and load-more paging, and opens a
 * user's profile on tap. initView sets up the grid, spacing and listeners, then calls onRefresh to
 * load the first page. Refresh and load-more both ask the presenter for content at the current
 * offset. Results come back through onLoadContentSuccess or onLoadContentFail, and the offset
 * field is the paging state they share.
 */
package com.cyroto.mvideo.ui.fragment

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.base.BaseFragment
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.presenter.DiscoveryPresenter
import com.cyroto.mvideo.presenter.contract.DiscoveryContract
import com.cyroto.mvideo.ui.activity.UserProfileActivity
import com.cyroto.mvideo.ui.adapter.DiscoveryAdapter
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.easyrecyclerview.decoration.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.fragment_discovery.*

class DiscoveryFragment(override val layoutResourceId: Int = R.layout.fragment_discovery):BaseFragment<DiscoveryPresenter>(),
        DiscoveryContract.View, RecyclerArrayAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnErrorListener {

    companion object {
        fun newInstance(): DiscoveryFragment {
            return DiscoveryFragment()
        }
    }
    // Lazy so that requireContext() runs only when initView first uses the adapter, after the
    // fragment is attached.
    private val adapter: DiscoveryAdapter by lazy { DiscoveryAdapter(requireContext()) }

    override fun bindPresenter(): DiscoveryPresenter? {
        return DiscoveryPresenter(this)
    }

    override fun initView() {
        val layoutManager = GridLayoutManager(context, 3)
        // The lookup is built with the same span count of 3 as the layout manager, so the two must
        // change together.
        layoutManager.setSpanSizeLookup(adapter.obtainGridSpanSizeLookUp(3))
        discovery_erv.setLayoutManager(layoutManager)
        val spacing = ScreenUtil.dp2px(requireContext(), 32)
        val itemDecoration = GridSpacingItemDecoration(spacing)
        itemDecoration.setPaddingEdgeSide(true)
        itemDecoration.setPaddingHeaderFooter(true)
        discovery_erv.addItemDecoration(itemDecoration)
        discovery_erv.setProgressViewOffset(-100)
        adapter.setMore(R.layout.view_more,this)
        discovery_erv.setAdapterWithProgress(adapter)
        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener{
            override fun onItemClick(position: Int) {
                // The position indexes adapter.allData, and the cast requires the host activity to
                // be a BaseActivity.
                UserProfileActivity.launcher.show((activity as BaseActivity<*>),adapter.allData[position])
            }
        })
        discovery_erv.setRefreshListener(this)
        onRefresh()
    }

    override fun onLoadMore() {
        mPresenter?.loadPageContent(offset)
    }

    // Number of users loaded so far, sent as the next request's offset.
    private var offset: Int = 0
    //初始化数据
    override fun onRefresh() {
        offset = 0
        mPresenter?.loadPageContent(offset)
    }

    override fun onLoadContentSuccess(userList: List<VideoUserInfo>) {
        // Offset is zero only right after onRefresh, so old items are dropped before the first
        // page is added.
        if (offset == 0) {
            adapter.clear()
        }
        adapter.addAll(userList)
        // For example, two pages of 20 users leave offset at 40 for the next load-more.
        offset += userList.size
        discovery_erv.setRefreshing(false)
    }

    override fun onLoadContentFail(msg: String?) {
        // Offset is left unchanged on failure, so the next request asks for the same page again.
        discovery_erv.setRefreshing(false)
        showToast(msg)
    }


    override fun onErrorShow() {

    }

    override fun onErrorClick() {

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
