/*
 * Lists the filter options supplied by DummyClass in a vertical RecyclerView, and the reset, apply
 * and cancel buttons each only close the screen.
 */
package in.shopview.rpsarcade;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.adapters.FilterAdapter;
import in.shopview.rpsarcade.utilities.DummyClass;

public class FilterActivity extends AppCompatActivity {

    private RecyclerView rcyFilter;
    private FilterAdapter filterAdapter;

    /**
     * Static, so its value outlives any one activity instance; it starts at -1 and is not written
     * anywhere in this class.
     */
    public static int filterOldPosition=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initView();
        filterAdapter = new FilterAdapter(FilterActivity.this, DummyClass.getFilterModels());
        rcyFilter.setLayoutManager(new LinearLayoutManager(FilterActivity.this));
        rcyFilter.setAdapter(filterAdapter);
    }

    private void initView() {
        rcyFilter = findViewById(R.id.rcy_filter);
    }

    /**
     * Reset, apply and cancel are bound by method name from the layout; each only calls finish and
     * sets no result for the caller.
     */
    public void onResetFilterClick(View view) {
        finish();
    }

    public void onApplyClick(View view) {
        finish();
    }

    public void onCancelClick(View view) {
        finish();
    }
}
