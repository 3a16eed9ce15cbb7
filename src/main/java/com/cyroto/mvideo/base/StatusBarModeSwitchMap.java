/*
 * Translates each StatusBarMode constant into a fixed case number from 1 to 5, so a switch over
 * the mode can use these numbers instead of enum ordinals.
 */
package com.cyroto.mvideo.base;

import com.cyroto.mvideo.mode.StatusBarMode;

/**
 * 状态栏功能切换配置映射表
 */
public final class StatusBarModeSwitchMap {
    /**
     * Sized by values().length so every ordinal is a valid index; a constant not assigned below
     * keeps the default 0.
     */
    public static final int[] $SwitchMap$com$cyroto$mvideo$mode$StatusBarMode = new int[StatusBarMode.values().length];

    static {
        $SwitchMap$com$cyroto$mvideo$mode$StatusBarMode[StatusBarMode.Translucence.ordinal()] = 1;
        $SwitchMap$com$cyroto$mvideo$mode$StatusBarMode[StatusBarMode.Transparent.ordinal()] = 2;
        $SwitchMap$com$cyroto$mvideo$mode$StatusBarMode[StatusBarMode.ImageTranslucence.ordinal()] = 3;
        $SwitchMap$com$cyroto$mvideo$mode$StatusBarMode[StatusBarMode.ImageTransparent.ordinal()] = 4;
        $SwitchMap$com$cyroto$mvideo$mode$StatusBarMode[StatusBarMode.ImageViewInFragment.ordinal()] = 5;
    }
}
