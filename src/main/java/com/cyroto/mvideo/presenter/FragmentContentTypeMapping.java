/*
 * Gives Collection, Watched and Subscribe the fixed case numbers 1 to 3 for switch statements over
 * FragmentContentType.
 */
package com.cyroto.mvideo.presenter;

import com.cyroto.mvideo.mode.FragmentContentType;

public final class FragmentContentTypeMapping {
    // Maps FragmentContentType ordinals to switch case numbers
    public static final int[] $SwitchMap$com$cyroto$mvideo$mode$FragmentContentType = new int[FragmentContentType.values().length];

    static {
        // Any FragmentContentType constant not assigned here keeps 0, which matches none of the
        // case numbers 1 to 3.
        $SwitchMap$com$cyroto$mvideo$mode$FragmentContentType[FragmentContentType.Collection.ordinal()] = 1;
        $SwitchMap$com$cyroto$mvideo$mode$FragmentContentType[FragmentContentType.Watched.ordinal()] = 2;
        $SwitchMap$com$cyroto$mvideo$mode$FragmentContentType[FragmentContentType.Subscribe.ordinal()] = 3;
    }
}
