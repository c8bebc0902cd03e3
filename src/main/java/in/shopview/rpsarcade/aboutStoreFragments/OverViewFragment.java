/*
 * Shows one store's details and contact actions. onCreateView queues a GET for the store record
 * before looking up its views. handleResponse runs on the response, after the views are bound, and
 * fills the texts, writes the store name and banner into the host activity's views, and saves
 * order limits and the home-delivery flag for other screens. Open or closed status comes from the
 * open and close times in the arguments, not from the response. The call, email and query buttons
 * read the contact, email and store-name text at click time, so they use whatever the response has
 * filled in.
 */
package in.shopview.rpsarcade.aboutStoreFragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import in.shopview.rpsarcade.QueryListingActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.Calendar;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class OverViewFragment extends Fragment {
    private TextView address, contact, email, contactName, openStatus, closeStatus, businessType, aboutUs;
    private ImageView businessTypeIcon;
    private String store_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_over_view, container, false);
        // Arguments must carry "store_id"; handleResponse also reads "store_open_time",
        // "store_close_time" and the int "businessImage".
        store_id = getArguments().getString("store_id");
        // The store id is appended to the path as it is, with no encoding.
        getStoreDetails("https://console.storefront.example/sapi/v3/store-detail/customer_store_info/"+store_id);
        address = view.findViewById(R.id.address);
        contact = view.findViewById(R.id.contact);
        email = view.findViewById(R.id.email);
        contactName = view.findViewById(R.id.contactName);
        openStatus = view.findViewById(R.id.openStatus);
        closeStatus = view.findViewById(R.id.closeStatus);
        businessType = view.findViewById(R.id.businessType);
        businessTypeIcon = view.findViewById(R.id.businessTypeIcon);
        aboutUs = view.findViewById(R.id.aboutUs);

        view.findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer prefilled with the text of the contact view, which holds the
                // layout's initial text until the response sets it.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contact.getText().toString(), null));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.emailButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI offers only apps that handle email; the subject
                // is fixed and the body is a single space.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", email.getText().toString(), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Storefront: Mail Enquiry");
                intent.putExtra(Intent.EXTRA_TEXT, " ");
                startActivity(Intent.createChooser(intent, "Choose an app"));
            }
        });
        view.findViewById(R.id.queryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OverViewFragment.this.getContext(), QueryListingActivity.class);
                intent.putExtra("store_id", store_id);
                // The store name is read from the activity's storeName view, which handleResponse
                // fills from the response.
                intent.putExtra("store_name",
                        ((TextView)OverViewFragment.this.getActivity()
                                .findViewById(R.id.storeName)).getText().toString());
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Plain GET with the shared API headers. The progress dialog is shown after queueing and
     * hidden in either listener.
     */
    private void getStoreDetails(String url) {
        final CustomDialog customDialog = new CustomDialog(getContext());
        // Creates a new Volley queue on each call, unlike the App queue used by OrdersFragment and
        // ReviewsFragment.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customDialog.hide();
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                customDialog.hide();
                volleyError.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };
        requestQueue.add(stringRequest);
        customDialog.show();
    }

    /**
     * Reads the store_info object under data.success when status_message is "Success" in any case;
     * any other status is shown as a toast. A missing data, success or store_info object throws,
     * and the outer catch only logs it, leaving the screen unfilled.
     */
    private void handleResponse(String content) {
        try {
            JSONObject response = new JSONObject(content);
            if (response.optString("status_message").equalsIgnoreCase("Success")) {
                JSONObject data = response.optJSONObject("data");
                JSONObject success = data.optJSONObject("success");
                JSONObject storeData = success.optJSONObject("store_info");
                String contact_email = storeData.optString("contact_email");
                String contact_mobile = storeData.optString("contact_mobile");
                String contact_person = storeData.optString("contact_person");
                String store_name = storeData.optString("store_name");
                String business_type_name = storeData.optString("business_type_name");
                String store_image = storeData.optString("store_image");
                String about_us = storeData.optString("about_us");
                String full_address = storeData.optString("full_address");
                // Saved for other screens: the delivery commitment through saveResponse, and the
                // order limits and home-delivery flag in shared preferences. The flag is keyed by
                // store so that OrdersFragment can choose its empty-state panel.
                GlobalMethods.saveResponse("store_delivery_commitment",
                        storeData.optString("delivery_commitment"));
                GlobalMethods.saveValueInSharedPreferences(getContext(),
                        "minimum_order_amount",
                        storeData.optString("minimum_order_amount"));
                GlobalMethods.saveValueInSharedPreferences(getContext(),
                        "maximum_order_amount",
                        storeData.optString("maximum_order_amount"));
                GlobalMethods.saveValueInSharedPreferences(getContext(),
                        "del_"+store_id,
                        storeData.optString("home_delivery"));
                address.setText(full_address);
                contact.setText(contact_mobile);
                email.setText(contact_email);
                contactName.setText(contact_person);
                businessType.setText(business_type_name);
                // about_us arrives as HTML and is shown as styled text.
                aboutUs.setText(Html.fromHtml(about_us));
                ((TextView)getActivity().findViewById(R.id.storeName)).setText(store_name);
                Glide.with(getContext()).load(store_image)
                        .into((ImageView)getActivity().findViewById(R.id.storeBanner));
                // Only the hour before the first colon is used and the minutes are ignored. For
                // example, open "09:30" and close "21:00" give openHour 9 and closeHour 21, so
                // both 09:10 and 20:59 count as open.
                try {
                    final String closeTime = getArguments().getString("store_close_time");
                    Log.d(OverViewFragment.class.getSimpleName(), closeTime);
                    StringTokenizer closeTokens = new StringTokenizer(closeTime, ":");
                    final int closeHour = Integer.parseInt(closeTokens.nextToken());
                    final String openTime = getArguments().getString("store_open_time");
                    Log.d(OverViewFragment.class.getSimpleName(), openTime);
                    StringTokenizer openTokens = new StringTokenizer(openTime, ":");
                    final int openHour = Integer.parseInt(openTokens.nextToken());
                    // Determine from the current hour whether the store is open or closed
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    // Open when openHour <= hour < closeHour; at 21:05 with closeHour 21 the store
                    // shows "Closed" and "Opens at" with the open time.
                    boolean isOpen = (hour < closeHour && openHour <= hour);
                    if (isOpen) {
                        openStatus.setText("Open Now");
                        closeStatus.setText("Closes at: " + closeTime);
                    } else {
                        openStatus.setText("Closed");
                        closeStatus.setText("Opens at: " + openTime);
                    }
                    // Inside the same try as the time parsing, so a missing or unparsable time
                    // also leaves shopNow hidden.
                    if(storeData.optString("home_delivery").equalsIgnoreCase("yes")){
                        getActivity().findViewById(R.id.shopNow).setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Bundle.getInt returns 0 when "businessImage" is absent.
                businessTypeIcon.setImageResource(getArguments().getInt("businessImage"));
            } else {
                GlobalMethods.showToast(getContext(), response.optString("status_message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
