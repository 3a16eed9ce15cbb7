/*
 * Shows a list of videos handed over in the launching intent, and can reload it or add more pages
 * through the presenter. initData must read the intent extras before initViews sets up the
 * recycler, the adapter and the refresh and load-more listeners. Paging rests on the shared offset
 * field: onRefresh sets it to zero, onLoadVideosSuccess clears the adapter only when it is zero,
 * and each success moves it forward by the number of items received. onResume and onPause pair up
 * event-bus registration, the accelerometer listener and analytics page tracking. A
 * "show_comment_dialog" event adds a comment fragment over a blurred snapshot of the layout, and
 * onBackPressed removes that fragment again.
 */
package com.cyroto.mvideo.ui.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.Log

import com.jaeger.library.StatusBarUtil
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.base.SwipeBackActivity
import com.cyroto.mvideo.mode.ChangeBackgroundColorEvent
import com.cyroto.mvideo.mode.FragmentContentType
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.presenter.VideoListPresenter
import com.cyroto.mvideo.presenter.contract.VideoListContract
import com.cyroto.mvideo.ui.adapter.VideoPagerViewAdapter
import com.cyroto.mvideo.ui.fragment.VideoCommentFragment
import com.cyroto.mvideo.ui.view.DialogHelper
import com.cyroto.mvideo.utils.FastBlur
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.recyclerpager.ColorEvaluator
import com.cyroto.mvideo.widget.recyclerpager.RecyclerViewPager
import com.umeng.analytics.MobclickAgent

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_video_list.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * 以列表的形式显示视频
 */
