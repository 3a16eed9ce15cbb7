/*
 * Hosts the app's main screen: a four-page ViewPager with a custom bottom tab bar, plus a floating
 * layout and a fragment container stacked over it. An "home_item_view_clicked" event moves the
 * tapped list video view into the floating layout and adds the detail fragment. hideDetailFragment
 * animates that view back to a placeholder left in the list and swaps it in. A
 * "show_comment_dialog" event adds a comment fragment over a shrunken, blurred snapshot of the
 * root view. EventBus delivery and the accelerometer listener are active only between onResume and
 * onPause, and onBackPressed closes these layers before the app exits.
 */
package com.cyroto.mvideo.ui.activity

import android.Manifest
import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.jaeger.library.StatusBarUtil
import com.example.captain_miao.grantap.CheckPermission
import com.cyroto.mvideo.R
import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.network.KRetrofit
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.mode.network.async.VersionManager
import com.cyroto.mvideo.presenter.MainPresenter
import com.cyroto.mvideo.presenter.VideoRelativePresenter
import com.cyroto.mvideo.presenter.contract.MainContract
import com.cyroto.mvideo.ui.fragment.DiscoveryFragment
import com.cyroto.mvideo.ui.fragment.MineFragment
import com.cyroto.mvideo.ui.fragment.RecommendFragment
import com.cyroto.mvideo.ui.fragment.VideoCommentFragment
import com.cyroto.mvideo.ui.fragment.VideoDetailFragment
import com.cyroto.mvideo.ui.fragment.VideoReleaseFragment
import com.cyroto.mvideo.utils.FastBlur
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.utils.SysUtil
import com.cyroto.mvideo.widget.custom.TintableImageView
import com.cyroto.mvideo.widget.push.GPushService
import com.cyroto.mvideo.widget.push.KGTService
import com.cyroto.mvideo.widget.videoplayer.VideoPlayerFresco
import com.cyroto.mvideo.widget.videoplayer.VideoPlayerManager
import com.igexin.sdk.PushManager
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import org.simple.eventbus.EventBus

/**
 * Implements MainContract.View with activity_main as the layout, unless another id is passed to
 * the constructor.
 */
class MainActivity(override val layoutResourceId: Int = R.layout.activity_main) : BaseActivity<MainPresenter>(), MainContract.View {

    override fun bindPresenter(): MainPresenter? = MainPresenter(this)

    /**
     * initViewPager must run before initBottomBar, because setViewPager builds the tabs from the
     * adapter installed there. The sensor manager and listener are only created here and are
     * registered in onResume.
     */
    override fun initViews() {
        mPresenter?.start()
        checkReadPhonePermission()
        initViewPager()
        initBottomBar()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorEventListener = JCVideoPlayer.JCAutoFullscreenListener()

        VersionManager.checkVersion(false)
    }

    /**
     * Accelerometer listener from the player library; it is registered in onResume and
     * unregistered in onPause.
     */
    var sensorEventListener: JCVideoPlayer.JCAutoFullscreenListener? = null
    var sensorManager: SensorManager? = null

    private fun initBottomBar() {
        // Icons and names are matched by position and have one entry per page, in the same order
        // as the fragments in initViewPager.
        val imgsId = listOf(
                R.drawable.ic_settings_input_svideo_white_24dp,
                R.drawable.ic_new_releases_white_24dp,
                R.drawable.ic_explore_white_24dp,
                R.drawable.ic_person_white_24dp
        )
        val names = listOf("视频", "上新", "发现", "我的")
        mainView_bottomNavBar.setCustomTabView { container: ViewGroup, position: Int, pagerAdapter: PagerAdapter ->
            val tabTv = LayoutInflater.from(container.context).inflate(R.layout.tab_view_main, container, false)
            // Each tab gets an equal share of the screen width; for example, a 1080 px screen
            // gives four 270 px tabs.
            tabTv.layoutParams.width = SysUtil.screenWidth / names.size
            val tintableImageView = tabTv.findViewById<TintableImageView>(R.id.main_tab_icon)
            tintableImageView.setImageDrawable(this.resources.getDrawable(imgsId[position]))
            val titleTv = tabTv.findViewById<TextView>(R.id.main_tab_title)
            titleTv.setText(names[position])
            tabTv
        }
        mainView_bottomNavBar.setViewPager(mainView_vp)
    }

    /**
     * Placeholder that holds the list slot of the video view while that view sits in the floating
     * layout; hideDetailFragment reads its screen position and then replaces it.
     */
    var anchorView: View? = null

    fun isCurrentFragment(frag: Fragment): Boolean {
        // Compares by reference with the fragment on the current page; the cast requires the
        // adapter set in initViewPager.
        return (mainView_vp.adapter as MainViewPagerAdapter).fragments.get(mainView_vp.currentItem) == frag
    }

