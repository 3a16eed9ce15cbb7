/*
 * Keeps one shared video player view for a scrolling list. autoPlay binds a VideoPlayerFresco to a
 * VideoItem, registers this object for player state and scroll callbacks, and starts playback
 * while recording the item as watched. When playback completes or fails in the list or floating
 * state, a three-second countdown runs and then asks the listener for the next video; with no
 * listener set, the player is released instead. Scroll events release in-list playback once the
 * view leaves the rectangle captured by bindItemViewContainer, so that container must be bound for
 * the check to mean anything.
 */
package com.cyroto.mvideo.widget.videoplayer

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.widget.custom.VideoPlayerFrameLayout
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.simple.eventbus.EventBus
import java.util.concurrent.TimeUnit

object VideoPlayerManager : ViewTreeObserver.OnScrollChangedListener, VideoPlayerFresco.VideoStateChangeListener {

    private var mVideoView: VideoPlayerFresco? = null

    private var currentVideo: VideoItem? = null

    var videoState: VideoShowState = VideoShowState.IN_LIST
    var floatLayout: VideoPlayerFrameLayout? = null
    var playNextVideoListener: OnPlayNextVideoListener? = null
    private var countDownDisposable: Disposable? = null

    private var mainContainer: View? = null
    private val mainRect = Rect()


    enum class VideoShowState {
        ON_TOP,
        IN_DETAIL,
        IN_LIST
    }

    interface OnPlayNextVideoListener {
        fun playNext()
    }

    /**
     * Only completion and error are handled, and only outside IN_DETAIL; every other state is
     * ignored.
     */
    override fun onStateChange(state: Int) {
        when (state) {
            JCVideoPlayer.CURRENT_STATE_AUTO_COMPLETE, JCVideoPlayer.CURRENT_STATE_ERROR -> {
                if (videoState == VideoShowState.IN_LIST || videoState == VideoShowState.ON_TOP) {
                    if (playNextVideoListener != null) {
                        startCountDown()
                    } else {
                        reset()
                        hideVideoView()
                    }
                }
            }
        }

    }

    /**
     * interval emits 0 at once and then once a second, so the text reads 3, 2, 1, 0; take(4)
     * completes after the fourth tick, about three seconds in, and only that completion calls
     * playNext, while errors are swallowed.
     */
    private fun startCountDown() {
        mVideoView?.let { videoView ->
            countDownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { l ->
                    videoView.setCountDownText(3 - l.toInt())
                }
                .take(4)
                .subscribe({}, {}, {
                    playNextVideoListener?.playNext()
                })
        }

    }

    /**
     * Disposing before the fourth tick means playNext is never called.
     */
    override fun onStopCountDown() {
        countDownDisposable?.dispose()
    }

    private fun hideVideoView() {
        mVideoView = null
    }


    /**
     * Rebinding the same view only shows it again and re-adds the state listener without
     * restarting playback; a different view first releases the old one through reset, which also
     * clears the old next-video listener before the new one is stored.
     */
    fun autoPlay(videoView: VideoPlayerFresco, videoItem: VideoItem, l: OnPlayNextVideoListener? = null) {
        if (mVideoView != null) {
            if (mVideoView == videoView) {
                showVideoView()
                videoView.addStateChangeListener(this)
                return
            }
            reset()
        }
        mVideoView = videoView
        initOnStateChangeListener()
        playNextVideoListener = l
        addOnScrollListener()
        showVideoView()
        currentVideo = videoItem
        play(videoView, videoItem)

    }

    private fun play(fresco: VideoPlayerFresco, item: VideoItem) {
        fresco.setCover(item.cover)
        fresco.setUp(item.uri, JCVideoPlayer.SCREEN_LAYOUT_LIST, "")
        fresco.addStateChangeListener(this)
        // The history request is fired without using its result, and the item is posted on the bus
        // with the "video_watched" tag.
        API.addVideoPlayedHistory(item.id).subscribe()
        EventBus.getDefault().post(item, "video_watched")
    }

