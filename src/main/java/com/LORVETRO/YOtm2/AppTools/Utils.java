/*
 * Checks and requests Android runtime permissions for the main activity and shows the related
 * dialogs, plus a version-aware HTML parser and a shortcut to the app's system settings.
 * PermissionType builds the permission list for the running API level; getDisabledPermissions
 * filters it to those not yet granted, and that result drives both the request flow and
 * arePermissionsGranted. The request flow records dialog state and the permission type on
 * MainActivity before calling ActivityCompat.requestPermissions, so the activity can tell its
 * result apart. The permanently-denied alert sets a flag on the activity that the dialog's button
 * and cancel handlers clear.
 */
package com.LORVETRO.YOtm2.AppTools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

    private static final String TAG = "Utilis/permission";

    //50x: device system
    public static final int MEMORY_PERMISSIONS_REQUEST = 500;
    /**
     * Request code passed with every request made from hasExternalMemoryAndCameraPermissions.
     */
    public static final int MEMORY_AND_CAMERA_PERMISSIONS_REQUEST = 501;

    /**
     * Requested only from API 33 (TIRAMISU) up, where it takes the place of the storage pair.
     */
    static final String NOTIFICATION_PERMISSION_FROM_API33 = Manifest.permission.POST_NOTIFICATIONS;
    static final String [] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    static final String [] STORAGE_PERMISSIONS_BELOW_API33 = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};



    public enum PermissionType {
        LOCATION_ONLY, ALL
        ;

        /**
         * Location permissions come first in every case. ALL adds read and write storage below API
         * 33, or notifications from API 33 on, then phone state: five entries on older devices,
         * four on newer ones.
         */
        public String[] getPermissions() {
            List<String> permissions = new ArrayList<>(Arrays.asList(LOCATION_PERMISSIONS));
            switch (this) {
                case LOCATION_ONLY: {
                    break;
                }
                case ALL: {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        permissions.addAll(Arrays.asList(STORAGE_PERMISSIONS_BELOW_API33));
                    } else {
                        permissions.add(NOTIFICATION_PERMISSION_FROM_API33);
                    }
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                    break;
                }
            }

            return permissions.toArray(new String[]{});
        }
    }

    public static boolean hasExternalMemoryAndCameraPermissions(MainActivity activity, PermissionType permissionType, boolean alertDialog) {
        return hasExternalMemoryAndCameraPermissions(activity, permissionType, alertDialog, null);
    }

    /**
     * Returns true only when nothing is missing. Otherwise it returns false at once, and the
     * request happens later or not at all: directly when alertDialog is false, or after the user
     * presses OK in an explanation dialog. Cancelling that dialog runs onDialogClosedListener
     * without any request.
     */
    public static boolean hasExternalMemoryAndCameraPermissions(MainActivity activity, PermissionType permissionType, boolean alertDialog,
                                                                final Runnable onDialogClosedListener) {
        final String[] disabledPermissions = getDisabledPermissions(activity, permissionType);

        if (disabledPermissions.length == 0) {
            return true;
        }

        final Runnable allowPermissionsRequest = new Runnable() {
            @Override
            public void run() {
                // The flag and type are set on the activity before the system dialog opens, so its
                // result handling knows which set was asked for.
                activity.setIsPermissionDialogRaised(true);
                activity.setPermissionType(permissionType);

                // Checked again when the request runs, since the explanation dialog may stay open
                // while permissions change; the closed listener is registered only while some are
                // still missing.
                if (!Utils.arePermissionsGranted(activity, permissionType)) {
                    activity.setPermissionDialogClosedListener(onDialogClosedListener);
                }


                // Requests the permissions found missing when the outer method was called, not a
                // freshly filtered list.
                ActivityCompat.requestPermissions(activity, disabledPermissions, Utils.MEMORY_AND_CAMERA_PERMISSIONS_REQUEST);
            }
        };

        if (!alertDialog) {
            allowPermissionsRequest.run();
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.dlg_txt_permission_title));
        switch (permissionType) {
            case LOCATION_ONLY: {
                builder.setMessage("");
                break;
            }
            case ALL: {
                builder
                        .setMessage(activity.getResources().
                                getString(R.string.dlg_txt_permission_message));
                break;
            }
        }
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onDialogClosedListener != null) {
                    onDialogClosedListener.run();
                }
            }
        });
        builder.setPositiveButton(activity.getResources().
                getString(R.string.dlg_btn_permission_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                allowPermissionsRequest.run();
            }
        });

        AlertDialog alert = builder.create();
        FBLog.d(TAG, "Raising permissions system dialog");


        alert.show();

        return false;
    }

    /**
     * Keeps the order of getPermissions; an empty array means all are granted, and only a
     * non-empty result is logged.
     */
    private static String[]  getDisabledPermissions(Activity activity, PermissionType permissionType) {
        List<String> permissionsRet = new ArrayList<>();

        for (String permission: permissionType.getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsRet.add(permission);
            }
        }

        String[] arrRet = new String[permissionsRet.size()];
        int i = 0;
        for(String p: permissionsRet) {
            arrRet[i++] = p;
        }

        if (!permissionsRet.isEmpty()) {
            FBLog.iF(TAG, "disabled permission: " + Arrays.toString(arrRet));
        }

        return arrRet;
    }

    public static boolean arePermissionsGranted(Activity activity, PermissionType permissionType) {
        return getDisabledPermissions(activity, permissionType).length == 0;
    }

    /**
     * The raised flag is set before anything else, and with alertEnabled false the method returns
     * there, showing no dialog and leaving the flag set. When the dialog is shown, OK and cancel
     * each clear the flag after running the caller's listener.
     */
    public static void raisePermissionPermanentlyDeniedAlert(final MainActivity activity, PermissionType permissionType, boolean alertEnabled,
                                                             DialogInterface.OnCancelListener onCancelListener,
                                                             DialogInterface.OnClickListener onClickListener) {
        activity.setIsPermanentlyDeniedPermissionAlertRaised(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.dlg_txt_permission_title));

        switch (permissionType) {
            case LOCATION_ONLY: {
                builder.setMessage(activity.getResources().
                        getString(R.string.dlg_txt_contact_an_expert_permission_permanently_denied_message));
                break;
            }
            case ALL: {
                builder.setMessage(activity.getResources().
                        getString(R.string.dlg_txt_permission_permanently_denied_message));
                break;
            }
        }
        builder.setCancelable(true);

        if (!alertEnabled) {
            return;
        }

        builder.setPositiveButton(activity.getResources().
                getString(R.string.dlg_btn_permission_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A caller's click listener replaces the default jump to the app settings screen.
                if (onClickListener != null) {
                    onClickListener.onClick(dialog, which);
                } else {
                    raiseAppSettings(activity);
                }

                activity.setIsPermanentlyDeniedPermissionAlertRaised(false);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }

                activity.setIsPermanentlyDeniedPermissionAlertRaised(false);
            }
        });

        AlertDialog alert = builder.create();
        FBLog.d(TAG, "Raising permission denied alert");
        alert.show();
    }


    /**
     * From API 24 (N) the mode argument is required; FROM_HTML_MODE_LEGACY keeps the same parsing
     * as the older one-argument call.
     */
    public static Spanned fromHtml(String html){
        Spanned result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }

        return result;
    }

    /**
     * Opens the system details screen for this app by passing a "package:" URI built from the
     * app's own package name.
     */
    public static void raiseAppSettings(MainActivity activity) {
        //show settings:
        FBLog.d(TAG, "Pressed OK. going to APP settings");
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
