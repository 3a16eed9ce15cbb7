// Stand-in for the UMeng share/sign-in SDK (com.umeng.socialize): ShareAction. open() shows the
// board of the platforms and hands the content to the chosen one, which here is no app: a
// configured platform answers onResult, another onError, on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity mActivity;
    private final SHARE_MEDIA[] mDisplayList = SHARE_MEDIA.values();
    private UMShareListener mListener;
    private UMWeb mMedia;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        mMedia = web;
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
                share(mDisplayList[which]);
            }
        }).show();
    }

    private void share(final SHARE_MEDIA platform) {
        if (mListener == null) return;
        mListener.onStart(platform);
        final boolean ok = mMedia != null && UMShareAPI.get(mActivity).isInstall(mActivity, platform);
        UMShareAPI.get(mActivity).post(new Runnable() {
            @Override
            public void run() {
                if (ok) mListener.onResult(platform);
                else mListener.onError(platform, new Throwable("2008 错误码：没有安装应用 " + platform));
            }
        });
    }
}
