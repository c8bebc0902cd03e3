/*
 * Lets the signed-in user write a text status, optionally attach a compressed photo, and post both
 * to the community feed endpoint. onCreate loads the location name and the first stored User row,
 * enables the share action only while the text box holds text, and opens the image picker at once
 * when the launching intent's post_url is "-1". A picked or captured image is shrunk,
 * Base64-encoded and sent by uploadImage. Its response supplies the image_id that uploadFeed later
 * sends and the full_path shown in the preview. The fields image_id, feed_image, post_url and
 * status_text are shared between these steps, and clearing the preview resets the image ones so a
 * later post goes out without a picture.
 */
package in.shopview.rpsarcade;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.developers.imagezipper.ImageZipper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.shimmer.ShimmerFrameLayout;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;

public class CreatePostActivity extends AppCompatActivity {

    /**
     * Post state shared by the callbacks: status_text mirrors the text box, feed_image holds the
     * uploaded image's display URL, and post_url starts as the intent extra and later tracks that
     * URL or is cleared.
     */
    private String full_name, profile_image, location_name, longitude, latitude, customer_id, status_text, feed_image = "", post_url;
    private TextView locationName, fullName, share;
    private ImageView clearImageView;
    private SimpleDraweeView imagePost, profilePic;
    private EditText editStatusView;
    private View frameView;
    private ProgressBar progressBar;
    private ShimmerFrameLayout shimmerLayout;
    private CustomDialog customDialog;
    /**
     * Server id of the uploaded image; uploadFeed sends it as feed_image, and it stays empty when
     * no image is attached or after the preview is cleared.
     */
    private String image_id = "";
    /**
     * Base name of the local JPEG under the .ShopView folder that onActivityResult compresses and
     * the media upload success path deletes.
     */
    private String image_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        // Requires the launching intent to carry extras holding post_url; the value "-1" is
        // checked below to open the image picker right away.
        post_url = getIntent().getExtras().getString("post_url");

        // Coordinates come from values stored through GlobalMethods and are sent unchanged with
        // the new post.
        latitude = GlobalMethods.getResponse("shopping_latitude");
        longitude = GlobalMethods.getResponse("shopping_longitude");

        share = findViewById(R.id.share);
        profilePic = findViewById(R.id.profilePic);
        fullName = findViewById(R.id.fullName);
        locationName = findViewById(R.id.locationName);
        editStatusView = findViewById(R.id.editStatusView);
        imagePost = findViewById(R.id.imagePost);
        clearImageView = findViewById(R.id.clearImageView);
        frameView = findViewById(R.id.frameView);
        progressBar = findViewById(R.id.progressBar);
        shimmerLayout = findViewById(R.id.shimmerLayout);


        // setData must run before the two setText calls below, because it fills location_name and
        // full_name.
        setData();

        locationName.setText(location_name);
        fullName.setText(full_name);

        // A missing or unparsable profile image leaves the picture unset instead of stopping the
        // screen.
        try{
            profilePic.setImageURI(Uri.parse(profile_image));
        }catch (Exception e){}

        editStatusView.requestFocus();
        editStatusView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps status_text in step with every edit so a share sends the current text; the
                // share action is disabled whenever the text becomes empty, e.g. after deleting
                // the last character.
                status_text = charSequence.toString();

                if (status_text.isEmpty()) {
                    share.setEnabled(false);
                    share.setTextColor(Color.parseColor("#e9e9e9"));

                } else {
                    share.setEnabled(true);
                    share.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // When post_url is "-1" the picker starts at once; passing null is fine because
        // onAttachClick never reads its view argument.
        if(post_url.equalsIgnoreCase("-1")){
            onAttachClick(null);
        }

        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Emptying image_id is what keeps the removed image out of the next uploadFeed
                // request; feed_image and post_url are cleared so nothing still points at it.
                frameView.setVisibility(View.GONE);
                post_url = "";
                feed_image = "";
                image_id = "";

            }
        });
    }

//This is used to handle onBackPress
    public void onBackPress(View view) {
        onBackPressed();
    }

    public void onShareClick(View view) {
        addNewStatus();
    }

//This is used to setUser Data
    private void setData() {

        try {
            // Any failure here, including one inside setUser, is swallowed, leaving location_name
            // as it was.
            location_name = GlobalMethods.getResponse("shopping_location_name");
            setUser();
        } catch (Exception e) {
        }

    }
