/*
 * Turns Firebase Cloud Messaging data payloads into system notifications. onMessageReceived first
 * makes sure two high-importance channels exist on Android 8 and later, then routes by the
 * from_chat value. "questionsNotification" goes through handleQuestionsNotification to notify, and
 * any other non-null value becomes a chat notification with an inline reply action. No value gives
 * a general notification with picture or text style, which is also stored through
 * saveNotification. Except for questions, which get a random id, the payload's notification_id
 * serves as both notification id and PendingIntent request code, so a repeated id replaces the
 * earlier notification.
 */
package in.shopview.rpsarcade.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.SplashScreenActivity;
import in.shopview.rpsarcade.StoreOfferActivity;
import in.shopview.rpsarcade.activities.StoreChatActivity;
import in.shopview.rpsarcade.models.Notification;
import in.shopview.rpsarcade.questions.QuestionsActivity;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ShopViewMessageListener extends FirebaseMessagingService {


    /**
     * Key under which the typed reply is placed in the RemoteInput results that come with the chat
     * reply intent.
     */
    private String KEY_TEXT_REPLY = "key_text_reply";


    public ShopViewMessageListener() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Creating a channel that already exists does not reset the user's settings for it, so
        // this can run on every message. The first channel carries general and question
        // notifications, the second chat ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("com.sidereal.ShopView", "SHOPVIEW_CHANNEL", NotificationManager.IMPORTANCE_HIGH));
            manager.createNotificationChannel(new NotificationChannel("com.sidereal.ShopView.Chat", "SHOPVIEW_CHAT_CHANNEL", NotificationManager.IMPORTANCE_HIGH));
        }

        remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        // Checked first and case-insensitively, and followed by a return, so question pushes never
        // reach the chat or general paths.
        if (data.get("from_chat") != null && data.get("from_chat").equalsIgnoreCase("questionsNotification")) {
            handleQuestionsNotification(data);
            return;
        }
        String notification_id = data.get("notification_id");
        String notification_title = data.get("notification_title");
        String notification_text = data.get("notification_text");
        String notification_time = data.get("notification_time");
        // Chat pushes produce a notification only on Android 8 and later, and they are never
        // passed to saveNotification.
        if (data.get("from_chat") != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(ShopViewMessageListener.class.getSimpleName(), "Received here!");
                sendDirectReplyNotification(data);
            }
        } else {
            try {
                String image_url = data.get("notification_image");
                // The literal "no_image" selects a text-only notification. If notification_image
                // is absent, this call throws and the outer catch drops the message without
                // posting or saving it; a non-numeric notification_id ends the same way.
                if (image_url.equalsIgnoreCase("no_image")) {
                    sendNotification(Integer.parseInt(notification_id), notification_title, notification_text, notification_time, data);
                } else {
                    try {
                        // onMessageReceived runs off the main thread, so the image is fetched
                        // synchronously here; an IOException falls back to the text notification.
                        URL url = new URL(image_url);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        Bitmap myBitmap = BitmapFactory.decodeStream(input);
                        sendImageNotification(Integer.parseInt(notification_id), notification_title, notification_text, notification_time, myBitmap, data);
                    } catch (IOException e) {
                        sendNotification(Integer.parseInt(notification_id), notification_title, notification_text, notification_time, data);
                        e.printStackTrace();
                    }
                }
                // Saved only after posting, and with the original image URL even when the text
                // fallback was used.
                saveNotification(notification_id, notification_title, notification_text, notification_time, image_url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Picks the screen a tap opens. A title containing "offer" in any case, such as "Weekend
     * Offer", opens StoreOfferActivity with offer_id as a string, where a missing id becomes
     * "null". Any other title opens SplashScreenActivity. A from_chat value replaces either choice
     * with StoreChatActivity and passes the numeric id as store_id.
     */
    private void sendNotification(int id, String title, String body, String time, Map<String,String> data) {
        Intent intent = null;
        if(title.toLowerCase().contains("offer")){
            intent = new Intent(this, StoreOfferActivity.class);
            intent.putExtra("offer_id", String.valueOf(data.get("offer_id")));
        } else {
            intent = new Intent(this, SplashScreenActivity.class);
        }
        if(data.get("from_chat") != null){
            intent = new Intent(this, StoreChatActivity.class);
            intent.putExtra("store_id", id);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap intent fire once, and using the notification id as request
        // code keeps notifications with different ids from sharing one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelID = "com.sidereal.ShopView";
        // On Android 8 and later the channel's sound is used and this builder setting has no
        // effect; it applies on older versions only.
        Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/notification_tone");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,channelID);
        mBuilder.setSmallIcon(R.drawable.ic_stat_icon_xxxhdpi);
        mBuilder.setContentTitle(title);
        mBuilder.setTicker(body);
        mBuilder.setContentText(body);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setContentIntent(pendingIntent);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(body);
        mBuilder.setStyle(bigText);

        /* Get an instance of NotificationManager Class */
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        /* post a notification to be shown in the status bar, stream, etc.*/
        mNotifyManager.notify(id, mBuilder.build());
    }


    /**
     * Same tap routing, channel and sound as sendNotification; only the style differs, showing the
     * downloaded bitmap as a big picture.
     */
    private void sendImageNotification(int id, String title, String body, String time, Bitmap bitmap, Map<String,String> data) {
        Intent intent = null;
        if(title.toLowerCase().contains("offer")){
            intent = new Intent(this, StoreOfferActivity.class);
            intent.putExtra("offer_id", String.valueOf(data.get("offer_id")));
        } else {
            intent = new Intent(this, SplashScreenActivity.class);
        }
        if(data.get("from_chat") != null){
            intent = new Intent(this, StoreChatActivity.class);
            intent.putExtra("store_id", id);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String channelID = "com.sidereal.ShopView";
        Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/notification_tone");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,channelID);
        mBuilder.setSmallIcon(R.drawable.ic_stat_icon_xxxhdpi);
        mBuilder.setContentTitle(title);
        mBuilder.setTicker(body);
        mBuilder.setContentText(body);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setContentIntent(pendingIntent);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(bitmap);
        mBuilder.setStyle(bigPictureStyle);

        /* Get an instance of NotificationManager Class */
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        /* post a notification to be shown in the status bar, stream, etc.*/
        mNotifyManager.notify(id, mBuilder.build());

    }


    /**
     * Copies the payload fields into a Notification model and stores it with its save call; the
     * time is kept as the string received.
     */
    public void saveNotification(String notification_id, String notification_title, String notification_text, String notification_time, String notification_image_path) {
        Notification notification = new Notification();
        notification.setNotification_id(notification_id);
        notification.setNotification_title(notification_title);
        notification.setNotification_text(notification_text);
        notification.setNotification_time(notification_time);
        notification.setImage_path(notification_image_path);
        notification.save();
    }

    /**
     * Builds a chat notification whose Reply action collects text inline and opens
     * StoreChatActivity with store_id and notification_id extras. The PendingIntent is mutable
     * because the system writes the typed reply into it. notification_id must parse as an int,
     * since it is both the request code and the notification id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void sendDirectReplyNotification(Map<String,String> data) {
        String body = data.get("notification_text");
        String title = data.get("notification_title");
        RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY).setLabel("Your reply here!").build();
        Intent resultIntent = new Intent(this, StoreChatActivity.class);
        resultIntent.putExtra("store_id", data.get("store_id"));
        resultIntent.putExtra("notification_id", data.get("notification_id"));
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,Integer.parseInt(data.get("notification_id")),resultIntent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.app_icon, "Reply", resultPendingIntent)
                .addRemoteInput(remoteInput)
                .build();
        NotificationCompat.Style notification_style;
        // A non-empty image URL is downloaded for a picture style; a failed download, or a missing
        // or empty URL, gives a text style with the body.
        if(data.get("notification_image") != null && !data.get("notification_image").isEmpty()){
            try {
                URL url = new URL(data.get("notification_image"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                notification_style = new NotificationCompat.BigPictureStyle().bigPicture(myBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                notification_style = new NotificationCompat.BigTextStyle().bigText(body);
            }
        } else {
            notification_style = new NotificationCompat.BigTextStyle().bigText(body);
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "com.sidereal.ShopView.Chat");
        mBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setSmallIcon(R.drawable.app_icon) //set icon for notification
                        .setContentTitle(title) //set title of notification
                        .setContentText(body)//this is notification message
                        .setContentIntent(resultPendingIntent)
                        .addAction(action)
                        .setStyle(notification_style)
                        .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(Integer.parseInt(data.get("notification_id")), mBuilder.build());
    }

    /**
     * Title and text come from "title" and "text", falling back to notification_title and
     * notification_text when those are missing or empty; null results get defaults in notify.
     */
    private void handleQuestionsNotification(Map<String, String> data) {
        try {
            String title = data.get("title");
            if (title == null)
                title = data.get("notification_title");
            else if (title.isEmpty())
                title = data.get("notification_title");
            String message = data.get("text");
            if (message == null)
                message = data.get("notification_text");
            else if (message.isEmpty())
                message = data.get("notification_text");
            notify(title, message, data.get("notification_image"), data.get("store_id"), data.get("notification_time"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the image when a URL is given, using a picture style if decoding yields a bitmap
     * and a text style otherwise. Unlike the other paths it uses the system default notification
     * sound. A failure outside the image download is printed and nothing is posted.
     */
    private void notify(String title, String message, String imageUrl, String bundleString, String className) {
        try {
            if (title == null)
                title = "MelaView";
            if (message==null)
                message = "You have a new Notification!";
            Bitmap bitmap = null;
            if (!(imageUrl==null) && !imageUrl.isEmpty()) {
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            NotificationCompat.Style bigStyle = new NotificationCompat.BigTextStyle().bigText(message);
            if (bitmap!=null)
                bigStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);

            // question notifications name the questions screen; a push naming any other screen opens the app's start
            Intent intent = new Intent(this, QuestionsActivity.class.getName().equals(className) ? QuestionsActivity.class : SplashScreenActivity.class);
            intent.putExtras(GlobalMethods.getBundleFromString(bundleString));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Math.random() is below 1, so the id falls in 0 to Integer.MAX_VALUE - 1; for 0.5 it
            // is 1073741823. Serving as both request code and notification id, it makes each
            // question push a separate notification instead of replacing an earlier one, barring a
            // chance collision.
            int id = (int) (Math.random() * Integer.MAX_VALUE);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.sidereal.ShopView");
            mBuilder.setSmallIcon(R.drawable.ic_stat_icon_xxxhdpi);
            mBuilder.setContentTitle(title);
            mBuilder.setTicker(message);
            mBuilder.setContentText(message);
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(defaultSoundUri);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setStyle(bigStyle);

            /* Get an instance of NotificationManager Class */
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            /* post a notification to be shown in the status bar, stream, etc.*/
            mNotifyManager.notify(id, mBuilder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
