package in.shopview.rpsarcade.retrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * A push payload under the data keys that fcm.ShopViewMessageListener reads. from_chat picks the kind ("yes" for a
 * chat message, "questionsNotification" for a question); for a question, store_id carries the extras of the screen
 * to open (GlobalMethods.getStringFromBundle) and notification_time that screen's class name.
 */
public class AppNotification {
    @SerializedName("notification_id")
    private String notification_id;

    @SerializedName("notification_title")
    private String notification_title;

    @SerializedName("notification_text")
    private String notification_text;

    @SerializedName("notification_time")
    private String notification_time;

    @SerializedName("notification_image")
    private String notification_image;

    @SerializedName("from_chat")
    private String from_chat;

    @SerializedName("store_id")
    private String store_id;

    public AppNotification(String notification_id, String notification_title, String notification_text,
                           String notification_time, String notification_image, String from_chat, String store_id) {
        this.notification_id = notification_id;
        this.notification_title = notification_title;
        this.notification_text = notification_text;
        this.notification_time = notification_time;
        this.notification_image = notification_image;
        this.from_chat = from_chat;
        this.store_id = store_id;
    }
}
