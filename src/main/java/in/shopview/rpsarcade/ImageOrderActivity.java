package in.shopview.rpsarcade;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import in.shopview.rpsarcade.fragments.QuickOrderFragment;
import in.shopview.rpsarcade.utilities.DbBitmapUtility;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;

/**
 * The photo order: hosts QuickOrderFragment. The fragment starts its camera/gallery picker through
 * this activity, so the picked photo lands here and is put into the fragment's views as the
 * fragment does with its own pictures; its permission request also lands here and is passed on.
 */
public class ImageOrderActivity extends BaseActivity {

    private QuickOrderFragment quickOrderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
            quickOrderFragment = new QuickOrderFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, quickOrderFragment).commit();
        } else {
            quickOrderFragment = (QuickOrderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == EZPhotoPick.PHOTO_PICK_CAMERA_REQUEST_CODE || requestCode == EZPhotoPick.PHOTO_PICK_GALLERY_REQUEST_CODE) && resultCode == RESULT_OK) {
            try {
                String path = new EZPhotoPickStorage(this).getLatestStoredPhotoBitmapAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                ((ImageView) findViewById(R.id.order_image)).setImageBitmap(bitmap);
                ((Button) findViewById(R.id.next)).setText("MOVE TO CHECKOUT");
                GlobalMethods.saveValueInSharedPreferences(this, "file_data", Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT));
                findViewById(R.id.no_image).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                GlobalMethods.showToast(this, "Failed to load Image. Please try again.");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (quickOrderFragment != null) {
            quickOrderFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
