/*
 * Lets a user enter an address by hand, picking country, state, city and area in a cascade where
 * each level is fetched from a location API using the id chosen at the level above. callGetApi
 * issues each GET, and handleOutput fills a name list and a name-to-id map for that level. It then
 * preselects an entry, stores its id under a temp_*_id key in the default SharedPreferences and
 * requests the next level, so one load ripples down to areas. Tapping a level hands its list to
 * FakeSpinnerActivity through GlobalData.dataList and records the level in "spinnerDemandedBy";
 * onResume then applies the picked name and reloads the levels below it. Save stays disabled while
 * a level loads and is enabled only once an area is matched or picked; saveAddress then posts the
 * names shown in the labels.
 */
package in.shopview.rpsarcade.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.FakeSpinnerActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.Customer;
import in.shopview.rpsarcade.utilities.Flags;
import in.shopview.rpsarcade.utilities.GlobalData;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.views.RegularEditText;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddAddressManuallyFragment extends Fragment implements View.OnClickListener {

    /**
     * Display names for each level, in the order names() returned them. The list object itself is
     * handed to the picker through GlobalData.dataList, and handleOutput clears and refills it on
     * each load.
     */
    private ArrayList<String> countriesList = new ArrayList<>();
    private ArrayList<String> statesList = new ArrayList<>();
    private ArrayList<String> citiesList = new ArrayList<>();
    private ArrayList<String> areasList = new ArrayList<>();


    /**
     * Name-to-id maps for each level, keyed by display name so a name chosen in the picker can be
     * turned back into the id the next request needs. If two entries share a name, the later id
     * replaces the earlier one, while the matching list keeps both names.
     */
    private Map<String, String> countriesMap = new HashMap<>();
    private Map<String, String> statesMap = new HashMap<>();
    private Map<String, String> citiesMap = new HashMap<>();
    private Map<String, String> areasMap = new HashMap<>();

    /**
     * Free-text inputs; only address_label is checked before saving, so landmark and pin code may
     * be sent empty.
     */
    private RegularEditText address_label, landmark, pin_code;
    private AppCompatButton save;
    private LinearLayout area_selection;
    private LinearLayout city_selection;
    private LinearLayout state_selection;
    private LinearLayout country_selection;

    /**
     * Show the current name for each level, or "Loading..." while that level is cleared.
     * saveAddress reads these texts, not the stored ids.
     */
    private RegularTextView country_name;
    private RegularTextView state_name;
    private RegularTextView city_name;
    private RegularTextView area_name;

    /**
     * Id of the first stored Customer row, set by setUser; it stays null when there is no row or
     * the query fails.
     */
    private String customer_id;

    public AddAddressManuallyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.add_address_manually_fragment, container, false);

        // Resolved synchronously before any request, so customer_id is set before save can first
        // be enabled.
        setUser();

        country_selection = v.findViewById(R.id.country_selection);
        state_selection = v.findViewById(R.id.state_selection);
        city_selection = v.findViewById(R.id.city_selection);
        area_selection = v.findViewById(R.id.area_selection);

        // All four rows and save share onClick, which dispatches on the view id.
        country_selection.setOnClickListener(this);
        state_selection.setOnClickListener(this);
        city_selection.setOnClickListener(this);
        area_selection.setOnClickListener(this);

        country_name = v.findViewById(R.id.country_name);
        state_name = v.findViewById(R.id.state_name);
        city_name = v.findViewById(R.id.city_name);
        area_name = v.findViewById(R.id.area_name);

        address_label = v.findViewById(R.id.address_name);
        landmark = v.findViewById(R.id.land_mark);
        pin_code = v.findViewById(R.id.pin_code);

        // save must be bound before the callGetApi call below, because callGetApi disables it
        // first and would otherwise dereference a null field.
        save = v.findViewById(R.id.save);
        save.setOnClickListener(this);

        // Only the country level is requested here; the state, city and area requests follow from
        // handleOutput as each response arrives.
        String countryUrl = "https://console.storefront.example/sapi/v3/master-location/country/1";
        callGetApi(countryUrl, "country");

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.country_selection:
                // The picker opens only when the level has entries, so taps do nothing while a
                // level is still loading or after an empty or failed load has left its list
                // cleared.
                if (countriesList.size() > 0) {
                    // spinnerDemandedBy tells onResume which level the returned choice belongs to.
                    // The list travels by reference through the static GlobalData.dataList rather
                    // than in the intent.
                    saveValueInSharedPreferences("spinnerDemandedBy", "country");
                    Intent intent = new Intent(getContext(), FakeSpinnerActivity.class);
                    GlobalData.dataList = countriesList;
                    intent.putExtra("spinnerFor", "Choose Country");
                    startActivity(intent);
                }
                break;
            case R.id.state_selection:
                if (statesList.size() > 0) {
                    saveValueInSharedPreferences("spinnerDemandedBy", "state");
                    Intent intent = new Intent(getContext(), FakeSpinnerActivity.class);
                    GlobalData.dataList = statesList;
                    intent.putExtra("spinnerFor", "Choose State");
                    startActivity(intent);
                }
                break;
            case R.id.city_selection:
                if (citiesList.size() > 0) {
                    saveValueInSharedPreferences("spinnerDemandedBy", "city");
                    Intent intent = new Intent(getContext(), FakeSpinnerActivity.class);
                    GlobalData.dataList = citiesList;
                    intent.putExtra("spinnerFor", "Choose City");
                    startActivity(intent);
                }
                break;
            case R.id.area_selection:
                if (areasList.size() > 0) {
                    saveValueInSharedPreferences("spinnerDemandedBy", "area");
                    Intent intent = new Intent(getContext(), FakeSpinnerActivity.class);
                    GlobalData.dataList = areasList;
                    intent.putExtra("spinnerFor", "Choose Area");
                    startActivity(intent);
                }
                break;
            case R.id.save:
                // Only the label is validated here; the location fields are sent as the names
                // currently shown in the four labels.
                if (address_label.getText().toString().isEmpty()){
                    address_label.setError("Required field");
                    address_label.requestFocus();
                } else {
                    saveAddress( customer_id, address_label.getText().toString(), landmark.getText().toString(),
                            country_name.getText().toString(), state_name.getText().toString(),
                            city_name.getText().toString(), area_name.getText().toString(), pin_code.getText().toString());
                }
                break;
        }
    }

    private void callGetApi(final String url, final String type) {
        // Every load disables save; only a name match in the area branch of handleOutput or an
        // area pick in onResume turns it back on.
        save.setEnabled(false);
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this callback on the main thread, so handleOutput can
                        // update views directly.
                        handleOutput(response, type);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load only shows a toast, unless the screen has been left meanwhile. The
                // labels keep "Loading..." and save stays disabled, so the user has to reopen the
                // screen to retry.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Parses one level's response and proceeds only when status_message equals "success", ignoring
     * case. It then walks the names of data.success, each key being an id and each value a display
     * name. Any other status, or any exception, is dropped silently and leaves that level as it
     * was before the response.
     */
    private void handleOutput(String response, String type) {
        try {
            JSONObject rootObject = new JSONObject(response);
            if (rootObject.optString("status_message").equalsIgnoreCase("success")){
                JSONObject rootData = rootObject.optJSONObject("data");
                JSONObject successObject = rootData.optJSONObject("success");
                switch (type){
                    case "country":
                        countriesMap.clear();
                        countriesList.clear();
                        country_name.setText("Loading...");
                        save.setEnabled(false);
                        // names() returns null for an empty object, so an empty level throws here
                        // into the catch below. Its list stays empty, its label stays "Loading..."
                        // and no request for the next level is sent.
                        for (int i = 0; i < successObject.names().length(); i++){
                            String key = successObject.names().getString(i);
                            String value = successObject.getString(key);
                            countriesMap.put(value, key);
                            countriesList.add(value);
                            // The first country returned becomes the default, and no saved country
                            // name is consulted, unlike the lower levels. Sending the state
                            // request inside this branch means at most one is sent per load.
                            if (i == 0){
                                country_name.setText(value);
                                saveValueInSharedPreferences("temp_country_id", key);
                                statesList.clear();
                                statesMap.clear();
                                state_name.setText("Loading...");
                                citiesList.clear();
                                citiesMap.clear();
                                city_name.setText("Loading...");
                                areasList.clear();
                                areasMap.clear();
                                area_name.setText("Loading...");
                                String stateUrl = "https://console.storefront.example/sapi/v3/master-location/state/" + key;
                                callGetApi(stateUrl, "state");
                            }
                        }
                        break;
                    case "state":
                        statesMap.clear();
                        statesList.clear();
                        state_name.setText("Loading...");
                        save.setEnabled(false);
                        for (int i = 0; i < successObject.names().length(); i++){
                            String key = successObject.names().getString(i);
                            String value = successObject.getString(key);
                            statesMap.put(value, key);
                            statesList.add(value);
                            // Example: for states A, B, C and a saved temp_current_state_name of
                            // "b", A is taken at i = 0. B replaces it at i = 1 because the match
                            // ignores case, and C changes nothing, so temp_state_id ends as B's
                            // key.
                            if (value.equalsIgnoreCase(getValueFromSharedPreferences("temp_current_state_name"))){
                                state_name.setText(value);
                                saveValueInSharedPreferences("temp_state_id", key);
                                citiesList.clear();
                                citiesMap.clear();
                                city_name.setText("Loading...");
                                areasList.clear();
                                areasMap.clear();
                                area_name.setText("Loading...");

                            } else if (i == 0){
                                state_name.setText(value);
                                saveValueInSharedPreferences("temp_state_id", key);
                                citiesList.clear();
                                citiesMap.clear();
                                city_name.setText("Loading...");
                                areasList.clear();
                                areasMap.clear();
                                area_name.setText("Loading...");
                            }

                        }
                        // One request, for the state chosen above: a match later in the list
                        // overrides the first entry, so their cities don't race.
                        final String cityUrl = "https://console.storefront.example/sapi/v3/master-location/city/" + getValueFromSharedPreferences("temp_state_id");
                        callGetApi(cityUrl, "city");
                        break;
                    case "city":
                        citiesMap.clear();
                        citiesList.clear();
                        city_name.setText("Loading...");
                        save.setEnabled(false);
                        for (int i = 0; i < successObject.names().length(); i++){
                            String key = successObject.names().getString(i);
                            String value = successObject.getString(key);
                            citiesMap.put(value, key);
                            citiesList.add(value);
                            // Same rule as for states, checked against temp_current_city_name: a
                            // city matched at any position wins over the first entry.
                            if (value.equalsIgnoreCase(getValueFromSharedPreferences("temp_current_city_name"))){
                                city_name.setText(value);
                                saveValueInSharedPreferences("temp_city_id", key);
                                areasMap.clear();
                                areasList.clear();
                                area_name.setText("Loading...");
                            } else if (i == 0){
                                city_name.setText(value);
                                saveValueInSharedPreferences("temp_city_id", key);
                                areasMap.clear();
                                areasList.clear();
                                area_name.setText("Loading...");
                            }
                        }
                        // One request, for the city chosen above, as for the states. It is
                        // asynchronous and its response is delivered later on the main thread, so
                        // the area lists cleared above are already empty when that response arrives.
                        String areaUrl = "https://console.storefront.example/sapi/v3/master-location/area/" + getValueFromSharedPreferences("temp_city_id");
                        callGetApi(areaUrl, "area");
                        break;
                    case "area":
                        // Unlike the other levels, no area is chosen by position. Example: for
                        // areas X, Y and a saved name "y", the label reads "Click to choose your
                        // area." after i = 0, then Y at i = 1, and save is enabled. With no match,
                        // save stays disabled until an area pick arrives through onResume.
                        areasList.clear();
                        areasMap.clear();
                        area_name.setText("Loading...");
                        save.setEnabled(false);
                        for (int i = 0; i < successObject.names().length(); i++){
                            String key = successObject.names().getString(i);
                            String value = successObject.getString(key);
                            areasMap.put(value, key);
                            areasList.add(value);
                            // Until an area name matches "temp_current_area_name", the user must
                            // pick one. Save is enabled only on a match, and entries after the
                            // match leave its label and save as they are.
                            if (!save.isEnabled()) area_name.setText("Click to choose your area.");
                            if (value.equalsIgnoreCase(getValueFromSharedPreferences("temp_current_area_name"))){
                                area_name.setText(value);
                                saveValueInSharedPreferences("temp_area_id", key);
                                save.setEnabled(true);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e){
        }
    }

    @Override
    public void onResume() {
        // Runs on first display and on every return to this screen; the flag check below makes it
        // act only once per pick.
        super.onResume();
        // Apply the item picked in FakeSpinnerActivity, then reload the dependent levels
        if (getBooleanValueFromSharedPreferences("dataListItemSelected")){
            // Cleared before use so a later resume, such as returning from the background, does
            // not apply the same pick again. Nothing in this class sets the flag to true.
            saveBooleanValueInSharedPreferences("dataListItemSelected", false);
            // When spinnerDemandedBy is unset, the string default matches no case, so nothing is
            // applied.
            switch (getValueFromSharedPreferences("spinnerDemandedBy")){
                case "country":
                    String countryName = getValueFromSharedPreferences("selectedDataListItem");
                    country_name.setText(countryName);
                    // The picked name is turned back into its id through the map filled by the
                    // last load. The state request then cascades through handleOutput to cities
                    // and areas.
                    saveValueInSharedPreferences("temp_country_id", countriesMap.get(countryName));
                    statesList.clear();
                    statesMap.clear();
                    state_name.setText("Loading...");
                    citiesList.clear();
                    citiesMap.clear();
                    city_name.setText("Loading...");
                    areasList.clear();
                    areasMap.clear();
                    area_name.setText("Loading...");
                    String stateUrl = "https://console.storefront.example/sapi/v3/master-location/state/" + getValueFromSharedPreferences("temp_country_id");
                    callGetApi(stateUrl, "state");
                    break;
                case "state":
                    String stateName = getValueFromSharedPreferences("selectedDataListItem");
                    state_name.setText(stateName);
                    // Same pattern one level lower: the new state id drives the city request,
                    // whose response in turn requests areas.
                    saveValueInSharedPreferences("temp_state_id", statesMap.get(stateName));
                    citiesList.clear();
                    citiesMap.clear();
                    city_name.setText("Loading...");
                    areasList.clear();
                    areasMap.clear();
                    area_name.setText("Loading...");
                    final String cityUrl = "https://console.storefront.example/sapi/v3/master-location/city/" + getValueFromSharedPreferences("temp_state_id");
                    callGetApi(cityUrl, "city");
                    break;
                case "city":
                    String cityName = getValueFromSharedPreferences("selectedDataListItem");
                    city_name.setText(cityName);
                    saveValueInSharedPreferences("temp_city_id", citiesMap.get(cityName));
                    areasList.clear();
                    areasMap.clear();
                    area_name.setText("Loading...");
                    String areaUrl = "https://console.storefront.example/sapi/v3/master-location/area/" + getValueFromSharedPreferences("temp_city_id");
                    callGetApi(areaUrl, "area");
                    break;
                case "area":
                    String areaName = getValueFromSharedPreferences("selectedDataListItem");
                    area_name.setText(areaName);
                    // Picking an area needs no further request, so save is enabled at once.
                    saveValueInSharedPreferences("temp_area_id", areasMap.get(areaName));
                    save.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Builds {"mod": "ADD_ADDRESS", "data_arr": {...}} from the given texts and posts it. The
     * location fields carry names, not the ids kept under the temp_*_id keys.
     */
    private void saveAddress(String customer_id, String addressLabel,
                             String landMark, String country, String state, String city, String area, String pincode) {
        try {
            JSONObject rootObject = new JSONObject();
            JSONObject dataArrObject = new JSONObject();
            dataArrObject.put("customer_id", customer_id);
            dataArrObject.put("address", addressLabel);
            dataArrObject.put("landmark", landMark);
            dataArrObject.put("country", country);
            dataArrObject.put("state", state);
            dataArrObject.put("city", city);
            dataArrObject.put("area", area);
            dataArrObject.put("pin_code", pincode);
            // Latitude and longitude are always sent as empty strings from this screen.
            dataArrObject.put("latitude", "");
            dataArrObject.put("longitude", "");
            rootObject.put("mod", "ADD_ADDRESS");
            rootObject.put("data_arr", dataArrObject);
            // Shown before the request is queued and dismissed first thing in either callback.
            final MaterialDialog progressDialog = GlobalMethods.getAndShowProgressDialog(getContext());
            // With a non-null body, this Volley constructor sends a POST. The request keeps
            // Volley's default retry policy, unlike the requests built in callGetApi.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    "https://console.storefront.example/sapi/v3/customer-address",
                    rootObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    try {
                        // Uses getString, so a missing status_message throws and shows "Error
                        // occurred" instead of the server's message.
                        if (response.getString("status_message").equalsIgnoreCase("Success")){
                            // Sets the static Flags.NEW_ADDRESS_ADDED; nothing in this class
                            // resets it.
                            Flags.NEW_ADDRESS_ADDED = true;
                            Snackbar.make(save, "Address Saved.", Snackbar.LENGTH_LONG).show();
                            // The host activity is finished 2500 ms later, while the long Snackbar
                            // is still showing.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // unless the user has left the screen already
                                    if (isAdded()) getActivity().finish();
                                }
                            }, 2500);
                        } else {
                            // Any other status shows the server's own status_message text.
                            GlobalMethods.showToast(getContext(), response.getString("status_message"));
                        }
                    } catch (Exception e){
                        GlobalMethods.showToast(getContext(), "Error occurred");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            });
            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e){
        }
    }

    // ============Manipulating SharedPreferences [Start] ========================================
    private void saveValueInSharedPreferences(String key, String value){
        // All four helpers use the app's default SharedPreferences, the store that onResume and
        // handleOutput read from. commit writes synchronously before returning.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getValueFromSharedPreferences(String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Missing keys read as an empty string, so an unset temp_current_*_name matches no
        // non-empty name in handleOutput.
        return sharedPreferences.getString(key, "");
    }

    private void saveBooleanValueInSharedPreferences(String key, boolean value){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private boolean getBooleanValueFromSharedPreferences(String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Missing keys read as false, so onResume does nothing until a pick has been flagged.
        return sharedPreferences.getBoolean(key, false);
    }

    private void setUser() {
        try {
            // Reads all rows of the local ActiveAndroid Customer table and uses the first. Any
            // exception is swallowed, leaving customer_id null.
            List<Customer> customerList = new Select().from(Customer.class).execute();
            if (customerList != null && customerList.size() > 0) {
                Customer customer = customerList.get(0);
                customer_id = customer.getCustomer_id();
            }
        } catch (Exception e) {
        }
    }
}
