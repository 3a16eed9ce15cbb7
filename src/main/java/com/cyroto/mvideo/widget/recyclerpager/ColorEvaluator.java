/*
 * Interpolates each 8-bit channel (shifts 0, 8, 16, 24) linearly and masks it, so no channel
 * carries into the next.
 */
package com.cyroto.mvideo.widget.recyclerpager;

import android.animation.TypeEvaluator;

/**
 * Blends two ARGB colour ints channel by channel.
 */
public class ColorEvaluator implements TypeEvaluator<Integer> {
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int s = startValue, e = endValue, r = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (s >>> shift) & 0xff, b = (e >>> shift) & 0xff;
            // For example, 0x00 to 0xff at 0.5 gives 127.
            r |= ((int) (a + (b - a) * fraction) & 0xff) << shift;
        }
        return r;
    }
}
