/*
 * Keeps one floating video layout over whichever list item is being tracked, so the video seems to
 * play inside that item. attach takes the container and the item's anchor id from an ITracker and
 * records the container's screen rectangle. For a RecyclerView it also watches scroll state: once
 * scrolling stops and the tracked item is outside that rectangle, the anchor view of the first
 * visible item is tracked after 500 ms. trackView moves the scroll-change listener to the new
 * view, then sizes and places the player over it and starts playback. bindLayout must come before
 * any view is tracked, because every one of these paths uses floatLayout.
 */
package com.cyroto.mvideo.widget.custom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cyroto.mvideo.presenter.contract.ITracker;
import com.cyroto.mvideo.widget.easyrecyclerview.EasyRecyclerView;
import com.cyroto.mvideo.widget.videoplayer.VideoService;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class VideoFloatTracker implements ViewTreeObserver.OnScrollChangedListener, VideoTrackCallback {

    private View trackedView;
    private VideoFloatLayout floatLayout;

    /**
     * The container whose on-screen rectangle becomes bounds.
     */
    private View anchorView;
    private int anchorId;
    /**
     * Screen rectangle of the container, used both as the visibility window and as the origin for
     * the player's y position.
     */
    private Rect bounds = new Rect();
    private WeakReference<Context> contextRef;

    private VideoFloatTracker() {
    }

    public VideoFloatTracker(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public VideoFloatTracker attach(ITracker tracker) {
        this.anchorView = tracker.trackerContainer();
        this.anchorId = tracker.anchorItemId();
        // A zero size means the container is not laid out yet, so its screen location would be
        // meaningless. In that case bounds waits for the first global layout, and the listener
        // removes itself so bounds are computed only once.
        if (anchorView.getWidth() != 0 && anchorView.getHeight() != 0) {
            computeBounds();
        } else {
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    computeBounds();
                }
            });
        }

        // Other containers get no scroll-state tracking, so for them only outside calls to
        // trackView move the layout.
        if (anchorView instanceof RecyclerView) {
            listenRecycler((RecyclerView) anchorView);
        } else if (anchorView instanceof EasyRecyclerView) {
            listenRecycler(((EasyRecyclerView) anchorView).getRecyclerView());
        }
        return this;
    }

    @Override
    public void onScrollChanged() {
        if (trackedView != null) {
            relocate(trackedView);
        }
    }

    @Override
    public void bindLayout(VideoFloatLayout layout) {
        this.floatLayout = layout;
        hideLayout();
    }

    @Override
    public void release() {

    }

    @Override
    public void trackView(View view) {
        Log.e("TAG", "trackView:" + (view == null));
        if (view != null) {
            if (this.trackedView == view) {
            }

            // The listener comes off the previous view before the new one is taken, so scrolling
            // only relocates for the current item.
            if (this.trackedView != null) {
                this.trackedView.getViewTreeObserver().removeOnScrollChangedListener(this);
            }

            this.trackedView = view;
            addScrollListener(trackedView);

            // The player is sized before it is placed and played, so it appears at the item's size
            // from the start.
            syncLayoutSize(trackedView);
            relocate(trackedView);

            showLayout();
        }
    }

    private void addScrollListener(View trackedView) {
        // Removed first: hideLayout drops trackedView without removing this listener.
        trackedView.getViewTreeObserver().removeOnScrollChangedListener(this);
        trackedView.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    private void relocate(View view) {

        int[] location = locationOf(view);
        // A location of (0,0) is taken to mean not on screen, so a view really at the top-left
        // corner is also skipped.
        if (location[0] == 0 && location[1] == 0) {
            Log.e("TAG", "reLocationLayout:can not find on screen");
        } else {
            floatLayout.player.setX(location[0]);
            // Player coordinates are relative to the float layout, so y is shifted by the
            // container's top. For example, an item at screen y 640 in a container whose top is at
            // 200 puts the player at y 440.
            floatLayout.player.setY(location[1] - bounds.top);
        }
    }

    private void showLayout() {
        // The item's tag is copied here because playWithCallback reads its VideoItem from this
        // layout's tag.
        floatLayout.setTag(trackedView.getTag());
        floatLayout.playWithCallback(new VideoService.VideoPlayOnCompleteListener() {
            @Override
            public void onPlayCompleted(@Nullable String videoUrl) {
                floatLayout.hide();
                // Clearing the tracked view on completion makes the next idle scroll state hide
                // the layout and pick a new first visible item.
                trackedView = null;
                if ("error".equals(videoUrl)) {
                }


            }
        });
    }


    private void hideLayout() {
        // With trackedView null, onScrollChanged stops relocating, but the listener stays
        // registered on that view's observer.
        trackedView = null;
        floatLayout.hide();
    }

    private void syncLayoutSize(View view) {
        int trackedViewWidth = view.getWidth();
        int trackedViewHeight = view.getHeight();
        // A view that is not laid out yet has zero size, so the existing params are kept; a layout
        // is still requested.
        if (trackedViewWidth != 0 && trackedViewHeight != 0) {
            ViewGroup.LayoutParams params = floatLayout.player.getLayoutParams();
            if (params.width != trackedViewWidth) {
                params.width = trackedViewWidth;
            }
            if (params.height != trackedViewHeight) {
                params.height = trackedViewHeight;
            }
        }

        floatLayout.player.requestLayout();
    }

    private void computeBounds() {
        if (anchorView != null) {
            bounds.set(0, 0, 0, 0);
            int[] location = locationOf(anchorView);
            bounds.left = location[0];
            bounds.top = location[1];

            bounds.right = location[0] + anchorView.getWidth();
            bounds.bottom = location[1] + anchorView.getHeight();
        }
    }

    /**
     * The view counts as visible when its top-left or bottom-right corner lies inside bounds. An
     * item that overhangs both ends is not visible: with bounds 200..1000 and an item spanning
     * 150..1050, neither corner is inside.
     */
    private boolean isTrackViewVisible() {
        boolean inSight = false;
        Log.e("TAG", "isInsight: track view is null " + (trackedView == null));
        if (trackedView != null) {
            int[] location = locationOf(trackedView);
            int leftTopX = location[0];
            int leftTopY = location[1];
            int rightBottomX = location[0] + trackedView.getWidth();
            int rightBottomY = location[1] + trackedView.getHeight();

            inSight = contains(bounds, leftTopX, leftTopY) || contains(bounds, rightBottomX, rightBottomY);
        }
        return inSight;
    }

    /**
     * Beyond reporting, this hides the layout and drops the tracked view whenever it is out of
     * sight.
     */
    private boolean checkVisibility() {
        boolean trackViewVisible = isTrackViewVisible();
        if (!trackViewVisible) {
            hideLayout();
        }
        return trackViewVisible;
    }

    private int[] locationOf(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position;
    }

    private void listenRecycler(RecyclerView recyclerView) {
        // The cast requires a LinearLayoutManager; any other manager throws here.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

            private void addDisposable(io.reactivex.disposables.Disposable disposable) {
                disposables.add(disposable);
            }

            // clear disposes pending delays but keeps the composite usable for later adds.
            private void disposeIfNeeded() {
                if (!disposables.isDisposed()) {
                    disposables.clear();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // checkVisibility runs here for the log and again below, and each run hides the
                // layout when the tracked view is out of bounds.
                Log.e("TAG", "~~~" + checkVisibility());
                // A delayed pick left over from an earlier state change is dropped, so only the
                // latest idle state schedules one.
                disposeIfNeeded();
                if (!checkVisibility()) {
                    // A new item is picked only when scrolling has fully stopped. It waits 500 ms
                    // and then runs on the main thread, because trackView touches views.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        addDisposable(Flowable.just("").delay(500, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                trackVisible((String) o);
                            }

                            public void trackVisible(String s) throws Exception {
                                trackFirstVisible(layoutManager);
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleError((Throwable) o);
                            }

                            public void handleError(Throwable throwable) throws Exception {

                            }
                        }));


                    }
                }
            }
        });

        // With nothing tracked yet, the first visible item is picked after 500 ms, so playback can
        // begin without any scroll.
        if (trackedView == null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    trackFirstVisible(layoutManager);
                }
            }, 500);
        }
    }

    private void trackFirstVisible(LinearLayoutManager layoutManager) {
        // With an empty list the position is -1 and no view is found, so nothing is tracked. A
        // missing anchor view yields null, which trackView ignores.
        ViewGroup itemContainer = (ViewGroup) layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
        if (itemContainer != null) {
            trackView(itemContainer.findViewById(anchorId));
        }
    }

    private boolean contains(Rect bounds, int x, int y) {
        // Edges are inclusive. An empty rectangle, such as bounds before the container is laid
        // out, contains no point.
        return bounds.left < bounds.right && bounds.top < bounds.bottom  // check for empty first
                && x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom;
    }

}
