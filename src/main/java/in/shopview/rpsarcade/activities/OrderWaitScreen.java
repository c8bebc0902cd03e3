/*
 * Waits for a shop to confirm a temporary order by polling its order detail while the screen is in
 * the foreground. A timer started in onResume and cancelled in onPause fires every 3 seconds, and
 * each tick issues a GET for the order id from the intent. Once the returned total differs from
 * "0.00", polling stops, the due amount is shown and a continue button replaces the waiting
 * controls. Continuing saves the order id and its origin, then opens CheckOutScreen in selection
 * mode.
 */
package in.shopview.rpsarcade.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.CheckOutScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OrderWaitScreen extends BaseActivity {

    private ProgressBar progressBar;
    private Timer timer;
    private TimerTask timerTask;
    private LottieAnimationView lottieView;
    private TextView messageText;
    /**
     * After confirmation continueButton1 is revealed, while continueButton and informMe are
     * hidden.
     */
    private Button continueButton, continueButton1, informMe;

    private String order_id;
    /**
     * Created lazily on the first poll and reused for every later one.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_order_wait_screen);

        lottieView = findViewById(R.id.lottieView);
        messageText = findViewById(R.id.messageText);
        progressBar = findViewById(R.id.progressBar);
        continueButton = findViewById(R.id.continueButton);
        continueButton1 = findViewById(R.id.continueButton1);
        informMe = findViewById(R.id.informMe);

        lottieView.setAnimation("thumbsup.json");

        order_id = getIntent().getExtras().getString("temp_order_id");
    }

    public void onInformClick(View view) {
        finish();
    }

    public void onContinueClick(View view) {
        // Stores the intent's order id and origin through GlobalMethods.saveResponse under fixed
        // keys before CheckOutScreen is launched.
        GlobalMethods.saveResponse("temp_order_id", getIntent().getExtras().getString("temp_order_id"));
        GlobalMethods.saveResponse("order_from", getIntent().getExtras().getString("order_from"));

        Intent intent = new Intent(OrderWaitScreen.this, CheckOutScreen.class);
        intent.putExtra("selection_mode", "on");
        startActivity(intent);
    }

    /**
     * Reads data.success.order_info.total_amount and saves it to preferences as "amount_confirmed"
     * on every reply, even while it is still "0.00". A non-zero amount such as "450.00" stops
     * polling and shows "Due Amount Rs. 450.00". A parse failure is printed and polling continues.
     */
    private void loadOrderDetails(String url) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String totalAmount = responseObject.optJSONObject("data").optJSONObject("success").optJSONObject("order_info").optString("total_amount");
                    GlobalMethods.saveValueInSharedPreferences(OrderWaitScreen.this, "amount_confirmed", totalAmount);
                    if(!totalAmount.equalsIgnoreCase("0.00")) {
                        stopTimerTask();
                        progressBar.setVisibility(View.GONE);
                        messageText.setText("Confirmation received, you are ready to Continue!\n\n\nDue Amount Rs. "+totalAmount);
                        continueButton1.setVisibility(View.VISIBLE);
                        continueButton.setVisibility(View.GONE);
                        informMe.setVisibility(View.GONE);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Each call creates a fresh Timer and task, whose background thread only queues the Volley
     * request. Because onResume calls this, every return to the foreground restarts polling, even
     * after a confirmation had stopped it.
     */
    public void startTimer() {
        try {
            //set a new Timer
            timer = new Timer();

            //initialize the TimerTask's job
            initializeTimerTask();

            //schedule the timer, after the first 1000ms the TimerTask will run every 3000ms
            timer.schedule(timerTask, 1000, 3000);
        } catch (Exception e) {
        }
    }

    public void initializeTimerTask() {
        try {
            timerTask = new TimerTask() {
                public void run() {
                    loadOrderDetails("https://console.storefront.example/sapi/v3/order-detail/CUSTOMER/"+order_id);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling and clearing the timer makes repeated calls harmless. A request already queued
     * can still deliver its reply afterwards.
     */
    public void stopTimerTask() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling whenever the screen leaves the foreground.
        stopTimerTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
    }
}
