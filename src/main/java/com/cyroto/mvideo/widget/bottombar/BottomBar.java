/*
 * A RadioGroup subclass that adds no behavior of its own, only the two standard view constructors.
 */
package com.cyroto.mvideo.widget.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class BottomBar extends RadioGroup {
    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
