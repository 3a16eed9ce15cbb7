/*
 * Shows one user's profile: it reads a VideoUserInfo from the launching intent, fills the header
 * views and lists that user's published videos through UserProfilePresenter. The presenter answers
 * through the UserProfileContract.View callbacks, which update the adapter, the video count and
 * the follow icon. The offset field holds the paging position: a refresh resets it to zero,
 * load-more sends it unchanged, and each successful load advances it by the page size. As the app
 * bar collapses, onOffsetChanged scales and moves the large avatar between two screen points
 * captured after layout in initViews. It also fades in the video count and shows the small
 * title-bar avatar once the bar is fully collapsed.
 */
package com.cyroto.mvideo.ui.activity

import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Parcelable
import android.content.Intent
import android.support.design.widget.AppBarLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jaeger.library.StatusBarUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.base.SwipeBackActivity
import com.cyroto.mvideo.mode.FragmentContentType
import com.cyroto.mvideo.mode.ShareParams
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.presenter.UserProfilePresenter
import com.cyroto.mvideo.presenter.contract.UserProfileContract
import com.cyroto.mvideo.ui.adapter.VideoListAdapter
import com.cyroto.mvideo.ui.view.DescriptionLayout
import com.cyroto.mvideo.ui.view.DialogHelper
import com.cyroto.mvideo.ui.view.ShareHelper
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.widget.easyrecyclerview.EasyRecyclerView
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.easyrecyclerview.decoration.DividerItemDecoration
import com.cyroto.mvideo.widget.transitions.EasyTransitionOptions
import com.cyroto.mvideo.widget.transitions.TransitionUtils
import com.umeng.analytics.MobclickAgent

import java.util.ArrayList

