package in.shopview.rpsarcade;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import in.shopview.rpsarcade.utilities.GlobalMethods;

/**
 * Picks how the product list is sorted. The choice goes to default prefs "sort_flag" ("1" brand A-Z, "2" brand
 * Z-A, "3" price low to high, "4" price high to low, "5" default order) and the screen returns result 100.
 */
public class SortbyScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sortby_screen);
    }

    public void onSortClick(View view) {
        GlobalMethods.saveValueInSharedPreferences(this, "sort_flag", String.valueOf(view.getTag()));
        setResult(100);
        finish();
    }

    public void onCancelClick(View view) {
        finish();
    }
}
