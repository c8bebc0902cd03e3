/*
 * Lets a signed-in customer write a question, optionally attach one uploaded image, and store it
 * in Firestore. onCreate reads the "context" extra, which picks the target collection, and fills
 * the header from stored customer fields. Tapping attach goes through a camera and storage
 * permission check, then the image picker, then an immediate Cloudinary upload whose URL is kept
 * in attachmentUrl. Sending needs the trimmed text to contain a space. uploadQuestion then writes
 * a Question that carries attachmentUrl, notifies the questions topic and finishes with RESULT_OK.
 */
package in.shopview.rpsarcade.questions;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.cloudinary.Transformation;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.questions.models.Question;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.Map;
import java.util.UUID;

import static in.shopview.rpsarcade.utilities.GlobalMethods.getCustomerField;
import static in.shopview.rpsarcade.utilities.GlobalMethods.getImageBitmap;
import static in.shopview.rpsarcade.utilities.GlobalMethods.getProgressDialog;
import static in.shopview.rpsarcade.utilities.GlobalMethods.getStringFromBundle;
import static in.shopview.rpsarcade.utilities.GlobalMethods.sendNotificationToPerson;
import static in.shopview.rpsarcade.utilities.GlobalMethods.showSnackBar;
import static in.shopview.rpsarcade.utilities.GlobalMethods.showToast;

public class AskQuestionActivity extends BaseActivity {

    /**
     * Tag for the log lines written when the Firestore write succeeds or fails.
     */
    private String TAG = AskQuestionActivity.class.getSimpleName();
    private EditText questionTitle;
    private ProgressBar countDown;
    private CardView sendCardView;
    private FirebaseFirestore db;
    private SimpleDraweeView customerProfileImage;
    private TextView customerName;
    private View attachImage;
    private int PICKER_REQUEST_CODE = 100;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 101;
    private View attachmentView;
    private ImageView attachedImage;
    /**
     * Null means no attachment. It is set when an upload succeeds and cleared by
     * onRemoveAttachment, and both uploadQuestion and the notification read it as it stands at
     * send time.
     */
    private String attachmentUrl = null;

