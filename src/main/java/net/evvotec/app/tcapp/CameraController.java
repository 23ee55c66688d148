/*
 * Opens the EasyImage chooser with gallery when the Globals camera permissions are granted or the
 * platform is older than Marshmallow. Otherwise it asks for those permissions, first showing an
 * explanation when a rationale is due for either storage permission.
 */
package net.evvotec.app.tcapp;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;

import net.evvotec.util.BaseActivity;

import pl.aprilapps.easyphotopicker.EasyImage;

public class CameraController {
    /**
     * Passed to EasyImage as the type tag of the chooser request below.
     */
    public static final int IMAGE_TYPE = 111; // Const for Easy Image Picker

    public static void launchCamera(final BaseActivity baseActivity) {

        // Before Marshmallow permissions are granted at install, so the chooser opens with no
        // runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Globals.isPermissionsGranted(baseActivity, Globals.cameraPermission)) {
            EasyImage.openChooserWithGallery(baseActivity, baseActivity.getString(R.string.select_picture), IMAGE_TYPE);

        } else {
            // Explains first if the user has already refused a storage permission. Both requests
            // use REQUEST_CODE_ASK_PERM_CAMERA; the activity reads the share code as the share permission.
            if (baseActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || baseActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // The permission request only goes out if the user confirms this dialog.
                Globals.showMessageOKCancel(baseActivity, R.string.camera_request_permission_explain,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    baseActivity.requestPermissions(Globals.cameraPermission, Globals.REQUEST_CODE_ASK_PERM_CAMERA);
                            }
                        });

            } else {
                // No rationale is due, as on a first request, so the system prompt shows at once;
                // the activity gets the result under the same request code.
                baseActivity.requestPermissions(Globals.cameraPermission, Globals.REQUEST_CODE_ASK_PERM_CAMERA);
            }
        }
    }
}
