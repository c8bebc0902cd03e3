/*
 * Shows the user's last five search terms plus a second list of recommended terms, and opens the
 * product search screen for a term. A search starts from the keyboard's search action or from a
 * tap in either list. Past terms live in default shared preferences under ps1 to ps5, with ps1 the
 * newest, and performSearch pushes each new term onto the front of that history before starting
 * the search. Both lists are sized to their full content height once their adapters are set.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class SearchScreen extends AppCompatActivity {

    private String search_key, cat_id, sub_cat_id, sub_category_name, parent_category_name, sub_cat_list, special_flag;
    ArrayList<String> arrayListPrevious = new ArrayList<>();
    ArrayList<String> arrayListRecommended = new ArrayList<>();
    private ListView listPreviousSearch, listRecommendedSearch;
    private EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_screen);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Bundle extras = getIntent().getExtras();
        cat_id = extras.getString("cat_id");
        sub_cat_id = extras.getString("sub_cat_id");
        sub_category_name = extras.getString("sub_category_name");
        parent_category_name = extras.getString("parent_category_name");
        sub_cat_list = extras.getString("sub_cat_list");
        special_flag = extras.getString("special_flag");


        search=findViewById(R.id.search);

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key starts a search; returning false for other
                // actions leaves them to the system's default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    performSearch(search.getText().toString());
                    return true;
                }
                return false;
            }
        });

        listPreviousSearch = findViewById(R.id.listview_search_previous);
        listRecommendedSearch = findViewById(R.id.listview_search_recommended);

        // Empty slots are skipped, so after two searches the list shows two rows, newest first.
        if (!getValueFromSharedPreferences("ps1").isEmpty())
            arrayListPrevious.add(getValueFromSharedPreferences("ps1"));
        if (!getValueFromSharedPreferences("ps2").isEmpty())
            arrayListPrevious.add(getValueFromSharedPreferences("ps2"));
        if (!getValueFromSharedPreferences("ps3").isEmpty())
            arrayListPrevious.add(getValueFromSharedPreferences("ps3"));
        if (!getValueFromSharedPreferences("ps4").isEmpty())
            arrayListPrevious.add(getValueFromSharedPreferences("ps4"));
        if (!getValueFromSharedPreferences("ps5").isEmpty())
            arrayListPrevious.add(getValueFromSharedPreferences("ps5"));
       
       
        ArrayAdapter<String> arrayAdapterPrevious = new ArrayAdapter<String>(this, R.layout.textview_previous_search, arrayListPrevious);
        ArrayAdapter<String> arrayAdapterRecommended = new ArrayAdapter<String>(this, R.layout.textview_previous_search, arrayListRecommended);

        listPreviousSearch.setAdapter(arrayAdapterPrevious);
        listRecommendedSearch.setAdapter(arrayAdapterRecommended);

        // Must run after setAdapter, because it measures the rows the adapter produces and returns
        // early when there is no adapter.
        setListViewHeightBasedOnChildren(listPreviousSearch);
        setListViewHeightBasedOnChildren(listRecommendedSearch);

        listPreviousSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is a TextView from the row layout, so its text is the term
                // itself. Tapping an old term pushes it to the front again, leaving a repeat in
                // the history.
                performSearch(((TextView) view).getText().toString());
            }
        });

        listRecommendedSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performSearch(((TextView) view).getText().toString());
            }
        });

    }

    public void onCloseClick(View view) {
        finish();
    }

    /**
     * Measures every row the adapter produces and sets the list's height to their sum plus the
     * dividers between them, so the list takes its full content height instead of scrolling on its
     * own. For three rows of 48 px with 1 px dividers, the height becomes 3*48 + 2*1 = 146 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the recycled view, so an adapter that reuses
            // it avoids inflating a new view for each row.
            listItem = listAdapter.getView(i, listItem, listView);

            // The first row is given explicit width and wrap-content height params before
            // measuring; when the adapter recycles that view, later rows carry the same params.
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();

        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void performSearch(String searchTerm) {
        // Shifting runs from the oldest slot to the newest, so each value is copied before it is
        // overwritten, and whatever was in ps5 is dropped. Example: with ps1 "shoes" and ps2
        // "bag", searching "watch" leaves ps1 "watch", ps2 "shoes" and ps3 "bag".
        saveValueInSharedPreferences("ps5", getValueFromSharedPreferences("ps4"));
        saveValueInSharedPreferences("ps4", getValueFromSharedPreferences("ps3"));
        saveValueInSharedPreferences("ps3", getValueFromSharedPreferences("ps2"));
        saveValueInSharedPreferences("ps2", getValueFromSharedPreferences("ps1"));
        saveValueInSharedPreferences("ps1", searchTerm);

        Intent intent = new Intent(this, ProductsSearchScreen.class);
        // Only the term is passed on; the category extras read in onCreate are not forwarded.
        intent.putExtra("search_key",searchTerm);
        startActivity(intent);
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes the change to storage before returning, unlike apply; each of the five
        // history shifts in performSearch does this in turn.
        editor.commit();
    }

    /**
     * A key never written returns the empty string, which onCreate treats as an unused history
     * slot.
     */
    private String getValueFromSharedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString(key, "");
    }
}
