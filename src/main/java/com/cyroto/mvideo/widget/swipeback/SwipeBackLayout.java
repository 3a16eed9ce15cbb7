/*
 * All dragging goes through a ViewDragHelper that tracks the left edge only: tryCaptureView
 * refuses direct grabs, and onEdgeDragStarted captures the content view, so only edge swipes move
 * it. The content stays within 0..width, and on release it settles either fully right or back to
 * 0, with computeScroll driving the animation frame by frame. Reaching the full width finishes
 * mActivity. attachToActivity supplies both the activity and the content view; before it runs, an
 * edge drag captures nothing.
 */
package com.cyroto.mvideo.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content: a drag that starts at the left edge moves the content with the
 * finger; released past a third of the width (or flung right) it slides away and the activity
 * finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    private static final float FINISH_FRACTION = 0.3f;

    private Activity mActivity;
    private View mContentView;
    private boolean mEnable = true;
    private final ViewDragHelper mDragHelper;

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                if (mContentView != null) mDragHelper.captureChildView(mContentView, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero horizontal range lets the helper take sideways movement as a drag.
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Reached by a drag or by the settle after release; the width check keeps a layout
                // that is not yet measured from finishing at once.
                if (left >= getWidth() && getWidth() > 0) finishActivity();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Any rightward fling finishes, however short the drag; without one, a width of
                // 1080 needs left past 324.
                int left = xvel > 0 || releasedChild.getLeft() > getWidth() * FINISH_FRACTION ? getWidth() : 0;
                mDragHelper.settleCapturedViewAt(left, 0);
                invalidate();
            }
        });
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /** Moves the activity's content into this layout. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // The window background is cleared in SwipeBackActivityHelper.onActivityCreate, so the
        // theme's background is painted on the content that moves instead.
        decorChild.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        // addView throws for a view that still has a parent, so the child leaves the decor first;
        // this layout then takes its place.
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /** Slides the content out to the right, then finishes the activity. */
    public void scrollToFinishActivity() {
        // Before layout there is nothing to slide, so it finishes at once.
        if (mContentView == null || getWidth() == 0) {
            finishActivity();
            return;
        }
        mContentView.animate().translationX(getWidth()).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        }).start();
    }

    private void finishActivity() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
            // No system exit animation, since the content has already slid out.
            mActivity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) return false;
        try {
            return mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) return false;
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle one step per frame until the target given to settleCapturedViewAt is
        // reached.
        if (mDragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }
}
