/*
 * Requests a fixed set of runtime permissions one at a time and reports completion through a
 * listener. The caller first calls hasPermissionsToApply to fill notGrantedPermissions, then calls
 * requestPermissions, and must forward the Activity's onRequestPermissionsResult here. Each grant
 * re-checks the set and requests the next missing permission, until none remain and onFinish
 * fires. A denial shows a non-cancelable dialog whose button either checks and asks again or, when
 * the system will no longer show its prompt, opens a settings screen. notGrantedPermissions is the
 * shared state that every step rebuilds or reads.
 */
package com.bellebex.commonlib.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class STPermissionManager {
    private Activity activity;
    /**
     * Called once no listed permission is missing, whether a re-check finds this or
     * requestPermissions runs with an empty list.
     */
    public interface OnFinishRequestListener{
        public void onFinish();
    }

    public OnFinishRequestListener onFinishRequestListener;
    public STPermissionManager(Activity activity, OnFinishRequestListener listener){
        this.activity = activity;
        this.onFinishRequestListener = listener;
    }


    /**
     * Permissions checked by hasPermissionsToApply, in the order they are requested.
     */
    private String[] allPermissions = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Pairs each permission with the text inserted into the denial dialog; the lookup in
     * onRequestPermissionsResult falls back to row 0 when a permission has no row.
     */
    private String[][] permissionTips = new String[][]{{Manifest.permission.READ_PHONE_STATE, "访问设备识别码和状态权限"},
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, "访问存储空间权限"},
            {Manifest.permission.RECORD_AUDIO, "访问录音权限"}};


    /**
     * Rebuilt from scratch on each hasPermissionsToApply call; requestPermissions reads only its
     * first entry.
     */
    public ArrayList<String> notGrantedPermissions = new ArrayList<String>();

    public boolean hasPermissionsToApply(){
        notGrantedPermissions.clear();
        // Before API 23 permissions are granted at install time, so the list stays empty and false
        // is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        for (String permission : allPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
            }
        }
        return notGrantedPermissions.size() > 0;
    }

    /**
     * Asks for a single permission, the first missing one, with request code 1; the next is asked
     * for only after this one's result comes back. With an empty list it calls onFinish directly,
     * which is also what happens below API 23 after hasPermissionsToApply.
     */
    public void requestPermissions() {
        if (notGrantedPermissions.size() > 0) {
            String permission = notGrantedPermissions.get(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{permission}, 1);
            }
        } else {
            onFinishRequestListener.onFinish();
        }
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Mismatched arrays, or the empty arrays delivered when a request is interrupted, lead to
        // no action.
        if (permissions.length == grantResults.length) {
            if (grantResults.length > 0) {
                // Each request carries one permission, so this loop normally runs once.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Example: a denied RECORD_AUDIO matches row 2, so that row's text goes
                        // into the dialog.
                        int tipIndex = 0;
                        for(int j = 0; j < permissionTips.length; j++){
                            if(permissions[i].equals(permissionTips[j][0])){
                                tipIndex = j;
                                break;
                            }
                        }

                        // When the rationale check returns false after a denial, the system prompt
                        // will not appear again, so state 1 sends the user to settings; otherwise
                        // state 0 lets the button ask again.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                            showPermissionDialog(permissionTips[tipIndex][1], 1);
                        } else {
                            showPermissionDialog(permissionTips[tipIndex][1], 0);
                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Re-checks every permission rather than removing the granted one, so the
                        // list reflects the current state before the next request.
                        if (hasPermissionsToApply()) {
                            requestPermissions();
                        } else {
                            onFinishRequestListener.onFinish();
                        }
                    }
                }
            }
        }
    }


    /**
     * The only button runs the state-specific action, and the dialog can't be cancelled, so the
     * flow continues only through that button.
     */
    private void showPermissionDialog(String permissionName, int state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //设置标题
        builder.setTitle("权限申请");
        //设置内容
        builder.setMessage("为了能正常进行游戏, 请开启" + permissionName);
        builder.setCancelable(false);
        //设置确定按钮
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            //点击确定按钮做的操作
            public void onClick(DialogInterface dialog, int which) {
                // State 0 repeats the check-and-request cycle, which asks again for the denied
                // permission while it is still missing.
                if (state == 0) {
                    if (hasPermissionsToApply()) {
                        requestPermissions();
                    } else {
                        onFinishRequestListener.onFinish();
                    }
                } else {
                    gotoPermissionSettings();
                }
            }
        });
        builder.show();
    }

    /**
     * Tries in turn to open vendor permission or security screens, moving on whenever no launcher
     * entry exists or startActivity throws, and ends with the platform's app details screen for
     * this package.
     */
    private void gotoPermissionSettings(){
        try {
            Intent intent;
            // getLaunchIntentForPackage returns null when that package has no launcher entry, so
            // these two checks skip absent apps without throwing.
            Intent iqooSecureIntent = activity.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
            if (iqooSecureIntent != null) {
                activity.startActivity(iqooSecureIntent);
                return;
            }
            Intent oppoSafeIntent = activity.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
            if (oppoSafeIntent != null) {
                activity.startActivity(oppoSafeIntent);
                return;
            }

            // Each explicit component below throws ActivityNotFoundException on devices that lack
            // it, which moves control into the next catch.
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
            intent.putExtra("extra_pkgname", activity.getPackageName());
            try {
                activity.startActivity(intent);
            } catch (Exception miuiException) {
                intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", activity.getPackageName());
                try {
                    activity.startActivity(intent);
                } catch (Exception meizuException) {
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));

                    try {
                        activity.startActivity(intent);
                    } catch (Exception huaweiException) {
                        intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // GINGERBREAD is API 9 and FROYO is API 8, so the two branches together
                        // cover every level; API 9 and up use the standard details action with a
                        // package: URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                        }
                        activity.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            // Errors from the final fallback end here and are only printed.
            e.printStackTrace();
        }
    }
}
