/*
 * Shows the signed-in customer's saved addresses during checkout and lets the checkout move on
 * once one is chosen. The customer id comes from the first locally stored User row when the view
 * is built. Every onResume posts an ADDRESS_LIST request, and handleAddresses turns the reply into
 * Address items in the list behind the RecyclerView adapter. Continue checks a boolean kept in
 * shared preferences under address_selected, which is reset to false each time the view is built,
 * and hands control to the hosting CheckOutScreen. A second request path posts a CHARGES request
 * for a state id, stores the returned delivery charge in preferences and then advances the
 * checkout the same way.
 */
package in.shopview.rpsarcade.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.CheckOutScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.adapters.SelectAddressItemViewAdapter;
import in.shopview.rpsarcade.models.Address;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by a CheckOutScreen activity, because both click handlers and handleChargesData
 * cast getActivity() to it.
 */
public class AddressCheckout extends Fragment
{
    /**
     * Backing list handed to the adapter. handleAddresses changes it in place and notifies the
     * adapter per insert, so it must stay the same instance.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private RecyclerView.Adapter addressAdapter;
    private RecyclerView recyclerView;
    /**
     * Request body built by setInputObject and written to the debug log; loadAddresses sends a
     * body it builds itself with the same fields.
     */
    private JSONObject inputObject;
    /**
     * Null until setCustomerId finds a User row; it is then sent as-is in the address request.
     */
    private String customer_id;
    /**
     * Created in setChargesInputObject before each charges call; callChargesApi shows it, and both
     * of its listeners dismiss it.
     */
    private CustomDialog progressDialog;
    private Button txtContinue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_address_checkout, container, false);

        // Runs before any request, so customer_id is already set when onResume triggers the first
        // load.
        setCustomerId();

        recyclerView = view.findViewById(R.id.recyclerView);
        // Clears the selection flag so that an address picked on an earlier visit does not let
        // Continue through.
        GlobalMethods.saveBooleanValueInSharedPreferences(getContext(), "address_selected", false);

        addressAdapter = new SelectAddressItemViewAdapter(addresses, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(addressAdapter);
        View addNewView = view.findViewById(R.id.view_checkout_address_addnew);
        txtContinue = view.findViewById(R.id.next);
        addNewView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((CheckOutScreen) getActivity()).onAddressAddClick();
            }
        });

        txtContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The choice is read from preferences rather than from the adapter, so whatever
                // marks an address as chosen must write true under this key.
                if (GlobalMethods.getBooleanFromSharedPreferences(getContext(), "address_selected"))
                {
                    ((CheckOutScreen) getActivity()).onAddressContinueClick();
                }
                else
                {
                    GlobalMethods.showToast(getContext(), "Please Select Address");
                }
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        // Addresses are fetched again on every resume; handleAddresses skips entries already in
        // the list, so repeated loads do not duplicate rows.
        super.onResume();
        setInputObject();
    }

    private void setCustomerId()
    {
        try
        {
            // Takes the first stored User row. An empty table makes get(0) throw; the exception is
            // swallowed and customer_id keeps its previous value, which is null on first use.
            customer_id = new Select().from(User.class).execute().get(0).getCustomer_id();
        } catch (Exception e)
        {

        }
    }

    private void setInputObject()
    {
        try
        {
            // Holds the same mod and customer_id that loadAddresses sends, and is what gets logged
            // just below.
            inputObject = new JSONObject();
            inputObject.put("mod", "ADDRESS_LIST");

            JSONObject data_arr = new JSONObject();
            data_arr.put("customer_id", customer_id);

            inputObject.put("data_arr", data_arr);

            Log.d("DATA DATA", inputObject.toString());
            loadAddresses("https://console.storefront.example/sapi/v3/customer-address");
        } catch (Exception e)
        {

        }
    }

    private void loadAddresses(String url)
    {
        try
        {
            JSONObject requestObject = new JSONObject();

            JSONObject data_arr = new JSONObject();
            data_arr.put("customer_id", customer_id);

            requestObject.put("mod", "ADDRESS_LIST");
            requestObject.put("data_arr", data_arr);

            // Volley.newRequestQueue creates and starts a fresh queue on every call.
            RequestQueue requestQueue = Volley.newRequestQueue(getContext());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, requestObject, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    handleAddresses(response);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // the screen may have been left while the request was under way
                    if (!isAdded())
                    {
                        return;
                    }
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    // Every address request carries the shared API headers from GlobalMethods.
                    return GlobalMethods.getApiHeaders();
                }

            };

            requestQueue.add(jsonObjectRequest);
        } catch (Exception e)
        {

        }
    }

    private void handleAddresses(JSONObject response)
    {
        try
        {
            // Only a status_message of Success, in any letter case, is parsed. Any other status
            // hides the list but does not clear it.
            if (response.optString("status_message").equalsIgnoreCase("Success"))
            {
                // A missing data object or success array throws here, and the catch at the end
                // hides the list.
                JSONArray addressArray = response.optJSONObject("data").optJSONArray("success");

                for (int i = 0; i < addressArray.length(); i++)
                {
                    JSONObject addressObject = addressArray.optJSONObject(i);

                    Address address = new Address();
                    address.setAddress_id(addressObject.optString("address_id"));
                    address.setAddress_name(addressObject.optString("address_title"));
                    address.setFull_address(addressObject.optString("address"));
                    address.setLandmark(addressObject.optString("landmark"));
                    // Country is fixed here rather than read from the reply.
                    address.setCountry("INDIA");
                    address.setState(addressObject.optString("state_name"));
                    address.setCity(addressObject.optString("city_name"));
                    address.setArea(addressObject.optString("area_name"));
                    address.setLatitude(addressObject.optString("latitude"));
                    address.setLongitude(addressObject.optString("longitude"));

                    // contains relies on Address equality. On a repeat load, a matching entry is
                    // skipped and only new ones are inserted.
                    if (!addresses.contains(address))
                    {
                        // Inserting at the reply's index keeps the server's order on the first
                        // load; for example, element 2 lands at position 2 and the adapter
                        // animates just that row.
                        addresses.add(i, address);
                        addressAdapter.notifyItemInserted(i);
                    }
                }

                // Visibility follows the whole list, so addresses from earlier loads keep it shown
                // even when this reply adds nothing.
                if (addresses.isEmpty())
                {
                    recyclerView.setVisibility(View.GONE);
                } else
                {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else
            {
                recyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e)
        {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private String getValueFromSharedPreferences(String key)
    {
        // Returns an empty string when the key has never been saved.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key, "");
    }

    private void saveValueInSharedPreferences(String key, String value)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before handleChargesData moves on to
        // the next checkout step.
        editor.commit();
    }

    /**
     * Builds a CHARGES request for the given state. The dialog has to be created before
     * callChargesApi, which calls show on it straight away.
     */
    private void setChargesInputObject(String state_id)
    {
        try
        {
            JSONObject inputObject = new JSONObject();
            JSONObject data_arr = new JSONObject();

            inputObject.put("mod", "CHARGES");
            data_arr.put("state_id", state_id);

            inputObject.put("data_arr", data_arr);

            progressDialog = new CustomDialog(getContext());
            callChargesApi("https://console.storefront.example/sapi/v3/fetch-address-library", inputObject);

            Log.d("DATA", inputObject.toString());
        } catch (Exception e)
        {

        }
    }

    private void callChargesApi(String route, JSONObject object)
    {
        RequestQueue queue = Volley.newRequestQueue(getContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(route, object, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    Log.d("DATA", response.toString());
                    handleChargesData(response);

                    // handleChargesData catches its own exceptions, so this dismiss still runs
                    // when parsing fails.
                    progressDialog.dismiss();
                } catch (Exception e)
                {
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                VolleyLog.e("Error: ", error.getMessage());

                // The toast is limited to connection failures and needs the fragment attached for
                // a context; other errors are only logged.
                if(error instanceof NetworkError && isAdded())
                {
                    GlobalMethods.showToast(getContext(), "No Internet Connection");
                }

                // The dialog is dismissed on every error as well as on success, so it does not
                // stay on screen after a reply.
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        // Only the initial timeout is changed, to 0 ms; the retry count and backoff multiplier
        // stay at Volley's defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    private void handleChargesData(JSONObject response)
    {
        try
        {
            if (response.optString("status_message").equalsIgnoreCase("Success"))
            {
                // Only the first element of the success array is read. A missing or empty array
                // throws, the catch swallows it, and the checkout does not advance.
                JSONArray data_array = response.optJSONObject("data").optJSONArray("success");
                JSONObject object = data_array.optJSONObject(0);

                // optString stores an empty string when the reply lacks this field; the key is
                // read exactly as spelled here.
                saveValueInSharedPreferences("delivery_charges", object.optString("delivery_chagre"));

                ((CheckOutScreen) getActivity()).onAddressContinueClick();
            }
        } catch (Exception e)
        {

        }
    }
}
