package in.shopview.rpsarcade.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import in.shopview.rpsarcade.interfaces.Api;
import in.shopview.rpsarcade.models.ApiResponse;
import in.shopview.rpsarcade.models.DropDownItem;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.retrofit.RetrofitHelper;
import in.shopview.rpsarcade.retrofit.models.AppNotification;
import in.shopview.rpsarcade.retrofit.models.FCMResponse;
import in.shopview.rpsarcade.retrofit.models.NotificationRequest;
import in.shopview.rpsarcade.store.adapters.DropDownAdapter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helpers used across the app: the default SharedPreferences, the response cache (ApiResponse table), the signed-in
 * customer (User table), request headers, messages and dialogs, and pushes sent through FCM.
 */
public class GlobalMethods {

    public static void saveValueInSharedPreferences(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /** "" when the key has never been written. */
    public static String getFromSharedPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void saveBooleanValueInSharedPreferences(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /** false when the key has never been written. */
    public static boolean getBooleanFromSharedPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /** The value last saved under key, or null when nothing was saved under it. */
    public static String getResponse(String key) {
        ApiResponse apiResponse = new Select().from(ApiResponse.class).where("response_key=?", key).executeSingle();
        return apiResponse == null ? null : apiResponse.getResponse_value();
    }

    public static void saveResponse(String key, String value) {
        ApiResponse apiResponse = new Select().from(ApiResponse.class).where("response_key=?", key).executeSingle();
        if (apiResponse == null) {
            apiResponse = new ApiResponse(key, value);
        } else {
            apiResponse.setResponse_value(value);
        }
        apiResponse.save();
    }

    private static User getUser() {
        List<User> users = new Select().from(User.class).execute();
        return users.isEmpty() ? null : users.get(0);
    }

    /** The signed-in customer's id, or "-1" when nobody is signed in. */
    public static String getCustomerId() {
        User user = getUser();
        return user == null ? "-1" : user.getCustomer_id();
    }

    public static String getCustomerName() {
        User user = getUser();
        return user == null ? "" : user.getName();
    }

    public static String getCustomerImage() {
        User user = getUser();
        return user == null ? "" : user.getProfile_image();
    }

    /**
     * A field of the signed-in customer under the server's name for it: customer_id ("-1" when nobody is signed in),
     * full_name, mobile or profile_image_url; "" for anything else.
     */
    public static String getCustomerField(Context context, String field) {
        User user = getUser();
        switch (field) {
            case "customer_id":
                return user == null ? "-1" : user.getCustomer_id();
            case "full_name":
                return user == null ? "" : user.getName();
            case "mobile":
                return user == null ? "" : user.getMobile();
            case "profile_image_url":
                return user == null ? "" : user.getProfile_image();
            default:
                return "";
        }
    }

    public static Map<String, String> getApiHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    public static Map<String, String> getSolrApiHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void showLoyaltyAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Loyalty Points")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /** A progress dialog that the caller shows and dismisses. */
    public static MaterialDialog getProgressDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content("Please wait...")
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    public static MaterialDialog getAndShowProgressDialog(Context context) {
        MaterialDialog materialDialog = getProgressDialog(context);
        materialDialog.show();
        return materialDialog;
    }

    /**
     * A drop-down of items under the card's width; picking one writes its value into selectedView. The caller
     * shows it (showAsDropDown).
     */
    public static PopupWindow setPopUpWindow(Context context, CardView cardView, List<DropDownItem> items, TextView selectedView) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView selectedLabel = new TextView(context);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        layout.addView(selectedLabel);
        layout.addView(recyclerView);

        PopupWindow popupWindow = new PopupWindow(layout, cardView.getWidth() > 0 ? cardView.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setElevation(8);
        recyclerView.setAdapter(new DropDownAdapter(context, items, selectedLabel, popupWindow, selectedView));
        return popupWindow;
    }

    /** The picture in the file at path, or null when there is none. */
    public static Bitmap getImageBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** A hash that follows String.equalsIgnoreCase, for models whose equals compares an id in any case. */
    public static int ignoreCaseHash(String text) {
        int hash = 0;
        for (int i = 0; text != null && i < text.length(); i += Character.charCount(text.codePointAt(i)))
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(text.codePointAt(i)));
        return hash;
    }

    /** A screen's extras as JSON text (each value as text), to travel in a push; getBundleFromString reads it back. */
    public static String getStringFromBundle(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            try {
                for (String key : bundle.keySet()) {
                    jsonObject.put(key, String.valueOf(bundle.get(key)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public static Bundle getBundleFromString(String string) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(string);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, jsonObject.optString(key));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Pushes a question notification to an FCM topic (or device token): ShopViewMessageListener shows it and opens
     * the screen named by activity with the extras in extraString.
     */
    public static void sendNotificationToPerson(String title, String text, String topic, String imageUrl, String extraString, String activity) {
        AppNotification notification = new AppNotification(getCustomerId(), title, text, activity, imageUrl, "questionsNotification", extraString);
        NotificationRequest notificationRequest = new NotificationRequest(notification, notification, topic);
        Api api = RetrofitHelper.getRetrofit().create(Api.class);
        api.sendNotification(notificationRequest).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                Log.d(GlobalMethods.class.getSimpleName(), response.raw().toString());
            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
