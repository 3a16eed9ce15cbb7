/*
 * Checks runtime permission state and uses reflection to find the annotated methods and fields
 * that a request code points to. On Marshmallow and above, the overlay and write-settings
 * permissions are checked through Settings, and every other permission through PermissionChecker.
 * The lookup helpers scan only the members a class declares itself and compare the annotation's
 * code() with the request code, returning the first match or null. getActivity turns a support
 * Fragment or an Activity into the Activity the checks need.
 */
package com.example.captain_miao.grantap.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.webkit.PermissionRequest;

import com.example.captain_miao.grantap.annotation.GrantField;
import com.example.captain_miao.grantap.annotation.GrantMethod;
import com.example.captain_miao.grantap.annotation.GrantMethodAlt;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /* is Marshmallow or Above. */
    public static boolean isMarshmallowOrAbove() {
        // Build.VERSION_CODES.M is API level 23, the first level with runtime permission prompts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /* Has permissions. */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermissions(Context context, String... permissions) {
        // Starts as true, so an empty permission list counts as granted; the loop stops at the
        // first permission that is not held.
        boolean flag = true;
        for (String permission : permissions) {
            // The SDK check comes first because Settings.canDrawOverlays and
            // Settings.System.canWrite exist only from API 23; below that, these two permissions
            // fall through to PermissionChecker.
            if (isMarshmallowOrAbove() && permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                // 特殊权限单独授权，方式不同
                if (!Settings.canDrawOverlays(context)) {
                    flag = false;
                    break;
                }
            } else if (isMarshmallowOrAbove() && permission.equals(Manifest.permission.WRITE_SETTINGS)) {
                // 特殊权限单独授权，方式不同
                if (!Settings.System.canWrite(context)) {
                    flag = false;
                    break;
                }
            } else {

                // Any result other than PERMISSION_GRANTED counts as not held.
                if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                    break;
                }
            }

        }
        return flag;
    }


    /* Get denied permissions. */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Activity context, String... permissions) {
        // Unlike hasPermissions, this checks every entry and returns the denied ones in input
        // order, duplicates included; the list is empty when all are held.
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (isMarshmallowOrAbove() && permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                // 特殊权限单独授权，方式不同
                if (!Settings.canDrawOverlays(context)) {
                    deniedPermissions.add(permission);
                }

            } else if (isMarshmallowOrAbove() && permission.equals(Manifest.permission.WRITE_SETTINGS)) {
                // 特殊权限单独授权，方式不同
                if (!Settings.System.canWrite(context)) {
                    deniedPermissions.add(permission);
                }
            } else {

                if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }


        }
        return deniedPermissions;
    }

    /**
     * getDeclaredMethods covers the methods declared on cls itself, of any visibility, but none
     * inherited from superclasses.
     */
    public static List<Method> getAnnotatedMethods(Class cls, Class<? extends Annotation> annotationClass) {
        List<Method> methods = new ArrayList<>();
        for (Method method : cls.getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotationClass)) {
                methods.add(method);
            }
        }
        return methods;
    }

    /**
     * Same lookup as findAnnotatedMethodByCode; this method and findAlternateMethodByCode both
     * just delegate to it.
     */
    public static <A extends Annotation> Method findMethodByCode(Class cls, Class<A> annotationClass,
                                                                 int requestCode) {
        return findAnnotatedMethodByCode(cls, annotationClass, requestCode);
    }

    public static boolean matchesMethodCode(Method method, Class annotationClass,
                                            int requestCode) {
        boolean flag = true;
        // Callers must check isAnnotationPresent first, because getAnnotation returns null when
        // the annotation is absent and code() would then throw NullPointerException; an annotation
        // type not handled here yields false.
        if (annotationClass.equals(GrantMethod.class)) {
            flag = requestCode == method.getAnnotation(GrantMethod.class).code();
        } else if (annotationClass.equals(GrantMethodAlt.class)) {
            flag = requestCode == method.getAnnotation(GrantMethodAlt.class).code();
        } else if (annotationClass.equals(PermissionRequest.class)) {
            flag = requestCode == method.getAnnotation(GrantMethodAlt.class).code();
        } else {
            flag = false;
        }
        return flag;
    }

    public static boolean matchesFieldCode(Field field, Class annotationClass,
                                           int requestCode) {
        // Same precondition as matchesMethodCode; for a field marked @GrantField(code = 100), a
        // request code of 100 matches and 666 does not.
        boolean flag = true;
        if (annotationClass.equals(GrantMethod.class)) {
            flag = requestCode == field.getAnnotation(GrantMethod.class).code();
        } else if (annotationClass.equals(GrantMethodAlt.class)) {
            flag = requestCode == field.getAnnotation(GrantMethodAlt.class).code();
        } else if (annotationClass.equals(GrantField.class)) {
            flag = requestCode == field.getAnnotation(GrantField.class).code();
        } else {
            flag = false;
        }
        return flag;
    }

    public static <A extends Annotation> Method findAnnotatedMethodByCode(Class cls, Class<A> annotationClass,
                                                                          int requestCode) {

        // Returns the first declared method that has the annotation with a matching code;
        // getDeclaredMethods has no defined order, so if two methods share a code, either one may
        // be returned.
        for (Method method : cls.getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotationClass)) {
                if (matchesMethodCode(method, annotationClass, requestCode)) {
                    return method;
                }
            }
        }
        return null;
    }

    public static <A extends Annotation> String[] getStringArrayField(Object object, Class cls, Class<A> annotationClass,
                                                                      int requestCode) {

        for (Field field : cls.getDeclaredFields()) {
            if (field.isAnnotationPresent(annotationClass)) {
                if (matchesFieldCode(field, annotationClass, requestCode)) {
                    // setAccessible allows private fields to be read; object must be an instance
                    // of cls, or field.get throws.
                    field.setAccessible(true);
                    try {
                        // The cast throws ClassCastException if the matching field holds something
                        // other than a String[]; a null field value is returned as null.
                        return (String[]) field.get(object);
                    } catch (IllegalAccessException e) {
                        // On IllegalAccessException the error is printed and the search moves on
                        // to later fields, ending in null if none succeeds.
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }


    public static <A extends Annotation> Method findAlternateMethodByCode(Class cls, Class<A> annotationClass,
                                                                          int requestCode) {
        return findAnnotatedMethodByCode(cls, annotationClass, requestCode);
    }

    /**
     * A support Fragment that is not attached returns null from getActivity(); any other object,
     * including a framework Fragment, also yields null.
     */
    public static Activity getActivity(Object object) {
        if (object instanceof Fragment)
            return ((Fragment) object).getActivity();
        else if (object instanceof Activity)
            return (Activity) object;
        return null;
    }


}