//This is used to setUser Data
    private void setUser() {
        try {
            // Only the first User row is used; when the table is empty, the query returns null or
            // the read throws, the three profile fields become empty strings so the later setText
            // calls get a non-null value.
            List<User> list = new Select()
                    .from(User.class)
                    .execute();
            if (list != null) {
                if (list.size() > 0) {
                    customer_id = list.get(0).getCustomer_id();
                    full_name = list.get(0).getName();
                    profile_image = list.get(0).getProfile_image();
                } else {
                    profile_image = "";
                    full_name = "";
                    customer_id = "";
                }
            } else {
                profile_image = "";
                full_name = "";
                customer_id = "";
            }
        } catch (Exception e) {
            profile_image = "";
            full_name = "";
            customer_id = "";
        }
    }

//This is used to add status
    private void addNewStatus() {

        // uploadFeed builds its JSON body synchronously before returning, so clearing status_text
        // afterwards does not change the text already sent.
        uploadFeed(status_text);
        status_text = "";
        post_url = "";
    }

//This is used for onClick on AttachImage
    public void onAttachClick(View view) {

        // The picked image is compressed at quality 70 within 500 by 300 pixels, encoded to Base64
        // and uploaded; any failure along the way is only printed, leaving the current attachment
        // unchanged.
        TedImagePicker.with(this)
                .start(new OnSelectedListener() {
                    @Override
                    public void onSelected(@org.jetbrains.annotations.NotNull Uri uri) {
                        try {
                            // The file is built from the URI's path, so this reads the image only
                            // when that path names a readable file.
                            File file = new ImageZipper(CreatePostActivity.this)
                                    .setQuality(70)
                                    .setMaxWidth(500)
                                    .setMaxHeight(300)
                                    .compressToFile(new File(uri.getPath()));
                            String imageBase64 = ImageZipper.getBase64forImage(file);
                            uploadImage(imageBase64);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

//Result Functionality
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {

            // Gallery and camera results from the photo picker are read from the last photo that
            // picker stored; any other request code is taken to mean the image was written to the
            // .ShopView folder under image_name.
            if (requestCode == EZPhotoPick.PHOTO_PICK_GALLERY_REQUEST_CODE || requestCode == EZPhotoPick.PHOTO_PICK_CAMERA_REQUEST_CODE) {

                try {
                    File file = new ImageZipper(CreatePostActivity.this)
                            .setQuality(70)
                            .setMaxWidth(500)
                            .setMaxHeight(300)
                            .compressToFile(new File(new EZPhotoPickStorage(CreatePostActivity.this).getLatestStoredPhotoBitmapAbsolutePath()));
                    String imageBase64 = ImageZipper.getBase64forImage(file);
                    uploadImage(imageBase64);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    File file = new ImageZipper(CreatePostActivity.this)
                            .setQuality(70)
                            .setMaxWidth(500)
                            .setMaxHeight(300)
                            .compressToFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ShopView/" + image_name + ".jpg"));
                    String imageBase64 = ImageZipper.getBase64forImage(file);
                    uploadImage(imageBase64);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the bitmap into the shared MediaStore images collection with the title "Title" and
     * parses the URI string that insertImage returns.
     */
    public Uri getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

//    To upload the image
    private void uploadImage(String imageBase64) {

        try {

            // The field is replaced on each upload, and both listeners read it when they run, so
            // they hide the most recently created dialog.
            customDialog = new CustomDialog(CreatePostActivity.this);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "TEMP_IMAGE_UPLOAD");
            jsonObject.put("image_type", "community_feed");
            // A random UUID keeps file names distinct across uploads, giving names of the form
            // feed_image_<uuid>_.jpg.
            jsonObject.put("file_name", "feed_image_" + UUID.randomUUID() + "_.jpg");
            jsonObject.put("file_data", imageBase64);

            RequestQueue requestQueue = Volley.newRequestQueue(CreatePostActivity.this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://api.storefront.example/sapi/v3/master-image-upload", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    customDialog.hide();

                    try {

                        shimmerLayout.startShimmer();
                        // image_id is what the feed post refers to, while full_path is the URL
                        // shown in the preview and the full-screen viewer; if data or success is
                        // absent, this line throws inside the try and the previous attachment
                        // stays in place.
                        image_id = response.optJSONObject("data").optJSONObject("success").optString("image_id");
                        feed_image = response.optJSONObject("data").optJSONObject("success").optString("full_path");
                        post_url = feed_image;

                        frameView.setVisibility(View.VISIBLE);
                        imagePost.setImageURI(Uri.parse(feed_image));
                        // The listener reads feed_image when tapped, so it opens whatever image is
                        // current at that moment.
                        imagePost.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CreatePostActivity.this, in.shopview.rpsarcade.activities.FullImageViewActivity.class);
                                intent.putExtra("imageUrl", feed_image);
                                startActivity(intent);
                            }
                        });

                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.hide();
                    GlobalMethods.showToast(CreatePostActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }

            };
            // A 20-second timeout with zero retries and a backoff multiplier of 1, so a slow
            // upload fails once instead of being sent again.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            requestQueue.add(jsonObjectRequest);

            // Shown after queuing; Volley delivers its callbacks on the main thread, so when this
            // runs on the main thread the dialog is visible before either listener hides it.
            customDialog.show();

        } catch (Exception e) {

        }

    }

    //    To upload the text
    private void uploadFeed(String status_text) {

        try {

            customDialog = new CustomDialog(CreatePostActivity.this);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "CREATE_FEED");
            JSONObject dataJson = new JSONObject();
            dataJson.put("customer_id", customer_id);
            dataJson.put("whiteLabel", "Gold");
            // Reads the status_text field rather than the parameter; addNewStatus passes that same
            // field, so both hold the same text here.
            dataJson.put("feed_text", CreatePostActivity.this.status_text);
            // Sends the server image id, not the display URL; it is empty when no image is
            // attached.
            dataJson.put("feed_image", image_id);
            dataJson.put("latitude", latitude);
            dataJson.put("longitude", longitude);
            // Client time in milliseconds since the epoch.
            dataJson.put("feed_timestamp", System.currentTimeMillis());
            jsonObject.put("data_arr", dataJson);

            RequestQueue requestQueue = Volley.newRequestQueue(CreatePostActivity.this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://api.storefront.example/sapi/v3/community-feed-detail", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    customDialog.hide();

                    // Only a status of "200" counts as success: the new feed id is saved under
                    // recently_added_feed_id, a sound plays and the screen closes; any other
                    // status just hides the dialog and leaves the draft on screen.
                    if (response.optString("status").equalsIgnoreCase("200")) {
                        Toast.makeText(CreatePostActivity.this, "You shared a post!", Toast.LENGTH_SHORT).show();
                        GlobalMethods.saveValueInSharedPreferences(CreatePostActivity.this, "recently_added_feed_id", response.optJSONObject("data").optJSONObject("success").optString("feed_id"));

                        try {
                            // Sound failures are ignored so they cannot stop the screen from
                            // closing.
                            MediaPlayer mediaPlayer = MediaPlayer.create(CreatePostActivity.this, R.raw.shared);
                            mediaPlayer.start();
                        } catch (Exception e) {

                        }
                        CreatePostActivity.this.finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.hide();
                    GlobalMethods.showToast(CreatePostActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }

            };
            // Same policy as the image upload: one attempt with a 20-second timeout.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            requestQueue.add(jsonObjectRequest);

            customDialog.show();
        } catch (Exception e) {
        }
    }
/*
    This is used to upload image over cloudinary*/

    private void uploadImageToCloudinary(String requestId) {
        // Uses its own local dialog instead of the customDialog field, so these callbacks dismiss
        // only the dialog created here.
        final CustomDialog customDialog = new CustomDialog(CreatePostActivity.this);
        // Starts the media upload identified by requestId; success shows the returned url in the
        // preview, while error and reschedule both dismiss the dialog and show the error text.
        MediaManager.get().upload(requestId).callback(new UploadCallback() {
            @Override
            public void onStart(String requestId) {

            }

            @Override
            public void onProgress(String requestId, long bytes, long totalBytes) {
                // Fraction of bytes sent, e.g. 250 of 1000 bytes gives 0.25.
                Double progress = (double) bytes / totalBytes;
            }

            @Override
            public void onSuccess(String requestId, Map resultData) {
                customDialog.dismiss();

                try {
                    // Uses the hosted url as both feed_image and post_url; unlike uploadImage,
                    // this path does not set image_id.
                    feed_image = resultData.get("url").toString();

                    shimmerLayout.startShimmer();
                    post_url = feed_image;

                    frameView.setVisibility(View.VISIBLE);
                    imagePost.setImageURI(Uri.parse(feed_image));
                    imagePost.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CreatePostActivity.this, in.shopview.rpsarcade.activities.FullImageViewActivity.class);
                            intent.putExtra("imageUrl", feed_image);
                            startActivity(intent);
                        }
                    });

                    // Once the image is hosted, the local copy under .ShopView named by image_name
                    // is deleted if present.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ShopView/" + image_name + ".jpg");

                    if (file.exists()) {
                        file.delete();
                    }

                } catch (Exception e) {
                }

            }

            @Override
            public void onError(String requestId, ErrorInfo error) {
                customDialog.dismiss();
                Toast.makeText(CreatePostActivity.this, "Error " + error.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                customDialog.dismiss();
                Toast.makeText(CreatePostActivity.this, "Error " + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }).dispatch();

        // Shown after dispatch; the callbacks that arrive later dismiss it.
        customDialog.show();
    }


    private void recognizeTextInBitmap(Bitmap bitmap) {
    }
}
