/*
 * Request body for a push notification, turned into JSON by Gson using the keys "notification",
 * "data" and "to". The same AppNotification type fills both the visible part and the data part.
 */
package in.shopview.rpsarcade.retrofit.models;

import com.google.gson.annotations.SerializedName;

public class NotificationRequest {
    @SerializedName("notification")
    private AppNotification notification;

    @SerializedName("data")
    private AppNotification data;

    @SerializedName("to")
    private String to;

    /**
     * Both parts and the target are stored as given; either part may be null.
     */
    public NotificationRequest(AppNotification notification, AppNotification data, String to) {
        this.notification = notification;
        this.data = data;
        this.to = to;
    }

    public AppNotification getNotification() {
        return notification;
    }

    public void setNotification(AppNotification notification) {
        this.notification = notification;
    }

    public AppNotification getData() {
        return data;
    }

    public void setData(AppNotification data) {
        this.data = data;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
