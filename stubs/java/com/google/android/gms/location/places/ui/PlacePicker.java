// Stand-in for Play services' PlacePicker (not served by any registry here): the called members only.
// The picker screen is the host's: the app starts an intent with ACTION_PICK_PLACE for a result, and
// the host (a test or the launcher) sets picked to the place the user chose and answers RESULT_OK.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    /** The place the user picked, set by the host. */
    public static Place picked;

    public static class IntentBuilder {
        public Intent build(Activity activity) {
            return new Intent(ACTION_PICK_PLACE);
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        return picked;
    }
}
