package com.cyroto.mvideo.widget.transitions;

import android.app.Activity;
import android.view.View;

/** The activity a transition starts from and the views the new screen grows out of. */
public class EasyTransitionOptions {
    final Activity activity;
    final View[] views;

    private EasyTransitionOptions(Activity activity, View[] views) {
        this.activity = activity;
        this.views = views;
    }

    public static EasyTransitionOptions makeTransitionOptions(Activity activity, View... views) {
        return new EasyTransitionOptions(activity, views);
    }
}
