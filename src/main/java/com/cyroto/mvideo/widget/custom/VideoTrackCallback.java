/*
 * Contract through which a tracker is given its float layout, told which view to follow, and
 * released.
 */
package com.cyroto.mvideo.widget.custom;

import android.view.View;

public interface VideoTrackCallback {
    public void trackView(View trackedView);

    public void bindLayout(VideoFloatLayout layout);

    public void release();
}