class UserProfileActivity(override val layoutResourceId: Int = R.layout.activity_user_profile) : SwipeBackActivity<UserProfilePresenter>(layoutResourceId), UserProfileContract.View, AppBarLayout.OnOffsetChangedListener, RecyclerArrayAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * The presenter gets this activity as its view, so its results come back through the callbacks
     * further down.
     */
    override fun bindPresenter(): UserProfilePresenter? {
        return UserProfilePresenter(this)
    }


    /**
     * Assigned in initViews from the "data" extra, so any method that reads it must run after
     * initViews.
     */
    lateinit var user: VideoUserInfo
    /**
     * Number of videos already loaded, sent as the paging start; 0 means the next successful load
     * replaces the list.
     */
    private var offset = 0
    /**
     * 22dp in pixels, taken off both coordinates of the title-bar avatar's position to get
     * toPoint.
     */
    var deltaSize = 0
    /**
     * Screen position of the large avatar when the header is fully expanded; toPoint is its
     * position when fully collapsed.
     */
    var fromPoint = Point()
    var toPoint = Point()

    /**
     * Both launchers put the user under the "data" key as a Parcelable, which is what initViews
     * reads back.
     */
    companion object launcher {
        fun show(activity: BaseActivity<*>, user: VideoUserInfo) {
            val intent = Intent(activity, UserProfileActivity::class.java)
            intent.putExtra("data", user as Parcelable)
            activity.jumpTo(intent)
        }

        // Same intent as show, but started through TransitionUtils with options built from the
        // given view.
        fun showTransition(activity: BaseActivity<*>, user: VideoUserInfo, view: View) {
            val intent = Intent(activity, UserProfileActivity::class.java)
            intent.putExtra("data", user as Parcelable)
            TransitionUtils.startActivity(intent, EasyTransitionOptions.makeTransitionOptions(activity, view))
        }

    }

    override fun setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null)
    }

    /**
     * The two avatar positions are read inside post blocks so that they run after layout, when
     * locationOnScreen returns real coordinates.
     */
    override fun initViews() {
        deltaSize = ScreenUtil.dp2px(this, 22)
        user = intent.getParcelableExtra<Parcelable>("data") as VideoUserInfo
        val appBarLayout = findViewById<AppBarLayout>(R.id.user_profile_appBarLayout)
        appBarLayout.addOnOffsetChangedListener(this)
        // Places the large avatar exactly over its placeholder, which fixes fromPoint, then gives
        // it a 2dp white circular border and loads the avatar.
        findViewById<View>(R.id.user_profile_avatar_holder).post({
            val location = ScreenUtil.locationOnScreen(findViewById<View>(R.id.user_profile_avatar_holder))
            fromPoint.set(location[0], location[1])
            findViewById<SimpleDraweeView>(R.id.user_profile_avatar).x = fromPoint.x.toFloat()
            findViewById<SimpleDraweeView>(R.id.user_profile_avatar).y = fromPoint.y.toFloat()
            setHierarchy(findViewById<SimpleDraweeView>(R.id.user_profile_avatar), ScreenUtil.dp2px(this@UserProfileActivity, 2).toFloat())
            findViewById<SimpleDraweeView>(R.id.user_profile_avatar).setImageURI(user.avatar)

        })
        findViewById<SimpleDraweeView>(R.id.user_profile_avatar_holder_on_title_bar).post({
            val location = ScreenUtil.locationOnScreen(findViewById<SimpleDraweeView>(R.id.user_profile_avatar_holder_on_title_bar))
            // The title-bar target is the holder's location shifted left and up by deltaSize.
            toPoint.set(location[0] - deltaSize, location[1] - deltaSize)
            // The border is 0.45 of 2dp, the same scale the large avatar shrinks to when
            // collapsed.
            setHierarchy(findViewById<SimpleDraweeView>(R.id.user_profile_avatar_holder_on_title_bar), ScreenUtil.dp2px(this@UserProfileActivity, 2) * 0.45f)
            findViewById<SimpleDraweeView>(R.id.user_profile_avatar_holder_on_title_bar).setImageURI(user.avatar)

        })

        findViewById<EasyRecyclerView>(R.id.user_profile_erv).recyclerView.setHasFixedSize(true)
        findViewById<EasyRecyclerView>(R.id.user_profile_erv).setLayoutManager(LinearLayoutManager(this))
        val hr = ScreenUtil.dp2px(this, 16)
        val mDecoration = DividerItemDecoration(resources.getColor(R.color.bottom_bar_divider), 1, hr, hr)
        mDecoration.setDrawLastItem(false)
        findViewById<EasyRecyclerView>(R.id.user_profile_erv).addItemDecoration(mDecoration)
        findViewById<EasyRecyclerView>(R.id.user_profile_erv).setAdapter(adapter)
        findViewById<EasyRecyclerView>(R.id.user_profile_erv).setRefreshListener(this)
        // Registers this activity as the load-more listener and sets the footer layouts for "more"
        // and "no more".
        adapter.setMore(R.layout.view_more, this)
        adapter.setNoMore(R.layout.view_nomore_empty)
        // Copies every loaded item and opens VideoListActivity at the clicked position, with a
        // description made from the nickname.
        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val list = ArrayList<VideoItem>()
                list.addAll(adapter.getAllData())
                val type = FragmentContentType.UserPublish
                type.setDes(user.nickname + "的视频")
                VideoListActivity.show(this@UserProfileActivity, list, type, position, user.id)
            }
        })
        findViewById<DescriptionLayout>(R.id.user_profile_des).des = user.description
        findViewById<TextView>(R.id.user_profile_name).text = user.nickname
        // After layout, grows the app bar by however much the description's real height exceeds
        // 48dp. For example, with a real height of 200px and 48dp equal to 144px, the bar grows by
        // 56px; a shorter description leaves it unchanged.
        findViewById<DescriptionLayout>(R.id.user_profile_des).post({
            val desHeight = findViewById<DescriptionLayout>(R.id.user_profile_des).realHeight - ScreenUtil.dp2px(findViewById<DescriptionLayout>(R.id.user_profile_des).context, 48)
            if (desHeight > 0) {
                val params = findViewById<AppBarLayout>(R.id.user_profile_appBarLayout).layoutParams
                params.height = params.height + desHeight
                findViewById<AppBarLayout>(R.id.user_profile_appBarLayout).requestLayout()
            }

        })
        findViewById<Toolbar>(R.id.user_profile_toolbar).title = ""
        findViewById<Toolbar>(R.id.user_profile_toolbar).inflateMenu(R.menu.user_profile)
        findViewById<ImageView>(R.id.user_profile_nav_back).setOnClickListener {
            onBackPressed()
        }
        // Share builds ShareParams from the user's fields. Subscribe chooses subscribe or
        // unsubscribe from isFollowed, which setFollowStatus keeps up to date. Every item returns
        // true.
        findViewById<Toolbar>(R.id.user_profile_toolbar).setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                when (item!!.itemId) {
                    R.id.user_profile_menu_share -> {
                        val params = ShareParams(user.nickname, user.description, "http://www.share-site.example/personal/${user.id}", user.avatar, 1)
                        ShareHelper.share(params, this@UserProfileActivity)
                    }
                    R.id.user_profile_menu_subscribe -> {
                        if (isFollowed)
                            mPresenter?.unsubscribe(user.id);
                        else
                            mPresenter?.subscribe(user.id)
                    }

                }
                return true
            }
        })
        // Starts invisible; onOffsetChanged raises its alpha as the header collapses.
        findViewById<TextView>(R.id.user_profile_videos_count).setTextColor(Color.TRANSPARENT)
        // The profile request and the first page of videos are both started here; onRefresh loads
        // from offset 0.
        mPresenter?.loadUserInfo(user.id)
        onRefresh()

    }

    /**
     * Gives a drawee a circular crop with a white border of the given width, a placeholder colour
     * and a 300ms fade-in.
     */
    private fun setHierarchy(ctrl: SimpleDraweeView, border: Float) {
        val builder = GenericDraweeHierarchyBuilder(resources)
        val params = RoundingParams().setRoundAsCircle(true).setBorder(resources.getColor(R.color.white), border)
        val hierarchy = builder.setFadeDuration(300).setPlaceholderImage(R.color.placeholdercolor).setRoundingParams(params).build()
        ctrl.hierarchy = hierarchy
    }

    /**
     * verticalOffset runs from 0 down to -totalScrollRange, so factor runs from 1 to 0. Scale is
     * factor*0.55+0.45, which is 1 when expanded and 0.45 when collapsed. Position is toPoint plus
     * the from-to distance times factor; with from.y 400, to.y 50 and factor 0.5, y is 225 and the
     * scale is 0.725. The count's alpha is 255*(1-factor), so it reaches 127 halfway.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // factor goes from 1 (expanded) to 0 (collapsed); the avatar shrinks and moves toward the title bar
        val factor = 1 - Math.abs(verticalOffset).toFloat() / findViewById<AppBarLayout>(R.id.user_profile_appBarLayout).totalScrollRange
        findViewById<SimpleDraweeView>(R.id.user_profile_avatar).scaleX = factor * 0.55f + 0.45f
        findViewById<SimpleDraweeView>(R.id.user_profile_avatar).scaleY = factor * 0.55f + 0.45f
        findViewById<SimpleDraweeView>(R.id.user_profile_avatar).x = toPoint.x + Math.abs(fromPoint.x - toPoint.x) * factor
        findViewById<SimpleDraweeView>(R.id.user_profile_avatar).y = toPoint.y + Math.abs(fromPoint.y - toPoint.y) * factor
        findViewById<TextView>(R.id.user_profile_videos_count).setTextColor(Color.argb((255 * (1 - factor)).toInt(), 255, 255, 255))
        // The small title-bar avatar appears only at factor 0, when the bar is fully collapsed,
        // where it takes over from the shrunken large one.
        findViewById<SimpleDraweeView>(R.id.user_profile_avatar_holder_on_title_bar).visibility = if (factor <= 0) View.VISIBLE else View.INVISIBLE


    }


    /**
     * Holds the last value passed to setFollowStatus; false until the presenter reports one.
     */
    private var isFollowed = false

    /**
     * Builds an avatar request with HeaderBackgroundProcessor as its postprocessor and binds it to
     * a newly created drawee view.
     */
    private fun processHeaderBackground() {
        val processor = HeaderBackgroundProcessor()
        val ctrl = SimpleDraweeView(this)
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(user.avatar)).setPostprocessor(processor).build()
        val controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(ctrl.controller).build()
        ctrl.controller = controller
    }

    override fun showWaitingDialog() {
        DialogHelper.show(this)
    }

    override fun dismissWaitingDialog() {
        DialogHelper.dismiss()
    }

    /**
     * offset already equals the number of loaded items, so the next page starts after them.
     */
    override fun onLoadMore() {
        mPresenter?.loadPublishVideos(user.id, offset)
    }

    /**
     * Setting offset to 0 is what makes the next successful load clear the adapter instead of
     * appending.
     */
    override fun onRefresh() {
        offset = 0
        mPresenter?.loadPublishVideos(user.id, offset)
    }

    /**
     * For example, a first page of 20 clears the list, adds the 20 and sets offset to 20, so
     * load-more then asks from 20. An empty page leaves offset unchanged. Either way the refresh
     * indicator stops.
     */
    override fun onLoadPublishVideosSuccess(data: List<VideoItem>) {
        if (offset == 0)
            adapter.clear()
        adapter.addAll(data)
        offset += data.size
        findViewById<EasyRecyclerView>(R.id.user_profile_erv).setRefreshing(false)
    }

    /**
     * offset is left as it was, so a retry asks for the same page again.
     */
    override fun onLoadPublishVideosFail(msg: String?) {
        findViewById<EasyRecyclerView>(R.id.user_profile_erv).setRefreshing(false)
        showToast(msg)
    }

    override fun onSubscribeSuccess() {

    }

    override fun onUnSubscribeSuccess() {

    }

    override fun onSubscribeFail(msg: String?) {

    }

    /**
     * Only the text is set here; its visibility comes from the alpha set in onOffsetChanged.
     */
    override fun setVideoCount(count: String) {
        findViewById<TextView>(R.id.user_profile_videos_count).text = "$count 个视频"
    }

    /**
     * The menu must already be inflated, which initViews does, for findItem to find the subscribe
     * item. The icon shows a red heart when followed and an outlined white heart otherwise.
     */
    override fun setFollowStatus(followed: Boolean) {
        isFollowed = followed
        findViewById<Toolbar>(R.id.user_profile_toolbar).menu.findItem(R.id.user_profile_menu_subscribe).icon = if (followed) resources.getDrawable(R.drawable.ic_favorite_red_24dp) else resources.getDrawable(R.drawable.ic_favorite_border_white_24dp)
    }


    /**
     * Created on first access, which happens in initViews when the recycler view is set up.
     */
    val adapter: VideoListAdapter by lazy { VideoListAdapter(this) }

    /**
     * Page timing starts here under this page name and ends in onPause, so the two calls stay
     * paired.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("用户主页")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("用户主页")
        MobclickAgent.onPause(this)
    }
}
