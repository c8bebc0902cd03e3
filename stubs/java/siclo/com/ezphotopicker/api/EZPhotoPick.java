// Stand-in for EZPhotoPick (the library is not served here). Picking from the gallery or the camera is the
// device user's part: the test or the launcher puts the path of the image "picked" into imagePath. The pick is
// kept in EZPhotoPickStorage and EZPhotoPickActivity (declared in the app's manifest) answers the caller's
// request code with RESULT_OK, or RESULT_CANCELED when nothing was picked.
package siclo.com.ezphotopicker.api;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;
import siclo.com.ezphotopicker.ui.EZPhotoPickActivity;

public class EZPhotoPick {

    public static final int PHOTO_PICK_GALLERY_REQUEST_CODE = 9068;
    public static final int PHOTO_PICK_CAMERA_REQUEST_CODE = 9067;

    /** Path of the image the user picks or shoots; null means the user backs out. */
    public static String imagePath;

    public static void startPhotoPickActivity(Activity activity, EZPhotoPickConfig config) {
        boolean picked = false;
        if (imagePath != null) {
            try {
                new EZPhotoPickStorage(activity).storePhoto(new File(imagePath));
                picked = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, EZPhotoPickActivity.class);
        intent.putExtra(EZPhotoPickActivity.EXTRA_PICKED, picked);
        activity.startActivityForResult(intent, config.photoSource == PhotoSource.CAMERA
                ? PHOTO_PICK_CAMERA_REQUEST_CODE : PHOTO_PICK_GALLERY_REQUEST_CODE);
    }
}
