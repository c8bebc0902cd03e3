/*
 * Loads a store's categories over Volley and publishes them through one LiveData. Each call to
 * getProductCategoryListData starts a new POST and returns the same LiveData object, so an
 * observer attached after an earlier call also receives the later list. The response listener
 * hands the reply to handleData, which turns data.success into ProductCategory objects and sets
 * them as the value. A request or parse failure only prints a stack trace and leaves the previous
 * value in place.
 */
package in.shopview.rpsarcade.store.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.store.models.ProductCategory;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A store's product categories, loaded with the same CATEGORY request as CategoryListingScreen.
 */
public class ProductCategoryViewModel extends AndroidViewModel {

    /**
     * Null until the first getProductCategoryListData call; handleData runs only after that call
     * has created it.
     */
    private MutableLiveData<ArrayList<ProductCategory>> productCategoryListData;

    public ProductCategoryViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ArrayList<ProductCategory>> getProductCategoryListData(String store_id, String business_type) {
        if (productCategoryListData == null) {
            productCategoryListData = new MutableLiveData<>();
        }
        // Runs on every call, not only the first, so each call fetches the list again.
        loadProductCategories(store_id, business_type);
        return productCategoryListData;
    }

    /**
     * Posts {"mod":"CATEGORY","data_arr":{store_id, business_type}} and reads data.success[] (id, name,
     * sub_category).
     */
    private void loadProductCategories(String store_id, String business_type) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "CATEGORY");
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            data_arr.put("business_type", business_type);
            jsonBody.put("data_arr", data_arr);
            // A new queue is built for each load, from the application context rather than an
            // Activity.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplication().getApplicationContext());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/sapi/v3/master-list", jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleData(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers come from GlobalMethods.getApiHeaders, which asks for JSON.
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleData(JSONObject response) {
        try {
            // A reply without a data object makes optJSONObject return null; the
            // NullPointerException is caught below and no value is set.
            JSONArray categories = response.optJSONObject("data").optJSONArray("success");
            ArrayList<ProductCategory> productCategories = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                // A missing id or name becomes an empty string (optString); the whole category
                // object is kept for its sub_category array.
                productCategories.add(new ProductCategory(category.optString("id"), category.optString("name"), category));
            }
            // Volley delivers responses on the main thread, so setValue can be used here.
            productCategoryListData.setValue(productCategories);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
