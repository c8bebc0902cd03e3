/*
 * Lets a logged-in customer rate a store and post a written review. On start it reads the stored
 * user. If none is found, it opens the login screen and finishes unless login returns RESULT_OK.
 * On submit, the star rating is mapped to a review title. Rating, comment, store and customer ids
 * are sent as one JSON request with a blocking progress dialog. A success response shows a dialog
 * that closes the screen when it is dismissed.
 */
package in.shopview.rpsarcade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.Map;

import org.json.JSONObject;

public class WriteFeedbackActivity extends AppCompatActivity
{
    private RatingBar ratingBar;
    private EditText comment;
    private CustomDialog customDialog;
    /**
     * An empty string means no user was found. The login check in onCreate depends on this.
     */
    private String customer_id = "";
    private String store_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_feedback);

        initView();

        setUser();
        if (customer_id.isEmpty()){
            // Request code 159 is what onActivityResult matches to treat the login as done.
            startActivityForResult(new Intent(this, LoginActivity.class), 159);
        }

        // This is read even while login is being started, so the store id is set before any submit
        // can happen.
        store_id = getIntent().getExtras().getString("store_id");
    }

    private void initView()
    {
        ratingBar = findViewById(R.id.rating_feedback);
        comment = findViewById(R.id.edt_feedback_comment);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onCloseClick(View v)
    {
        onBackPressed();
    }

    public void onSubmitFeedbackClick(View v)
    {
        addFeedBack(ratingBar.getRating(), comment.getText().toString());
    }

    //====================================Get User===============================================//
    //==========================Start Here=======================================================//
    private void setUser() {
        User user = null;
        try {
            // Takes the first stored User row. With an empty table, get(0) throws, the catch
            // swallows it, and customer_id stays empty.
            user = new Select()
                    .from(User.class)
                    .execute().get(0);

            if (user != null){
                customer_id = user.getCustomer_id();
            }
        } catch (Exception e) {
        }
    }
    //==========================End Here=========================================================//
    //====================================Get User===============================================//

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as a cancelled login, finishes the screen, so a review cannot be
        // written without a user.
        if (requestCode == 159 && resultCode == RESULT_OK){
            setUser();
        }else{
            finish();
        }
    }

    private void addFeedBack(float rating, String comment_input)
    {
        String status = "Poor";
        try
        {
            // Thresholds are inclusive. For example, 2.0 gives "Poor", 3.5 gives "Good" and 4.5
            // gives "Excellent". A rating above 5 matches no branch and keeps the "Poor" default.
            if (rating <= 2.0f) {
                status = "Poor";
            } else if (rating <= 3.0f) {
                status = "Average";
            } else if (rating <= 4.0f) {
                status = "Good";
            } else if (rating <= 5.0f) {
                status = "Excellent";
            }

            String url = "https://console.reviews.example/sapi/v3/store-review";
            JSONObject jsonObject = new JSONObject();
            JSONObject dataObject = new JSONObject();

            dataObject.put("store_id", store_id);
            dataObject.put("customer_id", customer_id);
            // The rating is sent as text, for example "3.5", not as a JSON number.
            dataObject.put("rating", String.valueOf(rating));
            dataObject.put("review_title", status);
            dataObject.put("description", comment_input);
            dataObject.put("whiteLabel", "Gold");

            // The server reads the action from "mod" and the review fields from the nested
            // "data_arr" object.
            jsonObject.put("mod", "ADD_REVIEW");
            jsonObject.put("data_arr", dataObject);

            // The dialog is created before the request is queued, so both callbacks can dismiss
            // it. It is shown only after the request is added.
            customDialog = new CustomDialog(this);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // Volley sends this as a POST because a non-null JSON body is given.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    customDialog.dismiss();
                    try {
                        // Only a status_message of "Success", in any case, counts as posted. Other
                        // messages are shown as they are, and a missing key ends in the generic
                        // error toast.
                        if (response.getString("status_message").equalsIgnoreCase("Success")){
                            showSuccessDialog("New Review posted successfully!");
                        }else {
                            GlobalMethods.showToast(WriteFeedbackActivity.this, response.getString("status_message"));
                        }
                    } catch (Exception e) {
                        GlobalMethods.showToast(WriteFeedbackActivity.this, "Error occurred");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.dismiss();
                    GlobalMethods.showToast(WriteFeedbackActivity.this, getString(R.string.network_error));
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // A 20-second timeout with zero retries means a timed-out request goes to the error
            // listener instead of being sent again.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            customDialog.show();
        } catch (Exception e){}
    }

    private void showSuccessDialog(String message){
        // Dismissing the success dialog by any means finishes the activity, returning the user to
        // the previous screen.
        new MaterialDialog.Builder(this)
                .title("Review Added")
                .content(message)
                .positiveText("OK")
                .show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }
}
