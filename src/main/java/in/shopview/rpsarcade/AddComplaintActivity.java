/*
 * Files a complaint against an order. It loads complaint subjects from the backend, lets the user
 * change the subject through a separate picker screen, optionally attaches a compressed photo, and
 * posts everything as JSON. The subject names are kept in order in subjectsList, which feeds the
 * picker and the default choice, and subjectsMap maps each name back to the id that is sent. The
 * photo travels as Base64 in the "file_data" preference key, gated by image_added, and the
 * picker's choice comes back through preference flags that onResume reads. The screen needs an
 * "order_id" extra and uses the first stored User for customer_id.
 */
package in.shopview.rpsarcade;

import android.Manifest;
import android.app.Activity;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
import in.shopview.rpsarcade.utilities.GlobalData;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.views.BoldTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class AddComplaintActivity extends AppCompatActivity {

    /**
     * Duplicate subject names appear twice in the list, but the map keeps only the id of the last
     * one parsed.
     */
    private ArrayList<String> subjectsList = new ArrayList<>();
    private Map<String, String> subjectsMap = new HashMap<>();
    private ImageView image;
    private BoldTextView subject;
    private LinearLayout subject_layout;
    /**
     * customer_id stays null when no User row exists; order_id comes from the launching intent.
     */
    private String complaint_subject_id, complaint_description, customer_id, order_id;
    private AppCompatButton post, cancel, add_image;
    private MaterialEditText description;
    private MaterialDialog materialDialog;
    /**
     * Becomes true only after an image has been written to "file_data", and postComplaint attaches
     * the image only when it is true.
     */
    private boolean image_added = false;
    private Bitmap complaintBitmap;
    /**
     * Holds a "file:" URI string set by createImageFile and parsed back when a TAKE_PICTURE result
     * arrives.
     */
    private String mCurrentPhotoPath;
    private Uri imageUri;
    /**
     * Private request codes; the EZPhotoPick request codes checked in onActivityResult come from
     * that library instead.
     */
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;
    private static final int TAKE_PICTURE = 200;
    private static final int SELECT_PHOTO = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_complaint);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Run before any post so that customer_id is filled; the boolean result is not used here.
        getIsLoggedIn();
        // The request is asynchronous, so the subject list and the default subject text appear
        // only when handleOutput runs.
        loadComplaintSubjects("https://backend.example/sapi/v3/master-list");
        // The launching intent must carry extras; if getExtras() returns null, this line throws.
        order_id = getIntent().getExtras().getString("order_id");
        subject_layout = findViewById(R.id.subject_layout);
        subject = findViewById(R.id.subject);
        description = findViewById(R.id.description);
        post = findViewById(R.id.post);
        cancel = findViewById(R.id.cancel);
        add_image = findViewById(R.id.add_image);
        image = findViewById(R.id.image);

        subject_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which field asked for the picker, so onResume knows where the chosen
                // item belongs.
                saveValueInSharedPreferences("spinnerDemandedBy","subject");
                Intent intent = new Intent(AddComplaintActivity.this, FakeSpinnerActivity.class);
                // Hands the picker the same list object through a static field, not a copy.
                GlobalData.dataList = subjectsList;
                intent.putExtra("spinnerFor", "Choose Subject");
                startActivity(intent);
            }
        });

        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the camera-or-gallery sheet only once both permissions are held; otherwise
                // it asks for them and the answer comes back in onRequestPermissionsResult.
                checkCameraAndStoragePermissions();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComplaint();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A completed pick takes the most recently stored photo path and compresses it to at
            // most 400x600 at quality 70.
            if ((requestCode == EZPhotoPick.PHOTO_PICK_GALLERY_REQUEST_CODE || requestCode == EZPhotoPick.PHOTO_PICK_CAMERA_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
                try {
                    ImageZipper imageZipper = new ImageZipper(this).setQuality(70).setMaxWidth(400).setMaxHeight(600);
                    EZPhotoPickStorage storage = new EZPhotoPickStorage(this);
                    // The library keeps the path of the photo it stored last, so this compresses
                    // whichever photo the pick just produced.
                    File compressedFile = imageZipper.compressToFile(new File(storage.getLatestStoredPhotoBitmapAbsolutePath()));
                    // The Base64 text is kept for the post, and decoding it back gives the bitmap
                    // to show; if decoding yields null, nothing is stored and image_added keeps
                    // its value.
                    String base64 = ImageZipper.getBase64forImage(compressedFile);
                    complaintBitmap = ImageZipper.decodeBase64(base64);
                    if (complaintBitmap != null) {
                        image.setImageBitmap(complaintBitmap);
                        saveValueInSharedPreferences("file_data", base64);
                        image_added = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == TAKE_PICTURE) {
                if (resultCode == Activity.RESULT_OK) {
                    // Parsing the "file:" string lets getPath return the plain absolute file path
                    // that the compressor needs.
                    Uri selectedImage = Uri.parse(mCurrentPhotoPath);
                    try {
                        Bitmap bitmap = SiliCompressor.with(AddComplaintActivity.this).getCompressBitmap(selectedImage.getPath(), true);
                        image.setImageBitmap(bitmap);
                        String encoded = Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT);
                        saveValueInSharedPreferences("file_data", encoded);
                        image_added = true;
                        materialDialog.dismiss();
                    } catch (Exception e) {
                        materialDialog.dismiss();
                        return;
                    }
                } else {
                    materialDialog.dismiss();
                }
            } else if (requestCode == SELECT_PHOTO) {
                try {
                    final Uri imageUri = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imagePath = cursor.getString(columnIndex);
                    Bitmap bitmap = SiliCompressor.with(AddComplaintActivity.this).getCompressBitmap(imagePath, true);
                    image.setImageBitmap(bitmap);
                    String encoded = Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT);
                    saveValueInSharedPreferences("file_data", encoded);
                    image_added = true;
                    materialDialog.dismiss();
                } catch (Exception e) {
                    materialDialog.dismiss();
                }
            }
        } catch (Exception e) {
            if (materialDialog != null) materialDialog.dismiss();
        }
        // Reached after every branch except the early return when camera-photo compression fails.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkCameraAndStoragePermissions() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            onAttachClick();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS:
                // Indexes 0 and 1 follow the order of the permission array in the request, camera
                // first and storage second, and both must be granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onAttachClick();
                } else {
                    GlobalMethods.showToast(this, "You need to give this app required permissions.");
                }
                break;
        }
    }

    /**
     * Asks the camera app to write a full-size photo into the file from createImageFile, shared
     * through the FileProvider authority; the result arrives under TAKE_PICTURE.
     */
    private void startCamera() {
        try {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photo = createImageFile();
            imageUri = FileProvider.getUriForFile(AddComplaintActivity.this, "in.shopview.rpsarcade.provider", photo);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(camera, TAKE_PICTURE);
        } catch (Exception e) {
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory(), "");
        // createTempFile inserts generated digits between the prefix and ".jpg", so two photos
        // taken in the same second still get distinct names.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Save a file: path
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }


    /**
     * commit writes synchronously, so a later read in the same flow sees the new value, including
     * the large Base64 image.
     */
    private void saveValueInSharedPreferences(String key, String value){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(key, value);
        sharedPreferencesEditor.commit();
    }

    private String getValueFromSharedPreferences(String key){
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key,"");
    }

    /**
     * Takes the first User row; an empty table makes get(0) throw, which the catch turns into
     * false and leaves customer_id null.
     */
    private boolean getIsLoggedIn(){
        try {
            List<User> userList = new Select().from(User.class).execute();
            User user = userList.get(0);
            if(user != null) {
                customer_id = user.getCustomer_id();
                return true;
            }
        } catch ( Exception e ) {
        }
        return false;
    }

    /**
     * Sends {"mod":"COMPLAINT_SUBJECT","data_arr":{"searchKey":""}} as a POST with the shared API
     * headers, passes a successful reply to handleOutput, and shows a network-error toast on
     * failure.
     */
    private void loadComplaintSubjects(String url){
        try {
            JSONObject postObject = new JSONObject();
            postObject.put("mod","COMPLAINT_SUBJECT");
            JSONObject dataObject = new JSONObject();
            dataObject.put("searchKey", "");
            postObject.put("data_arr", dataObject);
            RequestQueue reqqueue = Volley.newRequestQueue(this);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleOutput(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GlobalMethods.showToast(AddComplaintActivity.this, getString(R.string.network_error));
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            final int MY_SOCKET_TIMEOUT_MS = 0;
            // Arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1,	1.0f));
            reqqueue.add(request);
        } catch (Exception ex){

        }
    }

    /**
     * Fills the subjects only when status_message equals "success", ignoring case, reading
     * subject_id and subject_name from each entry of data.success. The first subject becomes the
     * shown default. An empty array makes get(0) throw, so the catch leaves the subject text and
     * enabled state unchanged.
     */
    private void handleOutput(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("status_message");
            if (status.equalsIgnoreCase("success")) {
                JSONObject jsonData = jsonObject.optJSONObject("data");
                JSONArray jsonArray = jsonData.optJSONArray("success");
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonSubObject = jsonArray.optJSONObject(i);
                    String subject_id = jsonSubObject.optString("subject_id");
                    String subject_name = jsonSubObject.optString("subject_name");
                    subjectsMap.put(subject_name, subject_id);
                    subjectsList.add(subject_name);
                }
                subject.setText(subjectsList.get(0));
                subject.setEnabled(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The picker reports back through preferences, and clearing dataListItemSelected first means
     * each choice is applied only once, even if the activity resumes again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getBooleanValueFromSharedPreferences("dataListItemSelected")) {
            saveBooleanValueInSharedPreferences("dataListItemSelected", false);
            String spinnerDemandedBy = getValueFromSharedPreferences("spinnerDemandedBy");
            switch (spinnerDemandedBy) {
                case "subject":
                    String selectedDataListItem = getValueFromSharedPreferences("selectedDataListItem");
                    subject.setText(selectedDataListItem);
                    break;
            }
        }
    }

    private void saveBooleanValueInSharedPreferences(String key, boolean value){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean(key, value);
        sharedPreferencesEditor.commit();
    }

    /**
     * Returns false when the key is absent.
     */
    private boolean getBooleanValueFromSharedPreferences(String key){
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key,false);
    }

    /**
     * The subject id is found by the text currently shown. If that text is not a map key, for
     * example because subjects never loaded, get returns null and org.json's put with a null value
     * drops "subject_id" from the payload.
     */
    private void postComplaint(){
        try {
            JSONObject postObject = new JSONObject();
            JSONObject dataObject = new JSONObject();

            dataObject.put("complaint_type", "1");
            dataObject.put("store_id", GlobalMethods.getResponse("selected_store_id"));
            dataObject.put("customer_id", customer_id);
            dataObject.put("order_id", order_id);
            dataObject.put("subject_id", subjectsMap.get(subject.getText().toString()));
            dataObject.put("description", description.getText().toString());
            dataObject.put("whiteLabel", "Gold");

            if(image_added == true){
                // The image goes as an object holding a fixed file name and the Base64 data last
                // stored under "file_data".
                JSONObject imageObject = new JSONObject();
                imageObject.put("file_name", "complaint_image.jpg");
                imageObject.put("file_data", getValueFromSharedPreferences("file_data"));
                dataObject.put("complaintImageArr", imageObject);
            }

            postObject.put("mod","ADD_COMPLAINT");
            postObject.put("data_arr", dataObject);
            // Kept in the field so that both the success and error listeners can dismiss it.
            materialDialog = GlobalMethods.getAndShowProgressDialog(this);
            RequestQueue reqqueue = Volley.newRequestQueue(this);
            // This constructor has no method argument; with a non-null JSON body, Volley sends it
            // as a POST.
            JsonObjectRequest request = new JsonObjectRequest("https://backend.example/sapi/v3/complaint", postObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    materialDialog.dismiss();
                    try {
                        // On success, reads data.success.complaint_num; a missing number gives an
                        // empty string, so the message ends in "#".
                        if (response.getString("status_message").equalsIgnoreCase("Success")) {
                            JSONObject successObject = response.optJSONObject("data").optJSONObject("success");
                            String complaintNumber = successObject.optString("complaint_num");
                            showSuccessDialog("Complaint posted #" + complaintNumber);
                        }else{
                            GlobalMethods.showToast(AddComplaintActivity.this, response.getString("status_message"));
                        }
                    }catch(Exception e){
                        GlobalMethods.showToast(AddComplaintActivity.this, "Error occurred");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    GlobalMethods.showToast(AddComplaintActivity.this, getString(R.string.network_error));
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            int MY_SOCKET_TIMEOUT_MS = 20000;
            // With 20000 ms and zero retries, a timed-out post is reported as a network error and
            // is not sent again.
            request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0,	1.0f));
            reqqueue.add(request);
        } catch (Exception ex){

        }
    }

    /**
     * Dismissing the dialog in any way, whether by OK, back or an outside tap, finishes the
     * activity.
     */
    private void showSuccessDialog(String message){
        new MaterialDialog.Builder(this)
                .title("Complaint Posted")
                .content(message)
                .positiveText("OK")
                .show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    /**
     * Both options open the EZPhotoPick screen for a single photo that is not added to the
     * gallery, and close the sheet at once; the picked photo arrives in onActivityResult under the
     * library's request codes.
     */
    public void onAttachClick() {
        View dialogview = View.inflate(this, R.layout.dialog_camera_gallery_option_new, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(dialogview);
        mDialog.setCancelable(true);

        final View galleryView = dialogview.findViewById(R.id.view_upload_option_gallery);
        final View cameraView = dialogview.findViewById(R.id.view_upload_option_camera);

        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZPhotoPickConfig config = new EZPhotoPickConfig();
                config.photoSource = PhotoSource.GALLERY;
                config.isAllowMultipleSelect = false;
                config.needToAddToGallery = false;
                EZPhotoPick.startPhotoPickActivity(AddComplaintActivity.this, config);
                mDialog.dismiss();
            }
        });

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZPhotoPickConfig config = new EZPhotoPickConfig();
                config.photoSource = PhotoSource.CAMERA;
                config.isAllowMultipleSelect = false;
                config.needToAddToGallery = false;
                EZPhotoPick.startPhotoPickActivity(AddComplaintActivity.this, config);
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
}
