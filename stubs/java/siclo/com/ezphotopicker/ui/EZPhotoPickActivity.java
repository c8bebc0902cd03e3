// Stand-in for EZPhotoPick's picker screen (the library is not served here): the pick was made before it
// started (see EZPhotoPick), so it only answers the caller and closes.
package siclo.com.ezphotopicker.ui;

import android.app.Activity;
import android.os.Bundle;

public class EZPhotoPickActivity extends Activity {

    public static final String EXTRA_PICKED = "picked";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().getBooleanExtra(EXTRA_PICKED, false) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
