/*
 * Builds an order from a single photo of a shopping list and submits it. A photo is taken with the
 * camera or picked from the gallery, then compressed and shown. It is also stored as Base64 under
 * "file_data" in the default shared preferences. The label of the next button doubles as the
 * "image ready" flag. Checkout first needs a stored Customer row; if there is none, LoginActivity
 * is opened and onResume finishes the checkout on return. A successful order-place response stores
 * the order id and opens time-slot selection.
 */
package in.shopview.rpsarcade.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.iceteck.silicompressorr.SiliCompressor;

import in.shopview.rpsarcade.LoginActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.TimeSlotSelectionActivity;
import in.shopview.rpsarcade.TypeOrderActivity;
import in.shopview.rpsarcade.models.Customer;
import in.shopview.rpsarcade.utilities.DbBitmapUtility;
import in.shopview.rpsarcade.utilities.Flags;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

/**
 * UI state lives in the views and in shared preferences rather than in fields. A rebuilt fragment
 * therefore still has the last "file_data" stored, but shows no image and the button is back to
 * its layout text.
 */
public class QuickOrderFragment extends Fragment {

    private FloatingActionButton camera_fab;

    private FloatingActionButton edit_fab;

    private ImageView order_image, no_image;

    private AppCompatButton next;

    private MaterialDialog materialDialog;

    /**
     * Request codes that route results. The permission code returns through
     * onRequestPermissionsResult; the other two return through onActivityResult.
     */
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;

    private static final int TAKE_PICTURE = 200;

    private static final int SELECT_PHOTO = 300;

    /**
     * Content URI from FileProvider that the camera app writes the full-size photo into.
     */
    private Uri imageUri;

    /**
     * Same file as a "file:"-prefixed path, set by createImageFile before the camera starts and
     * read back when TAKE_PICTURE returns.
     */
    private String mCurrentPhotoPath;

