/*
 * Builds a permission request with chained setters. check either calls onGranted at once or adds a
 * RequestFragment, and hands the builder to it through the fragment's request field. The fragment
 * asks for the permissions in onCreate, first showing a rationale dialog when one applies. It gets
 * the answer in onRequestPermissionsResult, removes itself, and calls onGranted or onDenied on the
 * builder's listener.
 */
package com.example.captain_miao.grantap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.example.captain_miao.grantap.callback.PermissionCallback;
import com.example.captain_miao.grantap.utils.PermissionUtils;

/**
 * Asks for permissions and answers through a PermissionCallback:
 * {@code CheckPermission.from(activity).setPermissions(...).setPermissionListener(cb).check()}.
 * The request goes through the support library (a headless fragment of the FragmentActivity), so
 * its result comes back here. If the user turned a permission down before, the rationale text is
 * shown first; on denial the denied text is shown, with a way to the app's settings.
 */
public class CheckPermission {
    private final Context context;
    private String[] permissions = new String[0];
    private String rationaleConfirmText;
    private String deniedMsg;
    private PermissionCallback listener;

    private CheckPermission(Context context) {
        this.context = context;
    }

    public static CheckPermission from(Context context) {
        return new CheckPermission(context);
    }

    public CheckPermission setPermissions(String... permissions) {
        // The varargs array is kept as passed, not copied, so a caller that passes its own array
        // and changes it later changes this request too.
        this.permissions = permissions;
        return this;
    }

    public CheckPermission setRationaleConfirmText(String rationaleConfirmText) {
        this.rationaleConfirmText = rationaleConfirmText;
        return this;
    }

    public CheckPermission setDeniedMsg(String deniedMsg) {
        this.deniedMsg = deniedMsg;
        return this;
    }

    public CheckPermission setPermissionListener(PermissionCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * listener is used without a null check, so setPermissionListener must come first. When a
     * permission is missing, context must be a FragmentActivity because of the cast below.
     */
    public void check() {
        if (PermissionUtils.hasPermissions(context, permissions)) {
            listener.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // The builder is handed over by field, not by arguments, so a fragment that the fragment
        // manager rebuilds on its own has request null and removes itself in onCreate.
        fragment.request = this;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    /** Headless fragment that makes the request and receives its result. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        CheckPermission request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                remove();
                return;
            }
            boolean rationale = false;
            // OR over all permissions: one permission the user refused before is enough. For
            // example, CAMERA refused once plus STORAGE never asked gives true.
            for (String p : request.permissions) rationale |= shouldShowRequestPermissionRationale(p);
            // With no rationale text set, the request goes straight out even when the system would
            // suggest explaining first.
            if (rationale && request.rationaleConfirmText != null) {
                new AlertDialog.Builder(getActivity()).setMessage(request.rationaleConfirmText).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(request.permissions, REQUEST_CODE);
                            }
                        }).show();
            } else {
                requestPermissions(request.permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Any other request code is not this fragment's own request. A null request means the
            // builder never reached this instance.
            if (requestCode != REQUEST_CODE || request == null) return;
            // The activity is taken into a final local before remove, because the denied dialog
            // and the settings intent still need it.
            final Context ctx = getActivity();
            remove();
            // The outcome is checked again against the permissions now held, not read from
            // grantResults, so every requested permission must be granted for onGranted.
            if (PermissionUtils.hasPermissions(ctx, request.permissions)) {
                request.listener.onGranted();
                return;
            }
            if (request.deniedMsg != null) {
                new AlertDialog.Builder(ctx).setMessage(request.deniedMsg)
                        .setNegativeButton("关闭", null)
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ctx.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", ctx.getPackageName(), null)));
                            }
                        }).show();
            }
            // onDenied runs at once, while the denied dialog may still be open. The settings
            // button only opens the app's details screen and reports nothing back here.
            request.listener.onDenied();
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
