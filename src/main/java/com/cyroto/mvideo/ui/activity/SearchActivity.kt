/*
 * Runs a search screen with a text field, a history list of past keywords kept through
 * DatabaseHelper, a panel of hot keywords from the presenter, and a paged two-column grid of
 * results. Submitting the field, tapping a history row or tapping a hot keyword all lead to
 * searchByKeyword, which resets offset to 0 and asks the presenter for the first page.
 * onSearchSuccess then rebuilds the grid when offset is 0, or appends to it, and moves offset
 * forward by the number of videos received. Load-more sends keyword and offset again, so these two
 * fields hold the paging state. Emptying the field resets them and swaps the grid back for the
 * hot-keyword panel.
 */
package com.cyroto.mvideo.ui.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.cyroto.mvideo.R
import com.cyroto.mvideo.presenter.SearchPresenter
import com.cyroto.mvideo.presenter.contract.SearchContract
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.mode.FragmentContentType
import com.cyroto.mvideo.mode.SearchKey
import com.cyroto.mvideo.mode.SearchResult
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.ui.adapter.SearchHistoryAdapter
import com.cyroto.mvideo.ui.adapter.SearchResultAdapter
import com.cyroto.mvideo.ui.view.DialogHelper
import com.cyroto.mvideo.utils.DatabaseHelper
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.utils.SysUtil
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.easyrecyclerview.decoration.DividerItemDecoration
import com.cyroto.mvideo.widget.easyrecyclerview.decoration.GridSpacingItemDecoration
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_search.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * The screen is opened through show in the companion object, which supplies the background bitmap.
 */
class SearchActivity(override val layoutResourceId: Int = R.layout.activity_search) : BaseActivity<SearchPresenter>(), SearchContract.View {

    /**
     * The keyword of the current search, sent again by the load-more listener to fetch the next
     * page.
     */
    var keyword = ""
    /**
     * The count of video rows received so far for keyword, used as the start of the next request
     * and, when 0, as the sign that a reply is the first page.
     */
    var offset = 0

    val searchHistoryAdapter by lazy { SearchHistoryAdapter() }
    val searchResultAdapter by lazy { SearchResultAdapter(this) }

    override fun bindPresenter(): SearchPresenter? {
        return SearchPresenter(this)
    }

    override fun setStatusBar() {
        com.jaeger.library.StatusBarUtil.setTransparentForImageViewInFragment(this, null)
    }

    override fun dismissWaitingDialog() {
        DialogHelper.hideLoadingDialog()
    }

    override fun showWaitingDialog() {
        DialogHelper.showLoadingDialog(this)
    }

