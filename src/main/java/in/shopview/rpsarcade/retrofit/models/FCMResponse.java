package in.shopview.rpsarcade.retrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * FCM's reply to a send: how many messages were delivered and how many failed.
 */
public class FCMResponse {
    @SerializedName("multicast_id")
    private long multicast_id;

    @SerializedName("success")
    private int success;

    @SerializedName("failure")
    private int failure;
}
