/*
 * Screen for posting an enquiry (title, description, optional image) to the store named by the
 * store_id and store_name intent extras. If the local database holds no User, it first launches
 * LoginActivity for result 159 and closes itself when that returns anything but RESULT_OK. An
 * image is picked through the EZPhotoPick bottom sheet (or the older camera/gallery popup flow),
 * compressed and Base64-encoded. The encoded image is stored in default shared preferences under
 * file_data, and image_added is set. After the form passes validation, postEnquiry sends
 * ADD_ENQUIRY, attaching file_data only when image_added is true, and a success dialog finishes
 * the activity on dismissal.
 */
package in.shopview.rpsarcade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.developers.imagezipper.ImageZipper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.iceteck.silicompressorr.SiliCompressor;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.DbBitmapUtility;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class NewQueryActivity extends AppCompatActivity {

    /**
     * Request codes for the popup-menu flow: TAKE_PICTURE and SELECT_PHOTO come back through
     * onActivityResult, and CAMERA_AND_STORAGE_PERMISSIONS comes back through
     * onRequestPermissionsResult.
     */
    private static final int TAKE_PICTURE = 200;
    private static final int SELECT_PHOTO = 300;
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;

    private Uri imageUri;
    /**
     * Set by createImageFile with a "file:" prefix, so Uri.parse gives a file URI whose getPath()
     * is the plain absolute path the TAKE_PICTURE branch compresses.
     */
    private String mCurrentPhotoPath;
    /**
     * Decides whether postEnquiry attaches the stored file_data, and is set only after an image
     * was decoded and shown.
     */
    private boolean image_added = false;
    private String store_id, store_name;
    /**
     * Filled by getIsLoggedIn from the first stored User, and sent as customer_id in postEnquiry.
     */
    private String customer_id;
    private String enquiry_title;
    private String enquiry_description;
    /**
     * Progress dialog created by postEnquiry and dismissed by its response listeners, as well as
     * by the camera and gallery result branches.
     */
    private MaterialDialog materialDialog;

    private AppCompatButton post, cancel, add_image;
    private ImageView query_image;
    private MaterialEditText title, description;
    /**
     * Decoded back from the same Base64 string that is stored, so the preview shows exactly what
     * will be uploaded.
     */
    private Bitmap enquiryBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_query);

        setSupportActionBar(findViewById(R.id.toolbar));
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The login screen is launched for result, but setup below still runs meanwhile. Its
        // result (code 159) either reloads customer_id or closes this screen.
        if (!getIsLoggedIn()) {
            Intent in = new Intent(NewQueryActivity.this, LoginActivity.class);
            startActivityForResult(in, 159);
        }

        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");

        getSupportActionBar().setSubtitle(store_name);

        title = findViewById(R.id.title);
        description = findViewById(R.id.description);

        post = findViewById(R.id.post);
        cancel = findViewById(R.id.cancel);
        add_image = findViewById(R.id.add_image);

        query_image = findViewById(R.id.query_image);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enquiry_title = title.getText().toString();
                enquiry_description = description.getText().toString();

                // The checks run in order and the first failure sets its error and stops. For
                // example, the title "Milk" (4 characters) gets the 5-character error, and a valid
                // title with the description "too short" (9 characters) gets the 10-character
                // error.
                if (enquiry_title.isEmpty()) {
                    title.setError("Can't be empty.");
                } else if (enquiry_title.length() < 5) {
                    title.setError("At least 5 characters required.");
                } else if (enquiry_description.isEmpty()) {
                    description.setError("Can't be empty.");
                } else if (enquiry_description.length() < 10) {
                    description.setError("At least 10 characters required.");
                } else {
                    postEnquiry();
                }
            }
        });

        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttachClick();
            }
        });

        query_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the reverse of the opening transition set in onCreate when the screen leaves the
        // foreground.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // On RESULT_OK, getIsLoggedIn is called for its side effect of loading customer_id, and
        // its return value is ignored.
        if (requestCode == 159) {
            if (resultCode == RESULT_OK) {
                getIsLoggedIn();
            } else {
                try {
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    GlobalMethods.showToast(this, "Failed to load Image. Please try again.");
                }
            }
        } else {

            try {

                // EZPhotoPick path: the picked or captured photo is compressed to at most 400x600
                // at quality 70, turned into Base64, and decoded back for the preview.
                if ((requestCode == EZPhotoPick.PHOTO_PICK_GALLERY_REQUEST_CODE || requestCode == EZPhotoPick.PHOTO_PICK_CAMERA_REQUEST_CODE) && resultCode == RESULT_OK) {
                    try {
                        ImageZipper imageZipper = new ImageZipper(this)
                                .setQuality(70)
                                .setMaxWidth(400)
                                .setMaxHeight(600);

                        // EZPhotoPickStorage supplies the path of the photo the picker just
                        // stored, and the compressed copy is written to a separate file.
                        File img = imageZipper.compressToFile(new File(new EZPhotoPickStorage(
                                NewQueryActivity.this).getLatestStoredPhotoBitmapAbsolutePath()));
                        String base64Img = ImageZipper.getBase64forImage(img);
                        enquiryBitmap = ImageZipper.decodeBase64(base64Img);

                        if (enquiryBitmap != null) {
                            query_image.setImageBitmap(enquiryBitmap);
                            // Each new image overwrites the previous file_data entry, so only the
                            // latest image is sent.
                            saveValueInSharedPreferences("file_data", base64Img);
                            image_added = true;
                        }

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }


                // Camera path started by startCamera: the photo written to mCurrentPhotoPath is
                // compressed with SiliCompressor, shown, and stored as Base64 of the bitmap's
                // bytes.
                if (requestCode == TAKE_PICTURE) {
                    if (resultCode == RESULT_OK) {
                        Uri selectedImage = Uri.parse(mCurrentPhotoPath);
                        try {
                            Bitmap bitmap = SiliCompressor.with(NewQueryActivity.this).getCompressBitmap(selectedImage.getPath(), true);
                            query_image.setImageBitmap(bitmap);
                            saveValueInSharedPreferences("file_data", Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT));
                            image_added = true;
                            materialDialog.dismiss();
                        } catch (Exception ex) {
                            materialDialog.dismiss();
                            GlobalMethods.showToast(this, "Failed to load Image. Please try again.");
                            return;
                        }
                    } else {
                        GlobalMethods.showToast(this, "Failed to load Image. Please try again.");
                        materialDialog.dismiss();
                    }

                }
                // Gallery path from the popup menu: the returned content Uri is turned into a file
                // path through the MediaStore DATA column of the cursor's first row, then handled
                // like the camera image.
                if (requestCode == SELECT_PHOTO) {
                    try {
                        Uri selectedImage = imageReturnedIntent.getData();
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        String picturePath = c.getString(columnIndex);
                        Bitmap bitmap = SiliCompressor.with(NewQueryActivity.this).getCompressBitmap(picturePath, true);
                        query_image.setImageBitmap(bitmap);
                        saveValueInSharedPreferences("file_data", Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT));
                        image_added = true;
                        materialDialog.dismiss();
                    } catch (Exception ex) {
                        materialDialog.dismiss();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                GlobalMethods.showToast(this, "Failed to load Image. Please try again.");
            }
        }
        // The superclass runs after this handling, and it also runs for codes this method does not
        // match.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Both camera and storage permission must be held to show the camera/gallery popup. If either
     * is missing, both are requested and the popup opens from onRequestPermissionsResult instead.
     */
    private void checkCameraAndStoragePermissions() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, CAMERA_AND_STORAGE_PERMISSIONS);
        } else {
            showPopUpMenu(add_image);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case CAMERA_AND_STORAGE_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showPopUpMenu(add_image);
                } else {
                    GlobalMethods.showToast(this, "You need to give this app required " +
                            "permissions.");
                }
                return;
            }
        }
    }

    private void startCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority string must match a FileProvider declared for this app, and the camera
            // app writes the photo into the file behind imageUri. Any exception here means no
            // camera is launched.
            imageUri = FileProvider.getUriForFile(this,
                    "in.shopview.rpsarcade.provider", createImageFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception ex) {
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                new File(Environment.getExternalStorageDirectory(), ""));     /* directory */

        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * reducing bitmap size
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) height / (float) width;
        if (bitmapRatio > 1) {
            //portrait
            height = maxSize;
            width = (int) (height / bitmapRatio);
        } else {
            //landscape
            width = maxSize;
            height = (int) (width * bitmapRatio);
        }

        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    private void saveValueInSharedPreferences(String KEY, String VALUE) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY, VALUE);
        // commit() writes synchronously, so the value is in place before postEnquiry can read it
        // back.
        editor.commit();
    }

    private String getValueFromSharedPreferences(String KEY) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        return settings.getString(KEY, "");
    }

    /**
     * Reads the first User row. An empty table makes get(0) throw, which the catch turns into
     * false; on success it also stores customer_id as a side effect.
     */
    private boolean getIsLoggedIn() {
        boolean isLoggedIn = false;

        try {
            List<User> userList = new Select().
                    from(User.class)
                    .execute();
            User user = userList.get(0);
            if (user != null) {
                customer_id = user.getCustomer_id();
                isLoggedIn = true;
            } else {
                isLoggedIn = false;
            }
        } catch (Exception ex) {
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds {"mod":"ADD_ENQUIRY","data_arr":{...}} from the validated fields, the store and
     * customer ids and a fixed whiteLabel, adding enquiryImageArr only when image_added is true.
     */
    private void postEnquiry() {
        try {
            JSONObject params = new JSONObject();
            JSONObject dataArr = new JSONObject();

            dataArr.put("store_id", store_id);
            dataArr.put("customer_id", customer_id);
            dataArr.put("enquiry_title", enquiry_title);
            dataArr.put("description", enquiry_description);
            dataArr.put("whiteLabel", "Gold");

            if (image_added) {
                JSONObject enquiryImageArr = new JSONObject();
                enquiryImageArr.put("file_name", "enquiry_image.jpg");
                enquiryImageArr.put("file_data", getValueFromSharedPreferences("file_data"));
                dataArr.put("enquiryImageArr", enquiryImageArr);
            }

            params.put("mod", "ADD_ENQUIRY");
            params.put("data_arr", dataArr);

            // The progress dialog is shown before the request is queued and is dismissed in both
            // the response and error listeners.
            materialDialog = GlobalMethods.getAndShowProgressDialog(this);
            RequestQueue queue = Volley.newRequestQueue(this);

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    ("https://console.storefront-app.example/sapi/v3/enquiry", params, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            materialDialog.dismiss();
                            try {
                                // Success is judged by status_message equal to "Success", ignoring
                                // case, and the enquiry number comes from
                                // data.success.enquiry_num. Any other message is shown as a toast,
                                // and a parse failure shows a generic one.
                                if (response.getString("status_message")
                                        .equalsIgnoreCase("Success")) {
                                    showSuccessDialog("New Enquiry #" + response.optJSONObject("data")
                                            .optJSONObject("success").optString("enquiry_num") + " posted.");
                                } else {
                                    GlobalMethods.showToast(NewQueryActivity.this, response
                                            .getString("status_message"));
                                }
                            } catch (Exception ex) {
                                GlobalMethods.showToast(NewQueryActivity.this, "Error occurred");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            materialDialog.dismiss();
                            GlobalMethods.showToast(NewQueryActivity.this, getString(R.string.network_error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    return GlobalMethods.getApiHeaders();
                }
            };

            // 20-second timeout with zero retries, so a slow upload that times out is reported as
            // a network error and not sent again.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(jsonObjectRequest);

        } catch (Exception ex) {
        }
    }

    /**
     * Dismissing the dialog by any means, including the OK button, closes this screen.
     */
    private void showSuccessDialog(String content) {
        new MaterialDialog.Builder(NewQueryActivity.this)
                .title("Enquiry Posted")
                .content(content)
                .positiveText("OK")
                .show()
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        NewQueryActivity.this.finish();
                    }
                });
    }

    /**
     * Inflates the camera/gallery menu at v. Camera goes through startCamera (TAKE_PICTURE), and
     * gallery fires ACTION_PICK for images (SELECT_PHOTO); both results are handled in
     * onActivityResult.
     */
    private void showPopUpMenu(View v) {
        PopupMenu popup = new PopupMenu(NewQueryActivity.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.intent_popup, popup.getMenu());
        popup.show();
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.camera) {
                    startCamera();
                } else if (item.getItemId() == R.id.gallery) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent, SELECT_PHOTO);
                }
                return false;
            }
        });
    }

    /**
     * Bottom sheet offering gallery or camera. Each choice starts EZPhotoPick for a single photo
     * without adding it to the device gallery and closes the sheet. The result arrives under
     * EZPhotoPick's own request codes.
     */
    public void onAttachClick() {

        final BottomSheetDialog mDialog;
        View sheetView = View.inflate(this, R.layout.dialog_camera_gallery_option_new, null);
        mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(sheetView);
        mDialog.setCancelable(true);

        View view_upload_option_gallery = sheetView.findViewById(R.id.view_upload_option_gallery);
        View view_upload_option_camera = sheetView.findViewById(R.id.view_upload_option_camera);

        view_upload_option_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZPhotoPickConfig config = new EZPhotoPickConfig();
                config.photoSource = PhotoSource.GALLERY;
                config.isAllowMultipleSelect = false;
                config.needToAddToGallery = false;
                EZPhotoPick.startPhotoPickActivity(NewQueryActivity.this, config);
                mDialog.dismiss();
            }
        });
        view_upload_option_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZPhotoPickConfig config = new EZPhotoPickConfig();
                config.photoSource = PhotoSource.CAMERA;
                config.isAllowMultipleSelect = false;
                config.needToAddToGallery = false;
                EZPhotoPick.startPhotoPickActivity(NewQueryActivity.this, config);
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Inserts the bitmap into MediaStore images with the title "Title" and returns the Uri parsed
     * from the string that insertImage gives back.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
}