    /**
     * Holds the most recent comment fragment; onBackPressed checks whether it is still attached
     * before it removes it.
     */
    var commentFragment: VideoCommentFragment? = null

    private fun initViewPager() {
        val fragments = listOf<Fragment>(
                RecommendFragment.newInstance(),
                VideoReleaseFragment.newInstance(),
                DiscoveryFragment.newInstance(),
                MineFragment.newInstance()
        )
        mainView_vp.adapter = MainViewPagerAdapter(supportFragmentManager, fragments)
        // With a limit of 4 and an empty destroyItem, every page stays alive once created.
        mainView_vp.offscreenPageLimit = fragments.size
    }

    override fun setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null)
    }

    /**
     * When the permission is already held, only initPush runs, and KRetrofit.initServices is not
     * called on that branch.
     */
    fun checkReadPhonePermission() {
        //获取手机状态权限
        if (!com.example.captain_miao.grantap.utils.PermissionUtils.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            // Push and KRetrofit.initServices run only from onGranted; onDenied is empty, so push stays off on
            // that path.
            CheckPermission.from(this).setPermissions(Manifest.permission.READ_PHONE_STATE)
                    .setRationaleConfirmText("请求获取手机状态权限")
                    .setDeniedMsg("提供该权限可以获得更好的服务支持")
                    .setPermissionListener(object : com.example.captain_miao.grantap.callback.PermissionCallback {
                        override fun onGranted() {
                            KRetrofit.initServices(null)
                            initPush()
                        }

                        override fun onDenied() {
                        }

                    })
                    .check()
        } else {
            initPush()
        }
    }

    /**
     * The push SDK is initialized with its service class first, and the intent service that
     * receives push messages is registered second.
     */
    private fun initPush() {
        //个推推送配置
        PushManager.getInstance().initialize(this, GPushService::class.java);
        PushManager.getInstance().registerPushIntentService(this, KGTService::class.java)
    }

    var lastBackTime = 0L
    /**
     * Checks run in priority order: the player's own back handling, then the detail fragment, then
     * the comment fragment, and last the double-press exit. For example, presses at 5000 ms and
     * 5800 ms exit (800 < 1000), but presses at 5000 ms and 6200 ms only move lastBackTime to
     * 6200.
     */
    override fun onBackPressed() {
        //忽略点击事件
        if (JCVideoPlayer.backPress()) {
            return
        }
        if (supportFragmentManager.fragments.contains(VideoDetailFragment.instance)) {
            //显示详情时点击返回，隐藏详情
            hideDetailFragment()
        } else {
            val comment = commentFragment
            if (comment != null && supportFragmentManager.fragments.contains(comment)) {
                //显示评论时点击返回，隐藏评论
                if (!comment.interceptOnBackEvent()) {
                    val ft = supportFragmentManager.beginTransaction()
                    ft.setCustomAnimations(0, R.anim.zoom_exit)
                    ft.remove(comment)
                    ft.commit()
                }
            } else {
                //双击退出应用
                if (System.currentTimeMillis() - lastBackTime < 1000) {
                    App.instance.exit()
                }
                lastBackTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * The detail fragment is removed and the state is set back to IN_LIST right away; the return
     * animation runs only when a visible floating player and an anchor exist.
     */
    private fun hideDetailFragment() {
        Log.e("TAG", " ====>: hideDetail")
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(0, R.anim.fade_out)
        ft.remove(VideoDetailFragment.instance)
        ft.commit()
        VideoPlayerManager.videoState = VideoPlayerManager.VideoShowState.IN_LIST
        val fl = main_float_layout
        if (anchorView != null && fl.childCount != 0 && fl.getChildAt(0).visibility != View.GONE) {
            val player = fl.getChildAt(0) as VideoPlayerFresco
            // The parent and holder view are captured now, because restoreToList runs later, when
            // the animation ends.
            val parent = anchorView?.parent as ViewGroup
            val holderView = parent.findViewById<View>(R.id.home_item_video_holder_view)
            // Slides the floating layout to the anchor's on-screen y over 400 ms, so the player
            // appears to land back in its list slot.
            fl.animate().y(ScreenUtil.locationOnScreen(anchorView!!)[1].toFloat()).setDuration(400)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            restoreToList()
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }

                        // The player is detached from the floating layout before it is added to
                        // the list parent, because an Android View cannot have two parents. It is
                        // sized to the holder view's current width and height.
                        private fun restoreToList() {
                            main_float_layout.removeAllViews()
                            parent.removeView(anchorView)
                            parent.addView(player, FrameLayout.LayoutParams(holderView.width, holderView.height))
                        }

                    }).start()
        }
    }

    /**
     * Mirrors onResume, so EventBus subscribers and the sensor listener work only while the
     * activity is resumed; all videos are also released when leaving.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        sensorManager?.unregisterListener(sensorEventListener)
        JCVideoPlayer.releaseAllVideos()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        //注册EventBus接受事件
        EventBus.getDefault().register(this)
        // Reassigned on each resume so that the player manager points at this activity's floating
        // layout.
        VideoPlayerManager.floatLayout = main_float_layout
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        //注册传感器，注册监听器
        sensorManager?.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        MobclickAgent.onResume(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        VideoRelativePresenter.unSubscribe()
        super.onDestroy()
        UMShareAPI.get(this).release()
    }

    @org.simple.eventbus.Subscriber(tag = "home_item_view_clicked")
    fun showDetailFragment(videoView: View) {
        // Ignores views without a tag; a tag that is not a VideoItem fails the cast.
        val item = videoView.tag ?: return
        val video = item as VideoItem
        val vpLoc = IntArray(2)
        videoView.getLocationOnScreen(vpLoc)
        main_float_layout.removeAllViews()
        // Places the floating layout exactly where the view sits on screen, so the move is not
        // visible before the 400 ms slide to the top.
        main_float_layout.x = vpLoc[0].toFloat()
        main_float_layout.y = vpLoc[1].toFloat()
        // A hidden player with a known id and the same item tag takes the view's place in the list
        // and becomes anchorView.
        anchorView = VideoPlayerFresco(videoView.context)
        anchorView?.visibility = View.GONE
        anchorView?.id = R.id.player_view_float_anchor
        anchorView?.tag = item
        val parent = videoView.parent as ViewGroup
        parent.removeView(videoView)
        parent.addView(anchorView)
        // The view keeps its own layout params inside the floating layout.
        main_float_layout.addView(videoView, videoView.layoutParams)
        main_float_layout.animate().y(0f).setDuration(400).setListener(null).start()
        // The video is set before the detail fragment is added, so the fragment has it when it
        // attaches.
        VideoDetailFragment.video = video

        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.fade_in, 0)
        ft.add(R.id.mainView_frag_container, VideoDetailFragment.instance)
        ft.commit()
        VideoPlayerManager.videoState = VideoPlayerManager.VideoShowState.IN_DETAIL
    }

    @org.simple.eventbus.Subscriber(tag = "show_comment_dialog")
    fun showCommentDialog(event: VideoItem) {
        // The fragment is built only after the blurred bitmap arrives on the main thread; the
        // subscription is handed to addSubscribe.
        blurBackground().subscribe { bitmap ->
            commentFragment = VideoCommentFragment.newInstance(event, bitmap)
            val ft = supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(R.anim.zoom_enter, 0)
            ft.add(R.id.mainView_frag_container, commentFragment!!)
            ft.commit()
        }.let { addSubscribe(it) }
    }

    @org.simple.eventbus.Subscriber(tag = "push_bind_alias")
    fun bindAlias(clientId: String) {
        // Forwards the client id received on the "push_bind_alias" tag to UserHelper.bindAlias.
        UserHelper.bindAlias(clientId)
    }

    //截取根布局并缩小后模糊，作为弹出界面的背景
    fun blurBackground(): Flowable<Bitmap> {
        // observeOn switches to the main thread before map, so the view's drawing cache is read on
        // the UI thread. Each side is divided by 35, so a 1080x1920 view becomes 30x54 before
        // FastBlur runs with radius 8.
        return Flowable.just("").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { t ->
            main_root_view.isDrawingCacheEnabled = true
            main_root_view.buildDrawingCache()
            val bitmap = main_root_view.drawingCache
            val scaledBit = Bitmap.createScaledBitmap(bitmap, bitmap.width / 35, bitmap.height / 35, false)
            // The cache is switched off once the scaled copy exists, and the blur runs on that
            // small copy.
            main_root_view.isDrawingCacheEnabled = false
            FastBlur.blur(scaledBit, 8, true)
        }
    }

    fun toSearchActivity() {
        // Opens the search screen with the same blurred snapshot that is used behind the comment
        // fragment.
        blurBackground().subscribe { bitmap ->
            SearchActivity.show(this, bitmap)
        }
    }


    /**
     * Returns the same four fragment instances in list order instead of creating new ones.
     */
    private class MainViewPagerAdapter(manager: FragmentManager?, val fragments: List<Fragment>) : FragmentStatePagerAdapter(manager) {
        override fun getItem(position: Int): Fragment {
            return fragments.get(position)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Left empty, so pages that scroll off screen are never removed.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }
    }
}
