/*
 * Plays a VideoItem on the one VideoPlayerFresco given at construction, and listens to that
 * player's state changes. The listener passed to playVideo is then told when playback ends or
 * fails. Addresses played with autoPlay set are remembered, so callers can ask hasAutoPlayed
 * before starting the same address automatically again. stop drops the listener before releasing
 * the player, so a later state change reaches no one.
 */
package com.cyroto.mvideo.widget.videoplayer

import com.cyroto.mvideo.mode.VideoItem
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer

/**
 * 用一个播放器播放视频；自动播放过的地址记下来，不再自动播放
 */
class VideoService(private val player: VideoPlayerFresco) : VideoPlayerFresco.VideoStateChangeListener {

    interface VideoPlayOnCompleteListener {
        /** videoUrl is the played address, or "error" when playing failed. */
        fun onPlayCompleted(videoUrl: String?)
    }

    private val autoPlayed = mutableSetOf<String>()
    private var listener: VideoPlayOnCompleteListener? = null

    init {
        player.addStateChangeListener(this)
    }

    @JvmOverloads
    fun playVideo(item: VideoItem, autoPlay: Boolean, l: VideoPlayOnCompleteListener? = null) {
        listener = l
        // A null uri is never recorded, and the set keeps each address once however often it is
        // played.
        item.uri?.let { if (autoPlay) autoPlayed.add(it) }
        player.setCover(item.cover)
        player.setUp(item.uri, JCVideoPlayer.SCREEN_LAYOUT_LIST, item.title ?: "")
    }

    fun hasAutoPlayed(uri: String) = autoPlayed.contains(uri)

    fun stop() {
        listener = null
        player.release()
        player.resetPlayer()
    }

    override fun onStateChange(state: Int) {
        when (state) {
            JCVideoPlayer.CURRENT_STATE_AUTO_COMPLETE -> listener?.onPlayCompleted(player.url)
            JCVideoPlayer.CURRENT_STATE_ERROR -> listener?.onPlayCompleted("error")
        }
    }

    override fun onStopCountDown() {
    }
}
