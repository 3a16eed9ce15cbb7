/*
 * Shows a paged, pull-to-refresh list of subscribed users, with data fetched through the presenter
 * returned by bindPresenter. A refresh sets offset to 0 before requesting, and load-more requests
 * from the current offset. A successful response replaces the rows when offset is 0, otherwise
 * appends them, then advances offset. Event-bus tags refresh the list or clear it, and
 * onResume/onPause mark the analytics page.
 */
package com.cyroto.mvideo.ui.fragment

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.base.BaseFragment
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.presenter.SubscribedUsersPresenter
import com.cyroto.mvideo.presenter.contract.SubscribedListContract
import com.cyroto.mvideo.ui.activity.MainActivity
import com.cyroto.mvideo.ui.activity.UserProfileActivity
import com.cyroto.mvideo.ui.adapter.UsersSubscribedAdapter
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.easyrecyclerview.decoration.DividerItemDecoration
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.view_easy_recycler.*
import org.simple.eventbus.Subscriber

class UsersSubscribedFragment(override val layoutResourceId: Int = R.layout.view_easy_recycler) : BaseFragment<SubscribedUsersPresenter>(), SubscribedListContract.View,
        RecyclerArrayAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    constructor() : this(R.layout.view_easy_recycler)

    override fun bindPresenter(): SubscribedUsersPresenter? {
        return SubscribedUsersPresenter(this)
    }

    /**
     * Count of users already shown, sent as the paging position of the next request.
     */
    private var offset: Int = 0

    companion object {
        fun newInstance(): UsersSubscribedFragment {
            return UsersSubscribedFragment()
        }
    }

    val adapter: UsersSubscribedAdapter by lazy {
        UsersSubscribedAdapter(requireContext())
    }

    override fun initView() {
        erv.recyclerView.setHasFixedSize(true)
        erv.setLayoutManager(LinearLayoutManager(activity))
        val dividerPadding = ScreenUtil.dp2px(requireActivity(), 16)
        val divider = DividerItemDecoration(resources.getColor(R.color.bottom_bar_divider), 1, dividerPadding, dividerPadding)
        divider.setDrawLastItem(false)
        erv.addItemDecoration(divider)
        erv.setPadding(0, ScreenUtil.dp2px(requireContext(), 16), 0, 0)
        adapter.setMore(R.layout.view_more_material, this)
        adapter.setNoMore(R.layout.view_nomore_material_empty)
        erv.setRefreshListener(this)
        erv.adapter = adapter
        // First load starts here, once the adapter is attached.
        onRefresh()

        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The clicked position indexes the adapter's full data list, and the host activity
                // must be a BaseActivity.
                UserProfileActivity.show(activity as BaseActivity<*>, adapter.allData[position])
            }
        })
    }

    /**
     * MainActivity显示的当前的Fragment是哪个
     */
    fun isVisibleToUser(): Boolean {
        // Throws unless the host is a MainActivity and a parent fragment exists.
        return (activity as MainActivity).isCurrentFragment(parentFragment!!)
    }

    override fun onLoadMore() {
        mPresenter?.getSubscribeUsers(isVisibleToUser(), offset)
    }


    override fun onRefresh() {
        Log.e("TAG"," ====>: onRefresh")
        offset = 0
        mPresenter?.getSubscribeUsers(isVisibleToUser(), offset)
    }

    override fun onLoadDataSuccess(users: List<VideoUserInfo>) {
        erv.setRefreshing(false)
        // An offset of 0 means this result answers a refresh, so old rows are dropped first.
        if (offset == 0) {
            adapter.clear()
        }
        adapter.addAll(users)
        // For example, offset 20 plus 15 received users gives 35 for the next load-more.
        offset += users.size
    }

    override fun onLoadDataFail(msg: String?) {
        // The toast appears only when the parent fragment is current in MainActivity, but the
        // spinner stops either way.
        if (isVisibleToUser()) {
            showToast(msg)
        }
        erv.setRefreshing(false)
    }

    @Subscriber(tag = "subscribe_changed")
    fun subscribedUsersChanged(isSubscribe: Boolean) {
        // The flag is ignored, so any subscription change reloads from the start.
        onRefresh()
    }

    @Subscriber(tag = "userInfoChanged")
    fun onUserLogin(user: TokenRes?) {
        // A null payload leaves the list unchanged.
        if (user != null) {
            onRefresh()
        }
    }

    @Subscriber(tag = "userLogout")
    fun onUserLogout(msg: String) {
        adapter.clear()
        adapter.addAll(listOf())
        // Resetting offset makes the next success replace rows rather than append them.
        offset = 0
    }

    override fun onResume() {
        super.onResume()
        // The same page label must be passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("用户订阅列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("用户订阅列表")
    }


}
