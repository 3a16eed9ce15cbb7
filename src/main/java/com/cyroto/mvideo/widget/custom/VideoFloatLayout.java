/*
 * A full-size frame holding one video player whose own controls are hidden, driven through a
 * VideoService built over that player. A VideoItem stored as this view's tag chooses what
 * playWithCallback plays. Starting playback fades the frame in from 0.3 alpha over 300 ms, and
 * hide makes it GONE and stops the controller.
 */
package com.cyroto.mvideo.widget.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyroto.mvideo.mode.VideoItem;
import com.cyroto.mvideo.widget.videoplayer.VideoPlayerFresco;
import com.cyroto.mvideo.widget.videoplayer.VideoService;

public class VideoFloatLayout extends FrameLayout {
    /**
     * Package-private so the tracker in this package can move and resize the player directly.
     */
    VideoPlayerFresco player;
    private VideoService controller;

    public VideoFloatLayout(@NonNull Context context) {
        super(context);
        initPlayer(context);
    }

    public VideoFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    public VideoFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer(context);
    }

    @TargetApi(21)
    public VideoFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPlayer(context);
    }

    private void initPlayer(Context context) {
        player = new VideoPlayerFresco(context);
        controller = new VideoService(player);
        player.controlView.setVisibility(GONE);
        addView(player, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void play(VideoItem videoItem) {
        controller.playVideo(videoItem, false);
    }

    public void playWithCallback(VideoService.VideoPlayOnCompleteListener listener) {
        Object tag = getTag();
        // Nothing happens unless the tag is a VideoItem with a non-empty uri.
        if (tag != null && tag instanceof VideoItem && !TextUtils.isEmpty(((VideoItem) tag).getUri())) {
            String uri = ((VideoItem) tag).getUri();
            // When the controller reports this uri as already auto-played, only a log line is
            // written and visibility is left as it is.
            if (controller.hasAutoPlayed(uri)) {
                Log.e("TAG", "~~~video has played~~" + uri);
            } else {
                showWithFade();
                controller.playVideo((VideoItem) tag, true, listener);
            }
        }

    }

    private void showWithFade() {
        // The fade runs only on the change to visible, so repeated calls do not restart it.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            setAlpha(0.3f);
            animate().alpha(1.0f).setDuration(300).start();
        }

    }

    public void hide() {
        // stop is called only on the change to GONE, so repeated hide calls stop playback once.
        if (getVisibility() != GONE) {
            setVisibility(GONE);
            controller.stop();
        }
    }
}
