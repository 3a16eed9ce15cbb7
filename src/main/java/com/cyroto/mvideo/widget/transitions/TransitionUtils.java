package com.cyroto.mvideo.widget.transitions;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

public class TransitionUtils {
    private TransitionUtils() {
    }

    /** Starts the intent with the new screen scaling up from the first of the options' views. */
    public static void startActivity(Intent intent, EasyTransitionOptions options) {
        if (options.views.length == 0) {
            options.activity.startActivity(intent);
            return;
        }
        View v = options.views[0];
        ActivityOptionsCompat o = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
        ActivityCompat.startActivity(options.activity, intent, o.toBundle());
    }
}
