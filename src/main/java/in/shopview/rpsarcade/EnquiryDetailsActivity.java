/*
 * Shows one enquiry's message thread to the logged-in customer, sends text or image replies, and
 * keeps the list current by polling. onCreate reads the customer id from the local User table and
 * the enquiry from the launching intent's extras, then calls loadInitialMessages and starts the
 * 5-second poller. Every server response goes through handleData, which appends only messages the
 * list does not already hold and hides the sending indicator. An image reply passes through a
 * picker, is compressed and Base64-encoded, and is stored in default shared preferences under
 * "file_data". sendNewMessage reads it back from there and, on success, triggers a fetch of newer
 * replies.
 */
package in.shopview.rpsarcade;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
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
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class EnquiryDetailsActivity extends AppCompatActivity {
    /**
     * Request code for the combined camera and storage request in
     * checkCameraAndStoragePermissions; onRequestPermissionsResult acts only when this code comes
     * back.
     */
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;
    private String store_id;
    private String store_name, enquiry_id, enquiry_title;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MessageAdapter adapter;
    /**
     * The adapter is built on this same list object, so every addition must be followed by a
     * notify call; the id of the last element is the cursor for incremental fetches.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * sendingReply is visible from enqueueing a reply until handleData finishes or the send fails;
     * connecting_view appears when a fetch fails and is hidden by the next successful one.
     */
    private LinearLayout sendingReply, connecting_view;
    private FloatingActionButton up, down;
    private RegularEditText new_message;
    private ImageView send, send_image;
    private Handler handler;
    private Timer timer;
    private TimerTask doAsynchronousTask;
    /**
     * TAKE_PICTURE and SELECT_PHOTO belong to the startCamera and popup-menu gallery paths; the
     * attach button uses the EZPhotoPick request codes, which onActivityResult handles in a
     * separate branch.
     */
    private static final int TAKE_PICTURE = 200;
    private static final int SELECT_PHOTO = 300;
    private Uri imageUri;
    /**
     * Set by createImageFile with a "file:" prefix, so Uri.parse followed by getPath gives back
     * the plain file path, e.g. "file:/x/JPEG_1.jpg" becomes "/x/JPEG_1.jpg".
     */
    private String mCurrentPhotoPath;
    /**
     * Used only to check that the re-decoded Base64 really is an image before anything is sent.
     */
    private Bitmap replyBitmap;
    /**
     * Filled by getIsLoggedIn and sent as "added_by" with every reply.
     */
    private String customer_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        // Must run before any send so customer_id is set; the boolean result is not used here.
        getIsLoggedIn();
        // All four values come from the intent extras; getExtras() returning null would throw
        // here, before any view is bound.
        enquiry_id = getIntent().getExtras().getString("enquiry_id");
        enquiry_title = getIntent().getExtras().getString("enquiry_title");
        store_name = getIntent().getExtras().getString("store_name");
        store_id = getIntent().getExtras().getString("store_id");
        getSupportActionBar().setTitle(store_name);
        getSupportActionBar().setSubtitle(enquiry_title);
        up = findViewById(R.id.up);
        down = findViewById(R.id.down);
        // The scroll buttons start hidden; only the scroll listener shows them.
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
        // The poller's first tick runs at once, so it can overlap this initial load; the contains
        // check in handleData keeps duplicate rows out of the list.
        loadInitialMessages();
        startNewMessagesChecker();
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, but text made only of spaces still has a length above
                // zero and is sent.
                if (new_message.getText().toString().length() > 0) {
                    sendNewMessage(new_message.getText().toString(), false);
                    // The field is cleared right away; sendNewMessage's error listener puts the
                    // text back if the request fails.
                    new_message.setText("");
                }
            }
        });
        send_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attach dialog opens only after camera and storage access are confirmed or
                // granted.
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
                } catch (Exception e) {
                }
            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    up.hide();
                    down.hide();
                    recyclerView.smoothScrollToPosition(messages.size() - 1);
                } catch (Exception e) {
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list moved toward its end, so the jump-to-end button is
                // offered; a negative dy offers the jump-to-start button instead.
                if (dy > 0) {
                    down.show();
                    up.hide();
                } else if (dy < 0) {
                    up.show();
                    down.hide();
                }
                // Called on every scroll event, so each event schedules its own hide.
                hideUpDownFabs();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the reverse of the animation pair set in onCreate, so closing mirrors opening.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    private void loadInitialMessages() {
        try {
            // Body is
            // {"mod":"ENQUIRY_DETAIL","data_arr":{"enquiry_id":…,"receiver_type":"Customer"}};
            // unlike loadMessages it sends no last_reply_id.
            final JSONObject inputObject = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("enquiry_id", enquiry_id);
            jsonObject.put("receiver_type", "Customer");
            inputObject.put("mod", "ENQUIRY_DETAIL");
            inputObject.put("data_arr", jsonObject);
            // show the cached response first, if any
            if (GlobalMethods.getResponse("https://console.mallapp.example/sapi/v3/enquiry" + inputObject.toString()) != null) {
                // The cache key is the endpoint plus the serialized request, so each enquiry has
                // its own entry; cached messages are drawn before the network answers.
                handleData(new JSONObject(GlobalMethods.getResponse("https://console.mallapp.example/sapi/v3/enquiry" + inputObject.toString())));
                progressBar.setVisibility(View.INVISIBLE);
            }
            // A new queue is created for this one call, while loadMessages uses the shared App
            // queue.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest msgRequest = new JsonObjectRequest("https://console.mallapp.example/sapi/v3/enquiry", inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only this full-thread response is cached, and it is saved before handleData
                    // so the next opening shows it; poll responses are never cached.
                    GlobalMethods.saveResponse("https://console.mallapp.example/sapi/v3/enquiry" + inputObject.toString(), response.toString());
                    handleData(response);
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
            // 20-second timeout, zero retries and a backoff multiplier of 1.0, so each request is
            // attempted exactly once.
            msgRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            requestQueue.add(msgRequest);
        } catch (Exception e) {
        }
    }

    private void loadMessages(String last_id) {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("enquiry_id", enquiry_id);
            // The id of the newest message held, or an empty string when the list is empty, as
            // chosen by the callers.
            jsonObject.put("last_reply_id", last_id);
            jsonObject.put("receiver_type", "Customer");
            inputObject.put("mod", "ENQUIRY_DETAIL");
            inputObject.put("data_arr", jsonObject);
            // Uses the shared application queue because this runs on every 5-second tick and after
            // every send.
            RequestQueue requestQueue = App.getRequestQueue(this);
            JsonObjectRequest msgRequest = new JsonObjectRequest("https://console.mallapp.example/sapi/v3/enquiry", inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A successful poll hides the connection warning that an earlier failure
                    // showed.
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
            msgRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            requestQueue.add(msgRequest);
        } catch (Exception e) {
        }
    }

    private void handleData(JSONObject jsonObject) {
        try {
            // Expects data → success → reply_info; if any level is missing, optJSONObject yields
            // null, the call throws into the catch, and nothing is added.
            JSONArray dataArray = jsonObject.optJSONObject("data").optJSONObject("success").optJSONArray("reply_info");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject replyObject = dataArray.optJSONObject(i);
                Message message = new Message();
                message.setMessage_id(replyObject.optString("reply_id"));
                message.setMessage_content(replyObject.optString("reply_content"));
                message.setMessage_sender_name(replyObject.optString("added_by_name"));
                message.setMessage_date(replyObject.optString("date_added"));
                message.setMessage_type(replyObject.optString("send_status"));
                // optString returns "" for a missing key, so a reply with no image key and one
                // with an empty image are both treated as text.
                if (replyObject.optString("image").isEmpty()) {
                    message.setMessage_content_type("text");
                } else {
                    message.setMessage_content_type("image");
                    message.setImage_url(replyObject.optString("image"));
                }
                // Each new message is appended, announced to the adapter by its index, and
                // scrolled to; the scroll buttons are hidden because the list jumps to the end.
                if (!messages.contains(message)) {
                    messages.add(message);
                    adapter.notifyItemInserted(messages.size() - 1);
                    recyclerView.smoothScrollToPosition(messages.size() - 1);
                    up.hide();
                    down.hide();
                }
            }
            // Reached after a successful parse, so the poll that follows a send is what clears the
            // sending indicator.
            sendingReply.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    private void sendNewMessage(final String message, boolean isImage) {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("enquiry_id", enquiry_id);
            // The reply is tagged as sent by a customer, with customer_id from getIsLoggedIn as
            // the author.
            jsonObject.put("added_type", "Customer");
            jsonObject.put("added_by", customer_id);
            jsonObject.put("whiteLabel", "Gold");
            jsonObject.put("reply_content", message);

            // For images the payload is read from shared preferences, where onActivityResult
            // stored it just before this call; reply_content is then the word "Image".
            if (isImage) {
                JSONObject imageObject = new JSONObject();
                imageObject.put("file_name", "enquiry_image.jpg");
                imageObject.put("file_data", getValueFromSharedPreferences("file_data"));
                jsonObject.put("enquiryImageArr", imageObject);
            }
            inputObject.put("mod", "ENQUIRY_REPLY");
            inputObject.put("data_arr", jsonObject);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest msgRequest = new JsonObjectRequest("https://console.mallapp.example/sapi/v3/enquiry", inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // On success only replies after the newest held id are fetched, so the new
                    // reply appears through handleData, which also hides sendingReply.
                    loadMessages(messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessage_id());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendingReply.setVisibility(View.GONE);
                    GlobalMethods.showToast(EnquiryDetailsActivity.this, getString(R.string.network_error));
                    // The failed text goes back into the input so the user can resend it.
                    new_message.setText(message);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            msgRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            requestQueue.add(msgRequest);
            // Shown after the request is queued; the response callbacks run later on the main
            // thread, so they always come after this.
            sendingReply.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    private void checkCameraAndStoragePermissions() {
        // Both permissions are needed; when both are already granted the attach dialog opens with
        // no prompt.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onAttachClick();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS:
                // grantResults follows the order of the requested array: index 0 is camera and
                // index 1 is storage.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onAttachClick();
                } else {
                    GlobalMethods.showToast(this, "You need to give this app required permissions.");
                }
                break;
        }
    }

    private void startCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority string must match a FileProvider declared for this package;
            // createImageFile also sets mCurrentPhotoPath as a side effect, and any failure is
            // swallowed, so the camera simply does not open.
            imageUri = FileProvider.getUriForFile(this, "in.shopview.rpsarcade.provider", createImageFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The picker library saves the chosen photo itself; its latest path is compressed to
            // at most 400×600 at quality 70, Base64-encoded, and decoded again to check that the
            // data forms a bitmap before it is stored and sent.
            if ((requestCode == EZPhotoPick.PHOTO_PICK_GALLERY_REQUEST_CODE || requestCode == EZPhotoPick.PHOTO_PICK_CAMERA_REQUEST_CODE) && resultCode == RESULT_OK) {
                try {
                    EZPhotoPickStorage storage = new EZPhotoPickStorage(this);
                    String path = storage.getLatestStoredPhotoBitmapAbsolutePath();
                    ImageZipper zipper = new ImageZipper(this).setQuality(70).setMaxWidth(400).setMaxHeight(600);
                    File imageFile = zipper.compressToFile(new File(path));
                    String encoded64Image = ImageZipper.getBase64forImage(imageFile);
                    replyBitmap = ImageZipper.decodeBase64(encoded64Image);
                    if (replyBitmap != null) {
                        saveValueInSharedPreferences("file_data", encoded64Image);
                        sendNewMessage("Image", true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // These branches serve startCamera and the popup gallery item: the image is
            // compressed, turned into bytes by DbBitmapUtility, Base64-encoded, stored under
            // "file_data" and sent as an image reply.
            if (requestCode == TAKE_PICTURE) { // started camera
                if (resultCode == RESULT_OK) {  // image captured
                    Uri uri = Uri.parse(mCurrentPhotoPath);
                    try {
                        String path = uri.getPath();
                        SiliCompressor compressor = SiliCompressor.with(this);
                        Bitmap bitmap = compressor.getCompressBitmap(path, true);
                        byte[] blob = DbBitmapUtility.getBytes(bitmap);
                        String imageBase64 = Base64.encodeToString(blob, Base64.DEFAULT);
                        saveValueInSharedPreferences("file_data", imageBase64);
                        sendNewMessage("Image", true);
                    } catch (Exception e) {
                        // Returning here also skips the super.onActivityResult call at the end.
                        return;
                    }
                }
            } else if (requestCode == SELECT_PHOTO) {
                try {
                    // This branch does not check resultCode; a cancelled pick gives null data, the
                    // call throws into the catch, and nothing is sent.
                    Uri selectedImage = data.getData();
                    // Queries the MediaStore DATA column to turn the returned content Uri into a
                    // file path for the compressor.
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    SiliCompressor compressor = SiliCompressor.with(this);
                    Bitmap bitmap = compressor.getCompressBitmap(picturePath, true);
                    byte[] imageByteArray = DbBitmapUtility.getBytes(bitmap);
                    String imageBase64 = Base64.encodeToString(imageByteArray, Base64.DEFAULT);
                    saveValueInSharedPreferences("file_data", imageBase64);
                    sendNewMessage("Image", true);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        // Runs after the handling above unless the camera branch returned early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private File createImageFile() throws IOException {
        // The timestamp only prefixes the name; createTempFile adds its own digits before ".jpg",
        // so two captures in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory(), "");
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    public Bitmap getResizedBitmap(Bitmap bm, int maxSize) {
        int newWidth;
        int newHeight;
        // ratio is height divided by width; e.g. a bitmap 300 wide and 600 high with maxSize 100
        // gives ratio 2.0, taking the first branch to a width of 100 and a height of 50.
        float ratio = (float) bm.getHeight() / bm.getWidth();
        if (ratio > 1) {
            newWidth = maxSize;
            newHeight = (int) (maxSize / ratio);
        } else {
            newWidth = (int) (maxSize * ratio);
            newHeight = maxSize;
        }
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        return resizedBitmap;
    }

    private void saveValueInSharedPreferences(String key, String value) {
        // commit writes synchronously, so the value is stored before sendNewMessage reads it on
        // the very next line of the caller.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns "" when nothing has been stored under the key.
        return preferences.getString(key, "");
    }

    private boolean getIsLoggedIn() {
        try {
            // Reads every User row through ActiveAndroid; the first row is taken as the signed-in
            // customer.
            List<User> users = new Select().from(User.class).execute();
            if (users.get(0) != null) {
                customer_id = users.get(0).getCustomer_id();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Polling runs every 5000 ms starting at once. The TimerTask fires on the Timer's own thread,
     * so each tick is posted through a Handler made here on the main thread; the list and views
     * are only touched there. While the list is empty, the whole thread is asked for.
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
                                // Runs on the main thread through the handler, so reading messages
                                // here cannot interleave with handleData.
                                loadMessages(messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessage_id());
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            // Delay 0 and period 5000 ms; the same Timer and task fields are what onDestroy
            // cancels.
            timer.schedule(doAsynchronousTask, 0, 5000);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks; without it the timer thread would keep posting
        // fetches after the screen closes.
        timer.cancel();
    }

    private void hideUpDownFabs() {
        // Each call schedules its own hide 2500 ms later, so during a long scroll the buttons may
        // briefly hide and then reappear on the next event.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                up.hide();
                down.hide();
            }
        }, 2500);
    }

    /**
     * The popup offers camera capture through startCamera (result TAKE_PICTURE) or a system
     * gallery pick (result SELECT_PHOTO).
     */
    private void showPopUpMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.intent_popup, popup.getMenu());
        popup.show();
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });

        // Set up the click listener for the popup menu
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.camera) {
                    startCamera();
                } else if (menuItem.getItemId() == R.id.gallery) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
    }

    public void onAttachClick() {

        // A bottom sheet with gallery and camera options, each starting a single-photo EZPhotoPick
        // that is not added to the gallery; the result arrives in onActivityResult under the
        // library's request codes.
        View view = View.inflate(this, R.layout.dialog_camera_gallery_option_new, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(view);
        mDialog.setCancelable(true);

        view.findViewById(R.id.view_upload_option_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZPhotoPickConfig config = new EZPhotoPickConfig();
                config.photoSource = PhotoSource.GALLERY;
                config.isAllowMultipleSelect = false;
                config.needToAddToGallery = false;
                EZPhotoPick.startPhotoPickActivity(EnquiryDetailsActivity.this, config);
                // The sheet closes right after the picker is launched, so returning from the
                // picker does not show it again.
                mDialog.dismiss();
            }
        });

        view.findViewById(R.id.view_upload_option_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EZPhotoPickConfig config = new EZPhotoPickConfig();
                config.photoSource = PhotoSource.CAMERA;
                config.isAllowMultipleSelect = false;
                config.needToAddToGallery = false;
                EZPhotoPick.startPhotoPickActivity(EnquiryDetailsActivity.this, config);
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // insertImage writes the bitmap into the media store with the title "Title" and returns
        // the new entry's location as a string, which is then parsed into a Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

}
