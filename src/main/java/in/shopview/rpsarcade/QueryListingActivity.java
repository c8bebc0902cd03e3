/*
 * Lists the customer's enquiries for one store, paging them in from the enquiry endpoint and
 * appending each page to a RecyclerView. onCreate reads the store id and name from the intent and
 * checks for a stored User, opening the login screen and waiting for its result when there is
 * none; it then starts the first load. loadEnquiries sends the shared start, limit and customer_id
 * fields and sets is_loading. The scroll listener checks that flag before requesting the next page
 * from the current list size. After every response the empty-state view is updated, so it shows
 * only while no enquiries are held.
 */
package in.shopview.rpsarcade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.shopview.rpsarcade.adapters.EnquiryAdapter;
import in.shopview.rpsarcade.models.Enquiry;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryListingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shared with EnquiryAdapter. Rows are only ever appended here, and each append is announced
     * with notifyItemInserted so the adapter stays in step.
     */
    private ArrayList<Enquiry> enquiries = new ArrayList<>();
    private FloatingActionButton fab;
    private RelativeLayout no_content;
    private ProgressBar progressBar;

    private String store_id, store_name;

    /**
     * True from the moment a request is queued until its success or error callback runs, which
     * stops the scroll listener from queuing another page meanwhile.
     */
    private boolean is_loading = false;

    /**
     * Paging offset and page size, both sent as strings. start is reset to the number of enquiries
     * already held, so after 10 rows the next request asks for rows from offset 10.
     */
    private String start = "0", limit = "10";
    private String customer_id;
    private RegularTextView no_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_listing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The login screen is launched but onCreate carries on, so the first load below runs with
        // customer_id still null when no User is stored. org.json drops a key whose value is null,
        // so that request carries no customer_id. The login reply arrives in onActivityResult
        // under request code 159.
        if (!getIsLoggedIn()) {
            startActivityForResult(new Intent(this, LoginActivity.class), 159);
        }

        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");

        getSupportActionBar().setSubtitle(store_name);

        fab = findViewById(R.id.fab);

        no_content = findViewById(R.id.no_content);
        progressBar = findViewById(R.id.progressBar);

        recyclerView = findViewById(R.id.recyclerView);
        no_message = findViewById(R.id.no_message);

        adapter = new EnquiryAdapter(this, this, enquiries);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        no_message.setText("No Queries for " + store_name);

        // The new-query screen gets the same store id and name, tying the new enquiry to this
        // store.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QueryListingActivity.this, NewQueryActivity.class);

                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                startActivity(intent);
            }
        });


        loadEnquiries();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any scroll movement while no request is pending queues the next page, starting
                // at the current list size. Rows that come back twice are filtered in the response
                // handler.
                if (!is_loading) {
                    start = String.valueOf(enquiries.size());
                    loadEnquiries();
                }

                // Scrolling down hides the button and scrolling up shows it again; a dy of zero
                // changes nothing.
                if (dy > 0) {
                    fab.hide();
                } else if (dy < 0) {
                    fab.show();
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the reverse of the animation pair set in onCreate when this screen goes away.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    private void loadEnquiries() {

        try {

            JSONObject mainJSON = new JSONObject();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("store_id", store_id);
            jsonObject.put("customer_id", customer_id);
            jsonObject.put("start", start);
            jsonObject.put("limit", limit);

            mainJSON.put("mod", "ENQUIRY_LIST");
            mainJSON.put("data_arr", jsonObject);

            // Uses the app-wide request queue from App rather than creating one per call.
            RequestQueue queue = App.getRequestQueue(this);

            JsonObjectRequest objectRequest = new JsonObjectRequest("https://console.storefront-api.example/sapi/v3/enquiry", mainJSON, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressBar.setVisibility(View.INVISIBLE);
                    is_loading = false;

                    try {
                        // A missing data object or success array makes the code below throw. The
                        // catch then still updates the empty-state view.
                        JSONObject data = response.optJSONObject("data");

                        JSONArray enquiryArray = data.optJSONArray("success");

                        for (int i = 0; i < enquiryArray.length(); i++) {

                            JSONObject enquiryObject = enquiryArray.optJSONObject(i);
                            Enquiry enquiry = new Enquiry();
                            enquiry.setEnquiry_id(enquiryObject.optString("enquiry_id"));
                            enquiry.setEnquiry_num(enquiryObject.optString("enquiry_num"));
                            enquiry.setWhite_lable_source(enquiryObject.optString("white_label"));
                            enquiry.setStore_id(enquiryObject.optString("store_id"));
                            enquiry.setStore_name(enquiryObject.optString("store_name"));
                            enquiry.setCustomer_id(enquiryObject.optString("customer_id"));
                            enquiry.setCustomer_name(enquiryObject.optString("customer_name"));
                            enquiry.setEnquiry_title(enquiryObject.optString("enquiry_title"));
                            enquiry.setDate_added(enquiryObject.optString("date_added"));
                            enquiry.setDate_modify(enquiryObject.optString("date_modify"));
                            enquiry.setReply_count(enquiryObject.optString("reply_count"));
                            enquiry.setEnquiry_status(enquiryObject.optString("enquiry_status_name"));

                            // Whether a returned enquiry counts as already listed depends on
                            // Enquiry's equals method. Rows judged equal are skipped, and each new
                            // one is appended and announced at its index.
                            if (!enquiries.contains(enquiry)) {
                                enquiries.add(enquiry);
                                adapter.notifyItemInserted(enquiries.size() - 1);
                            }
                        }

                        if (enquiries.isEmpty()) {
                            no_content.setVisibility(View.VISIBLE);
                        } else {
                            no_content.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        if (enquiries.isEmpty()) {
                            no_content.setVisibility(View.VISIBLE);
                        } else {
                            no_content.setVisibility(View.GONE);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.INVISIBLE);
                    is_loading = false;

                    // Rows already shown stay visible after a failure; the empty-state view is
                    // only forced visible when nothing has loaded yet.
                    GlobalMethods.showToast(QueryListingActivity.this, getString(R.string.network_error));

                    if (enquiries.isEmpty()) {
                        no_content.setVisibility(View.VISIBLE);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            queue.add(objectRequest);

            // Set after queuing. The callbacks arrive later on the main thread, so they always see
            // this true before clearing it.
            is_loading = true;

        } catch (Exception e) {

        }
    }

    /**
     * Looks at the first stored User row. An empty table makes get(0) throw; that is caught, so
     * the result is false. As a side effect it fills customer_id, which loadEnquiries sends.
     */
    private boolean getIsLoggedIn() {
        boolean isLoggedIn = false;

        try {
            List<User> userList = new Select().from(User.class).execute();

            User appUser = userList.get(0);

            if (appUser != null) {

                customer_id = appUser.getCustomer_id();
                isLoggedIn = true;
            }

        } catch (Exception e) {

        }

        return isLoggedIn;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 159 matches the login launch in onCreate. RESULT_OK with a stored User reloads, now with
        // the known customer_id; any other result closes this screen.
        if (requestCode == 159) {
            if (resultCode == Activity.RESULT_OK) {
                if (getIsLoggedIn()) {
                    loadEnquiries();
                }
            } else {
                finish();
            }
        }
    }
}
