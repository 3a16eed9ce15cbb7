package com.cyroto.mvideo.host;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The host's part: a phone's package manager gives every app a native library folder, which Fresco's SoLoader
 * reads in App.onCreate; Robolectric leaves ApplicationInfo.nativeLibraryDir null. MultiDex.install, the first
 * thing App runs (attachBaseContext), does nothing on this runtime, so the host sets the folder there.
 */
@Implements(MultiDex.class)
public class ShadowMultiDex {
    @Implementation
    public static void install(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info.nativeLibraryDir == null) info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
    }
}
