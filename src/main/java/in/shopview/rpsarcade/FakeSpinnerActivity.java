package in.shopview.rpsarcade;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.shopview.rpsarcade.utilities.GlobalData;
import in.shopview.rpsarcade.utilities.GlobalMethods;

/**
 * A full-screen picker: shows the choices the caller put in GlobalData.dataList under the title in extra
 * "spinnerFor". The picked item goes to default prefs "selectedDataListItem" with "dataListItemSelected" = true,
 * which the caller reads when it resumes.
 */
public class FakeSpinnerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_spinner);

        TextView title = findViewById(R.id.spinner_title);
        ListView listView = findViewById(R.id.spinner_list);

        title.setText(getIntent().getStringExtra("spinnerFor"));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, GlobalData.dataList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GlobalMethods.saveValueInSharedPreferences(FakeSpinnerActivity.this, "selectedDataListItem", GlobalData.dataList.get(position));
                GlobalMethods.saveBooleanValueInSharedPreferences(FakeSpinnerActivity.this, "dataListItemSelected", true);
                finish();
            }
        });
    }
}