class VideoListActivity(override val layoutResourceId: Int = R.layout.activity_video_list)
    : SwipeBackActivity<VideoListContract.Presenter>(layoutResourceId), SwipeRefreshLayout.OnRefreshListener, VideoListContract.View, RecyclerArrayAdapter.OnLoadMoreListener, RecyclerViewPager.OnChangeBackgroundColor {


    override fun bindPresenter(): VideoListContract.Presenter? = VideoListPresenter(this)

    /**
     * Rebuilt in initData from the enum name in the "title" extra; the Detail value turns off both
     * pull-to-refresh and load-more.
     */
    lateinit var contentType: FragmentContentType
    private var currentColor = android.graphics.Color.WHITE
    /**
     * The list handed over by the caller; when it is non-empty it is shown without a network
     * request.
     */
    lateinit var data: ArrayList<VideoItem>
    lateinit var adapter: VideoPagerViewAdapter

    var sensorEventListener: JCVideoPlayer.JCAutoFullscreenListener? = null
    var sensorManager: SensorManager? = null

    /**
     * Index to scroll to on start, kept in step with the pager through setFragIndex.
     */
    var position: Int = 0

    var videoCommentFragment: VideoCommentFragment? = null

    val limited = 10

    /**
     * Count of items loaded so far, sent as the start of the next page; with a page size of 10,
     * two pages give offset 20.
     */
    var offset = 0

    /**
     * After initData this is never null, because getLongExtra returns 0L when the launcher left
     * the extra out.
     */
    var anyId: Long? = null

    override fun setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null)
    }

    override fun changeColor(color: Int) {

    }

    /**
     * autoChangeBackgroundColor compares this with event.index, so only events whose index is -1
     * animate this screen.
     */
    override fun getStartIndex(): Int {
        return -1
    }

    override fun getFragIndex(): Int {
        return position
    }

    /**
     * initData must run before anything reads the lateinit contentType and data below.
     */
    override fun initViews() {
        changeColor(color = android.graphics.Color.WHITE)
        initData()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorEventListener = JCVideoPlayer.JCAutoFullscreenListener()

        video_list_title.text = contentType.des

        // A local pixel value that shadows the paging field offset; it only moves the refresh
        // spinner down 48dp.
        val offset = ScreenUtil.dp2px(this, 48)
        val layoutManager = LinearLayoutManager(this)
        pager_recycler.setLayoutManager(layoutManager)
        pager_recycler.setProgressViewOffset(offset)
        adapter = VideoPagerViewAdapter(this, this)

        if (contentType != FragmentContentType.Detail) {
            pager_recycler.setRefreshListener(this)
        }

        // Detail screens get neither a refresh listener, nor refresh, nor a load-more footer.
        if (contentType == FragmentContentType.Detail) {
            pager_recycler.disableRefresh()
        }else{
            adapter.setMore(null, this)
        }

        val recyclerpager = pager_recycler.recyclerView as RecyclerViewPager

        recyclerpager.setOnChangeBackgroundColor(this)

        // With offset still 0, onLoadVideosSuccess clears the adapter, adds the passed items and
        // sets offset to their count, so 12 items make the next load-more start at 12. An empty
        // list instead shows the progress view and fetches the first page.
        if (data.isNotEmpty()) {
            onLoadVideosSuccess(data)
            pager_recycler.setAdapter(adapter)
        } else {
            pager_recycler.setAdapterWithProgress(adapter)
            onRefresh()
        }

        if (position != 0) {
            layoutManager.scrollToPosition(position)
        }
    }

    private fun initData() {
        // Expects the extras written by launcher.show; a missing list or title throws here.
        data = intent.getParcelableArrayListExtra<VideoItem>("data")!!
        position = intent.getIntExtra("position", 0)
        val title = intent.getStringExtra("title")
        contentType = FragmentContentType.valueOf(title!!)
        anyId = intent.getLongExtra("anyId",0L)
    }

    override fun dismissWaitingDialog() {
        DialogHelper.dismiss()
    }

    override fun showWaitingDialog() {
        DialogHelper.show(this)
    }

    /**
     * Undoes each registration made in onResume and stops all playback when the screen leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        sensorManager?.unregisterListener(sensorEventListener)
        JCVideoPlayer.releaseAllVideos()
        MobclickAgent.onPageEnd(contentType.des)
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager?.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        MobclickAgent.onPageStart(contentType.des)
        MobclickAgent.onResume(this)
    }

    /**
     * Back is handled in this order: the player, then an attached comment fragment, which may use
     * the event itself or else is removed with a zoom-exit animation. The activity closes only
     * when neither of them handles it.
     */
    override fun onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return
        } else {
            if (videoCommentFragment != null && supportFragmentManager.fragments.contains(videoCommentFragment)) {
                if (videoCommentFragment?.interceptOnBackEvent()!!) {
                    return
                } else {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(0, R.anim.zoom_exit)
                    transaction.remove(videoCommentFragment!!)
                    transaction.commit()
                    return
                }
            }
        }
        super.onBackPressed()
    }

    override fun onLoadVideosSuccess(list: List<VideoItem>) {
        // Zero means a refresh, so the old items are replaced; otherwise the page is appended, so
        // offset 10 plus 10 items gives 20.
        if (offset == 0) {
            adapter.clear()
        }
        adapter.addAll(list)
        offset += list.size
        pager_recycler.setRefreshing(false)
    }

    override fun onLoadVideosFail(msg: String?) {
        // Stops the refresh spinner even on failure, so it does not keep spinning.
        pager_recycler.setRefreshing(false)
        showToast(msg)
    }


    @Subscriber(tag = "init_main_background_color")
    fun autoChangeBackgroundColor(event: ChangeBackgroundColorEvent) {
        // Animates for 500 ms from the current background to event.toColor; the cast needs the
        // background to be a ColorDrawable.
        if (getStartIndex() == event.index) {
            val objectAnimator = ObjectAnimator.ofObject(
                    video_list_main_layout,
                    "backgroundColor",
                    ColorEvaluator(),
                    (video_list_main_layout.background as ColorDrawable).color,
                    event.toColor
            )
            objectAnimator.setDuration(500L).start()
        }
    }

    /**
     * Sets the color at once with no animation and keeps it for getCurrentColor.
     */
    override fun setCurrentColor(color: Int) {
        currentColor = color
        video_list_main_layout.setBackgroundColor(currentColor)
    }

    override fun getCurrentColor(): Int {
        return currentColor
    }

    override fun setFragIndex(index: Int) {
        position = index
    }

    override fun onLoadMore() {
        Log.e("TAG", " ====>: onLoadMore")
        // Asks for the next page of limited items, starting after those already shown.
        mPresenter?.loadVideos(contentType, anyId, offset, limited)
    }

    override fun onRefresh() {
        // Resetting offset makes the next success replace the list instead of appending to it.
        offset = 0
        mPresenter?.loadVideos(contentType, anyId, offset, limited)
    }

    @Subscriber(tag = "show_comment_dialog")
    fun showCommentDialog(event: VideoItem) {
        // observeOn comes before map, so captureBackground runs on the main thread, where the
        // view's drawing cache can be read; only the single emission happens on the computation
        // scheduler.
        val subscribe = Flowable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map { captureBackground(it) }
                .subscribe { showCommentFragment(event, it) }
        addSubscribe(subscribe)
    }

    private fun showCommentFragment(videoItem: VideoItem, backgroundBitmap: Bitmap) {
        // Kept in a field so that onBackPressed can find this fragment and remove it.
        videoCommentFragment = VideoCommentFragment.newInstance(videoItem, backgroundBitmap)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.zoom_enter, 0)
        transaction.add(R.id.video_list_main_frag_container, videoCommentFragment!!)
        transaction.commit()
    }

    /** Takes a shrunken, blurred snapshot of the main layout to use as the comment background. */
    private fun captureBackground(trigger: String): Bitmap {
        video_list_main_layout.setDrawingCacheEnabled(true)
        video_list_main_layout.buildDrawingCache()
        val cacheBitmap = video_list_main_layout.getDrawingCache()
        // Divides each side by 35 before blurring, so a 1080×1920 layout becomes 30×54, which
        // keeps the blur cheap.
        val bitmap = Bitmap.createScaledBitmap(cacheBitmap, cacheBitmap.width / 35, cacheBitmap.height / 35, false)
        // The drawing cache is turned off only after the scaled bitmap has been made from it.
        video_list_main_layout.setDrawingCacheEnabled(false)
        return FastBlur.blur(bitmap, 8, true)
    }

    /**
     * Writes the extras that initData reads back; anyId is added only when it is non-null.
     */
    companion object launcher {
        fun show(activity: BaseActivity<*>, data: ArrayList<VideoItem>, contentType: FragmentContentType, position: Int,anyId:Long? = null) {
            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putParcelableArrayListExtra("data", data)
            intent.putExtra("title", contentType.name)
            intent.putExtra("position", position)
            if(null != anyId)
                intent.putExtra("anyId",anyId)
            activity.jumpTo(intent)
        }

    }
}
