/*
 * Lets the user photograph an order. The camera button checks the camera and storage permissions,
 * asking for them if needed, then hands a fresh file to the system camera app through a
 * FileProvider URI. createImageFile records that file's path in mCurrentPhotoPath, which survives
 * recreation through the saved state. onActivityResult reads the path back to decode the photo and
 * show it scaled so its longer side is 800 pixels.
 */
package in.shopview.rpsarcade;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuickOrderActivity extends AppCompatActivity {

    private ImageView order_image;
    private String mCurrentPhotoPath;

    private FloatingActionButton fab_camera;

    private Uri imageUri;

    /**
     * Request codes: TAKE_PICTURE ties the camera result to onActivityResult, and
     * CAMERA_AND_STORAGE_PERMISSIONS ties the permission reply to onRequestPermissionsResult.
     */
    private static final int TAKE_PICTURE = 500;
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_order);
        // The camera app may outlive this process: the photo's path comes back with the saved state.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("photo_path");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        order_image = findViewById(R.id.image_view);

        fab_camera = findViewById(R.id.fab);

        fab_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraAndStoragePermissions();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", mCurrentPhotoPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and canceled captures go straight to the superclass.
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {

            // The stored path carries a "file:" prefix, so parsing it as a URI and taking getPath
            // yields the plain absolute path again.
            Uri photoUri = Uri.parse(mCurrentPhotoPath);

            File mPhoto = new File(photoUri.getPath());
            Bitmap bitmap = null;
            try {
                // If the file cannot be read, or decodes to null so that resizing throws, the
                // catch returns without showing anything and without calling the superclass.
                bitmap = BitmapFactory.decodeStream(new FileInputStream(mPhoto));

                order_image.setImageBitmap(getResizedBitmap(bitmap, 800));

            } catch (Exception e) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void checkCameraAndStoragePermissions() {
        // Goes straight to the camera only when both permissions are already granted. If either is
        // missing, both are requested together.
        if (ActivityCompat.checkSelfPermission(QuickOrderActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(QuickOrderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(QuickOrderActivity.this, new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case CAMERA_AND_STORAGE_PERMISSIONS:
                // Results follow the order of the request array, camera first and storage second.
                // An empty result, as when the request is interrupted, lands in the toast branch.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                        (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    startCamera();
                } else {
                    GlobalMethods.showToast(QuickOrderActivity.this, "You need to give this app required permissions.");
                }
                break;
        }
    }

    private void startCamera() {
        try {
            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File imgFile = createImageFile();

            // The authority string must match a provider declared for the app; otherwise
            // getUriForFile throws, and the empty catch below drops the tap silently.
            imageUri = FileProvider.getUriForFile(this, "in.shopview.rpsarcade.provider", imgFile);

            // With EXTRA_OUTPUT the camera writes the full-size photo into this file instead of
            // returning a thumbnail in the result intent.
            camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(camera_intent, TAKE_PICTURE);

        } catch (Exception e) {

        }
    }


    private File createImageFile() throws IOException {
        // createTempFile inserts its own random digits between prefix and suffix, so two shots
        // within the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory(), "");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Keeps the aspect ratio and sets the longer side to bitmapWidth. With 800, a 4000x3000 image
     * (ratio 1.33) becomes 800x600, and a 3000x4000 image (ratio 0.75) becomes 600x800. A square
     * image takes the else branch and becomes 800x800. The int cast truncates, so the short side
     * can come out a pixel smaller.
     */
    public Bitmap getResizedBitmap(Bitmap image, int bitmapWidth) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = bitmapWidth;
            height = (int) (width / bitmapRatio);
        } else {
            height = bitmapWidth;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
