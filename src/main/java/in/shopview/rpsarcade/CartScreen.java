/*
 * Lists the cart rows saved locally for the selected store, keeps a subtotal label current, and
 * places an order for them. On create, the store's cached details are applied at once, then
 * refreshed from the network; both paths save the minimum and maximum order amounts under the keys
 * that onContinueClick later reads. Continue first makes sure a customer is logged in, then checks
 * the subtotal against those limits. Only then does it post the cart to the order endpoint. A
 * success response saves the returned order id and opens the checkout screen.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.adapters.CartItemAdapter;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartScreen extends AppCompatActivity {

    private TextView txtTotal,nothingInCart;
    private RecyclerView recyclerView;
    private Button continue_button;
    private CartItemAdapter mAdapter;
    /**
     * The adapter is handed this list once, so it is cleared and refilled in place rather than
     * replaced, letting the adapter see every reload.
     */
    private List<CartProduct> arrayList = new ArrayList<>();

    /**
     * Stays empty while no user row can be read, and onContinueClick sends the user to login in
     * that case.
     */
    private String customer_id = "";
    private String store_id;

    private CustomDialog materialDialog;

    /**
     * Subtotal from the latest makeTotal run; onContinueClick calls makeTotal before comparing
     * this against the order limits.
     */
    private float cart_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Runs first so customer_id is filled before the user can press continue.
        setUser();
        store_id = GlobalMethods.getResponse("selected_store_id");

        // Store details are requested before the views are bound; the limits it saves are only
        // read later, when continue is pressed.
        getStoreDetails("https://console.store.example/sapi/v3/store-detail/customer_store_info/"+store_id);

        nothingInCart=findViewById(R.id.nothingInCart);
        // Needs nothingInCart bound because it sets its visibility, and fills arrayList before the
        // adapter below is created around it.
        loadData();

        continue_button=findViewById(R.id.continue_button);

        txtTotal=findViewById(R.id.txt_cart_total);

        recyclerView =findViewById(R.id.recyclerview_cart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter =new CartItemAdapter(this,arrayList);
        recyclerView.setAdapter(mAdapter);
        // Must come after mAdapter, continue_button and txtTotal are assigned, since makeTotal
        // uses all three and any exception there is swallowed.
        makeTotal();

        // The empty check reads the shared arrayList, so the screen closes only when that same
        // list has been emptied.
        mAdapter.SetOnItemClick(new CartItemAdapter.SetOnItemClickListner() {
            @Override
            public void onTotalUpdate() {
                makeTotal();
                if(arrayList.size()==0) finish();
            }
        });
    }



    private void loadData(){
        try {
            // Cleared before the query, so a failing query leaves an empty list and the empty-cart
            // message is shown.
            arrayList.clear();
            arrayList.addAll(new Select().from(CartProduct.class).where("store_id=?",store_id).execute());
        } catch (Exception e) {}



        if (arrayList.isEmpty()){
            nothingInCart.setVisibility(View.VISIBLE);
        }else {
            nothingInCart.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the table on every resume so rows changed elsewhere are shown, then
        // refreshes the list and total.
        loadData();
        mAdapter.notifyDataSetChanged();
        makeTotal();
    }

    private void setUpItemTouchHelper() {

        // Zero drag flags and LEFT as the only swipe direction: rows can only be swiped left,
        // never dragged.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            // we want to cache these and not allocate anything repeatedly in the onChildDraw method
            Drawable xMark;
            int xMarkMargin;
            boolean initiated;

            // Called lazily from onChildDraw on the first draw, after which initiated stops it
            // from running again.
            private void init() {
                background = new ColorDrawable(getResources().getColor(R.color.light_gray));
                xMark = ContextCompat.getDrawable(CartScreen.this, R.drawable.ic_delete_cart_item);
                xMarkMargin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
                initiated = true;
            }

            // not important, we don't want drag & drop
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                return super.getSwipeDirs(recyclerView, viewHolder);

            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The position is read before anything is deleted, because removing the row
                // invalidates it.
                int position = viewHolder.getAdapterPosition();
                try {
                    // Filtering on both product_id and store_id removes only this store's row for
                    // that product. The list removal and notifyItemRemoved then use the same
                    // position so the view stays in step with the data.
                    new Delete().from(CartProduct.class).where("product_id=?",arrayList.get(position).getProduct_id()).where("store_id=?",store_id).execute();
                    arrayList.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    makeTotal();
                } catch (Exception e) {}
            }

            Drawable background;


            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                // Used below to centre the icon vertically in the row.
                int itemHeight = itemView.getBottom() - itemView.getTop();


                // Holders that no longer have an adapter position, such as rows already removed,
                // are not decorated.
                if(viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                if (!initiated) {
                    init();
                }

                // draw background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                // The rectangle runs from the right edge plus dX back to the right edge; dX is
                // negative while swiping left, e.g. a right edge of 1080 with dX -120 fills 960 to
                // 1080.
                background.draw(c);

                // draw x mark
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicWidth();
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                // Centres the icon in the row: with a row height of 200 and an icon size of 48,
                // the top is 76 pixels below the row's top.
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                xMark.draw(c);


                // The superclass draws the translated row after the background and icon, so the
                // row is painted over them.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }



    public void makeTotal() {

        try {
            // The button's visibility follows arrayList, but the sum below reads the table.
            mAdapter.notifyDataSetChanged();

            if (arrayList.isEmpty()){
                continue_button.setVisibility(View.GONE);
            }else {
                continue_button.setVisibility(View.VISIBLE);
                continue_button.setText("Continue");
            }
            // The total is summed from the stored rows for this store, not from arrayList.
            List<CartProduct> array = new Select().from(CartProduct.class).where("store_id=?",store_id).execute();
            float total = 0.0f;

            for (int i = 0; i < array.size(); i++) {
                // Quantity and price are stored as strings: qty "2" and price "49.5" add 99.0. A
                // value that does not parse throws, and the catch keeps the previous cart_amount
                // and label.
                total += Double.parseDouble(array.get(i).getProduct_qty())*Double.parseDouble(array.get(i).getProduct_price()) ;
            }

            cart_amount = total;
            // Pattern " 0.00" gives two decimals and a leading space, so 99.0 renders as "Subtotal
            // Rs. 99.00" with the amount in bold.
            DecimalFormat formatter = new DecimalFormat(" 0.00");

            txtTotal.setText(Html.fromHtml("Subtotal <b> Rs." + formatter.format(total)+"</b>"));
        } catch (Exception e) {}

    }



    public void onContinueClick(View view) {

        try {
            if(customer_id.isEmpty()) {
                // Request code 159 is matched in onActivityResult, which retries this method after
                // a successful login.
                startActivityForResult(new Intent(CartScreen.this, LoginActivity.class), 159);
            } else {
                if (!arrayList.isEmpty()){
                    // Recomputed here so cart_amount matches the current table before it is
                    // compared with the limits.
                    makeTotal();
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

                    // A store without limits leaves them saved as "", which reads as the defaults.
                    String min_order = sharedPrefs.getString("minimum_order_amount","0.0");
                    String max_order = sharedPrefs.getString("maximum_order_amount","20000.00");
                    // Float.parseFloat throws on an empty string, and the catch below would
                    // swallow that with no message, so the empty check is needed.
                    float min_order_amount = Float.parseFloat(min_order.isEmpty() ? "0.0" : min_order);
                    float max_order_amount = Float.parseFloat(max_order.isEmpty() ? "20000.00" : max_order);

                    // Both bounds are inclusive: with a minimum of 100, a total of 80 shows the
                    // minimum message, while exactly 100 goes on to checkOut.
                    if (min_order_amount > cart_amount){
                        GlobalMethods.showToast(CartScreen.this,"Oops!"+"\n\n"+"The minimum order is Rs. "+min_order_amount+" please add more items to continue");
                    }else if (max_order_amount < cart_amount){
                        GlobalMethods.showToast(CartScreen.this,"Oops!"+"\n\n"+"The maximum order is Rs. "+max_order_amount+" please remove some items to continue");
                    }else {
                        checkOut();
                    }
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    public void onCloseClick(View view) {
        finish();
    }

    private void checkOut() {
        try {
            // The body is shaped as {"mod":"CART_ORDER","data_arr":{store_id, customer_id,
            // order_source, whiteLabel, cartItemArr:[{product_id, qty}]}}.
            JSONObject mainLoad = new JSONObject();
            JSONObject requestObject = new JSONObject();

            requestObject.put("store_id", GlobalMethods.getResponse("selected_store_id"));
            requestObject.put("customer_id", customer_id);
            requestObject.put("order_source", "APP");
            requestObject.put("whiteLabel", "Gold");
            JSONArray cartItemArr = new JSONArray();
            // Items are read from the table rather than arrayList, and each quantity is sent as
            // its stored string.
            List<CartProduct> array = new Select().from(CartProduct.class).where("store_id=?",store_id).execute();
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("product_id", array.get(i).getProduct_id());
                jsonObject.put("qty", array.get(i).getProduct_qty());
                cartItemArr.put(jsonObject);
            }
            requestObject.put("cartItemArr", cartItemArr);

            mainLoad.put("mod", "CART_ORDER");
            mainLoad.put("data_arr", requestObject);

            // A new dialog is built on each call; it is shown after queuing and dismissed in both
            // callbacks.
            materialDialog = new CustomDialog(this);

            String url = "https://console.store.example/sapi/v3/order-place";
            RequestQueue queue = Volley.newRequestQueue(this);

            final JsonObjectRequest req = new JsonObjectRequest(url, mainLoad,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            materialDialog.dismiss();
                            handleResponse(response);
                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    GlobalMethods.showToast(CartScreen.this, getString(R.string.network_error));
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // A 15 second timeout with zero retries, so one slow attempt ends in the error
            // callback.
            req.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0));
            queue.add(req);

            materialDialog.show();

            // Fires on the same 15 second mark and warns only if Volley has not yet delivered
            // anything for this request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!req.hasHadResponseDelivered()) {
                        GlobalMethods.showToast(CartScreen.this, "Slow Network Connection.");
                    }
                }
            }, 15000);
        } catch (Exception ex) {
        }
    }

    private void handleResponse(JSONObject response) {
        try {
            String status_message = response.getString("status_message");
            // On success the order id is read from data.success.order_id; a missing object throws
            // and the catch shows "Error occurred."
            if (status_message.equalsIgnoreCase("success")) {
                JSONObject data = response.optJSONObject("data");
                JSONObject success = data.optJSONObject("success");
                String order_id = success.optString("order_id");
                GlobalMethods.saveResponse("temp_order_id", order_id);

                GlobalMethods.saveResponse("order_from", "1");
                startActivity(new Intent(CartScreen.this, CheckOutScreen.class));
                // Closing the cart means back navigation from checkout does not return here.
                finish();
            } else {
                // For any other status, the server's status_message is shown as is.
                Snackbar.make(continue_button, response.getString("status_message"),
                        Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            GlobalMethods.showToast(CartScreen.this, "Error occurred.");
        }
    }

    private void setUser() {
        try {
            // Takes the first stored user; with an empty table get(0) throws, the catch swallows
            // it, and customer_id keeps its value.
            User user = new Select().from(User.class).execute().get(0);
            if (user != null) {
                customer_id = user.getCustomer_id();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the login request reloads the user and retries continue.
        if (requestCode == 159 && resultCode == RESULT_OK) {
            setUser();
            onContinueClick(continue_button);
        }


    }

    //get store details
    private void getStoreDetails(String url){
        // The cached body is stored under the URL itself, so limits from an earlier visit apply
        // before the network answers.
        String result = GlobalMethods.getResponse(url);

        if(result!=null){
            checkMinMaxOrderValue(result);
        }

        final StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The fresh body replaces the cache under the same URL key, then its
                        // limits are applied over the cached ones.
                        GlobalMethods.saveResponse(url, response);
                        checkMinMaxOrderValue(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalMethods.showToast(CartScreen.this, getString(R.string.network_error));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };

        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(req);

    }

    /**
     * Reads data.success.store_info; if any level is missing, an exception is thrown and none of
     * the three values is saved. optString stores "" for absent keys, which onContinueClick maps
     * to its default limits.
     */
    private void checkMinMaxOrderValue(String response){
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONObject data = responseObj.optJSONObject("data");
            JSONObject success = data.optJSONObject("success");
            JSONObject delivery = success.optJSONObject("store_info");

            GlobalMethods.saveResponse("store_delivery_commitment",delivery.optString("delivery_commitment"));

            GlobalMethods.saveValueInSharedPreferences(CartScreen.this, "minimum_order_amount", delivery.optString("minimum_order_amount"));
            GlobalMethods.saveValueInSharedPreferences(CartScreen.this, "maximum_order_amount", delivery.optString("maximum_order_amount"));
        }catch (Exception e){

        }
    }
}
