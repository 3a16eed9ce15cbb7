/*
 * A frame the user can drag around the screen, held within the screen and at or below topBound,
 * and slid to the left or right edge when released. The screen size is read once at construction,
 * and the clamps and the release side both use it.
 */
package com.cyroto.mvideo.widget.custom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.cyroto.mvideo.utils.SysUtil;

public class VideoPlayerFrameLayout extends FrameLayout {
    private int lastX;
    private int lastY;
    private int screenWidth;
    private int screenHeight;
    private boolean dragging;
    /**
     * Smallest y the frame may be dragged to.
     */
    private int topBound;
    private int halfScreenWidth;

    public VideoPlayerFrameLayout(@NonNull Context context) {
        super(context);
        initScreenSize();
    }

    public VideoPlayerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScreenSize();
    }

    public VideoPlayerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScreenSize();
    }

    private void initScreenSize() {
        screenWidth = SysUtil.INSTANCE.getScreenWidth();
        halfScreenWidth = screenWidth / 2;
        screenHeight = SysUtil.INSTANCE.getScreenHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // Stops the parent, such as a scrolling list, from taking over the gesture once
                // the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setPressed(false);
                    // The side is chosen by where the finger lifts, not by the frame's center.
                    // With a 1080 px screen, a release at x 600 slides right, and xBy moves by the
                    // gap needed to end at x = 1080 - width.
                    if (rawX >= halfScreenWidth) {
                        animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(screenWidth - getWidth() - getX()).start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", new float[]{getX(), 0});
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(500);
                        animator.start();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = rawX - lastX;
                int dy = rawY - lastY;
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                // A move with no distance neither starts nor ends a drag, so a tap still reaches
                // super and a drag held still is still released as a drag.
                if (distance == 0) {
                    break;
                }
                dragging = true;

                float x = getX() + dx;
                float y = getY() + dy;
                // Keeps the whole frame on screen horizontally. With a 1080 px screen and a 300 px
                // width, a target x of 900 becomes 780.
                x = x < 0 ? 0 : x > screenWidth - getWidth() ? screenWidth - getWidth() : x;
                // A target above topBound is raised to it, and one whose bottom would pass the
                // screen height is pulled back so that the bottom sits on the screen's edge.
                y = y < topBound ? topBound : y + getHeight() > screenHeight ? screenHeight - getHeight() : y;
                setX(x);
                setY(y);

                // The reference point moves only after a real move, so each step's delta is
                // measured from the last applied position.
                lastX = rawX;
                lastY = rawY;

                break;
            default:
                break;
        }
        // While dragging, events are consumed without reaching super, so the release of a drag
        // does not count as a click. dragging stays true until the next down.
        return dragging || super.onTouchEvent(event);
    }

}
