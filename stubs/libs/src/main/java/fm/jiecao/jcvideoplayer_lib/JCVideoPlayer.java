// Stand-in for JCVideoPlayer (fm.jiecao.jcvideoplayer_lib): the player view. It decodes nothing: it
// keeps the player's state (url, screen, state) and moves through the states a player goes through
// (normal -> preparing -> playing <-> pause) by setState, which subclasses override to follow them.
// One player plays at a time (JCVideoPlayerManager).
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class JCVideoPlayer extends FrameLayout implements View.OnClickListener {
    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_LAYOUT_LIST = 1;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    public static int NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static long lastAutoFullscreenTime = 0;

    public int currentState = -1;
    public int currentScreen = -1;
    public String url = "";
    private int screenBeforeFullscreen = SCREEN_LAYOUT_NORMAL;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public JCVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The layout inflated into the player; 0 for none. */
    public abstract int getLayoutId();

    public void init(Context context) {
        if (getLayoutId() != 0) View.inflate(context, getLayoutId(), this);
    }

    public void setUp(String url, int screen, Object... objects) {
        if (this.url.equals(url) && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            return;
        }
        this.url = url == null ? "" : url;
        this.currentScreen = screen;
        setState(CURRENT_STATE_NORMAL);
    }

    /** The start button's click: start, pause or resume. */
    @Override
    public void onClick(View v) {
        if (currentState == CURRENT_STATE_PLAYING) {
            setState(CURRENT_STATE_PAUSE);
        } else if (currentState == CURRENT_STATE_PAUSE) {
            setState(CURRENT_STATE_PLAYING);
        } else if (!url.isEmpty()) {
            startVideo();
        }
    }

    public void startVideo() {
        JCVideoPlayerManager.completeAll();
        JCVideoPlayerManager.setCurrentJcvd(this);
        setState(CURRENT_STATE_PREPARING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentState == CURRENT_STATE_PREPARING) setState(CURRENT_STATE_PLAYING); // the media is ready
            }
        });
    }

    /** Playback stopped (released): back to normal. */
    public void onCompletion() {
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) quitFullscreen();
        setState(CURRENT_STATE_NORMAL);
        if (JCVideoPlayerManager.getCurrentJcvd() == this) JCVideoPlayerManager.setCurrentJcvd(null);
    }

    public void release() {
        if (JCVideoPlayerManager.getCurrentJcvd() == this) releaseAllVideos();
    }

    public void setState(int state) {
        currentState = state;
    }

    public void startWindowFullscreen() {
        Activity activity = activity();
        if (activity == null || currentScreen == SCREEN_WINDOW_FULLSCREEN) return;
        screenBeforeFullscreen = currentScreen;
        // Fullscreen only flags the window and sets the orientation while this same view stays in
        // place; the library instead moves playback into a new player that it adds to the
        // activity's content.
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(FULLSCREEN_ORIENTATION);
    }

    void quitFullscreen() {
        currentScreen = screenBeforeFullscreen;
        Activity activity = activity();
        if (activity == null) return;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(NORMAL_ORIENTATION);
    }

    /** A sideways tilt (x = the sensor's x acceleration) while playing goes fullscreen. */
    public void autoFullscreen(float x) {
        if (currentState == CURRENT_STATE_PLAYING && currentScreen != SCREEN_WINDOW_FULLSCREEN) {
            FULLSCREEN_ORIENTATION = x > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            startWindowFullscreen();
        }
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    public static void releaseAllVideos() {
        JCVideoPlayerManager.completeAll();
    }

    /** Leaves fullscreen if a player is in it; true when it did, so the back press is used up. */
    public static boolean backPress() {
        JCVideoPlayer current = JCVideoPlayerManager.getCurrentJcvd();
        if (current != null && current.currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            current.quitFullscreen();
            return true;
        }
        return false;
    }

    public static class JCAutoFullscreenListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            if ((x < -12 || x > 12) && Math.abs(y) < 1.5
                    && System.currentTimeMillis() - lastAutoFullscreenTime > 2000) {
                JCVideoPlayer current = JCVideoPlayerManager.getCurrentJcvd();
                if (current != null) current.autoFullscreen(x);
                lastAutoFullscreenTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
