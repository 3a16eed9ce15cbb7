package com.cyroto.mvideo.widget.swipeback.app;

import com.cyroto.mvideo.widget.swipeback.SwipeBackLayout;

public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /** Slides the activity away and finishes it. */
    void scrollToFinishActivity();
}
