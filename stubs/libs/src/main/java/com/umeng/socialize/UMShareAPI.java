// Stand-in for the UMeng share/sign-in SDK (com.umeng.socialize): UMShareAPI. No platform app is
// reached: getPlatformInfo signs in to a local account of this device on the platform (its openid
// made once and kept in the SDK's preferences, a new access token each time) and answers the
// listener on the main thread as the SDK does.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static UMShareAPI sInstance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) sInstance = new UMShareAPI(context);
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return PlatformConfig.APP_IDS.containsKey(platform);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        if (!isInstall(activity, platform)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                            new Throwable("2008 错误码：没有安装应用 " + platform));
                }
            });
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
        String openid = sp.getString(platform.name(), null);
        if (openid == null) {
            openid = newId();
            sp.edit().putString(platform.name(), openid).apply();
        }
        final Map<String, String> data = new HashMap<>();
        String token = newId();
        data.put("uid", openid);
        data.put("openid", openid);
        data.put("unionid", openid);
        data.put("accessToken", token);
        data.put("access_token", token);
        data.put("expiration", String.valueOf(System.currentTimeMillis() + 7200 * 1000L));
        data.put("name", platform.name().toLowerCase() + "_" + openid.substring(0, 6));
        data.put("iconurl", "");
        data.put("gender", "");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data);
            }
        });
    }

    /** No platform screen is opened by this stand-in, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }

    void post(Runnable r) {
        mHandler.post(r);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
