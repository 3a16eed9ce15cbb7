// Stand-in for the Getui push SDK (com.igexin.sdk): PushManager. initialize starts the app's push
// service; once an intent service is registered too, the device's client id (made on first use and
// kept in the SDK's preferences) is handed to that service, as the SDK does after registering.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends Service> mUserService;
    private Class<? extends GTIntentService> mIntentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> userServiceName) {
        mUserService = userServiceName;
        context.startService(new Intent(context, userServiceName));
        deliverClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentService) {
        mIntentService = userIntentService;
        deliverClientId(context);
    }

    private String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
        String cid = sp.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", cid).apply();
        }
        return cid;
    }

    private void deliverClientId(Context context) {
        if (mUserService == null || mIntentService == null) return;
        context.startService(new Intent(context, mIntentService)
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context)));
    }
}
