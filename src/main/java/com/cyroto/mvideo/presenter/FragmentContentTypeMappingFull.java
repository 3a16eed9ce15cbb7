/*
 * Same case-number table as FragmentContentTypeMapping, extended with UserPublish as 4 and Tag as
 * 5.
 */
package com.cyroto.mvideo.presenter;

import com.cyroto.mvideo.mode.FragmentContentType;

public final class FragmentContentTypeMappingFull {
    // Maps FragmentContentType ordinals to switch case numbers
    public static final int[] $SwitchMap$com$cyroto$mvideo$mode$FragmentContentType = new int[FragmentContentType.values().length];

    static {
        // Numbers follow the order of assignment here, not the enum's ordinals, so reordering the
        // enum constants leaves the case numbers unchanged; constants not assigned stay 0.
        $SwitchMap$com$cyroto$mvideo$mode$FragmentContentType[FragmentContentType.Collection.ordinal()] = 1;
        $SwitchMap$com$cyroto$mvideo$mode$FragmentContentType[FragmentContentType.Watched.ordinal()] = 2;
        $SwitchMap$com$cyroto$mvideo$mode$FragmentContentType[FragmentContentType.Subscribe.ordinal()] = 3;
        $SwitchMap$com$cyroto$mvideo$mode$FragmentContentType[FragmentContentType.UserPublish.ordinal()] = 4;
        $SwitchMap$com$cyroto$mvideo$mode$FragmentContentType[FragmentContentType.Tag.ordinal()] = 5;
    }
}
