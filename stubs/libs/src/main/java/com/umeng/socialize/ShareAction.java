// Stand-in for the UMeng share/sign-in SDK (com.umeng.socialize): ShareAction. open() shows the
// board of the display list; share() hands the content to the chosen platform, which here is no
// app: a configured platform answers onResult, another onError, on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private SHARE_MEDIA[] mDisplayList = SHARE_MEDIA.values();
    private UMShareListener mListener;
    private String mText;
    private Object mMedia;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mMedia = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mMedia = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[mDisplayList.length];
        for (int i = 0; i < names.length; i++) names[i] = mDisplayList[i].name();
        new AlertDialog.Builder(mActivity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setPlatform(mDisplayList[which]).share();
            }
        }).show();
    }

    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        if (mListener == null) return;
        mListener.onStart(platform);
        final boolean ok = platform != null && (mText != null || mMedia != null)
                && UMShareAPI.get(mActivity).isInstall(mActivity, platform);
        UMShareAPI.get(mActivity).post(new Runnable() {
            @Override
            public void run() {
                if (ok) mListener.onResult(platform);
                else mListener.onError(platform, new Throwable("2008 错误码：没有安装应用 " + platform));
            }
        });
    }
}
