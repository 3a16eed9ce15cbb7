package com.example.captain_miao.grantap.callback;

/**
 * Receives the result of a permission request: granted or denied.
 */
public interface PermissionCallback {

    /**
     * Permission granted.
     */
    void onGranted();

    /**
     * Permission denied.
     */
    void onDenied();
}
