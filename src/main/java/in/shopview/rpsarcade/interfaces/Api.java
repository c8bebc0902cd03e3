/*
 * Declares a Retrofit service with two POST calls: getChecksum sends eight order and payment
 * values as form fields to generateChecksum.php and parses a Checksum, and sendNotification
 * serializes a NotificationRequest as the body of send and parses an FCMResponse.
 */
package in.shopview.rpsarcade.interfaces;

import in.shopview.rpsarcade.models.Checksum;
import in.shopview.rpsarcade.retrofit.models.FCMResponse;
import in.shopview.rpsarcade.retrofit.models.NotificationRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Api {
    String BASE_URL = "https://v3.marketplace.example/third_party/paytm/";
    String BASE_URL_FCM = "https://fcm.googleapis.com/fcm/";

    @FormUrlEncoded
    @POST("generateChecksum.php")
    Call<Checksum> getChecksum(
            @Field("MID") String mId,
            @Field("ORDER_ID") String order_Id,
            @Field("CUST_ID") String cust_Id,
            @Field("CHANNEL_ID") String channel_Id,
            @Field("TXN_AMOUNT") String amount,
            @Field("WEBSITE") String website,
            @Field("CALLBACK_URL") String callback_url,
            @Field("INDUSTRY_TYPE_ID") String industry_type
    );

    @POST("send")
    Call<FCMResponse> sendNotification(
            @Body NotificationRequest request
    );

}
