/*
 * Splash screen that uploads the push-notification device token, then on each resume checks
 * location permission and, once it is granted, starts location updates and routes the user after a
 * half-second delay. Logged-in state comes from whether a User row is stored locally. Logged-in
 * users go to the main, chat or questions screen depending on the notification extras, while
 * everyone else sees an animated panel with sign-in and skip buttons. Sign-in comes back through
 * onActivityResult with request code 159, and location updates are stopped in onPause. A
 * remote-config version check can show a blocking update dialog before the permission check runs.
 */
package in.shopview.rpsarcade;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.shopview.rpsarcade.activities.StoreChatActivity;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.questions.QuestionsActivity;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.HashMap;

public class SplashScreenActivity extends AppCompatActivity implements View.OnClickListener {

    private OnLocationUpdatedListener onLocationUpdatedListener;
    private View bottomView, bottomView2;
    private View sign_in,skip;
    /**
     * Remote-config key whose value is read as a double and truncated to an int in checkForUpdate.
     */
    private String VERSION_CODE_KEY = "app_version";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The token upload is asynchronous and does not touch any view, so it can run before the
        // views are looked up.
        saveDeviceToken();
        // Clears the recently added feed id on every launch of the splash screen.
        GlobalMethods.saveValueInSharedPreferences(this,"recently_added_feed_id","");
        bottomView = findViewById(R.id.bottomView);
        bottomView2 = findViewById(R.id.bottomView2);
        sign_in = findViewById(R.id.sign_in);
        skip = findViewById(R.id.skip);
        sign_in.setOnClickListener(this);
        skip.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the permission dialog or from LoginActivity
        // enters the flow again; the isFinishing guard in the delayed runnable stops a second
        // route.
        checkForPermissions();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.sign_in) {
            // Request code 159 must match the check in onActivityResult.
            startActivityForResult(new Intent(this, LoginActivity.class), 159);
        }
        if(v.getId()==R.id.skip) {
            // Skipping opens the main screen without a login, and finish() keeps Back from
            // returning to the splash.
            Intent i = new Intent(SplashScreenActivity.this, MultiViewMainScreen.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Called from checkForPermissions when permission is already held and from
     * onRequestPermissionsResult after a grant, so it can run more than once per launch.
     */
    private void startNextActivity(final boolean isLoggedIn) {
        try {
            onLocationUpdatedListener = new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    // Each fix is saved as two string preferences, which later location updates
                    // overwrite.
                    LatLng userLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    GlobalMethods.saveValueInSharedPreferences(SplashScreenActivity.this, "user_latitude",String.valueOf(userLocation.latitude));
                    GlobalMethods.saveValueInSharedPreferences(SplashScreenActivity.this, "user_longitude",String.valueOf(userLocation.longitude));
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        SmartLocation.with(SplashScreenActivity.this).location().start(onLocationUpdatedListener);

        // Routing waits 500 ms on the main thread; the location updates started above run in the
        // meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // the permission result and the next onResume both get here; the first one opens the next screen
                if (isFinishing()) return;
                try {
                    //Check if push notification was clicked
                    if(isLoggedIn) {
                        // With no extras at all, the user goes to the main screen through the
                        // shopping-location branch below.
                        if (getIntent().getExtras()!=null) {
                            if (getIntent().getExtras().getString("from_chat")!=null) {
                                // The from_chat value is compared ignoring case; any other
                                // non-null value opens StoreChatActivity with all extras copied.
                                if(getIntent().getExtras().getString("from_chat").equalsIgnoreCase("questionsNotification")) {
                                    // question notifications name the questions screen; a launch naming any other screen opens the main screen
                                    boolean questions = QuestionsActivity.class.getName().equals(getIntent().getExtras().getString("notification_time"));
                                    Intent mIntent = new Intent(SplashScreenActivity.this, questions ? QuestionsActivity.class : MultiViewMainScreen.class);
                                    // The store_id extra carries a serialized bundle that
                                    // getBundleFromString turns back into extras, rather than the
                                    // extras being copied directly.
                                    mIntent.putExtras(GlobalMethods.getBundleFromString(getIntent().getExtras().getString("store_id")));
                                    startActivity(mIntent);
                                    finish();
                                } else {
                                    Intent mIntent = new Intent(SplashScreenActivity.this, StoreChatActivity.class);
                                    mIntent.putExtras(getIntent().getExtras());
                                    startActivity(mIntent);
                                    finish();

                                    // Extras are only logged here; finish() does not end this
                                    // method, so the loop still runs after the chat screen is
                                    // started.
                                    for (String key : getIntent().getExtras().keySet()) {
                                        Object value = getIntent().getExtras().get(key);
                                        Log.d(SplashScreenActivity.class.getSimpleName(), "Key: " + key + " Value: " + value);
                                    }
                                }
                            } else {
                                // from_chat is absent, for example on a launch from the launcher
                                // icon that still has extras, so the main screen opens.
                                Intent mIntent = new Intent(SplashScreenActivity.this, MultiViewMainScreen.class);
                                startActivity(mIntent);
                                finish();
                            }
                        } else {
                            // Both branches open MultiViewMainScreen, so the shopping-location
                            // check does not change the destination.
                            if(isShoppingLocationSet()) {
                                Intent mainScreenIntent = new Intent(SplashScreenActivity.this, MultiViewMainScreen.class);
                                startActivity(mainScreenIntent);
                                finish();
                            } else {
                                Intent mIntent = new Intent(SplashScreenActivity.this, MultiViewMainScreen.class);
                                startActivity(mIntent);
                                finish();
                            }
                        }
                    } else {
                       // When no user is logged in, the second bottom view is hidden and the
                       // sign-in panel slides up; the activity stays open until the user taps sign
                       // in or skip.
                       Animation animation = AnimationUtils.loadAnimation(SplashScreenActivity.this,R.anim.up_from_bottom);
                        bottomView2.setVisibility(View.GONE);
                        bottomView.startAnimation(animation);
                        bottomView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    private void checkForPermissions() {

            // A request is made only when both fine and coarse location are missing; holding
            // either one is enough to proceed.
            if (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(SplashScreenActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 200 must match the case in onRequestPermissionsResult, and the
                // order fine then coarse fixes which grantResults index each permission gets.
                ActivityCompat.requestPermissions(SplashScreenActivity.this,new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION }, 200);
            } else {
                startNextActivity(getIsLoggedIn());
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Index 0 is fine location and index 1 is coarse, following the order of the request
            // array.
            case 200: {
                // If request is cancelled, the result arrays are empty. Approximate location alone is enough.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // permission was granted
                    startNextActivity(getIsLoggedIn());
                } else {
                    // permission denied, close the app
                    finish();
                }
            }
        }
    }

    /**
     * Logged in means the local User table has at least one row; an empty table makes get(0)
     * throw, and the catch turns that into false.
     */
    private boolean getIsLoggedIn() {
        boolean status = false;

        try{
            User loggedUser = (User) new Select().from(User.class).execute().get(0);
            if(loggedUser!=null) {
                status = true;
            } else{
                status = false;
            }
        }catch(Exception e){
            status = false;
        }
        return status;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // each onResume starts the location updates again
        SmartLocation.with(this).location().stop();
        // Sets the transition animation used when another activity opens on top of this one or
        // this one finishes.
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }

    private boolean isShoppingLocationSet() {
        // A shopping location counts as set when a cached response exists under the
        // shopping_latitude key.
        return GlobalMethods.getResponse("shopping_latitude")!=null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful login moves on; if the login screen is cancelled, the splash stays
        // with its sign-in panel, and onResume runs the routing again.
        if(requestCode==159 &&resultCode==RESULT_OK){
            startActivity(new Intent(SplashScreenActivity.this, MultiViewMainScreen.class));
            finish();
        }
    }

    //Save the stored device token, then fetch the current one and save it too
    public void saveDeviceToken() {

        // The previously stored token is uploaded at once, so the customer's document is updated
        // even if the fresh fetch below does not succeed.
        String device_token = GlobalMethods.getFromSharedPreferences(SplashScreenActivity.this, "FCMDeviceToken");
        saveDeviceTokenOnFirebase(device_token);

        // Binding the listener to this activity keeps the callback from running after the activity
        // is destroyed.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(SplashScreenActivity.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String device_token = instanceIdResult.getToken();
                Log.e("Token", "Device token received");
                // The fresh token replaces the stored one, so the next launch starts from it.
                GlobalMethods.saveValueInSharedPreferences(SplashScreenActivity.this, "FCMDeviceToken", device_token);

                saveDeviceTokenOnFirebase(device_token);
            }
        });
    }

    /**
     * Writes the token as the only field of a document keyed by customer id; Firestore set()
     * replaces the existing document contents.
     */
    private void saveDeviceTokenOnFirebase(String deviceToken) {
        try {
            String customerId = GlobalMethods.getCustomerId();
            HashMap map = new HashMap();
            map.put("deviceToken", deviceToken);
            // A customer id of "-1" means there is no customer, and no write is made; a null id
            // throws, and the catch logs it.
            if (!customerId.equalsIgnoreCase("-1"))
                FirebaseFirestore.getInstance().collection("deviceTokensCustomersLIVE").document(customerId).set(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches remote config with zero cache expiry, so values come from the server; on success it
     * activates them and compares versions, and on fetch failure or an exception it goes straight
     * to the permission check.
     */
    private void versionCheck(){
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
            mFirebaseRemoteConfig.fetch(0)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                mFirebaseRemoteConfig.activateFetched();
                                checkForUpdate();
                            } else {
                                checkForPermissions();
                            }
                        }
                    });
            // Runs before the fetch completes, so it logs the default or last activated value.
            Log.d(SplashScreenActivity.class.getSimpleName(), "Default value: "+mFirebaseRemoteConfig.getString(VERSION_CODE_KEY));
        } catch (Exception e){
            checkForPermissions();
        }
    }

    private int getVersionCode(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int latestAppVersion = pInfo.versionCode;
            return latestAppVersion;
        } catch (Exception e){
            // If the package info cannot be read, version 1 is assumed.
            return 1;
        }
    }

    private void checkForUpdate(){
        // Example: a remote value of 12.0 becomes 12; with 11 installed, 12 > 11 shows the dialog,
        // while 12 or higher installed continues to the permission check.
        int latestAppVersion = (int)mFirebaseRemoteConfig.getDouble(VERSION_CODE_KEY);
        int currentAppVersion = getVersionCode();
        if(latestAppVersion>currentAppVersion){
            new AlertDialog.Builder(this)
                    .setTitle("Update Available")
                    .setMessage("A new version of this app is available. Please update to latest version")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = getPackageName();
                            // The market: URI opens the store app's page for this package.
                            Uri uri = Uri.parse("market://details?id=" + appPackageName);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // If no app handles market: links, the store's web page is opened
                                // instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                            // The splash closes after the store opens; because the dialog cannot
                            // be cancelled, there is no way to continue without updating.
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            checkForPermissions();
        }
    }
}
