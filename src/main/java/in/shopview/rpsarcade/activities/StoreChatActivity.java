/*
 * Runs a one-to-one chat between the logged-in customer and one store, stored in a Firestore
 * collection named after the customer id and the store id. On start it loads the stored messages
 * newest first into a ChatKit list. It then attaches a snapshot listener that adds only messages
 * whose ids are not shown yet. Text and image messages are written to the same collection, and
 * customer messages also push a notification to the store's device token. A per-chat info document
 * is merged with the customer's details and supplies the seller name and picture. Slash commands
 * fetch the customer's last five orders over HTTP, post them back as system messages and can open
 * one order's details.
 */
package in.shopview.rpsarcade.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.cloudinary.Transformation;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.CheckOutScreen;
import in.shopview.rpsarcade.LoginActivity;
import in.shopview.rpsarcade.OrderDetails;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.chat.Author;
import in.shopview.rpsarcade.chat.ChatInfo;
import in.shopview.rpsarcade.chat.ChatMessage;
import in.shopview.rpsarcade.chat.ServerChat;
import in.shopview.rpsarcade.interfaces.Api;
import in.shopview.rpsarcade.models.Order;
import in.shopview.rpsarcade.retrofit.RetrofitHelper;
import in.shopview.rpsarcade.retrofit.models.AppNotification;
import in.shopview.rpsarcade.retrofit.models.FCMResponse;
import in.shopview.rpsarcade.retrofit.models.NotificationRequest;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chat screen for one store; the store comes from the "store_id" extra, which must be present
 * because initParams reads it without a check.
 */
public class StoreChatActivity extends BaseActivity {
    