    companion object {
        /**
         * The bitmap travels as a Parcelable extra and becomes the screen background in initViews;
         * zoom_enter pairs with the zoom_exit used in onBackPressed.
         */
        fun show(activity: BaseActivity<*>, bitmap: Bitmap) {
            val intent = Intent(activity, SearchActivity::class.java)
            intent.putExtra("background", bitmap)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.zoom_enter, R.anim.fade_out_500)
        }
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, R.anim.zoom_exit)
    }

    override fun initViews() {
        //设置背景
        val background = intent.getParcelableExtra<Bitmap>("background")
        // Without the extra, the layout keeps its own background.
        background?.let {
            search_main_layout.background = BitmapDrawable(resources, it)
        }

        //清除搜索记录
        search_clear_history.setOnClickListener {
            //清除所有搜索历史记录
            searchHistoryAdapter.removeAll()
            searchHistoryAdapter.setEmpty(true)

            //动画改变searchHistory大小
            animationSearchHistoryChanged()

            it.visibility = View.INVISIBLE
        }

        searchHistoryAdapter.itemEventListener = object : SearchHistoryAdapter.ItemEventListener {
            override fun onItemRemoved() {
                animationSearchHistoryChanged()
            }

            override fun onItemClick(keyword: String) {
                searchByKeyword(keyword)
            }
        }

        search_history_rv.setHasFixedSize(true)
        // Vertical scrolling is turned off because animationSearchHistoryChanged sizes the list to
        // fit every row.
        search_history_rv.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        search_history_rv.adapter = searchHistoryAdapter
        search_history_rv.addItemDecoration(DividerItemDecoration(resources.getColor(R.color.divider_rv), 1, 0, 0))

        //延时加载焦点监听
        search_et.post {
            // The listener is attached inside a posted runnable, so a focus change that happens
            // before the runnable runs does not open the history.
            search_et.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    showSearchHistory()
                }
            }
        }

        //输入框内容变化监听
        search_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    val isEmpty = isEmpty()
                    search_et_clear.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
                    // Whether the text is deleted by typing or by the clear button, an empty field
                    // resets paging and shows the hot keywords again.
                    if (isEmpty) {
                        clearSearch()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        search_et_clear.setOnClickListener {
            //清空
            search_et.setText("")
        }

        // Accepts the search or done action, or an Enter key-down, and consumes it by returning
        // true; other actions return false and are left to the default handling.
        search_et.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && KeyEvent.ACTION_DOWN == event.action) {

                // Empty input only shows a toast, and nothing is stored or searched.
                if (TextUtils.isEmpty(v.text)) {
                    showToast("搜索内容不能为空")
                } else {
                    //保存搜索关键字
                    DatabaseHelper.add(SearchKey(v.text.toString(), System.currentTimeMillis()))

                    //同时加入Adapter
                    searchHistoryAdapter.addItem(
                            SearchKey(v.text.toString(), System.currentTimeMillis()))
                    searchHistoryAdapter.setEmpty(false)

                    //动画改变searchHistory大小
                    animationSearchHistoryChanged()

                    searchByKeyword(v.text.toString())
                }
                true
            } else {
                false
            }
        }

        //初始化搜索结果面板
        initRecyclerView()

        mPresenter?.start()
    }

    /**
     * The views are switched only when the grid is not already gone, so repeated calls just reset
     * the fields.
     */
    private fun clearSearch() {
        keyword = ""
        offset = 0
        if (search_erv.visibility != View.GONE) {
            search_erv.visibility = View.GONE
            search_quick_layout.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the adapter contents with every stored key; when the database returns nothing, the
     * adapter and its height stay as they were.
     */
    private fun showSearchHistory() {
        val list = DatabaseHelper.findAll()
        if (!list.isEmpty()) {
            if (!searchHistoryAdapter.isEmpty()) {
                searchHistoryAdapter.clear()
            }
            searchHistoryAdapter.addItems(list)
            searchHistoryAdapter.setEmpty(false)

            animationSearchHistoryChanged()
        }
    }

    /**
     * Appends one centred TextView per hot keyword to the quick panel, and a tap on it runs a
     * search for that text.
     */
    override fun onLoadHotSearchSuccess(hotKeywords: List<String>) {
        for (s in hotKeywords) {
            val tv = TextView(this)
            tv.setTextColor(resources.getColor(R.color.white))
            tv.text = s
            val padding = ScreenUtil.dp2px(this, 8)
            tv.setPadding(0, padding, 0, padding)
            tv.textSize = 13f
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER_HORIZONTAL
            search_quick_layout.addView(tv, params)

            tv.setOnClickListener { v -> searchByKeyword((v as TextView).text.toString()) }
        }
    }

    /**
     * 根据关键字搜索
     * @param keyword
     */
    fun searchByKeyword(keyword: String) {
        this.keyword = keyword
        // Setting non-empty text does not trigger clearSearch, because afterTextChanged clears
        // only when the text is empty.
        search_et.setText(keyword)
        search_et.setSelection(keyword.length)

        // With offset at 0, onSearchSuccess treats the reply as a new first page and drops the
        // previous results and headers.
        offset = 0

        showWaitingDialog()

        mPresenter?.doSearch(keyword, offset)
    }


    override fun onDestroy() {
        super.onDestroy()
        intent.removeExtra("background")
    }

    /**
     * Animates the history list from its current height to 41 dp per item over 300 ms, writing
     * each frame's value into its layout params. For example, if dp2px(41) returns 82, three items
     * give a target of 246 px. The clear-history button is shown only when the adapter counts more
     * than one item.
     */
    fun animationSearchHistoryChanged() {
        val height = search_history_rv.height
        val itemCount = searchHistoryAdapter.itemCount
        val finalHeight = ScreenUtil.dp2px(this, 41) * itemCount

        val animator = ObjectAnimator.ofInt(height, finalHeight).setDuration(300)
        animator.setTarget(search_history_rv)
        animator.addUpdateListener { animator ->
            val layoutParams = search_history_rv.layoutParams
            layoutParams.height = animator.animatedValue as Int
            search_history_rv.requestLayout()
        }
        animator.start()

        search_clear_history.visibility = if (searchHistoryAdapter.itemCount > 1) View.VISIBLE else View.INVISIBLE
    }

    private fun initRecyclerView() {
        val gridLayoutManager = GridLayoutManager(this, 2)
        // Span sizes come from the adapter for a two-column grid.
        gridLayoutManager.spanSizeLookup = searchResultAdapter.obtainGridSpanSizeLookUp(2)

        search_erv.layoutManager = gridLayoutManager
        search_erv.showRecycler()

        val spaceSize = ScreenUtil.dp2px(this, 16)
        val decoration = GridSpacingItemDecoration(spaceSize)
        decoration.setPaddingEdgeSide(false)
        decoration.setPaddingHeaderFooter(true)
        search_erv.addItemDecoration(decoration)

        // Each load-more request asks for the page that starts at offset for the current keyword.
        searchResultAdapter.setMore(R.layout.view_more,
                object : RecyclerArrayAdapter.OnLoadMoreListener {
                    override fun onLoadMore() {
                        mPresenter?.doSearch(keyword, offset)
                    }
                })
        searchResultAdapter.setNoMore(R.layout.view_nomore_empty)

        search_erv.adapter = searchResultAdapter

        searchResultAdapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Opens the tapped video as a one-item list at index 0 in Detail mode.
                val item = searchResultAdapter.allData[position]

                VideoListActivity.show(
                        this@SearchActivity,
                        arrayListOf(item),
                        FragmentContentType.Detail,
                        0)
            }
        })
    }

    override fun onSearchSuccess(result: SearchResult?) {
        dismissWaitingDialog()

        // A null result only closes the dialog, and the views and paging stay unchanged.
        result?.apply {
            //隐藏软键盘
            SysUtil.hideSoftKeyboard(search_et, this@SearchActivity)

            //将搜索结果加入到面板中去
            searchResultAdapter.keyword = keyword
            search_quick_layout.visibility = View.GONE

            if (search_erv.visibility != View.VISIBLE) {
                search_erv.visibility = View.VISIBLE
                val alphaAnimation = AlphaAnimation(0f, 1f)
                alphaAnimation.duration = 200
                search_erv.startAnimation(alphaAnimation)
            }

            // On the first page, any users found become a single header that holds one TextView
            // per user, and each TextView opens that user's profile.
            if (offset == 0) {
                searchResultAdapter.clear()
                searchResultAdapter.removeAllHeaders()

                //搜索到的用户作为列表头部
                users?.rows?.let { rows ->
                    searchResultAdapter.addHeader(object : RecyclerArrayAdapter.ItemView {
                        override fun onCreateView(parent: ViewGroup): View {
                            val layout = LinearLayout(this@SearchActivity)
                            layout.orientation = LinearLayout.VERTICAL
                            for (user in rows) {
                                val tv = TextView(this@SearchActivity)
                                tv.text = user.toString()
                                // Calls the same handler that EventBus invokes for the
                                // search_result_user_onclick tag.
                                tv.setOnClickListener { onSearchUserOnClick(user) }
                                layout.addView(tv)
                            }
                            return layout
                        }

                        override fun onBindView(headerView: View) {}
                    })
                }
            }

            searchResultAdapter.addAll(videos?.rows ?: emptyList())
            // For example, a first page of 20 videos sets offset to 20, so the next load-more asks
            // from 20; when videos is null, offset stays the same.
            offset += videos?.rows?.size ?: 0

            //提示搜索是否有结果
            if (offset == 0 && users?.rows?.size == 0) {
                showToast("搜索无结果")
            }
        }
    }

    override fun onSearchFail(msg: String?) {
        dismissWaitingDialog()
        showToast(msg)
    }

    override fun onResume() {
        super.onResume()
        // Registration happens in onResume and removal in onPause, so tagged events reach this
        // screen only while it is in the foreground.
        EventBus.getDefault().register(this)
        MobclickAgent.onPageStart("搜索")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        MobclickAgent.onPageEnd("搜索")
        MobclickAgent.onPause(this)
    }

    @Subscriber(tag = "search_result_user_onclick")
    fun onSearchUserOnClick(user: VideoUserInfo) {
        UserProfileActivity.show(this, user)
    }
}
