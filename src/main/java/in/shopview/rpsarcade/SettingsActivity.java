/*
 * Edits two settings kept in shared preferences and writes each change as soon as it is made. The
 * seek bar position maps to a whole-kilometre radius saved as text, and the check box saves a
 * boolean.
 */
package in.shopview.rpsarcade;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import in.shopview.rpsarcade.utilities.GlobalMethods;

/**
 * The app's settings that the store lists and the feed read: the search radius (prefs "radius", "1.0" to "5.0" km)
 * and open stores only (prefs "open_now_flag").
 */
public class SettingsActivity extends BaseActivity {

    private TextView radiusValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Settings");

        radiusValue = findViewById(R.id.radiusValue);
        SeekBar seekBar = findViewById(R.id.seekBar);
        CheckBox chk_open_now = findViewById(R.id.chk_open_now);

        String radius = GlobalMethods.getFromSharedPreferences(this, "radius");
        // No saved radius means the widest one, 5 km, so the bar starts at its right end.
        if (radius.isEmpty()) radius = "5.0";
        // Progress is the radius less one, with the float truncated to an int first: "5.0" gives 4
        // and "1.0" gives 0. The progress is set before the listener is attached, so restoring it
        // writes nothing back.
        seekBar.setProgress((int) Float.parseFloat(radius) - 1);
        radiusValue.setText(radius + " KM");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The reverse mapping: progress 2 is saved as "3.0", so the saved value is always
                // a whole number followed by ".0".
                String value = (progress + 1) + ".0";
                GlobalMethods.saveValueInSharedPreferences(SettingsActivity.this, "radius", value);
                radiusValue.setText(value + " KM");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The box starts from the saved flag; the listener is attached afterwards, so only the
        // user's toggles are saved.
        chk_open_now.setChecked(GlobalMethods.getBooleanFromSharedPreferences(this, "open_now_flag"));
        chk_open_now.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalMethods.saveBooleanValueInSharedPreferences(SettingsActivity.this, "open_now_flag", isChecked);
            }
        });
    }
}
