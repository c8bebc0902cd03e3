/*
 * Robolectric tests drive the app's start-up path: the splash screen, phone sign-in with code
 * verification, profile registration, the main store list and map, the home screen and the screen
 * that sets the shopping location. Each test builds activities through ActivityController,
 * advances the main looper with run or Launcher.idleUntil so that delayed posts and asynchronous
 * replies land, then checks started intents, shared preferences, ActiveAndroid tables and
 * Firestore documents. setUp calls Launcher.startDevice before each test and tearDown calls
 * Launcher.finishRequests after it, so every test runs between those two calls. The started and
 * locationUpdates helpers read activity and LocationManager shadows, while loginWith and
 * customerInfoName are shared by the sign-in and registration tests.
 */
package in.shopview.rpsarcade;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.android.gms.tasks.OnSuccessListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import in.shopview.rpsarcade.activities.StoreChatActivity;
import in.shopview.rpsarcade.activities.VerifyNumberScreen;
import in.shopview.rpsarcade.models.Customer;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.multiviewFragments.ListViewFragment;
import in.shopview.rpsarcade.multiviewFragments.MapViewFragment;
import in.shopview.rpsarcade.questions.QuestionsActivity;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, sign in, register, the main screen and the shopping location, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartJobsTest {

    /**
     * Fetched again in setUp for every test; used for shared preferences, permission shadows and
     * system services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so every screen a test creates starts after this
        // device setup.
        Launcher.startDevice(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Runs after every test, pass or fail; the throws clause lets any InterruptedException
        // from the wait reach JUnit.
        Launcher.finishRequests();
    }

    /** Runs the main looper with its clock, so delayed posts (the splash's 500 ms) run too. */
    private static void run(long millis) {
        // idleFor moves the looper clock forward by millis and runs every task due in that span;
        // run(600) covers a 500 ms post with 100 ms to spare, while run(100) would not reach it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next screen the activity started (the permission and place picker requests are not screens of the app). */
    private static String started(Activity activity) {
        // Each call takes intents from the activity's queue, so two calls in a row check the first
        // and then the second screen started.
        Intent next;
        do {
            // Intents without a component are implicit requests; they are skipped until an
            // explicit intent or the end of the queue is reached.
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The location updates that are running (the device's GPS and network providers). */
    private int locationUpdates() {
        // Sums listener requests on both providers; 0 means neither provider has a registered
        // request, which tests expect after a screen stops or is destroyed.
        android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        return shadowOf(manager).getLocationRequests(android.location.LocationManager.GPS_PROVIDER).size()
                + shadowOf(manager).getLocationRequests(android.location.LocationManager.NETWORK_PROVIDER).size();
    }

    @Test
    public void newUserSeesSignInAndSkip() {
        // setup() takes the splash through create, start, resume and visible before the clock is
        // advanced.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        run(600);
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.bottomView).getVisibility());
        // The latitude is read back as a string from preferences, showing the splash stored a
        // location while it was shown.
        assertEquals("28.6139", GlobalMethods.getFromSharedPreferences(app, "user_latitude"));

        // The first started call consumes the sign-in intent, so the later call sees only the
        // intent fired by Skip.
        splash.get().findViewById(R.id.sign_in).performClick();
        assertEquals(LoginActivity.class.getName(), started(splash.get()));
        splash.get().findViewById(R.id.skip).performClick();
        assertEquals(MultiViewMainScreen.class.getName(), started(splash.get()));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void theSplashLocatesOnlyWhileItShows() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        run(600);
        assertTrue(locationUpdates() > 0);
        splash.get().findViewById(R.id.sign_in).performClick();
        // Leaving for the sign-in screen must drop every location request, not just pause them.
        splash.pause().stop();
        assertEquals(0, locationUpdates());
        // back from the sign-in screen: located again, then Skip ends the splash
        splash.restart().resume();
        // Restart and resume do not locate immediately; the clock must advance again before
        // requests reappear.
        run(600);
        assertTrue(locationUpdates() > 0);
        splash.get().findViewById(R.id.skip).performClick();
        splash.pause().stop().destroy();
        assertEquals(0, locationUpdates());
    }

    @Test
    public void signedInUserOpensTheMainScreenOnceAfterThePermissionIsGranted() {
        // Gives a signed-in state, so the splash's path leads to the main screen rather than the
        // sign-in and Skip buttons.
        TalkJobsTest.signIn();
        // With both permissions denied, setup makes the splash ask for them, which the next
        // assertion checks.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertNotNull(shadowOf(splash.get()).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission result is delivered by hand with request code 200, the same code the
        // other permission tests use.
        splash.get().onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Pausing and resuming runs the resume path as well, so both the permission result and
        // resume could start the main screen.
        splash.pause().resume();
        run(600);
        // The second started call must find nothing: the main screen was started exactly once
        // despite the two triggers.
        assertEquals(MultiViewMainScreen.class.getName(), started(splash.get()));
        assertNull(started(splash.get()));
    }

    @Test
    public void deniedLocationClosesTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Both location permissions refused: the splash must finish, closing the app.
        splash.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void approximateLocationAloneOpensTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Only coarse location is granted, and the result array reports fine as denied and coarse
        // as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        splash.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        run(600);
        // Coarse location alone is enough: after 600 ms the splash stays open and shows its
        // sign-in and Skip panel.
        assertFalse(splash.isFinishing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.bottomView).getVisibility());
    }

    @Test
    public void notificationOpensChatOrTheNamedScreen() {
        TalkJobsTest.signIn();
        // A chat notification carries "chat" in from_chat and the store id in store_id; the store
        // id must reach StoreChatActivity unchanged.
        Intent chat = new Intent(app, SplashScreenActivity.class).putExtra("from_chat", "chat").putExtra("store_id", "101");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, chat).setup().get();
        run(600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StoreChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("store_id"));

        // For a question notification, notification_time holds a class name and store_id holds
        // JSON whose product_id must appear as its own extra.
        Intent question = new Intent(app, SplashScreenActivity.class).putExtra("from_chat", "questionsNotification")
                .putExtra("notification_time", QuestionsActivity.class.getName())
                .putExtra("store_id", "{\"product_id\":\"1001\"}");
        splash = Robolectric.buildActivity(SplashScreenActivity.class, question).setup().get();
        run(600);
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(QuestionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("product_id"));

        // a launch or a question push that names another screen of the app opens the app, not that screen
        question.putExtra("notification_time", CartScreen.class.getName());
        splash = Robolectric.buildActivity(SplashScreenActivity.class, question).setup().get();
        run(600);
        assertEquals(MultiViewMainScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The same keys are sent as a push message so the notification the listener posts can be
        // checked.
        java.util.Map<String, String> push = new java.util.HashMap<>();
        push.put("from_chat", "questionsNotification");
        push.put("notification_time", CartScreen.class.getName());
        push.put("store_id", "{\"product_id\":\"1001\"}");
        Robolectric.setupService(in.shopview.rpsarcade.fcm.ShopViewMessageListener.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage("store", push));
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // get(0) takes the first posted notification; its PendingIntent's saved intent must target
        // the splash, not the screen named in the push.
        Intent tapped = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tapped.getComponent().getClassName());
    }

    /** Login: the number, the code, CUSTOMER_LOGIN; returns the login screen's controller. */
    private ActivityController<LoginActivity> loginWith(String number) throws Exception {
        // Runs the whole sign-in: number entry, code request, code verification and handing the
        // result back to LoginActivity, leaving the caller to wait for what happens next.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        EditText field = login.get().findViewById(R.id.edt_mobile_number);
        field.setText(number);
        login.get().findViewById(R.id.request_otp_button).performClick();
        // The login screen starts verification for a result, so the intent is taken from the
        // for-result queue and must carry the number under mobileNumber.
        Intent verify = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        assertEquals(VerifyNumberScreen.class.getName(), verify.getComponent().getClassName());
        assertEquals(number, verify.getStringExtra("mobileNumber"));

        final VerifyNumberScreen screen = Robolectric.buildActivity(VerifyNumberScreen.class, verify).setup().get();
        // The screen gets 100 ms to run its code request before PhoneAuthProvider.lastCode is read
        // into the code field.
        run(100);
        ((EditText) screen.findViewById(R.id.edt_otp)).setText(com.google.firebase.auth.PhoneAuthProvider.lastCode);
        screen.findViewById(R.id.btn_verify).performClick();
        // Waits up to 3000 ms for verification to finish the screen; it must finish with RESULT_OK
        // and leave a non-empty firebaseAuthId in preferences.
        Launcher.idleUntil(screen::isFinishing, 3000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(GlobalMethods.getFromSharedPreferences(app, "firebaseAuthId").isEmpty());

        // Robolectric does not route a result between separately built activities, so the OK
        // result is delivered to LoginActivity by hand.
        shadowOf(login.get()).receiveResult(verify, Activity.RESULT_OK, null);
        // A disabled number field shows the login screen moved on to its customer lookup after the
        // verified result.
        assertFalse(field.isEnabled());
        return login;
    }

    private static String customerInfoName(String customerId) throws Exception {
        // A one-element array lets the anonymous listener write the answer: null means no reply
        // yet, an empty string means the document does not exist.
        final String[] name = {null};
        // Reads the customer document at CustomerInfo/2020/LIVE/<customerId>.
        FirebaseFirestore.getInstance().collection("CustomerInfo").document("2020").collection("LIVE").document(customerId).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        // String.valueOf turns a missing customerName field into the text "null"
                        // rather than throwing.
                        name[0] = snapshot.exists() ? String.valueOf(snapshot.getData().get("customerName")) : "";
                    }
                });
        // Waits up to 2000 ms for a reply; if none comes the method returns null.
        Launcher.idleUntil(() -> name[0] != null, 2000);
        return name[0];
    }

    @Test
    public void signInWithAKnownNumber() throws Exception {
        ActivityController<LoginActivity> login = loginWith("9999900001");
        // After the shared sign-in steps, a known number must lead the login screen to finish by
        // itself within 8000 ms.
        assertTrue(Launcher.idleUntil(() -> login.get().isFinishing(), 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());

        List<User> users = new Select().from(User.class).execute();
        // Exactly one User row must exist, with customer id 501, and the same id must be seen
        // through Customer, GlobalMethods and the Firestore customer name.
        assertEquals(1, users.size());
        assertEquals("501", users.get(0).getCustomer_id());
        // every screen sees the same customer: those reading Customer, and GlobalMethods
        assertEquals("501", new Select().from(Customer.class).executeSingle().getCustomer_id());
        assertEquals("501", GlobalMethods.getCustomerId());
        assertEquals(users.get(0).getName(), customerInfoName("501"));
    }

    @Test
    public void aShortNumberIsFlagged() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText field = login.findViewById(R.id.edt_mobile_number);
        // Five digits is too short: no screen may start and the field must switch to the error
        // background.
        field.setText("99999");
        login.onRequestOtpClick(field);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(R.drawable.bg_edit_text_error, shadowOf(field.getBackground()).getCreatedFromResId());
    }

    @Test
    public void registerANewNumber() throws Exception {
        ActivityController<LoginActivity> login = loginWith("9999900077");
        Intent profile = null;
        // Polls up to 8000 ms of wall time, advancing the looper 20 ms per round, until the login
        // screen starts an activity for result.
        for (long end = System.currentTimeMillis() + 8000; profile == null && System.currentTimeMillis() < end; ) {
            run(20);
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(login.get()).getNextStartedActivityForResult();
            profile = next == null ? null : next.intent;
        }
        assertNotNull(profile);
        assertEquals(ProfileDetailActivity.class.getName(), profile.getComponent().getClassName());
        // An unknown number leads to the profile screen, with the number passed under username.
        assertEquals("9999900077", profile.getStringExtra("username"));

        final ProfileDetailActivity screen = Robolectric.buildActivity(ProfileDetailActivity.class, profile).setup().get();
        EditText name = screen.findViewById(R.id.edt_profile_full_name), email = screen.findViewById(R.id.edt_profile_email);
        // A single-word name must be rejected with an error on the name field.
        name.setText("Asha");
        email.setText("asha@example.com");
        screen.onProfileSaveClick(null);
        assertNotNull(name.getError());
        // A name with surrounding spaces passes, but an email with no dot after the at sign must
        // get the error background and keep the screen open.
        name.setText(" Asha Rao ");
        email.setText("asha@example");
        screen.onProfileSaveClick(null);
        assertEquals(R.drawable.bg_edit_text_error, shadowOf(email.getBackground()).getCreatedFromResId());
        assertFalse(screen.isFinishing());

        email.setText("asha@example.com");
        screen.onProfileSaveClick(null);
        // Once both fields pass, saving must finish the screen with RESULT_OK within 8000 ms and
        // store a User with the new number.
        assertTrue(Launcher.idleUntil(screen::isFinishing, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        User user = new Select().from(User.class).executeSingle();
        assertEquals("9999900077", user.getMobile());

        shadowOf(login.get()).receiveResult(profile, Activity.RESULT_OK, null);
        assertTrue(login.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        // The name is stored in Firestore exactly as typed, with its surrounding spaces.
        assertEquals(" Asha Rao ", customerInfoName(user.getCustomer_id()));

        // the server now knows the number: signing in again finds the same customer
        user.delete();
        ActivityController<LoginActivity> again = loginWith("9999900077");
        assertTrue(Launcher.idleUntil(() -> again.get().isFinishing(), 8000));
        assertEquals(user.getCustomer_id(), GlobalMethods.getCustomerId());
    }

    @Test
    public void mainScreenListsNearbyStoresAndSwitchesToTheMap() throws Exception {
        // Preference key isFav_ followed by a store id marks store 103 as a favourite before the
        // main screen loads.
        GlobalMethods.saveBooleanValueInSharedPreferences(app, "isFav_103", true);
        ActivityController<MultiViewMainScreen> main = Robolectric.buildActivity(MultiViewMainScreen.class).setup();
        run(100);
        final ListViewFragment list = (ListViewFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.containerView);
        assertNotNull(list);
        final RecyclerView stores = list.getView().findViewById(R.id.recyclerView);
        // Waits up to 8000 ms for more than two rows, so the list holds real store rows and not
        // only an empty or slider row.
        assertTrue(Launcher.idleUntil(() -> stores.getAdapter().getItemCount() > 2, 8000));
        // Measuring and laying out the list creates view holders; findViewHolderForAdapterPosition
        // returns null for rows never laid out.
        stores.measure(0, 0);
        stores.layout(0, 0, 1080, 4000);
        // the favourite store leads the stores, after the slider row when there is one
        int top = GlobalMethods.getFromSharedPreferences(app, "sliderList").isEmpty() ? 0 : 1;
        TextView first = stores.findViewHolderForAdapterPosition(top).itemView.findViewById(R.id.txt_adapter_business_title);
        assertEquals("Wellness Chemist", first.getText().toString());

        // toggleView swaps the list fragment in the container for the map fragment once the looper
        // runs.
        main.get().toggleView(null);
        run(100);
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof MapViewFragment);
        main.pause().stop().destroy();
        // Destroying the main screen, after it has shown the map, must leave no location requests
        // running.
        assertEquals(0, locationUpdates());
    }

    @Test
    public void aSwipedStoreRowIsBackWhenTheListShowsAgain() throws Exception {
        ActivityController<MultiViewMainScreen> main = Robolectric.buildActivity(MultiViewMainScreen.class).setup();
        run(100);
        final RecyclerView stores = main.get().getSupportFragmentManager().findFragmentById(R.id.containerView).getView().findViewById(R.id.recyclerView);
        assertTrue(Launcher.idleUntil(() -> stores.getAdapter().getItemCount() > 2, 8000));
        // Exact 1080 by 4000 specs give every row a real width, which a horizontal swipe needs.
        stores.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        stores.layout(0, 0, 1080, 4000);
        View row = stores.findViewHolderForAdapterPosition(1).itemView;
        // The swipe runs along the vertical middle of row 1.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Down at x 100, then 16 moves from 150 to 900 in steps of 50 timed at t plus x/5 (30 to
        // 180 ms), then up at t plus 200.
        stores.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int x = 150; x <= 900; x += 50) {
            stores.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + x / 5, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        stores.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 900, y, 0));
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 4000, android.graphics.Bitmap.Config.ARGB_8888));
        // Fifty rounds of 20 ms with a draw each give one second of clock during which draw-driven
        // row animations can advance.
        for (int i = 0; i < 50; i++) {
            run(20);
            stores.draw(canvas);
        }
        // the swipe opened the store; back on the list, the row is in its place
        assertEquals(in.shopview.rpsarcade.activities.StoreHomeScreen.class.getName(), started(main.get()));
        // Leaving for the store screen and coming back takes the list through a full stop and
        // restart.
        main.pause().stop().restart().resume();
        for (int i = 0; i < 50; i++) {
            run(20);
            stores.draw(canvas);
        }
        // After another second of draws, row 1 must sit within half a pixel of no horizontal
        // offset.
        assertEquals(0f, stores.findViewHolderForAdapterPosition(1).itemView.getTranslationX(), 0.5f);
    }

    @Test
    public void aReusedStoreRowShowsNothingOfTheStoreBefore() {
        // A shopping location is stored so the first store's distance can be computed from it.
        GlobalMethods.saveResponse("shopping_latitude", "28.6139");
        GlobalMethods.saveResponse("shopping_longitude", "77.2090");
        java.util.ArrayList<in.shopview.rpsarcade.models.BusinessModel> rows = new java.util.ArrayList<>();
        // Store 101 has coordinates and an opening time; store 104 has empty latitude, longitude
        // and opening time.
        for (String[] store : new String[][]{{"101", "28.6172", "77.2183", "08:00"}, {"104", "", "", ""}}) {
            in.shopview.rpsarcade.models.BusinessModel model = new in.shopview.rpsarcade.models.BusinessModel();
            model.setStore_id(store[0]);
            model.setBusinessName("Store " + store[0]);
            model.setBusinessCat("Grocery");
            model.setCatColor(R.color.colorGrocery);
            model.setBusinessImage(R.drawable.ic_grocery);
            model.setHome_delivery("Yes");
            model.setLatitude(store[1]);
            model.setLongitude(store[2]);
            model.setStore_open_time(store[3]);
            model.setStore_close_time("22:00");
            model.setBusinessTime(store[3] + " - 22:00");
            rows.add(model);
        }
        SplashScreenActivity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        in.shopview.rpsarcade.adapters.BusinessAdapter adapter = new in.shopview.rpsarcade.adapters.BusinessAdapter(screen, rows);
        // One holder is created and bound twice, just as a RecyclerView reuses a row for another
        // store.
        in.shopview.rpsarcade.adapters.BusinessAdapter.ViewHolder holder = adapter.onCreateViewHolder(new android.widget.FrameLayout(screen), 0);
        TextView distance = holder.itemView.findViewById(R.id.txt_adapter_business_distance);
        TextView hours = holder.itemView.findViewById(R.id.txt_adapter_business_time);
        adapter.onBindViewHolder(holder, 0);
        // Bound to store 101, the row shows a distance ending in " KM" and non-empty hours.
        assertTrue(distance.getText().toString().endsWith(" KM"));
        assertTrue(hours.getText().toString().length() > 0);

        // the row is reused for a store without coordinates and without an opening time
        adapter.onBindViewHolder(holder, 1);
        // Rebound to store 104, both texts must be cleared rather than keep store 101's values,
        // and clicking the distance or chat option must start nothing.
        assertEquals("", distance.getText().toString());
        assertEquals("", hours.getText().toString());
        distance.performClick();
        holder.itemView.findViewById(R.id.chatOption).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void homeScreenOnlyLeadsToTheMainScreen() {
        ActivityController<MultiViewHomeScreen> home = Robolectric.buildActivity(MultiViewHomeScreen.class).setup();
        // After one second the home screen must have started only the main screen, finished itself
        // and added no stores fragment.
        run(1000);
        assertEquals(MultiViewMainScreen.class.getName(), started(home.get()));
        assertTrue(home.get().isFinishing());
        assertNull(home.get().getSupportFragmentManager().findFragmentById(R.id.frm_stores));
    }

    @Test
    public void homeScreenLoadsItsStoresForTheFirstLocationAndStopsLocating() throws Exception {
        // the first start: no shopping location yet when the home screen asks for its stores
        ActivityController<MultiViewHomeScreen> home = Robolectric.buildActivity(MultiViewHomeScreen.class).create();
        // The observer is registered after create but before start, so the first change to the
        // category list is caught.
        final RecyclerView categories = home.get().findViewById(R.id.list_filter);
        final boolean[] shown = {false};
        categories.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0] = true;
            }
        });
        home.start().resume().visible();
        // Waits up to 8000 ms for the category adapter to change, then expects more than one
        // entry.
        assertTrue(Launcher.idleUntil(() -> shown[0], 8000));
        assertTrue(categories.getAdapter().getItemCount() > 1);
        home.pause().stop().destroy();
        // Once the home screen is destroyed no location request may remain.
        assertEquals(0, locationUpdates());
    }

    @Test
    public void aPlacePickedInTheSearchBoxBecomesTheShoppingLocation() {
        GlobalMethods.saveResponse("shopping_latitude", "28.6139");
        GlobalMethods.saveResponse("shopping_longitude", "77.2090");
        // Sets the place that the place picker returns in this test, at 28.6519, 77.1909.
        PlacePicker.picked = new Place("Karol Bagh", "Karol Bagh, New Delhi", new LatLng(28.6519, 77.1909));
        SetLocationActivity screen = Robolectric.buildActivity(SetLocationActivity.class).setup().get();
        run(100);
        // Clicking the autocomplete fragment's view picks that place, which must overwrite both
        // stored shopping coordinates and show its name in txt_address.
        screen.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView().performClick();
        assertEquals("28.6519", GlobalMethods.getResponse("shopping_latitude"));
        assertEquals("77.1909", GlobalMethods.getResponse("shopping_longitude"));
        assertTrue(((TextView) screen.findViewById(R.id.txt_address)).getText().toString().startsWith("Karol Bagh"));

        // Confirming the location must open the main screen and finish this screen.
        screen.onSelectLocationClick(null);
        assertEquals(MultiViewMainScreen.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPickedPlaceStaysInViewAndLocatingEndsWithTheScreen() {
        PlacePicker.picked = new Place("Karol Bagh", "Karol Bagh, New Delhi", new LatLng(28.6519, 77.1909));
        ActivityController<SetLocationActivity> screen = Robolectric.buildActivity(SetLocationActivity.class).setup();
        run(100);
        screen.get().getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView().performClick();
        // the device's next fix leaves the map on the chosen place
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6000);
        fix.setLongitude(77.2000);
        fix.setTime(System.currentTimeMillis() + 60000);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        run(100);
        // The map fragment's first child shows the camera position as "latitude, longitude"; it
        // must still start with the picked place, not the fix.
        TextView camera = (TextView) ((android.view.ViewGroup) screen.get().getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
        assertTrue(camera.getText().toString().startsWith("28.6519, 77.1909"));

        // a person who leaves without choosing leaves nothing locating
        screen = Robolectric.buildActivity(SetLocationActivity.class).setup();
        run(100);
        // A fresh screen is locating after 100 ms; backing out and destroying it must leave no
        // requests.
        assertTrue(locationUpdates() > 0);
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertEquals(0, locationUpdates());

        // a place picked before the map has loaded
        SetLocationActivity early = Robolectric.buildActivity(SetLocationActivity.class).create().get();
        early.searchCalled(null);
        // The search's for-result intent is answered with RESULT_OK and an empty intent; the
        // picked place must still become the shopping latitude.
        shadowOf(early).receiveResult(shadowOf(early).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("28.6519", GlobalMethods.getResponse("shopping_latitude"));
    }
}