    /**
     * Log tag built from the simple class name.
     */
    private String TAG = StoreChatActivity.class.getSimpleName();
    private MessageInput messageInput;
    private MessagesList messagesList;
    private MessagesListAdapter<ChatMessage> adapter;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the login flow (100)
     * from the gallery pick (101), and treats any other code as the camera path.
     */
    private int LOGIN_REQUEST = 100, SELECT_PHOTO = 101;
    /**
     * Set once the welcome message has been written, so handleAutomatedMessage writes it at most
     * once per activity instance.
     */
    private boolean dummyChatStarted = false;
    private FirebaseFirestore db;
    /**
     * chatIdentifier names the Firestore message collection and the chat info document;
     * targetDeviceToken is filled asynchronously and is read when a notification is sent.
     */
    private String store_id, image_name, chatIdentifier, targetDeviceTokenInfo, targetDeviceToken;
    /**
     * Message ids already placed in the adapter; history loading and the live listener both add to
     * it, so a message seen by both is shown only once.
     */
    private List<String> addedMessageIds;
    private ChatInfo chatInfo;
    private String chatInfoCollectionName;
    private TextView sellerName;
    private SimpleDraweeView sellerImage;
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 200;
    /**
     * Maps order numbers "1" to "5", in the order the server returned them, to the orders listed
     * by the last successful order query.
     */
    private HashMap<String, Order> ordersMap;
    /**
     * Order number from a "/Details" command, held until the order list requested with it arrives.
     */
    private String pendingOrderNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in dependency order: the chat identifier needs store_id from initParams,
        // the adapter must exist before history arrives, and setChatInfo writes into the views
        // found by initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_chat);
        // Only starts the login screen; setup below still runs with the current id, and
        // onActivityResult redoes the setup after a successful login.
        checkLogIn();
        initParams();
        setChatIdentifier();
        initViews();
        setMessageInput();
        setMessageList();
        getMessageHistory();
        getChatInfo();
        getTargetDeviceToken();
        // RemoteInput replies and cancelling the notification are only handled on Android O and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handleIntent();
        }
        checkAutomatedMessage();
    }

    private void checkLogIn() {
        // A customer id of "-1" means no one is logged in.
        if (GlobalMethods.getCustomerId().equalsIgnoreCase("-1")) {
            Intent intent = new Intent(StoreChatActivity.this, LoginActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST);
        }
    }

    private void initParams() {
        // Re-run after login so the ChatInfo object carries the new customer id.
        store_id = getIntent().getExtras().getString("store_id");
        db = FirebaseFirestore.getInstance();
        addedMessageIds = new ArrayList<>();
        chatInfo = new ChatInfo();
        chatInfo.setCustomerId(GlobalMethods.getCustomerId());
        chatInfo.setStoreId(store_id);
    }

    private void setMessageList() {
        // The sender id "cus_<customerId>" matches the author id of the customer's messages, so
        // ChatKit shows them as outgoing and shows "sys_" authored replies as incoming.
        adapter = new MessagesListAdapter<>("cus_" + GlobalMethods.getCustomerId(), new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, @Nullable String url, @Nullable Object payload) {
                Glide.with(StoreChatActivity.this).load(url).into(imageView);
            }
        });
        messagesList.setAdapter(adapter);
    }

    /**
     * Converts a UI message into the stored ServerChat shape and adds it to
     * Chats/LIVE/<chatIdentifier> under a Firestore-generated document id. The message's own id is
     * kept as a field because that is what de-duplication compares. The sender's own message is
     * not placed in the adapter here; it appears when the snapshot listener reports the new
     * document.
     */
    private void uploadMessageToFirebase(ChatMessage chatMessage, boolean withNotification) {
        ServerChat serverChat = new ServerChat();
        serverChat.setMessageId(chatMessage.getId());
        serverChat.setText(chatMessage.getText());
        serverChat.setUrl(chatMessage.getImageUrl());
        serverChat.setAuthorId(chatMessage.getAuthor().getId());
        serverChat.setAuthorImage(chatMessage.getAuthor().getAvatar());
        serverChat.setAuthorName(GlobalMethods.getCustomerName());
        serverChat.setAuthorImage(chatMessage.getAuthor().getAvatar());
        serverChat.setTimestamp(chatMessage.getCreatedAt().getTime());
        // Formats the creation time shown in the notification, using the 12-hour marker after a
        // 24-hour hour field.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm aa");

// Add a new document with a generated ID
        db.collection("Chats")
                .document("LIVE").
                collection(chatIdentifier)
                .add(serverChat)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                        // Notification is sent only after the write succeeds, and only for
                        // customer messages; system replies pass false.
                        if (withNotification) {
                            sendNotification(GlobalMethods.getCustomerName(), serverChat.getText(), simpleDateFormat.format(chatMessage.getCreatedAt()), serverChat.getUrl());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error adding document", e);
                    }
                });
    }

    /**
     * The one-time get only waits until the collection has been read once; the real work is the
     * snapshot listener registered afterwards.
     */
    private void getNewMessages() {
        db.collection("Chats")
                .document("LIVE").
                collection(chatIdentifier)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        // Listen for new messages
                        db.collection("Chats")
                                .document("LIVE").
                                collection(chatIdentifier).addSnapshotListener(new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(@Nullable QuerySnapshot snapshots,
                                                @Nullable FirebaseFirestoreException e) {
                                if (e != null) {
                                    Log.w(TAG, "Listen failed.", e);
                                    return;
                                }
                                // Each event carries the full query result, not only the changes,
                                // so every document passes through addServerMessageToUi, which
                                // skips ids already in addedMessageIds.
                                for (QueryDocumentSnapshot doc : snapshots) {
                                    ServerChat serverChat = doc.toObject(ServerChat.class);
                                    addServerMessageToUi(serverChat);
                                }

                            }
                        });
                    }
                });
    }

    /**
     * Loads the stored messages newest first, shows them, then starts the live listener. History
     * must be recorded first because getChatMessage stores every id, so the listener's first full
     * snapshot does not duplicate them.
     */
    private void getMessageHistory() {
        db.collection("Chats")
                .document("LIVE").
                collection(chatIdentifier).orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        List<ChatMessage> chats = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            ServerChat serverChat = doc.toObject(ServerChat.class);
                            ChatMessage chatMessage = getChatMessage(serverChat);
                            chats.add(chatMessage);
                        }
                        // Newest-first order suits addToEnd, which appends older messages after
                        // the newest; live messages use addToStart instead.
                        addMessageHistory(chats);
                        // The welcome message is saved only into an empty chat.
                        if (chats.isEmpty() && getIntent().getExtras().getString("fromList") != null) {
                            handleAutomatedMessage();
                        }
                        // Called from inside the callback so listening starts only after the
                        // history ids are known.
                        getNewMessages();
                    }
                });
    }

    private void addMessageHistory(List<ChatMessage> chats) {
        adapter.addToEnd(chats, false);
    }

    /**
     * Maps a stored message back to a ChatMessage and records its id as shown. An empty URL leaves
     * the image unset, so the message renders as text.
     */
    private ChatMessage getChatMessage(ServerChat serverChat) {
        ChatMessage chatMessage = new ChatMessage();
        Author author = new Author();
        author.setId(serverChat.getAuthorId());
        author.setName(serverChat.getAuthorName());
        author.setAvatar(serverChat.getAuthorImage());
        chatMessage.setId(serverChat.getMessageId());
        Date date = new Date(serverChat.getTimestamp());
        chatMessage.setCreatedAt(date);
        chatMessage.setText(serverChat.getText());
        if (!serverChat.getUrl().isEmpty()) {
            chatMessage.setImageUrl(serverChat.getUrl());
        }
        chatMessage.setAuthor(author);
        addedMessageIds.add(serverChat.getMessageId());
        return chatMessage;
    }

    private void setChatIdentifier() {
        // For customer "12" and store "7" this gives "12_7", which names the message collection
        // and the chat info document.
        chatIdentifier = GlobalMethods.getCustomerId() + "_" + store_id;
        chatInfoCollectionName = "ChatInfo_LIVE";
        targetDeviceTokenInfo = "deviceTokensStoresLIVE";
    }


    private void initViews() {
        messageInput = findViewById(R.id.input);
        messagesList = findViewById(R.id.messagesList);
        sellerName = findViewById(R.id.sellerName);
        sellerImage = findViewById(R.id.sellerImage);
    }

    /**
     * An "automatedMessage" extra is sent as if the customer typed it, notification included.
     */
    private void checkAutomatedMessage() {
        if (getIntent().getExtras().getString("automatedMessage") != null) {
            sendNewMessage(getIntent().getExtras().getString("automatedMessage"));
        }
    }

    private void setMessageInput() {
        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                // The text is always stored as a message; a leading slash additionally runs it as
                // a command, so "/Orders" itself also appears in the chat.
                sendNewMessage(input.toString());
                if (input.toString().startsWith("/")) {
                    handleQueryMessage(input.toString());
                }
                // Returning true tells MessageInput that the input was accepted, so it clears the
                // field.
                return true;
            }
        });
        messageInput.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                // The attachment button goes through the permission check, which opens the picker
                // directly when both permissions are already held.
                checkCameraAndStoragePermissions();
            }
        });
        messageInput.setTypingListener(new MessageInput.TypingListener() {
            @Override
            public void onStartTyping() {

            }

            @Override
            public void onStopTyping() {

            }
        });
    }

    /**
     * Builds a customer-authored text message with a fresh id and the current time, then stores it
     * with a notification. An empty image URL keeps it a text message for receivers.
     */
    private void sendNewMessage(String message) {
        ChatMessage chatMessage = new ChatMessage();
        Author author = new Author();
        author.setId("cus_" + GlobalMethods.getCustomerId());
        author.setName(GlobalMethods.getCustomerName());
        author.setAvatar(GlobalMethods.getCustomerImage());
        chatMessage.setId(getNewMessageId());
        chatMessage.setCreatedAt(Calendar.getInstance().getTime());
        chatMessage.setText(message);
        chatMessage.setImageUrl("");
        chatMessage.setAuthor(author);
        uploadMessageToFirebase(chatMessage, true);
    }

    /**
     * Same as sendNewMessage but with empty text and the uploaded image URL.
     */
    private void sendNewImageMessage(String imageUrl) {
        ChatMessage chatMessage = new ChatMessage();
        Author author = new Author();
        author.setId("cus_" + GlobalMethods.getCustomerId());
        author.setName(GlobalMethods.getCustomerName());
        author.setAvatar(GlobalMethods.getCustomerImage());
        chatMessage.setId(getNewMessageId());
        chatMessage.setCreatedAt(Calendar.getInstance().getTime());
        chatMessage.setText("");
        chatMessage.setImageUrl(imageUrl);
        chatMessage.setAuthor(author);
        uploadMessageToFirebase(chatMessage, true);
    }

    private void addServerMessageToUi(ServerChat serverChat) {
        // Skips any message id already shown, either from history or from an earlier snapshot
        // event.
        if (!addedMessageIds.contains(serverChat.getMessageId())) {
            ChatMessage chatMessage = new ChatMessage();
            Author author = new Author();
            author.setId(serverChat.getAuthorId());
            author.setAvatar(serverChat.getAuthorImage());
            author.setName(serverChat.getAuthorName());
            chatMessage.setId(serverChat.getMessageId());
            if (!serverChat.getUrl().isEmpty()) {
                chatMessage.setImageUrl(serverChat.getUrl());
            }
            Date date = new Date(serverChat.getTimestamp());
            chatMessage.setCreatedAt(date);
            chatMessage.setText(serverChat.getText());
            chatMessage.setAuthor(author);
            addedMessageIds.add(serverChat.getMessageId());
            // addToStart places the message at the newest end, and true scrolls the list to it.
            adapter.addToStart(chatMessage, true);
        }
    }


    private String getNewMessageId() {
        // A random UUID has 36 characters; removing its 4 hyphens and uppercasing leaves a
        // 32-character hex id.
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    }

    private String getDeviceToken() {
        // Reads the device token stored under "FCMDeviceToken" in shared preferences.
        return GlobalMethods.getFromSharedPreferences(StoreChatActivity.this, "FCMDeviceToken");
    }

    /**
     * Reads the chat info document; on success it takes the stored fields, and when missing or on
     * failure it starts from an empty ChatInfo. Every path ends in setChatInfo.
     */
    private void getChatInfo() {

        db.collection(chatInfoCollectionName).document(chatIdentifier)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                Log.d(TAG, document.getId() + " => " + document.getData());
                                chatInfo = document.toObject(ChatInfo.class);
                                setChatInfo();
                            } else {
                                chatInfo = new ChatInfo();
                                setChatInfo();
                                Log.d(TAG, "No such document");
                            }
                        } else {
                            Log.d(TAG, "get failed with ", task.getException());
                            chatInfo = new ChatInfo();
                            setChatInfo();
                        }
                    }
                });
    }

    /**
     * Overwrites the customer fields with current values and writes them back with merge, which
     * leaves other stored fields, such as the seller's, in place; the seller name and image then
     * come from the loaded data.
     */
    private void setChatInfo() {
        chatInfo.setCustomerId(GlobalMethods.getCustomerId());
        chatInfo.setCustomerDeviceToken(getDeviceToken());
        chatInfo.setStoreId(store_id);
        chatInfo.setCustomerName(GlobalMethods.getCustomerName());
        chatInfo.setCustomerImage(GlobalMethods.getCustomerImage());
        db.collection(chatInfoCollectionName).document(chatIdentifier)
                .set(chatInfo, SetOptions.merge());
        if (chatInfo != null) {
            sellerName.setText(chatInfo.getSellerName());
            sellerImage.setImageURI(chatInfo.getSellerImage());
        }
    }

    /**
     * Reads the store's push token from deviceTokensStoresLIVE/<store_id>; until this completes,
     * targetDeviceToken stays null.
     */
    private void getTargetDeviceToken() {

        db.collection(targetDeviceTokenInfo).document(store_id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                // Reads the "deviceToken" field of the store's token document.
                                targetDeviceToken = document.getData().get("deviceToken").toString();
                            } else {
                                Log.d(TAG, "No such document");
                            }
                        } else {
                            Log.d(TAG, "get failed with ", task.getException());
                        }
                    }
                });
    }

    /**
     * Expects four values in order: sender name, text, formatted time and image URL. These become
     * the notification's fields, along with the customer id, the flag "yes" and the store id. The
     * same notification object fills both payload slots of the request. The request goes to
     * whatever targetDeviceToken holds at that moment.
     */
    private void sendNotification(String... data) {
        Api api = RetrofitHelper.getRetrofit().create(Api.class);
        AppNotification notification = new AppNotification(chatInfo.getCustomerId(), data[0], data[1], data[2], data[3], "yes", store_id);
        NotificationRequest notificationRequest = new NotificationRequest(notification, notification, targetDeviceToken);
        api.sendNotification(notificationRequest).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                // The response is only logged; a failed push does not affect the stored message.
                Log.d(StoreChatActivity.class.getSimpleName(), response.raw().toString());
            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Opens the image picker and uploads the chosen file by its Uri path.
     */
    private void onAttachClick() {
        TedImagePicker.with(this)
                .start(new OnSelectedListener() {
                    @Override
                    public void onSelected(@NotNull Uri uriImage) {
                        uploadImage(uriImage.getPath());
                    }
                });
    }

    private void openGallery() {
        // Gallery pick; its result is turned into a file path in onActivityResult under
        // SELECT_PHOTO.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    private void openCamera() {
        try {
            TedImagePicker.with(this)
                    .start(new OnSelectedListener() {
                        @Override
                        public void onSelected(@NotNull Uri uriImage) {
                            uploadImage(uriImage.getPath());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera and external-storage write permissions are both required; if either is missing, both
     * are requested together.
     */
    private void checkCameraAndStoragePermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onAttachClick();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS: {
                // The results follow the order of the request array: index 0 is camera and index 1
                // is storage.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onAttachClick();
                } else {
                    GlobalMethods.showToast(StoreChatActivity.this, "You need to give this app required permissions.");
                }
                return;
            }
        }
    }


    /**
     * Uploads a local file through Cloudinary and sends the returned "url" as an image message.
     * The progress dialog is shown right after dispatch and is dismissed on success, error or
     * reschedule.
     */
    private void uploadImage(String imagePath) {
        CustomDialog customDialog = new CustomDialog(StoreChatActivity.this);
        MediaManager.get().url().transformation(new Transformation()
                .quality("auto")
                .fetchFormat("auto")).generate("pond_reflect.jpg");

        MediaManager.get().upload(imagePath).callback(new UploadCallback() {
            @Override
            public void onStart(String requestId) {

            }

            @Override
            public void onProgress(String requestId, long bytes, long totalBytes) {
                Double progress = (double) bytes / totalBytes;
            }

            @Override
            public void onSuccess(String requestId, Map resultData) {
                customDialog.dismiss();
                try {
                    // A missing "url" key throws here; the exception is caught and no message is
                    // sent.
                    String url = resultData.get("url").toString();
                    sendNewImageMessage(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String requestId, ErrorInfo error) {
                customDialog.dismiss();
            }

            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                customDialog.dismiss();
            }
        }).dispatch();
        customDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, the chat is rebuilt for the new customer id; cancelling the
        // login closes the chat.
        if (requestCode == LOGIN_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Rebinds the chat, its listeners and the sender to the customer id that now exists
                // after login.
                initParams();
                setChatIdentifier();
                setMessageList();
                getMessageHistory();
                getChatInfo();
            } else {
                finish();
            }
        } else if (requestCode == SELECT_PHOTO) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri img_path = data.getData();
                    // The gallery returns a content Uri; the MediaStore DATA column supplies the
                    // file path that uploadImage needs.
                    String[] filePathMedia = {MediaStore.Images.Media.DATA};
                    Cursor cursor = StoreChatActivity.this.getContentResolver().query(img_path, filePathMedia, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathMedia[0]);
                    String mediaPath = cursor.getString(columnIndex);
                    uploadImage(mediaPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any other request code with an OK result is treated as a camera capture saved as
            // image_name plus ".jpg" in a hidden folder under the external storage root.
            if (resultCode == RESULT_OK) {
                try {
                    uploadImage(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ShopView/" + image_name + ".jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleAutomatedMessage() {
        // The welcome message is written only for a logged-in customer and only once;
        // getMessageHistory calls this only for an empty chat opened with the "fromList" extra.
        if (!GlobalMethods.getCustomerId().equalsIgnoreCase("-1"))
            if (!dummyChatStarted) {
                addWelcomeMessage();
                dummyChatStarted = true;
            }
    }

    /**
     * Stores a "System" message under the author id "sys_<customerId>", without a notification, so
     * the store is not alerted to it.
     */
    private void addWelcomeMessage() {
        String messageID = getNewMessageId();
        if (!addedMessageIds.contains(messageID)) {
            ChatMessage chatMessage = new ChatMessage();
            Author author = new Author();
            author.setId("sys_" + GlobalMethods.getCustomerId());
            author.setName("System");
            author.setAvatar("");
            chatMessage.setId(messageID);
            chatMessage.setImageUrl("");
            chatMessage.setCreatedAt(Calendar.getInstance().getTime());
            chatMessage.setText(getWelcomeMessage());
            chatMessage.setAuthor(author);
            uploadMessageToFirebase(chatMessage, false);
        }
    }

    /**
     * Stores one command reply the same way as the welcome message; the live listener brings it
     * into the list.
     */
    private void addQueryResponse(String message) {
        String messageID = getNewMessageId();
        if (!addedMessageIds.contains(messageID)) {
            ChatMessage chatMessage = new ChatMessage();
            Author author = new Author();
            author.setId("sys_" + GlobalMethods.getCustomerId());
            author.setName("System");
            author.setAvatar("");
            chatMessage.setId(messageID);
            chatMessage.setImageUrl("");
            chatMessage.setCreatedAt(Calendar.getInstance().getTime());
            chatMessage.setText(message);
            chatMessage.setAuthor(author);
            uploadMessageToFirebase(chatMessage, false);
        }
    }

    /**
     * The store name comes from the "store_name" extra.
     */
    private String getWelcomeMessage() {
        return "Welcome to " + getIntent().getExtras().getString("store_name") + ".\n" +
                "Type /Orders for last 5 Orders";
    }

    /**
     * "/Orders" in any letter case lists orders. "/Details" needs a "#": for "/Details/#2" the
     * tokens are "/Details/" and "2", so order "2" is opened once the reloaded list arrives.
     * "/Details#" has no second token and only shows the toast after the reload starts.
     */
    private void handleQueryMessage(String message) {
        if (message.equalsIgnoreCase("/Orders")) {
            loadOrders("0");
        } else if (message.startsWith("/Details")) {
            if (message.contains("#")) {
                loadOrders("0");
                StringTokenizer values = new StringTokenizer(message, "#");
                values.nextToken();
                if (values.hasMoreTokens()) {
                    // The lookup waits for the order list response of the reload started above.
                    pendingOrderNo = values.nextToken();
                } else {
                    GlobalMethods.showToast(StoreChatActivity.this, "Invalid Identifier!");
                }
            } else {
                GlobalMethods.showToast(StoreChatActivity.this, "Invalid Identifier!");
            }
        } else {
            GlobalMethods.showToast(StoreChatActivity.this, "Invalid Identifier!");
        }
    }

    /**
     * Requests one page of the customer's orders for this store, newest first by date added. The
     * page holds at most 5 orders and starts at offset start_from. The response is handled on
     * Volley's callback by handleResponse.
     */
    private void loadOrders(String start_from) {
        try {
            JSONObject payload = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("store_id", store_id);
            data.put("customer_id", GlobalMethods.getCustomerId());
            data.put("whiteLabel", "Gold");
            data.put("sorting", "date_added");
            data.put("ordering", "desc");
            data.put("start", start_from);
            data.put("limit", "5");
            payload.put("mod", "CUSTOMER_ORDER_LIST");
            payload.put("data_arr", data);
            Log.d(CheckOutScreen.class.getSimpleName(), payload.toString());
            RequestQueue requestQueue = Volley.newRequestQueue(StoreChatActivity.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest("https://console.orders-host.example/sapi/v3/order-search", payload, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    StoreChatActivity.this.handleResponse(response);
                }


            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // A 10-second timeout with zero retries, so a slow server yields one error callback.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0F));
            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(JSONObject response) {

        try {
            // Only a "success" status, in any case, is processed; other statuses leave ordersMap
            // and pendingOrderNo unchanged.
            String success = response.getString("status_message");
            if (success.equalsIgnoreCase("success")) {
                JSONObject data_object = response.optJSONObject("data");
                JSONArray order_array = data_object.optJSONArray("success");

                // Each order is posted as its own system message, numbered from 1 to match the
                // ordersMap keys used by "/Details". An empty list leaves the previous ordersMap
                // in place.
                if (order_array.length() > 0) {
                    ordersMap = new HashMap<>();
                    for (int i = 0; i < order_array.length(); i++) {
                        JSONObject jsonObject = order_array.optJSONObject(i);
                        Order order = new Order();
                        order.setOrder_id(jsonObject.optString("order_id"));
                        order.setInvoice_no(jsonObject.optString("invoice_no"));
                        if (order.getInvoice_no().isEmpty()) {
                            order.setInvoice_no("Not generated yet");
                        }
                        order.setTotal_amount(jsonObject.optString("total_amount"));
                        order.setDate_added(jsonObject.optString("date_added"));
                        // The currency symbol is stored in the amount-in-words field, and the
                        // message text writes the amount after "Rs.".
                        order.setAmount_words(jsonObject.optString("currency_symbol"));
                        order.setStatus_name(jsonObject.optString("order_status_name"));
                        order.setOrder_type(jsonObject.optString("order_type"));
                        ordersMap.put(String.valueOf(i + 1), order);
                        addQueryResponse("#" + (i + 1) + " Order at " + jsonObject.optString("date_added") + "\n" + "Invoice: " + order.getInvoice_no() + "\nAmount: Rs." + order.getTotal_amount());
                    }
                    addQueryResponse("To check Order details type /Details/no.like /Details/#1");
                } else {
                    addQueryResponse("No Orders yet!");
                }
                // The pending number is looked up in the map just rebuilt, then cleared so a later
                // "/Orders" does not reopen it.
                if (pendingOrderNo != null) {
                    checkOrderDetails(pendingOrderNo);
                    pendingOrderNo = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkOrderDetails(String orderNo) {
        // A number outside the last listed orders, or no list yet, gives the "Invalid Identifier!"
        // toast.
        Order order = ordersMap == null ? null : ordersMap.get(orderNo);
        if (order != null) {
            Intent intent = new Intent(this, OrderDetails.class);
            intent.putExtra("order_id", order.getOrder_id());
            intent.putExtra("invoice", order.getInvoice_no());
            intent.putExtra("date", order.getDate_added());
            intent.putExtra("total", order.getTotal_amount());
            intent.putExtra("status", order.getStatus_name());
            startActivity(intent);
        } else {
            GlobalMethods.showToast(StoreChatActivity.this, "Invalid Identifier!");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes handleIntent read the notification extras that reopened this
        // running activity.
        setIntent(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handleIntent();
        }
    }

    public void onCloseClick(View view) {
        finish();
    }

    /**
     * Sends a reply typed into the notification, then cancels that notification by the integer in
     * the "notification_id" extra. A missing or non-numeric id throws inside the try and is only
     * printed.
     */
    private void handleIntent() {
        try {
            Intent intent = getIntent();
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            if (remoteInput != null) {
                // Reply typed directly into the notification
                String reply = remoteInput.getCharSequence("key_text_reply").toString();
                sendNewMessage(reply);
            }
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Integer.parseInt(this.getIntent().getExtras().getString("notification_id")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
