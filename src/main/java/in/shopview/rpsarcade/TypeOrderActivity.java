/*
 * Collects a free-text list of products from the customer and places it as an order with the
 * selected store. Each submitted name opens a row of quantity chips; picking one appends the name
 * with that quantity to typedProducts, while closing the row appends the bare name, and
 * checkContent shows the list and next button only when the list is non-empty. onNextClick sends a
 * user without a customer id to LoginActivity for a result, and a successful login re-reads the
 * user and retries the click. checkOut posts the list to the order-place endpoint, and
 * handleResponse moves to the wait screen with the returned order id.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.stfalcon.chatkit.messages.MessageInput;

import in.shopview.rpsarcade.activities.OrderWaitScreen;
import in.shopview.rpsarcade.adapters.TypeOrderProductAdapter;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeOrderActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private TypeOrderProductAdapter typeOrderProductAdapter;
    /**
     * Product lines shown by the adapter; this activity only appends to the list and then notifies
     * the adapter.
     */
    private ArrayList<String> typedProducts = new ArrayList<>();

    private MessageInput messageInput;
    private View suggestionGroup;
    private ChipGroup chipGroup;
    /**
     * Last submitted name, used when the suggestions are dismissed without picking a quantity.
     */
    private String productNameHolder;
    private Button next;
    /**
     * Empty means no logged-in user; setUser fills it from the local User table.
     */
    private String customer_id = "";
    private CustomDialog materialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_order_new);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // Can run before the views are bound because it only reads the database.
        setUser();

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        typeOrderProductAdapter = new TypeOrderProductAdapter(this, typedProducts);
        recyclerView.setAdapter(typeOrderProductAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        messageInput = findViewById(R.id.input);
        chipGroup = findViewById(R.id.chipGroup);
        suggestionGroup = findViewById(R.id.suggestionGroup);
        next = findViewById(R.id.next);

        // Submitting adds nothing by itself; an entry is added only by a chip tap or the close
        // handler.
        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                productNameHolder = input.toString();
                setSuggestions(input.toString());
                return true;
            }
        });

        // The list and next button start hidden because no products have been typed yet.
        checkContent();

    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 159 is the request code onNextClick uses for the login screen; any result other than OK
        // leaves the user on this screen.
        if (requestCode == 159) {
            if (resultCode == RESULT_OK) {
                setUser();
                // The customer id is reloaded first, so the retried click goes on to checkout
                // instead of reopening login.
                onNextClick(next);
            }
        }
    }

    private void setUser() {
        try {
            List<User> userList = new Select().from(User.class)
                    .execute();
            // The first stored user is taken; with an empty table get(0) throws and the catch
            // leaves customer_id empty, which onNextClick treats as logged out.
            User user = userList.get(0);
            if (user != null) {
                customer_id = user.getCustomer_id();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Login is checked first, then an empty list is refused with a snackbar; only a known customer
     * with at least one product reaches checkOut.
     */
    public void onNextClick(View view) {
        if (customer_id.isEmpty()) {
            Intent intent = new Intent(TypeOrderActivity.this, LoginActivity.class);
            startActivityForResult(intent, 159);
        } else {
            if (typedProducts.size() > 0) {
                if (customer_id.isEmpty()) {
                    Intent intent = new Intent(TypeOrderActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 159);
                } else {
                    checkOut();
                }
            } else {
                Snackbar.make(view, "Please add at least one Product", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    public void checkContent() {
        if (typedProducts.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }
    }

    private void checkOut() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            // The store id comes from GlobalMethods.getResponse under selected_store_id, and each
            // typed line goes into itemListArr as a plain string.
            data_arr.put("store_id", GlobalMethods.getResponse("selected_store_id"));
            data_arr.put("customer_id", customer_id);
            data_arr.put("order_source", "APP");
            data_arr.put("whiteLabel", "Gold");
            JSONArray itemListArr = new JSONArray();
            for (int i = 0; i < typedProducts.size(); i++) {
                itemListArr.put(typedProducts.get(i));
            }

            data_arr.put("itemListArr", itemListArr);
            jsonObject.put("mod", "ITEM_LIST_ORDER");
            jsonObject.put("data_arr", data_arr);

            materialDialog = new CustomDialog(TypeOrderActivity.this);
            RequestQueue requestQueue = Volley.newRequestQueue(TypeOrderActivity.this);
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.storefront.example/sapi/v3/order-place", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    materialDialog.dismiss();
                    handleResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    GlobalMethods.showToast(TypeOrderActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries the headers supplied by GlobalMethods.
                    return GlobalMethods.getApiHeaders();
                }
            };
            // Fifteen-second timeout with no retries; the delayed toast below uses the same
            // fifteen seconds and only warns, without cancelling the request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0f));
            requestQueue.add(jsonObjectRequest);
            // The dialog is shown after enqueueing, and both listeners dismiss it.
            materialDialog.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!jsonObjectRequest.hasHadResponseDelivered()) {
                        GlobalMethods.showToast(TypeOrderActivity.this, "Slow Network Connection.");
                    }
                }
            }, 15000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleResponse(JSONObject response) {
        try {
            // On success, the order id under data.success goes to OrderWaitScreen with order_from
            // "3", and this screen finishes so that back does not return to the typed list.
            if (response.getString("status_message").equalsIgnoreCase("success")) {
                String tempOrderId = response.optJSONObject("data")
                        .optJSONObject("success")
                        .optString("order_id");
                Intent intent = new Intent(TypeOrderActivity.this, OrderWaitScreen.class);
                intent.putExtra("order_from", "3");
                intent.putExtra("temp_order_id", tempOrderId);
                startActivity(intent);
                finish();
            } else {
                // A missing status_message makes getString throw, which shows the generic toast
                // instead.
                Snackbar.make(recyclerView, response.getString("status_message"), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            GlobalMethods.showToast(this, "Error occurred.");
        }
    }

    private void setSuggestions(String productName) {
        suggestionGroup.setVisibility(View.VISIBLE);
        // Old chips are removed, so a new submission replaces the row instead of adding to it.
        chipGroup.removeAllViews();
        // Eleven chips, one for each index that getSuggestion maps.
        for (int i = 0; i < 11; i++) {
            final Chip chip = new Chip(this);
            chip.setTextColor(Color.parseColor("#ffffff"));
            chip.setChipBackgroundColorResource(R.color.colorSparePart);
            chip.setText(getSuggestion(i));
            chipGroup.setChipSpacing(5);
            chip.setOnClickListener(view -> {
                suggestionGroup.setVisibility(View.GONE);
                // Submitting "Rice" and tapping the chip at index 4 appends "Rice 0.5 KG"; the
                // lambda captures the name from this submission.
                typedProducts.add(productName + " " + chip.getText().toString());
                typeOrderProductAdapter.notifyDataSetChanged();
                checkContent();
            });
            chipGroup.addView(chip);
        }
    }

    /**
     * Adds the last submitted name without a quantity.
     */
    public void onSuggestionCloseClick(View view) {
        suggestionGroup.setVisibility(View.GONE);
        typedProducts.add(productNameHolder);
        typeOrderProductAdapter.notifyDataSetChanged();
        checkContent();
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Indices 0 to 10 each map to a fixed label; any other index returns "N/A", which
     * setSuggestions never asks for.
     */
    private String getSuggestion(int index) {
        String suggestion = "N/A";
        switch (index) {
            case 0:
                suggestion = "0.5 L";
                break;
            case 1:
                suggestion = "1 L";
                break;
            case 2:
                suggestion = "2 L";
                break;
            case 3:
                suggestion = "5 L";
                break;
            case 4:
                suggestion = "0.5 KG";
                break;
            case 5:
                suggestion = "1 KG";
                break;
            case 6:
                suggestion = "5 KG";
                break;
            case 7:
                suggestion = "10 KG";
                break;
            case 8:
                suggestion = "1 #";
                break;
            case 9:
                suggestion = "2 #";
                break;
            case 10:
                suggestion = "5 #";
                break;
        }
        return suggestion;
    }

}
