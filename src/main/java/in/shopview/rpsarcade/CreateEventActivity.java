/*
 * Lets a customer fill in a new event and post it to the customer-event API with an optional
 * photo. Taps on the photo button, the four date and time fields and the create button all go
 * through one onClick switch. A picked photo is compressed, shown in the preview and kept as a
 * base64 string in shared preferences under file_data, with image_added marking it; createEvent
 * reads it back from there when building the request. The customer id comes from the local User
 * table in onCreate, and a successful response opens a dialog whose dismissal finishes the
 * activity.
 */
package in.shopview.rpsarcade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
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

import in.shopview.rpsarcade.DateTimeWheel.DateWheel.DatePickerPopWin;
import in.shopview.rpsarcade.DateTimeWheel.TimeWheel.TimePickerPopWin;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.utilities.Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class CreateEventActivity extends AppCompatActivity implements View.OnClickListener {

    private Button addPhoto, create;
    private TextView startDate, startTime, endDate, endTime, locationName;
    private ImageView eventImage;
    private EditText eventName, details;
    /**
     * Set only after a photo has been compressed and stored in this screen; createEvent attaches
     * file_data only when it is true, so a value left in preferences from before is not sent on
     * its own.
     */
    private boolean image_added = false;
    /**
     * Recreated on each createEvent call; the response callbacks dismiss whichever instance the
     * field holds when they run.
     */
    private CustomDialog customDialog;
    private String customer_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("New Event");

        // Loads customer_id before any event can be created; if no User row exists it stays null.
        setUser();

        addPhoto = findViewById(R.id.addPhoto);
        startDate = findViewById(R.id.startDate);
        startTime = findViewById(R.id.startTime);
        endDate = findViewById(R.id.endDate);
        endTime = findViewById(R.id.endTime);
        create = findViewById(R.id.create);
        eventImage = findViewById(R.id.eventImage);
        eventName = findViewById(R.id.eventName);
        locationName = findViewById(R.id.locationName);
        details = findViewById(R.id.details);

        addPhoto.setOnClickListener(this);
        startDate.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endDate.setOnClickListener(this);
        endTime.setOnClickListener(this);
        create.setOnClickListener(this);

        // Location name, latitude and longitude all come from GlobalMethods.getResponse values, so
        // the event's place is not picked on this screen.
        locationName.setText(GlobalMethods.getResponse("shopping_location_name"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each picker case passes its own TextView, so one date method and one time method serve
        // both the start and end fields.
        switch (v.getId()) {
            case R.id.addPhoto:
                onAttachClick(addPhoto);
                break;
            case R.id.create:
                createEvent();
                break;
            case R.id.endDate:
                openDatePickerDialog(endDate);
                break;
            case R.id.endTime:
                openTimePickerDialog(endTime);
                break;
            case R.id.startDate:
                openDatePickerDialog(startDate);
                break;
            case R.id.startTime:
                openTimePickerDialog(startTime);
                break;
        }
    }

    /**
     * Years offered run from the current year Y through Y+5; the picked value is written straight
     * into the given TextView.
     */
    public void openDatePickerDialog(TextView view) {
        Calendar calendar = Calendar.getInstance();
        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(CreateEventActivity.this, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                // Reformats from the picker's yyyy-MM-dd into dd MMMM yyyy; this displayed text is
                // exactly what createEvent later sends as start_date or end_date.
                String new_date = Helper.changeDateFormate(dateDesc, "yyyy-MM-dd", "dd MMMM yyyy");
                view.setText(new_date);
            }
        }).textConfirm("CONFIRM") //text of confirm button
                .textCancel("CANCEL") //text of cancel button
                .btnTextSize(16) // button text size
                .viewTextSize(25) // pick view text size
                .colorCancel(Color.parseColor("#999999")) //color of cancel button
                .colorConfirm(Color.parseColor("#009900"))//color of confirm button
                .minYear(calendar.get(Calendar.YEAR)) //min year in loop
                .maxYear(calendar.get(Calendar.YEAR) + 5) // max year in loop
                .build();
        pickerPopWin.showPopWin(CreateEventActivity.this);
    }

    public void openTimePickerDialog(TextView view) {
        TimePickerPopWin pickerPopWin = new TimePickerPopWin.Builder(CreateEventActivity.this, new TimePickerPopWin.OnTimePickedListener() {
            @Override
            public void onTimePickCompleted(int hour, int minute, int second, String time, String timeDescription) {
                // Stores the picker's description string, which createEvent sends unchanged as
                // start_time or end_time.
                view.setText(timeDescription);
            }
        }).textConfirm("CONFIRM") //text of confirm button
                .textCancel("CANCEL") //text of cancel button
                .btnTextSize(16) // button text size
                .viewTextSize(25) // pick view text size
                .colorCancel(Color.parseColor("#999999")) //color of cancel button
                .colorConfirm(Color.parseColor("#009900"))//color of confirm button
                .build();
        pickerPopWin.showPopWin(CreateEventActivity.this);
    }

    /**
     * Shows a bottom sheet with gallery and camera options; each starts the single-photo picker,
     * whose result arrives in onActivityResult, and then closes the sheet.
     */
    public void onAttachClick(View view) {
        View dialogView = View.inflate(this, R.layout.dialog_camera_gallery_option_new, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(dialogView);
        mDialog.setCancelable(true);
        View view_gallery = dialogView.findViewById(R.id.view_upload_option_gallery);
        View view_camera = dialogView.findViewById(R.id.view_upload_option_camera);
        view_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZPhotoPickConfig ezPhotoPickConfig = new EZPhotoPickConfig();
                ezPhotoPickConfig.photoSource = PhotoSource.GALLERY;
                ezPhotoPickConfig.isAllowMultipleSelect = false;
                ezPhotoPickConfig.needToAddToGallery = false;

                EZPhotoPick.startPhotoPickActivity(CreateEventActivity.this, ezPhotoPickConfig);
                mDialog.dismiss();
            }
        });

        view_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZPhotoPickConfig ezPhotoPickConfig = new EZPhotoPickConfig();
                ezPhotoPickConfig.photoSource = PhotoSource.CAMERA;
                ezPhotoPickConfig.isAllowMultipleSelect = false;
                ezPhotoPickConfig.needToAddToGallery = false;

                EZPhotoPick.startPhotoPickActivity(CreateEventActivity.this, ezPhotoPickConfig);
                mDialog.dismiss();

            }
        });

        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only gallery or camera picker results with RESULT_OK are handled; a cancelled pick
        // leaves the preview and image_added as they were.
        if ((requestCode == EZPhotoPick.PHOTO_PICK_GALLERY_REQUEST_CODE || requestCode == EZPhotoPick.PHOTO_PICK_CAMERA_REQUEST_CODE) && resultCode == RESULT_OK) {
            try {
                String photo_path="";

                EZPhotoPickStorage ezPhotoPickStorage=new EZPhotoPickStorage(CreateEventActivity.this);
                // The picked file is found as the picker storage's most recently stored photo.
                // data is not read.
                photo_path=ezPhotoPickStorage.getLatestStoredPhotoBitmapAbsolutePath();
                File imageFile=new File(photo_path);
                ImageZipper imageZipper = new ImageZipper(CreateEventActivity.this);
                // Compresses to quality 70 within 500 by 300 pixels before encoding, which bounds
                // the size of the base64 text placed in the JSON body.
                imageZipper.setQuality(70);
                imageZipper.setMaxWidth(500);
                imageZipper.setMaxHeight(300);
                File compressedImage = imageZipper.compressToFile(imageFile);
                String base64_img=ImageZipper.getBase64forImage(compressedImage);
                // The preview is decoded from the same base64 string that is stored for upload, so
                // what is shown matches what is sent.
                Bitmap bitmap = ImageZipper.decodeBase64(base64_img);

                eventImage.setImageBitmap(bitmap);
                eventImage.setVisibility(View.VISIBLE);
                addPhoto.setVisibility(View.GONE);
                // The image text lives in shared preferences rather than a field, and createEvent
                // reads it back from there by the same key.
                GlobalMethods.saveValueInSharedPreferences(this, "file_data", base64_img);
                image_added = true;
            } catch (Exception e) {
                // Any failure in locating, compressing or decoding is only logged, leaving the
                // preview and image_added unchanged.
                e.printStackTrace();
            }

        }
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads every form field as displayed text, so empty fields are sent as empty strings. The
     * CREATE_EVENT body nests these fields, the stored coordinates and an optional eventImageArr
     * under data_arr.
     */
    private void createEvent() {
        try {
            JSONObject jsonObject = new JSONObject(), jsonObject_data = new JSONObject();
            jsonObject_data.put("customer_id", customer_id);
            jsonObject_data.put("whiteLabel", "Gold");
            jsonObject_data.put("event_title", eventName.getText().toString());
            jsonObject_data.put("description", details.getText().toString());
            jsonObject_data.put("start_date", startDate.getText().toString());
            jsonObject_data.put("start_time", startTime.getText().toString());
            jsonObject_data.put("end_date", endDate.getText().toString());
            jsonObject_data.put("end_time", endTime.getText().toString());
            jsonObject_data.put("location", locationName.getText().toString());
            jsonObject_data.put("latitude", GlobalMethods.getResponse("shopping_latitude"));
            jsonObject_data.put("longitude", GlobalMethods.getResponse("shopping_longitude"));

            if (image_added) {
                JSONObject jsonObject_file = new JSONObject();
                // A random UUID gives each upload a distinct name of the form Event_<uuid>.jpg.
                jsonObject_file.put("file_name", "Event_" + UUID.randomUUID() + ".jpg");
                jsonObject_file.put("file_data", GlobalMethods.getFromSharedPreferences(this, "file_data"));
                jsonObject_data.put("eventImageArr", jsonObject_file);
            }
            jsonObject.put("mod", "CREATE_EVENT");
            jsonObject.put("data_arr", jsonObject_data);
            Log.d(CheckOutScreen.class.getSimpleName(), jsonObject.toString());
            customDialog = new CustomDialog(this);
            // A new request queue is created for this call instead of using the app-wide one.
            final RequestQueue requestQueue = Volley.newRequestQueue(this);
            final JsonObjectRequest req = new JsonObjectRequest("https://console.api-host.example/sapi/v3/customer-event", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            customDialog.dismiss();

                            try {
                                // Only a status_message equal to success, ignoring case, opens the
                                // success dialog; any other reply just closes the progress dialog
                                // and leaves the form open.
                                if (response.optString("status_message").equalsIgnoreCase("success")) {
                                    showSuccessDialog("Event has been created, and will be visible to public as soon as Approved by Acme Team!");
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.dismiss();
                    GlobalMethods.showToast(CreateEventActivity.this, getString(R.string.network_error));
                }
            }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            // 10-second timeout, zero retries and no backoff multiplier, so one timed-out attempt
            // goes straight to the error listener.
            req.setRetryPolicy(new DefaultRetryPolicy(1000 * 10, 0, 0));
            requestQueue.add(req);
            // Shown after the request is queued; the success and error callbacks both dismiss it.
            customDialog.show();
            Handler handler = new Handler();
            // After 15 seconds a slow-connection toast appears if the request has not had a
            // response delivered by then.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!req.hasHadResponseDelivered()) {
                        GlobalMethods.showToast(CreateEventActivity.this, "Slow Network Connection.");
                    }
                }
            }, 15000);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the first stored User; an empty table makes get(0) throw, which is swallowed and
     * leaves customer_id null.
     */
    private void setUser() {
        try {
            User user = (User) new Select().from(User.class).execute().get(0);
            if (user != null) {
                customer_id = user.getCustomer_id();
            }
        } catch (Exception e) {
        }
    }

    private void showSuccessDialog(String message) {
        MaterialDialog successDialog = new MaterialDialog.Builder(this)
                .title("Success")
                .content(message)
                .positiveText("QUIT").show();
        // QUIT and any other dismissal both finish the activity, so the form closes once the
        // success dialog goes away.
        successDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finish();
            }
        });
        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}