    /**
     * Appended to "Questions" to form the top-level collection name, so an extra of "Math" writes
     * to "QuestionsMath".
     */
    private String context = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorBg));

        }
        // The starting intent must carry extras, since getExtras() is dereferenced directly. A
        // missing "context" key would be concatenated as the text "null".
        context = getIntent().getExtras().getString("context");
        // The layout must be inflated before initViews, because findViewById returns views only
        // from the current content view.
        setContentView(R.layout.activity_ask_questions);
        db = FirebaseFirestore.getInstance();
        initViews();

        // The stored profile image URL is parsed into a Uri so the Fresco view can load it.
        customerProfileImage.setImageURI(Uri.parse(getCustomerField(AskQuestionActivity.this, "profile_image_url")));
        customerName.setText(getCustomerField(AskQuestionActivity.this, "full_name"));

        attachImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraAndStoragePermissions();
            }
        });

    }

    /**
     * Opens the picker at once only when camera and write-storage are both granted. Otherwise it
     * requests both in one call, and the flow resumes in onRequestPermissionsResult.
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
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) { //now it is checking for all permissions
                    onAttachClick();
                } else {
                    showToast(AskQuestionActivity.this,"You need to give this app required permissions.");
                }
            }
        }
    }

    /**
     * Uploading starts as soon as an image is picked, before the question is sent. The file-system
     * path of the chosen Uri is what gets uploaded.
     */
    private void onAttachClick() {
        TedImagePicker.with(AskQuestionActivity.this)
                .start(new OnSelectedListener() {
                    @Override
                    public void onSelected(Uri uri) {
                        uploadImage(uri.getPath());
                    }
                });
    }

    /**
     * Binds every view field. The watcher keeps the progress bar equal to the raw character count,
     * so "need help" sets the progress to 9.
     */
    private void initViews() {
        questionTitle = findViewById(R.id.questionTitle);
        countDown = findViewById(R.id.countDown);
        sendCardView = findViewById(R.id.sendCardView);
        customerProfileImage = findViewById(R.id.customerProfileImage);
        customerName = findViewById(R.id.customerName);
        attachImage = findViewById(R.id.attachImage);
        attachmentView = findViewById(R.id.attachmentView);
        attachedImage = findViewById(R.id.attachedImage);

        questionTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                countDown.setProgress(charSequence.toString().length());
                // Highlight the send button once the text has at least two words
                if (charSequence.toString().trim().contains(" ")) {
                    sendCardView.setCardBackgroundColor(Color.parseColor("#5c6bc0"));
                } else {
                    sendCardView.setCardBackgroundColor(Color.parseColor("#A6A6A6"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void onCloseClick(View view) {
        this.finish();
    }

    public void onSendClick(View view) {
        // Uses the same trimmed-contains-space rule as the text watcher, so the button colour
        // matches acceptance. "help" and " help " are rejected; "need help" passes.
        if (!questionTitle.getText().toString().trim().contains(" ")) {
            Snackbar.make(view, "Enter some text to briefly describe your concern!", Snackbar.LENGTH_SHORT).show();
        } else {
            uploadQuestion();
        }
    }

    /**
     * The progress dialog is shown before the write and dismissed in both the success and the
     * failure listener. Counts start as the string "0" and the timestamp is epoch milliseconds as
     * a string.
     */
    private void uploadQuestion() {
        Question question = new Question();
        Dialog dialog = getProgressDialog(AskQuestionActivity.this);
        dialog.show();
        question.setQuestionId(getQuestionId());
        question.setQuestionAskedTimeStamp(String.valueOf(System.currentTimeMillis()));
        question.setQuestionAskedBy(getCustomerField(AskQuestionActivity.this, "full_name"));
        question.setQuestionAskedId(getCustomerField(AskQuestionActivity.this, "customer_id"));
        question.setQuestionAskedImage(getCustomerField(AskQuestionActivity.this, "profile_image_url"));
        question.setQuestionTitle(questionTitle.getText().toString());
        question.setQuestionAskedMobile(getCustomerField(AskQuestionActivity.this, "mobile"));
        question.setQuestionAnswerCount("0");
        question.setQuestionTotalViews("0");
        question.setAttachmentUrl(attachmentUrl);

// Add a new document with a generated ID
        db.collection("Questions"+context)
                .document("LIVE")
                .collection("2020")
                .add(question)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        dialog.dismiss();
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                        // The notification goes out only after the write succeeds. It reads the
                        // title from the field again, and RESULT_OK tells the caller a question
                        // was added.
                        sendNotificationToAll(questionTitle.getText().toString());
                        AskQuestionActivity.this.setResult(RESULT_OK);
                        AskQuestionActivity.this.finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        dialog.dismiss();
                        Log.w(TAG, "Error adding document", e);
                        // On failure the activity stays open with the text intact, so the user can
                        // tap send again.
                        showSnackBar(questionTitle, "Something went wrong!\n" + e.getMessage());
                    }
                });
    }

    /**
     * A UUID has 36 characters. Removing its 4 hyphens leaves 32 hex digits, which are then
     * upper-cased.
     */
    private String getQuestionId() {
        String id = UUID.randomUUID().toString();
        return id.replaceAll("-", "").toUpperCase();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog covers the upload and is dismissed in onSuccess, onError and onReschedule. On
     * success the "url" entry of the result becomes the attachment. The preview uses the local
     * bitmap when it can be decoded and otherwise loads the remote URL with Glide.
     */
    private void uploadImage(String file_path) {
        final Dialog dialog = getProgressDialog(AskQuestionActivity.this);
        dialog.show();
        MediaManager.get().url().transformation(new Transformation().quality("auto").fetchFormat("auto")).generate("pond_reflect.jpg");
        MediaManager.get().upload(file_path).callback(new UploadCallback() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onProgress(String requestId, long bytes, long totalBytes) {
                double progress = (double) bytes / totalBytes;
            }

            @Override
            public void onSuccess(String requestId, Map resultData) {
                dialog.dismiss();
                try {
                    attachmentUrl = resultData.get("url").toString();
                    if (getImageBitmap(file_path) != null) {
                        attachedImage.setImageBitmap(getImageBitmap(file_path));
                    } else {
                        Glide.with(AskQuestionActivity.this).load(attachmentUrl).into(attachedImage);
                    }
                    attachmentView.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(String requestId, ErrorInfo error) {
                dialog.dismiss();
                Toast.makeText(AskQuestionActivity.this, "Error " + error.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                dialog.dismiss();
                Toast.makeText(AskQuestionActivity.this, "Error " + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }).dispatch();
    }

    /**
     * Acts only while the preview is visible. Clearing the URL means a later send and its
     * notification carry no attachment; the already uploaded file is left as it is.
     */
    public void onRemoveAttachment(View view) {
        if (attachmentView.isShown()) {
            attachmentUrl = null;
            attachmentView.setVisibility(View.GONE);
        }
    }

    private void sendNotificationToAll(String questionTitle) {
        // Sent to "/topics/Questions" with QuestionsActivity's class name and this activity's
        // extras forwarded. Exceptions are caught here so the caller still sets the result and
        // finishes.
        try {
            sendNotificationToPerson(getCustomerField(AskQuestionActivity.this, "full_name") + " has asked a question:", questionTitle, "/topics/Questions", attachmentUrl, getStringFromBundle(getIntent().getExtras()), QuestionsActivity.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
