/*
 * Adds to the standard player its own layout, a cover image hidden while playing or paused, and a
 * countdown label. Each setState is passed on to the listener set with setOnStateChangeListener
 * and to every listener added with addStateChangeListener; tapping the countdown hides it and
 * calls onStopCountDown on the same listeners. setUp starts playback right away when the player is
 * in its normal state with a non-empty url.
 */
package com.cyroto.mvideo.widget.videoplayer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.cyroto.mvideo.R
import com.facebook.drawee.view.SimpleDraweeView
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard

/**
 * 列表里的视频播放器：封面用 Fresco 显示，setUp 后即开始播放，状态变化通知给监听者，
 * 播完后可显示"下一个"倒计时（点击倒计时可取消）
 */
class VideoPlayerFresco : JCVideoPlayerStandard {

    interface VideoStateChangeListener {
        fun onStateChange(state: Int)
        fun onStopCountDown()
    }

    /**
     * The !! lookups throw during construction if the layout lacks these ids.
     */
    @JvmField
    var controlView: View = findViewById<View>(R.id.video_player_controls)!!
    private val cover: SimpleDraweeView = findViewById<SimpleDraweeView>(R.id.video_player_cover)!!
    private val countDownView: TextView = findViewById<TextView>(R.id.video_player_countdown)!!
    private var stateChangeListener: VideoStateChangeListener? = null
    private val stateChangeListeners = mutableListOf<VideoStateChangeListener>()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    init {
        findViewById<View>(R.id.video_player_start)!!.setOnClickListener(this)
        countDownView.setOnClickListener {
            countDownView.visibility = View.GONE
            stateChangeListener?.onStopCountDown()
            stateChangeListeners.forEach { it.onStopCountDown() }
        }
    }

    override fun getLayoutId() = R.layout.view_video_player_fresco

    fun setCover(url: String?) {
        cover.setImageURI(url)
    }

    override fun setUp(url: String?, screen: Int, vararg objects: Any?) {
        super.setUp(url, screen, *objects)
        if (currentState == CURRENT_STATE_NORMAL && this.url.isNotEmpty()) startVideo()
    }

    fun setOnStateChangeListener(l: VideoStateChangeListener) {
        stateChangeListener = l
    }

    fun addStateChangeListener(l: VideoStateChangeListener) {
        // Duplicates are skipped, so a listener in this list hears each change once.
        if (!stateChangeListeners.contains(l)) stateChangeListeners.add(l)
    }

    /** Back to the cover with the start button, no countdown. */
    fun resetPlayer() {
        countDownView.visibility = View.GONE
        // Going through setState also shows the cover and notifies the listeners of the normal
        // state.
        setState(CURRENT_STATE_NORMAL)
    }

    /** Shows "next in n s"; 0 hides it. */
    fun setCountDownText(seconds: Int) {
        countDownView.visibility = if (seconds > 0) View.VISIBLE else View.GONE
        countDownView.text = context.getString(R.string.count_down, seconds)
    }

    override fun setState(state: Int) {
        super.setState(state)
        val playing = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE
        cover.visibility = if (playing) View.GONE else View.VISIBLE
        stateChangeListener?.onStateChange(state)
        // Iterates a copy, so a listener may add listeners during the callback without a
        // ConcurrentModificationException.
        stateChangeListeners.toList().forEach { it.onStateChange(state) }
    }
}
