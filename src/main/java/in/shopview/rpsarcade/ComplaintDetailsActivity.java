/*
 * Shows one support complaint's reply thread and lets the customer post text or photo replies.
 * onCreate reads the complaint id from the intent and the customer id from the first stored User
 * row. It then shows any saved response for the thread, requests the thread fresh, and starts a
 * five-second poll that asks for replies after the last one shown. handleData is the one place
 * that turns a server response into Message rows, appending them to the list the adapter shares.
 * Photo replies reach sendNewMessage as a Base64 string stored in default shared preferences under
 * "file_data", and a successful send triggers the same incremental fetch the poll uses.
 */
package in.shopview.rpsarcade;

import android.Manifest;
import android.content.Context;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.iceteck.silicompressorr.SiliCompressor;

import in.shopview.rpsarcade.adapters.MessageAdapter;
import in.shopview.rpsarcade.models.Message;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.DbBitmapUtility;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.views.RegularEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class ComplaintDetailsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MessageAdapter adapter;
    private RegularEditText new_message;
    private ImageView send;
    private ProgressBar progressBar;
    /**
     * customer_id stays null if no User row could be read; mCurrentPhotoPath holds the
     * "file:"-prefixed path written by createImageFile and read back in the TAKE_PICTURE branch of
     * onActivityResult.
     */
    private String complaint_subject, complaint_id, mCurrentPhotoPath, customer_id;
    private LinearLayout connecting_view, sendingReply;
    /**
     * The same list instance is handed to the adapter, so handleData appends here and then reports
     * each insert by index; any other code that changes this list must notify the adapter the same
     * way.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    private Handler handler;
    private Timer timer;
    private TimerTask doAsynchronousTask;
    private FloatingActionButton up, down;
    private ImageView send_image;
    /**
     * Only checked for null after decoding, to confirm that the compressed Base64 string turns
     * back into an image before it is sent.
     */
    private Bitmap replyBitmap;
    /**
     * FileProvider content URI set in startCamera and passed as the capture intent's output
     * target.
     */
    private Uri imageUri;

    /**
     * Request codes for the permission prompt and for the capture and picker results; the
     * EZPhotoPick flows come back with that library's own request codes instead.
     */
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100, TAKE_PICTURE = 200, SELECT_PHOTO = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // Called before anything can send so that customer_id is filled in; the returned flag is
        // not used here.
        getIsLoggedIn();
        // complaint_id must be read before loadInitialMessages and the poller start, because both
        // put it into every request body.
        complaint_id = getIntent().getExtras().getString("complaint_id");
        complaint_subject = getIntent().getExtras().getString("complaint_subject");
        getSupportActionBar().setTitle("Complaint");
        getSupportActionBar().setSubtitle(complaint_subject);

        up = findViewById(R.id.up);
        down = findViewById(R.id.down);

        // Both scroll buttons start hidden and are only revealed by the scroll listener below.
        up.hide();
        down.hide();

        progressBar = findViewById(R.id.progressBar);
        sendingReply = findViewById(R.id.sending_reply);
        connecting_view = findViewById(R.id.connecting_view);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MessageAdapter(this, this, messages);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        new_message = findViewById(R.id.new_message);
        send = findViewById(R.id.send);
        send_image = findViewById(R.id.send_image);

        // Both calls start network fetches at once, and the timer's first run has no delay, so the
        // initial load and the first poll overlap; handleData's contains check keeps repeated
        // replies out of the list.
        loadInitialMessages();
        startNewMessagesChecker();
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored; the field is cleared as soon as the send is queued, and
                // the send's error handler puts the text back.
                if (new_message.getText().toString().length() > 0) {
                    sendNewMessage(new_message.getText().toString(), false);
                    new_message.setText("");
                }
            }
        });
        send_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraAndStoragePermissions();
            }
        });

        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    up.hide();
                    down.hide();
                    recyclerView.smoothScrollToPosition(0);
                } catch (Exception ignored) {
                }
            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    up.hide();
                    down.hide();
                    // Scrolls to the last index, where handleData appends the newest reply.
                    recyclerView.smoothScrollToPosition(messages.size() - 1);
                } catch (Exception ignored) {
                }
            }
        });
        // A positive dy moves toward the end of the thread, so the down button is offered; a
        // negative dy offers the up button. Every scroll event also posts its own hide 2.5 s
        // later, so during 4 s of continuous scrolling the buttons vanish at 2.5 s until the next
        // event shows them again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    down.show();
                    up.hide();
                } else if (dy < 0) {
                    up.show();
                    down.hide();
                }
                hideUpDownFabs();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The closing animation pair, mirroring the opening pair set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    /**
     * Builds a COMPLAINT_DETAIL request with no last_reply_id, draws any saved copy of its
     * response at once, then asks the server and saves the fresh answer under the same key.
     */
    private void loadInitialMessages() {
        try {
            final JSONObject inputObject = new JSONObject();
            JSONObject paramsObject = new JSONObject();

            paramsObject.put("complaint_id", complaint_id);
            paramsObject.put("receiver_type", "Customer");

            inputObject.put("mod", "COMPLAINT_DETAIL");
            inputObject.put("data_arr", paramsObject);

            // The key is the endpoint URL followed by the request body, the same string the
            // success handler passes to saveResponse. A stored copy lets the thread show before
            // the network answers; the lookup runs twice, once to test and once to parse.
            if (GlobalMethods.getResponse("https://console.vendor.example/sapi/v3/complaint" + inputObject.toString()) != null) {
                handleData(new JSONObject(GlobalMethods.getResponse("https://console.vendor.example/sapi/v3/complaint" + inputObject.toString())));
                progressBar.setVisibility(View.INVISIBLE);
            }
            // A new queue is created for this call, while loadMessages reuses the queue from App.
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.vendor.example/sapi/v3/complaint", inputObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            GlobalMethods.saveResponse("https://console.vendor.example/sapi/v3/complaint" + inputObject.toString(), response.toString());
                            handleData(response);
                            // The connecting view signals a failed fetch: it is hidden on success
                            // and shown by the error handler.
                            connecting_view.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.INVISIBLE);
                    connecting_view.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // 20,000 ms timeout with zero retries; a failed fetch is not repeated here, but the
            // five-second poll asks again.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks only for replies after last_message_id; callers pass "" when nothing is shown yet.
     */
    private void loadMessages(String last_message_id) {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject paramsObject = new JSONObject();

            paramsObject.put("complaint_id", complaint_id);
            paramsObject.put("last_reply_id", last_message_id);
            paramsObject.put("receiver_type", "Customer");

            inputObject.put("mod", "COMPLAINT_DETAIL");
            inputObject.put("data_arr", paramsObject);

            RequestQueue queue = App.getRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.vendor.example/sapi/v3/complaint", inputObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            connecting_view.setVisibility(View.INVISIBLE);
                            handleData(response);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.INVISIBLE);
                    connecting_view.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        } catch (Exception ignored) {
        }
    }

    private void handleData(JSONObject response) {
        try {
            // The replies sit at data.success.reply_info. If any level is missing, optJSONObject
            // yields null and the dereference throws into the empty catch, so nothing is added and
            // the sending indicator keeps its state.
            JSONArray jsonArray = response.optJSONObject("data").optJSONObject("success").optJSONArray("reply_info");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                Message message = new Message();
                message.setMessage_id(jsonObj.optString("reply_id"));
                message.setMessage_content(jsonObj.optString("reply_content"));
                message.setMessage_sender_name(jsonObj.optString("added_by_name"));
                message.setMessage_date(jsonObj.optString("date_added"));
                message.setMessage_type(jsonObj.optString("send_status"));
                // optString gives "" for a missing or empty image field, so such a reply is
                // treated as text.
                if (jsonObj.optString("image").isEmpty()) {
                    message.setMessage_content_type("text");
                } else {
                    message.setMessage_content_type("image");
                    message.setImage_url(jsonObj.optString("image"));
                }
                // contains relies on Message's equals, so whether a repeated reply from an
                // overlapping fetch is skipped depends on how Message defines equality.
                if (!messages.contains(message)) {
                    messages.add(message);
                    // The insert is reported before scrolling so that the target position already
                    // exists in the adapter.
                    adapter.notifyItemInserted(messages.size() - 1);
                    recyclerView.smoothScrollToPosition(messages.size() - 1);
                    up.hide();
                    down.hide();
                }
            }
            // Reached only after a full parse, and this is how a send finishes on screen: a
            // successful send calls loadMessages, which ends here.
            sendingReply.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts a COMPLAINT_REPLY. When image_exists is true, it attaches the Base64 photo that
     * onActivityResult stored in preferences; the text argument is then "Image".
     */
    private void sendNewMessage(final String message, boolean image_exists) {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject paramsObject = new JSONObject();

            paramsObject.put("complaint_id", complaint_id);
            paramsObject.put("added_type", "Customer");
            // If customer_id is null, org.json's put removes the key, so added_by is left out of
            // the body.
            paramsObject.put("added_by", customer_id);
            paramsObject.put("whiteLabel", "Gold");
            paramsObject.put("reply_content", message);

            if (image_exists) {
                JSONObject complaintImageArr = new JSONObject();
                complaintImageArr.put("file_name", "complaint_image.jpg");
                // Reads back the string saved just before this call; if nothing is stored, "" is
                // sent as file_data.
                complaintImageArr.put("file_data", getValueFromSharedPreferences("file_data"));
                paramsObject.put("complaintImageArr", complaintImageArr);
            }
            inputObject.put("mod", "COMPLAINT_REPLY");
            inputObject.put("data_arr", paramsObject);

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.vendor.example/sapi/v3/complaint", inputObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // On success, fetch replies newer than the last one shown, so the
                            // reply just sent appears through handleData.
                            loadMessages(messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessage_id());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendingReply.setVisibility(View.GONE);
                    GlobalMethods.showToast(ComplaintDetailsActivity.this, getString(R.string.network_error));
                    // Restores the unsent text so the customer can retry. For image sends this
                    // fills the field with "Image".
                    new_message.setText(message);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
            // Shown only after the request is queued; either handleData or the error handler hides
            // it again.
            sendingReply.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Both camera and storage must be granted before the source picker opens; otherwise the prompt
     * is shown and onRequestPermissionsResult carries on.
     */
    private void checkCameraAndStoragePermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onAttachClick();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS: {
                // Results come in the order requested, camera first and storage second, and both
                // must be granted to open the picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onAttachClick();
                } else {
                    GlobalMethods.showToast(this, "You need to give this app required permissions.");
                }
            }
        }
    }

    private void startCamera() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The authority string must match a FileProvider declared for this package.
            // createImageFile also records mCurrentPhotoPath, which the TAKE_PICTURE branch reads.
            imageUri = FileProvider.getUriForFile(this, "in.shopview.rpsarcade.provider", createImageFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        try {
            // Handles a photo from the EZPhotoPick gallery or camera flow started by
            // onAttachClick.
            if ((requestCode == EZPhotoPick.PHOTO_PICK_GALLERY_REQUEST_CODE || requestCode == EZPhotoPick.PHOTO_PICK_CAMERA_REQUEST_CODE) && resultCode == RESULT_OK) {
                try {

                    ImageZipper imageZipper = new ImageZipper(this);
                    // The photo is recompressed to quality 70 within 400 by 600 pixels to keep the
                    // Base64 body small.
                    imageZipper.setQuality(70)
                            .setMaxWidth(400)
                            .setMaxHeight(600);

                    EZPhotoPickStorage ezPhotoPickStorage = new EZPhotoPickStorage(this);


                    // EZPhotoPickStorage gives the path of the photo the picker just saved. It is
                    // compressed to a new file and then encoded as Base64.
                    final String base64forImage = ImageZipper.getBase64forImage(imageZipper.compressToFile(new File(ezPhotoPickStorage.getLatestStoredPhotoBitmapAbsolutePath())));
                    replyBitmap = ImageZipper.decodeBase64(base64forImage);
                    if (replyBitmap != null) {
                        // Stored before the send because sendNewMessage reads file_data from
                        // preferences rather than taking it as an argument.
                        saveValueInSharedPreferences("file_data", base64forImage);
                        sendNewMessage("Image", true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // This is a separate if, not else if, so an EZPhotoPick code also reaches here and
            // matches neither branch.
            if (requestCode == TAKE_PICTURE) {
                if (resultCode == RESULT_OK) {
                    // mCurrentPhotoPath looks like "file:/dir/JPEG_x.jpg", and getPath on the
                    // parsed URI yields "/dir/JPEG_x.jpg" for the compressor.
                    Uri selectedImage = Uri.parse(mCurrentPhotoPath);
                    try {
                        Bitmap bitmap = SiliCompressor.with(this).getCompressBitmap(selectedImage.getPath(), true);
                        String base64forImage = Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT);
                        saveValueInSharedPreferences("file_data", base64forImage);
                        sendNewMessage("Image", true);
                    } catch (Exception e) {
                        // Returning here skips the super.onActivityResult call at the end.
                        return;
                    }
                }
            } else if (requestCode == SELECT_PHOTO) {
                try {
                    // Resolves the content URI to a file path by reading the MediaStore DATA
                    // column of the first row.
                    Uri selectedImage = intent.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);

                    Bitmap bitmap = SiliCompressor.with(this).getCompressBitmap(picturePath, true);
                    String base64forImage = Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT);
                    saveValueInSharedPreferences("file_data", base64forImage);
                    sendNewMessage("Image", true);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The name is "JPEG_", then a yyyyMMdd_HHmmss stamp, then "_"; createTempFile adds a unique
     * suffix before ".jpg" in the external storage root.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory(), "");
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // The "file:" prefix is kept so that onActivityResult can parse it as a URI and take its
        // path.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns once the value is stored, so the following send
        // reads the new value.
        editor.commit();
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns "" when the key was never written.
        return sharedPreferences.getString(key, "");
    }

    /**
     * Reads the first User row through ActiveAndroid. An empty table makes get(0) throw, which is
     * caught, leaving customer_id null and the result false.
     */
    private boolean getIsLoggedIn() {
        boolean status = false;
        try {
            User user = new Select().from(User.class).execute().get(0);
            if (user != null) {
                customer_id = user.getCustomer_id();
                status = true;
            }
        } catch (Exception ignored) {
        }
        return status;
    }

    /**
     * The Timer runs on its own thread, so each tick posts to a Handler created on the thread that
     * called onCreate, and the request and list updates run there.
     */
    private void startNewMessagesChecker() {
        try {
            handler = new Handler();
            timer = new Timer();
            doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // The last shown reply's id bounds the request, so each tick asks
                                // only for newer replies.
                                loadMessages(messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessage_id());
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            };
            // First run immediately, then every 5,000 ms until onDestroy cancels the timer.
            timer.schedule(doAsynchronousTask, 0, 5000); //execute in every 5000 ms
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops future ticks; a tick already posted to the handler can still run once.
        timer.cancel();
    }

    /**
     * Hides both scroll buttons 2.5 s after each call, whatever happened in between.
     */
    private void hideUpDownFabs() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                up.hide();
                down.hide();
            }
        }, 2500);
    }

    /**
     * Opens a bottom sheet offering gallery or camera. Either choice starts EZPhotoPick for a
     * single photo without adding it to the gallery, and the result returns through
     * onActivityResult.
     */
    public void onAttachClick() {
        View modalbottomsheet = View.inflate(this, R.layout.dialog_camera_gallery_option_new, null);

        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(modalbottomsheet);
        mDialog.setCancelable(true);
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares view identity, so each option view selects its own photo source.
                if (v == modalbottomsheet.findViewById(R.id.view_upload_option_gallery)) {
                    EZPhotoPickConfig ezPhotoPickConfig = new EZPhotoPickConfig();
                    ezPhotoPickConfig.photoSource = PhotoSource.GALLERY;
                    ezPhotoPickConfig.isAllowMultipleSelect = false;
                    ezPhotoPickConfig.needToAddToGallery = false;
                    EZPhotoPick.startPhotoPickActivity(ComplaintDetailsActivity.this, ezPhotoPickConfig);
                    mDialog.dismiss();
                }
                if (v == modalbottomsheet.findViewById(R.id.view_upload_option_camera)) {
                    EZPhotoPickConfig ezPhotoPickConfig = new EZPhotoPickConfig();
                    ezPhotoPickConfig.photoSource = PhotoSource.CAMERA;
                    ezPhotoPickConfig.isAllowMultipleSelect = false;
                    ezPhotoPickConfig.needToAddToGallery = false;
                    EZPhotoPick.startPhotoPickActivity(ComplaintDetailsActivity.this, ezPhotoPickConfig);
                    mDialog.dismiss();
                }
            }
        };
        View v = modalbottomsheet.findViewById(R.id.view_upload_option_gallery);
        v.setOnClickListener(mClickListener);
        View v2 = modalbottomsheet.findViewById(R.id.view_upload_option_camera);
        v2.setOnClickListener(mClickListener);

        mDialog.show();
    }

    /**
     * Inserts the bitmap into MediaStore images titled "Title" and returns the URI string it
     * reports, parsed as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
}