    public QuickOrderFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quick_order_fragment_view, container, false);
        camera_fab = view.findViewById(R.id.camera_fab);
        edit_fab = view.findViewById(R.id.edit_fab);
        order_image = view.findViewById(R.id.order_image);
        no_image = view.findViewById(R.id.no_image);
        next = view.findViewById(R.id.next);
        // Shows the camera/gallery bottom sheet straight away, each time the view is created.
        onAttachClick();
        camera_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraAndStoragePermissions();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is set to "MOVE TO CHECKOUT" only after an image has loaded. Any
                // other label means no image yet, so only the toast is shown.
                if (next.getText().toString().equalsIgnoreCase("MOVE TO CHECKOUT")) {
                    if (!getIsLoggedIn()) {
                        Intent login = new Intent(getContext(), LoginActivity.class);
                        // Set before launching login so that onResume knows to resume the checkout
                        // once LoginActivity closes.
                        Flags.SIGN_IN_REQUESTED = true;
                        startActivity(login);
                    } else
                        checkOut();
                } else
                    GlobalMethods.showToast(getContext(), "Please upload an Order Image.");
            }
        });
        edit_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), TypeOrderActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The progress dialog is opened before the request code is checked. Each TAKE_PICTURE
            // and SELECT_PHOTO path, and the outer catch, dismisses it.
            materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
            if (requestCode == TAKE_PICTURE) {
                if (resultCode == Activity.RESULT_OK) {
                    // Uri.parse plus getPath strips the scheme, so "file:/x/JPEG_a123.jpg" becomes
                    // "/x/JPEG_a123.jpg", the plain path the compressor reads.
                    Uri uri = Uri.parse(mCurrentPhotoPath);
                    try {
                        Bitmap bitmap = SiliCompressor.with(getContext()).getCompressBitmap(uri.getPath(), true);
                        order_image.setImageBitmap(bitmap);
                        next.setText("MOVE TO CHECKOUT");
                        // The compressed bitmap, not the original file, is what gets
                        // Base64-encoded and later uploaded by checkOut.
                        saveValueInSharedPreferences("file_data", Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT));
                        no_image.setVisibility(View.INVISIBLE);
                        materialDialog.dismiss();
                    } catch (Exception e) {
                        materialDialog.dismiss();
                        GlobalMethods.showToast(getContext(), "Failed to load Image. Please try again.");
                        return;
                    }
                } else {
                    GlobalMethods.showToast(getContext(), "Failed to load Image. Please try again.");
                    materialDialog.dismiss();
                }
            } else if (requestCode == SELECT_PHOTO) {
                try {
                    Uri mImageUri = data.getData();
                    // The gallery result is a content URI. Its MediaStore DATA column is queried
                    // to get a file path for the compressor, which takes a path, not a URI.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(mImageUri, projection, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    String picturePath = cursor.getString(columnIndex);
                    Bitmap bitmap = SiliCompressor.with(getContext()).getCompressBitmap(picturePath, true);
                    order_image.setImageBitmap(bitmap);
                    next.setText("MOVE TO CHECKOUT");
                    saveValueInSharedPreferences("file_data", Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT));
                    no_image.setVisibility(View.INVISIBLE);
                    materialDialog.dismiss();
                } catch (Exception e) {
                    // Any failure here, such as a null intent when the picker is cancelled, only
                    // closes the dialog, with no message. The label stays unchanged, so checkout
                    // stays blocked.
                    materialDialog.dismiss();
                }
            }
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Failed to load Image. Please try again.");
            materialDialog.dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkCameraAndStoragePermissions() {
        // Both camera and storage write access must already be held to skip the request. Otherwise
        // both are requested together, even if one is granted.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            showPopUpMenu(camera_fab);
        else
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS: {
                // Indexes 0 and 1 match the order of the two permissions requested above. Both
                // must be granted before the camera/gallery menu is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    showPopUpMenu(camera_fab);
                else
                    GlobalMethods.showToast(getContext(), "You need to give this app required permissions.");
            }
        }
    }

    private void startCamera() {
        try {
            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority string has to match the FileProvider declared for the app.
            // createImageFile runs first here, so mCurrentPhotoPath points at the file the camera
            // will fill.
            imageUri = FileProvider.getUriForFile(getContext(), "in.shopview.rpsarcade.provider", createImageFile());
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Any failure, such as the file not being created, is swallowed, and the tap simply
            // does nothing.
            startActivityForResult(pictureIntent, TAKE_PICTURE);
        } catch (Exception e) {}
    }

    private File createImageFile() throws IOException {
        File imageFile = null;
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "JPEG_" + timeStamp + "_";
        // The file goes in the top of shared external storage, which is why write-storage
        // permission is checked with the camera one.
        File storageDir = new File(Environment.getExternalStorageDirectory(), "");
        imageFile = File.createTempFile(fileName, ".jpg", storageDir);
        mCurrentPhotoPath = "file:" + imageFile.getAbsolutePath();
        return imageFile;
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(key, value);
        // commit writes synchronously on the calling thread and returns once the value is stored.
        mEditor.commit();
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing key comes back as "", so checkOut sends empty strings rather than failing when
        // a value was never saved.
        return mPrefs.getString(key, "");
    }

    private boolean getIsLoggedIn() {
        boolean isLoggedIn = false;
        try {
            // Only the first Customer row is used. An empty table makes get(0) throw, the catch
            // leaves isLoggedIn false, and that is the "not logged in" case.
            Customer customer = new Select().from(Customer.class).execute().get(0);
            // Side effect: each login check refreshes "customer_id" in preferences, and checkOut
            // reads that value back for the request.
            saveValueInSharedPreferences("customer_id", customer.getCustomer_id());
            if (customer != null)
                isLoggedIn = true;
        } catch (Exception e) { }
        return isLoggedIn;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Flags.SIGN_IN_REQUESTED) {
            // The flag is cleared before anything else so that later resumes, like returning from
            // time-slot selection, do not place the order again.
            Flags.SIGN_IN_REQUESTED = false;
            // Set elsewhere when sign-in is turned down. It is cleared here too so the next login
            // attempt starts fresh.
            if (Flags.SIGN_IN_REJECTED) {
                Flags.SIGN_IN_REJECTED = false;
                GlobalMethods.showToast(getContext(), "Use not Signed In.");
            } else {
                if (getIsLoggedIn())
                    checkOut();
                else
                    GlobalMethods.showToast(getContext(), "Use not Signed In.");
            }
        }
    }

    private void checkOut() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            // The store being ordered from is kept as "temp_store_id" for the slot, address and
            // payment steps that follow. The other values come from default shared preferences.
            saveValueInSharedPreferences("temp_store_id", GlobalMethods.getResponse("selected_store_id"));
            // Read back from preferences right after saving, so the request carries the same value
            // the later steps will see.
            data_arr.put("store_id", getValueFromSharedPreferences("temp_store_id"));
            data_arr.put("customer_id", getValueFromSharedPreferences("customer_id"));
            data_arr.put("order_source", "APP");

            JSONArray jsonArray = new JSONArray();
            JSONObject file_data = new JSONObject();
            file_data.put("file_name", "order_image.jpg");
            // This is the Base64 image stored by onActivityResult. It is sent under a fixed file
            // name, with one array entry per order.
            file_data.put("file_data", getValueFromSharedPreferences("file_data"));
            jsonArray.put(file_data);

            data_arr.put("orderImageArr", jsonArray);

            // "mod" picks the server-side action; "data_arr" holds the order fields.
            jsonObject.put("mod", "IMAGE_ORDER");
            jsonObject.put("data_arr", data_arr);
            materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
            RequestQueue queue = Volley.newRequestQueue(getContext());
            final JsonObjectRequest req = new JsonObjectRequest("https://console.example/sapi/v3/order-place", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            materialDialog.dismiss();
                            handleResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            });
            // 5000 ms timeout, zero retries and no backoff, so a slow server ends in the error
            // listener after one attempt.
            req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
            queue.add(req);
            // Posted on the main thread's Looper. If no response has been delivered after 15 s, a
            // "slow network" toast is shown; the request itself is not cancelled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!req.hasHadResponseDelivered())
                        GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }, 15000);
        } catch (Exception e) { }
    }

    private void handleResponse(JSONObject response) {
        try {
            // A missing "status_message" throws and lands in the catch below. Any value other than
            // "success", in any case, is shown to the user as-is.
            if (response.getString("status_message").equalsIgnoreCase("success")) {
                // optJSONObject gives null for a missing level, and the next call on it throws.
                // That is caught below as "Error occurred." rather than opening the next screen.
                String order_id = response.optJSONObject("data").optJSONObject("success").optString("order_id");
                saveValueInSharedPreferences("order_id", order_id);
                Intent intent = new Intent(getContext(), TimeSlotSelectionActivity.class);
                // The "on" extra is read by TimeSlotSelectionActivity. The order id it needs is
                // passed through preferences, not through the intent.
                intent.putExtra("selection_mode", "on");
                startActivity(intent);
            } else
                Snackbar.make(next, response.getString("status_message"), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred.");
        }

    }

    private void showPopUpMenu(View view) {
        final PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.intent_popup, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Camera writes to a file this fragment creates (TAKE_PICTURE); gallery uses a
                // plain ACTION_PICK for any image type (SELECT_PHOTO). Both results come back to
                // onActivityResult above.
                if (item.getItemId() == R.id.camera)
                    startCamera();
                else if (item.getItemId() == R.id.gallery) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                }
                // Returning false marks the click as not consumed. The menu still closes because
                // it is a plain popup.
                return false;
            }
        });
    }

    /**
     * This is a second way to pick an image, separate from the camera FAB popup. No permission
     * check is made here, and the picker library is relied on for that.
     */
    public void onAttachClick() {
        View sheetView = View.inflate(getContext(), R.layout.dialog_camera_gallery_option_new, null);

        final BottomSheetDialog mDialog = new BottomSheetDialog(getContext());
        mDialog.setContentView(sheetView);
        mDialog.setCancelable(true);

        View galleryOptionLayout = sheetView.findViewById(R.id.view_upload_option_gallery);
        View cameraOptionLayout = sheetView.findViewById(R.id.view_upload_option_camera);
        //dialog options onClickListeners
        galleryOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZPhotoPickConfig config = new EZPhotoPickConfig();
                config.photoSource = PhotoSource.GALLERY;
                config.isAllowMultipleSelect = false;
                config.needToAddToGallery = false;
                // The picker is started with the host activity rather than through this fragment's
                // startActivityForResult, so neither TAKE_PICTURE nor SELECT_PHOTO is involved.
                // Its result reaches the activity, not this fragment's handler.
                EZPhotoPick.startPhotoPickActivity(QuickOrderFragment.this.getActivity(), config);
                mDialog.dismiss();
            }
        });

        cameraOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZPhotoPickConfig config = new EZPhotoPickConfig();
                config.photoSource = PhotoSource.CAMERA;
                config.isAllowMultipleSelect = false;
                config.needToAddToGallery = false;
                EZPhotoPick.startPhotoPickActivity(QuickOrderFragment.this.getActivity(), config);
                // Dismissing right after launching means the sheet is gone when the user comes
                // back from the picker.
                mDialog.dismiss();
            }
        });


        mDialog.show();
    }

}
