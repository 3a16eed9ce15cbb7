/*
 * Holds the permission name string used by the Getui push service.
 */
package com.cyroto.mvideo;

public final class PushPermissions {

    public static final class Getui {
        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService.com.cyroto.mvideo";
    }

}
