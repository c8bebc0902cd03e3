/*
 * Fills a toolbar screen titled "About" with the app's label from its application info and the
 * version name read from the package manager.
 */
package in.shopview.rpsarcade;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * About the app: its name and version.
 */
public class AboutShopViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_shop_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("About");

        TextView app_name = findViewById(R.id.app_name);
        TextView app_version = findViewById(R.id.app_version);
        app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            // getPackageInfo declares a checked NameNotFoundException; on any failure the catch
            // below leaves the version view untouched.
            app_version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
        }
    }
}