    private fun initOnStateChangeListener() {
        mVideoView?.resetPlayer()
        mVideoView?.setOnStateChangeListener(this)
    }

    /**
     * Removing before adding keeps this listener from being registered twice on the same tree
     * observer.
     */
    private fun addOnScrollListener() {
        mVideoView?.let { videoView ->
            videoView.viewTreeObserver?.removeOnScrollChangedListener(this)
        }
        mVideoView?.let { videoView ->
            videoView.viewTreeObserver?.addOnScrollChangedListener(this)
        }
    }

    override fun onScrollChanged() {
        // Only in-list playback is released on scroll; floating and detail playback keep running.
        if (videoState == VideoShowState.IN_LIST && !isVideoViewInContainer()) {
            reset()
        }
    }

    /**
     * A hidden placeholder with id item_on_top takes the view's slot in the old parent with the
     * same layout params, while the real view moves into floatLayout.
     */
    private fun moveFromListToFloatLayout() {
        videoState = VideoShowState.ON_TOP
        val oldParent = mVideoView?.parent as ViewGroup
        val layoutParams: ViewGroup.LayoutParams?
        layoutParams = mVideoView?.layoutParams
        oldParent.removeViewInLayout(mVideoView)
        val p = VideoPlayerFresco(mVideoView?.context)
        p.visibility = View.GONE
        p.id = R.id.item_on_top
        oldParent.addView(p, layoutParams)
        floatLayout?.addView(mVideoView, layoutParams)
        showVideoView()
    }

    /**
     * videoState is left unchanged, so a later autoPlay keeps whatever mode was set before.
     */
    fun reset() {
        onStopCountDown()
        playNextVideoListener = null
        countDownDisposable?.let { if (!it.isDisposed) it.dispose() }
        mVideoView?.let { videoView ->
            if (videoView.visibility != View.GONE) {
                videoView.visibility = View.GONE
            }

            videoView.release()
        }
        mVideoView = null
    }

    fun showVideoView() {
        // Fades from 0.3 to full alpha over 300 ms, only when the view is not already visible.
        if (mVideoView?.visibility != View.VISIBLE) {
            mVideoView?.let { videoView ->
                videoView.visibility = View.VISIBLE
                videoView.alpha = 0.3f
                videoView.animate().alpha(1f).setDuration(300).start()
            }
        }
    }

    fun test() {
        JCVideoPlayerManager.getCurrentJcvd()
    }


    fun bindItemViewContainer(view: View) {
        // The rectangle is measured only when a different view is bound, so moving the same
        // container later leaves the stored bounds unchanged.
        if (view != mainContainer) {
            mainContainer = view
            mainContainer?.let {
                val location = locationOnScreen(it)
                mainRect.set(location[0], location[1], location[0] + it.width, location[1] + it.height)
                Log.e("TAG"," ====>: $mainRect")
            }
        }

    }

    private fun locationOnScreen(view: View): IntArray {
        val array = IntArray(2)
        view.getLocationOnScreen(array)
        return array
    }

    private fun rectContains(rect: Rect, x: Int, y: Int): Boolean {
        // Right and bottom edges count as inside here, unlike Rect.contains.
        return rect.left < rect.right && rect.top < rect.bottom  // check for empty first
                && x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom
    }

    /**
     * Inside means the top-left or bottom-right corner lies in mainRect: with mainRect
     * (0,200,1080,1800), a 400-pixel-tall view at (40,1700) passes on its top-left corner. A
     * location of (0,0) is treated as off screen.
     */
    private fun isVideoViewInContainer(): Boolean {
        mVideoView?.let {
            val location = locationOnScreen(it)
            if (location[0] == 0 && location[1] == 0) {
                return false
            }
            return rectContains(mainRect, location[0], location[1]) ||
                    rectContains(mainRect, location[0] + it.width, location[1] + it.height)
        }
        return false
    }

}
