/*
 * Shows a paged list of complaints for one order, fetched from the complaint API and appended into
 * a RecyclerView through one shared list. onCreate reads the logged-in customer from the local
 * User table, wires the views and requests the first page. Scrolling and onResume request later
 * pages with start set to the current list size, so each request continues after the rows already
 * shown. The is_loading flag is set once a request is queued and cleared by either callback, and
 * only the scroll listener checks it. The empty-state view is updated from the list size after
 * every response.
 */
package in.shopview.rpsarcade;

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

import in.shopview.rpsarcade.adapters.ComplaintAdapter;
import in.shopview.rpsarcade.models.Complaint;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintListingActivity extends AppCompatActivity {

    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; rows are only ever appended to it, and its size is
     * used as the next page offset.
     */
    private ArrayList<Complaint> complaints = new ArrayList<>();
    private String customer_id;
    private String order_id;
    private RelativeLayout no_content;
    private ProgressBar progressBar;
    private  FloatingActionButton add_complaint;
    /**
     * True from queueing a request until its success or error callback runs; only the scroll
     * listener consults it.
     */
    private boolean is_loading = false;
    /**
     * Page window sent as strings; later loads set start to complaints.size(), e.g. with 10 rows
     * held start becomes "10" while limit stays "10".
     */
    private String start = "0", limit = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_listing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before loadComplaints so customer_id is filled; if no User row exists it stays
        // null.
        getIsLoggedIn();

        // The launching intent must carry extras with order_id, and also store_id, which
        // loadComplaints reads on every request.
        order_id = getIntent().getExtras().getString("order_id");
        no_content = findViewById(R.id.no_content);
        progressBar = findViewById(R.id.progressBar);
        add_complaint = findViewById(R.id.add_complaint);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new ComplaintAdapter(this, this, complaints);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // onResume runs right after onCreate and queues another request while start is still "0",
        // so the first page can arrive twice; the contains check in the response handler skips
        // rows only when contains matches them.
        loadComplaints();

        add_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only order_id is passed on; on return, onResume fetches again from the end of
                // the current list.
                Intent in = new Intent(ComplaintListingActivity.this, AddComplaintActivity.class);
                in.putExtra("order_id", order_id);
                startActivity(in);
            }
        });

        // Request the next page from the current list size whenever no request is pending
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!is_loading) {
                    // With 20 rows shown this asks for start "20"; a page that adds nothing leaves
                    // the size unchanged, so further scrolling repeats the same request.
                    start = String.valueOf(complaints.size());
                    loadComplaints();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the COMPLAINT_LIST body, mod plus data_arr holding order_id, store_id, customer_id,
     * start, limit and whiteLabel, and queues it on the app-wide queue with the shared API
     * headers. Any exception while building is swallowed and leaves is_loading unchanged.
     */
    private void loadComplaints() {
        try {
            JSONObject jsonObject = new JSONObject(), jsonObject_data = new JSONObject();
            jsonObject_data.put("order_id", order_id);
            jsonObject_data.put("store_id", getIntent().getExtras().getString("store_id"));
            jsonObject_data.put("customer_id", customer_id);
            jsonObject_data.put("start", start);
            jsonObject_data.put("limit", limit);
            jsonObject_data.put("whiteLabel", "Gold");
            jsonObject.put("mod", "COMPLAINT_LIST");
            jsonObject.put("data_arr", jsonObject_data);
            RequestQueue requestQueue = App.getRequestQueue(this);
            JsonObjectRequest req = new JsonObjectRequest("https://console.api-host.example/sapi/v3/complaint", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Both callbacks hide the progress bar and clear is_loading so the
                            // next scroll can load again.
                            progressBar.setVisibility(View.INVISIBLE);
                            is_loading = false;
                            try {
                                // A missing data object or success array throws here and lands in
                                // the catch, which only updates the empty-state view.
                                JSONObject response_data = response.optJSONObject("data");
                                JSONArray jsonArray = response_data.optJSONArray("success");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    Complaint complaint = new Complaint();
                                    complaint.setComplaint_id(object.optString("complaint_id"));
                                    complaint.setComplaint_num(object.optString("complaint_num"));
                                    complaint.setDate_modify(object.optString("date_modify"));
                                    complaint.setComplaint_status(object.optString("complaint_status_name"));
                                    complaint.setComplaint_subject(object.optString("subject_name"));
                                    // Each new row is appended and notified at its own index, e.g.
                                    // the third row held notifies position 2, so existing rows are
                                    // not rebound.
                                    if (!complaints.contains(complaint)) {
                                        complaints.add(complaint);
                                        adapter.notifyItemInserted(complaints.size() - 1);
                                    }
                                }

                                if (complaints.isEmpty()) {
                                    no_content.setVisibility(View.VISIBLE);
                                } else {
                                    no_content.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                if (complaints.isEmpty()) {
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
                    GlobalMethods.showToast(ComplaintListingActivity.this, getString(R.string.network_error));
                    // On failure the empty view is only ever shown, never hidden, so rows already
                    // listed stay on screen.
                    if (complaints.isEmpty()) {
                        no_content.setVisibility(View.VISIBLE);
                    }
                }
            }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(req);
            // Set only after add() returns, so an exception while building the request leaves the
            // flag as it was.
            is_loading = true;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Continues from the end of the current list instead of reloading from 0; rows already
        // held are not refreshed.
        start = String.valueOf(complaints.size());
        loadComplaints();
    }

    /**
     * Reads the first User row; an empty table makes get(0) throw, which is caught and yields
     * false. onCreate ignores the result and relies only on customer_id being set.
     */
    private boolean getIsLoggedIn() {
        boolean is_logged_in = false;
        try {
            User user = new Select().from(User.class).execute().get(0);
            if (user != null) {
                customer_id = user.getCustomer_id();
                is_logged_in = true;
            }
        } catch (Exception e) {
        }

        return is_logged_in;
    }
}
