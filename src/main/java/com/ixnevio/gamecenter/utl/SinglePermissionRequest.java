package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks for one runtime permission and reports the outcome. A permission already held answers
 * accept(false); one granted from the system dialog answers accept(true). A denial answers
 * reject, or, when the system no longer shows its dialog ("don't ask again"), opens the app's
 * settings screen, and its result answers accept with SettingsOpen set.
 */
public class SinglePermissionRequest {

    public interface PermissionCallBack {
        void reject(int requestCode, int result);

        void accept(boolean alreadygranted);
    }

    /**
     * Set while the app's settings screen, opened after a final denial, is the pending result.
     */
    public static boolean SettingsOpen = false;

    private final Activity activity;
    private final PermissionCallBack callBack;
    private int requestCode;
    private String permission;

    private SinglePermissionRequest(Activity activity, PermissionCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    public static SinglePermissionRequest getInstance(Activity activity, PermissionCallBack callBack) {
        return new SinglePermissionRequest(activity, callBack);
    }

    public void request(int requestCode, String permission) {
        this.requestCode = requestCode;
        this.permission = permission;
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.accept(false);
        } else {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode) {
            return;
        }
        int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
        if (result == PackageManager.PERMISSION_GRANTED) {
            callBack.accept(true);
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            callBack.reject(requestCode, result);
        } else {
            SettingsOpen = true;
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && SettingsOpen) {
            callBack.accept(activity.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED);
        }
    }
}
