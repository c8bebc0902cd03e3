/*
 * Drives the checkout screens under Robolectric against a test server reached over plain HTTP.
 * Most tests seed the server with the static helpers (call, post, addAddress, cartOrder,
 * newCustomer). They also seed the response cache and SharedPreferences the screens read, tap
 * through the UI, and then read the order back with orderDetail to check what was stored.
 * Activities started by a tap are followed through Robolectric's started-activity queue with
 * started and startedOf, and asynchronous loads are awaited with Launcher.idleUntil under time
 * limits. Customer 501 is shared between tests unless newCustomer gives a test its own customer.
 */
package in.shopview.rpsarcade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import in.shopview.rpsarcade.activities.OrderWaitScreen;
import in.shopview.rpsarcade.fragments.AddressCheckout;
import in.shopview.rpsarcade.fragments.PaymentCheckoutNew;
import in.shopview.rpsarcade.fragments.ScheduleCheckout;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import siclo.com.ezphotopicker.api.EZPhotoPick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout of a cart order, the slot, address and payment screens of a photo order, express orders (typed
 * list and photo of a list) and recurring orders, against the server stand-in, signed in as customer 501.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CheckoutJobsTest {

    /**
     * Base of every server URL; endpoints such as order-detail/CUSTOMER/<id> are appended to it
     * directly.
     */
    static final String API = "https://console.storefront.example/sapi/v3/";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Launcher.startDevice(app);
        TalkJobsTest.signIn();
    }

    @After
    public void tearDown() throws InterruptedException {
        Launcher.finishRequests();
    }

    /**
     * Sends a POST with a JSON body when body is given and a GET otherwise (setDoOutput switches
     * HttpURLConnection to POST), then parses the whole reply as one JSON object.
     */
    static JSONObject call(String endpoint, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + endpoint).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A non-success HTTP status makes getInputStream throw and fails the test; the \A
        // delimiter makes Scanner return the entire stream as one token.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * Wraps data in the {mod, data_arr} envelope and returns data.success.address_id for
     * customer-address, or data.success.order_id for any other endpoint; optString gives "" when
     * that field is missing.
     */
    static String post(String endpoint, String mod, JSONObject data) throws Exception {
        JSONObject response = call(endpoint, new JSONObject().put("mod", mod).put("data_arr", data).toString());
        return response.getJSONObject("data").getJSONObject("success").optString(endpoint.equals("customer-address") ? "address_id" : "order_id");
    }

    static String addAddress(String title) throws Exception {
        return addAddress("501", title);
    }

    /**
     * Every address gets the same street, area, city and coordinates; only the owner and the title
     * vary.
     */
    static String addAddress(String customerId, String title) throws Exception {
        return post("customer-address", "ADD_ADDRESS", new JSONObject().put("customer_id", customerId).put("address_title", title)
                .put("address", "5 Janpath").put("area_name", "Connaught Place").put("city_name", "New Delhi")
                .put("latitude", "28.6139").put("longitude", "77.2090"));
    }

    static String cartOrder() throws Exception {
        return cartOrder("501");
    }

    /**
     * One cart line of product 2001 with quantity 4 at store 102; returns the new order's id.
     */
    static String cartOrder(String customerId) throws Exception {
        return post("order-place", "CART_ORDER", new JSONObject().put("store_id", "102").put("customer_id", customerId)
                .put("cartItemArr", new JSONArray().put(new JSONObject().put("product_id", "2001").put("qty", "4"))));
    }

    /** A customer new to the stand-in, whose orders and addresses no other test sees; the app is signed in as it. */
    static String newCustomer(String mobile) throws Exception {
        // Registers through customer-reg and takes customer_id from data.success; getString throws
        // if the server leaves it out.
        String customerId = call("customer-reg", new JSONObject().put("mod", "CUSTOMER_REG").put("data_arr",
                new JSONObject().put("name", "Ravi Kumar").put("mobile", mobile)).toString()).getJSONObject("data").getJSONObject("success").getString("customer_id");
        // Rewrites the stored User row, so GlobalMethods.getCustomerId, which reads the first User
        // row, now returns the new id; with no User row, executeSingle gives null and this line
        // throws.
        User user = new Select().from(User.class).executeSingle();
        user.setCustomer_id(customerId);
        user.save();
        return customerId;
    }

    static JSONObject orderDetail(String orderId) throws Exception {
        // A request without a body, so call sends a GET for the customer's view of one order.
        return call("order-detail/CUSTOMER/" + orderId, null).getJSONObject("data").getJSONObject("success");
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the requested type among those the activity's support
        // manager holds.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    /** Taps the rows of a list until the flag the tap saves is set (inactive slots only toast). */
    static boolean tapUntil(RecyclerView rows, int rowId, String flag) {
        // Only children already laid out in the RecyclerView are tried, not every adapter item; if
        // the flag is already true before the loop, the first tap returns true.
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).findViewById(rowId).performClick();
            if (PreferenceManager.getDefaultSharedPreferences(rows.getContext()).getBoolean(flag, false)) return true;
        }
        return false;
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent startedOf(Class<?> type) throws Exception {
        // A one-slot array, because the lambda can only capture effectively final locals; intents
        // for other classes are taken off the queue and dropped while waiting.
        Intent[] found = new Intent[1];
        Launcher.idleUntil(() -> {
            Intent next = started();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        }, 10000);
        assertTrue("started " + type.getSimpleName(), found[0] != null);
        return found[0];
    }

    /** A cart order checked out through Schedule, Address and Payment is placed for the picked slot and address. */
    @Test
    public void cartCheckoutPlacesOrder() throws Exception {
        // The address exists before checkout so the Address page has a row to tap.
        addAddress("Home");
        String orderId = cartOrder();
        // These entries are written before the activity is built, because setup() runs its
        // creation at once.
        GlobalMethods.saveResponse("selected_store_id", "102");
        GlobalMethods.saveResponse("temp_order_id", orderId);
        GlobalMethods.saveResponse("order_from", "1");
        GlobalMethods.saveResponse("store_delivery_commitment", "scheduled");
        CheckOutScreen screen = Robolectric.buildActivity(CheckOutScreen.class, new Intent(app, CheckOutScreen.class)).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager_checkout);

        View schedule = fragment(screen, ScheduleCheckout.class).getView();
        RecyclerView times = list(schedule, R.id.recyclerview_checkout_times);
        // Slots load asynchronously; the wait ends when the first row is laid out, or fails after
        // 10 s.
        assertTrue(Launcher.idleUntil(() -> times.getChildCount() > 0, 10000));
        assertTrue(tapUntil(times, R.id.view_checkouttimes_a_main, "time_selected"));
        // A condition that never holds makes idleUntil use its whole 200 ms, letting the tap's
        // follow-up work run before the slot is read.
        Launcher.idleUntil(() -> false, 200);
        // Read after the tap so the placed order can be compared with what the screen saved.
        String slot = GlobalMethods.getResponse("selected_time_slot");
        schedule.findViewById(R.id.next).performClick();
        // Schedule's Next moves the pager at once, so no wait is needed, unlike the Address step
        // below.
        assertEquals(1, pager.getCurrentItem());

        View address = fragment(screen, AddressCheckout.class).getView();
        RecyclerView addresses = list(address, R.id.recyclerView);
        assertTrue(Launcher.idleUntil(() -> addresses.getChildCount() > 0, 10000));
        addresses.getChildAt(0).findViewById(R.id.view_address_a_content).performClick();
        Launcher.idleUntil(() -> false, 200);
        address.findViewById(R.id.next).performClick();
        assertTrue(Launcher.idleUntil(() -> pager.getCurrentItem() == 2, 10000));

        fragment(screen, PaymentCheckoutNew.class).getView().findViewById(R.id.next).performClick();
        // Payment's Next should start OrderPlacedActivity carrying the same id that was seeded
        // into temp_order_id.
        assertEquals(orderId, startedOf(OrderPlacedActivity.class).getStringExtra("order_id"));
        JSONObject order = orderDetail(orderId);
        assertEquals("Order Placed", order.getJSONObject("detail_info").getString("order_status_name"));
        assertEquals(slot, order.getJSONObject("delivery_info").getString("request_time_slot"));
        // Only the part of full_address before the first comma is compared with the street that
        // addAddress sent.
        assertEquals("5 Janpath", order.getJSONObject("address_info").getString("full_address").split(",")[0]);
    }

    /** Another date drops the slot picked for the old one, and Next then asks for a time. */
    @Test
    public void changingTheDateDropsThePickedSlot() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "102");
        GlobalMethods.saveResponse("store_delivery_commitment", "scheduled");
        CheckOutScreen screen = Robolectric.buildActivity(CheckOutScreen.class, new Intent(app, CheckOutScreen.class)).setup().get();
        View schedule = fragment(screen, ScheduleCheckout.class).getView();
        RecyclerView dates = list(schedule, R.id.recyclerview_checkout_dates);
        // Waits for a second date to tap and for the first date's slots.
        assertTrue(Launcher.idleUntil(() -> dates.getChildCount() > 1 && list(schedule, R.id.recyclerview_checkout_times).getChildCount() > 0, 10000));
        assertTrue(tapUntil(list(schedule, R.id.recyclerview_checkout_times), R.id.view_checkouttimes_a_main, "time_selected"));

        dates.getChildAt(1).findViewById(R.id.view_checkoutdates_a_main).performClick();
        Launcher.idleUntil(() -> list(schedule, R.id.recyclerview_checkout_times).getChildCount() > 0, 10000);
        // The flag set by the slot tap must have been cleared by the date change.
        assertFalse(GlobalMethods.getBooleanFromSharedPreferences(screen, "time_selected"));
        schedule.findViewById(R.id.next).performClick();
        // The toast, and the pager still on page 0, show that Next refused to move on.
        assertEquals("Please Select Time", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewpager_checkout)).getCurrentItem());
    }

    /** Two dates tapped quickly show the slots of the last one only, and Schedule made again lists each date once. */
    @Test
    public void quickDateTapsAndAScheduleMadeAgainListEachOnce() throws Exception {
        // A fresh customer keeps the five booking orders below out of every other test's orders
        // and addresses.
        String customerId = newCustomer("9812300018");
        String address = addAddress(customerId, "Home");
        GlobalMethods.saveResponse("selected_store_id", "102");
        GlobalMethods.saveResponse("store_delivery_commitment", "scheduled");
        CheckOutScreen screen = Robolectric.buildActivity(CheckOutScreen.class, new Intent(app, CheckOutScreen.class)).setup().get();
        View schedule = fragment(screen, ScheduleCheckout.class).getView();
        RecyclerView dates = list(schedule, R.id.recyclerview_checkout_dates);
        RecyclerView times = list(schedule, R.id.recyclerview_checkout_times);
        assertTrue(Launcher.idleUntil(() -> dates.getChildCount() > 2 && times.getChildCount() > 0, 10000));
        int dateCount = dates.getAdapter().getItemCount();
        // The first slot's label, used below to book that same slot full on the second date.
        String firstSlot = ((TextView) times.getChildAt(0).findViewById(R.id.txt_checkouttimes_a_time)).getText().toString();
        dates.getChildAt(1).findViewById(R.id.view_checkoutdates_a_main).performClick();
        // Tapping a date stores it under selected_date, which gives the second date's value for
        // the booking orders.
        String second = GlobalMethods.getResponse("selected_date");
        dates.getChildAt(0).findViewById(R.id.view_checkoutdates_a_main).performClick();
        Launcher.finishRequests();

        // the second date's first slot is booked full by other orders
        for (int i = 0; i < 5; i++) {
            // Each booking needs its own cart order, since ORDER_ADDRESS attaches a date, slot and
            // address to an existing order.
            post("order-place-checkout", "ORDER_ADDRESS", new JSONObject().put("order_id", cartOrder(customerId)).put("customer_id", customerId)
                    .put("address_id", address).put("request_date", second).put("request_time_slot", firstSlot));
        }
        // Date 1, whose first slot is now full, and then date 2 right away: if date 1's late slot
        // list won, tapping row 0 would only toast and time_selected would stay false.
        dates.getChildAt(1).findViewById(R.id.view_checkoutdates_a_main).performClick();
        dates.getChildAt(2).findViewById(R.id.view_checkoutdates_a_main).performClick();
        Launcher.finishRequests();
        assertTrue(Launcher.idleUntil(() -> times.getChildCount() > 0, 10000));
        times.getChildAt(0).findViewById(R.id.view_checkouttimes_a_main).performClick();
        assertTrue(GlobalMethods.getBooleanFromSharedPreferences(screen, "time_selected"));

        // Payment's page drops Schedule's view (once the pager has slid there, which a test can't draw); back at Address it is made again
        ViewPager pager = screen.findViewById(R.id.viewpager_checkout);
        // Without smooth scrolling the pager jumps straight to Payment.
        pager.setCurrentItem(2, false);
        screen.onCloseClick(null);
        View remade = fragment(screen, ScheduleCheckout.class).getView();
        // A different view object shows that Schedule was rebuilt rather than reused.
        assertTrue(remade != schedule);
        RecyclerView remadeDates = list(remade, R.id.recyclerview_checkout_dates);
        Launcher.finishRequests();
        assertTrue(Launcher.idleUntil(() -> remadeDates.getChildCount() > 0, 10000));
        // Equal counts mean the rebuilt list did not add its dates on top of ones it already held.
        assertEquals(dateCount, remadeDates.getAdapter().getItemCount());
    }

    /** The picked date stays picked when checkout rebuilds its pages after an address is added. */
    @Test
    public void addingAnAddressKeepsThePickedDate() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "102");
        GlobalMethods.saveResponse("store_delivery_commitment", "scheduled");
        CheckOutScreen screen = Robolectric.buildActivity(CheckOutScreen.class, new Intent(app, CheckOutScreen.class)).setup().get();
        RecyclerView dates = list(fragment(screen, ScheduleCheckout.class).getView(), R.id.recyclerview_checkout_dates);
        assertTrue(Launcher.idleUntil(() -> dates.getChildCount() > 1, 10000));
        dates.getChildAt(1).findViewById(R.id.view_checkoutdates_a_main).performClick();
        // The second date's value, stored by the tap.
        String picked = GlobalMethods.getResponse("selected_date");

        // Starts the add-address activity; its intent is taken with started() and answered with
        // RESULT_OK, as if an address had been saved.
        screen.onAddressAddClick();
        shadowOf(screen).receiveResult(started(), Activity.RESULT_OK, null);
        // Three seconds for the rebuild and any reloads to settle before comparing.
        Launcher.idleUntil(() -> false, 3000);
        assertEquals(picked, GlobalMethods.getResponse("selected_date"));
    }

    /** Checkout left while the server is slow takes the failed address list quietly. */
    @Test
    public void addressListFailingAfterCheckoutWasLeftIsQuiet() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "102");
        GlobalMethods.saveResponse("store_delivery_commitment", "scheduled");
        // the stand-in answers one request at a time: holding it keeps every answer back until Volley gives up
        synchronized (stubserver.Backend.class) {
            // Built and torn down while the lock is held, so the address request is still waiting
            // when the screen is gone.
            ActivityController<CheckOutScreen> controller = Robolectric.buildActivity(CheckOutScreen.class, new Intent(app, CheckOutScreen.class)).setup();
            controller.pause().stop().destroy();
            // Nine seconds inside the lock let the request time out and its failure arrive after
            // destroy; the test passes if that raises no exception.
            Launcher.idleUntil(() -> false, 9000);
        }
    }

    /** A store with a fixed commitment goes on with the next-hour slot once the first date's slots have loaded. */
    @Test
    public void fixedCommitmentKeepsTheNextHourSlot() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "102");
        GlobalMethods.saveResponse("store_delivery_commitment", "fixed");
        CheckOutScreen screen = Robolectric.buildActivity(CheckOutScreen.class, new Intent(app, CheckOutScreen.class)).setup().get();
        View schedule = fragment(screen, ScheduleCheckout.class).getView();
        // Three seconds for the first date's slots to load; Next is then pressed without tapping
        // any slot.
        Launcher.idleUntil(() -> false, 3000);
        schedule.findViewById(R.id.next).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager_checkout)).getCurrentItem());
    }

    /** In the store's first open hour the fixed next-hour slot is offered. */
    @Test
    public void fixedCommitmentIsOfferedInTheFirstOpenHour() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        GlobalMethods.saveResponse("selected_store_id", "102");
        GlobalMethods.saveResponse("store_delivery_commitment", "fixed");
        // At 14:xx this writes an opening time of 14:00 and a closing time of 16:00, so the
        // current hour is the store's first open hour.
        GlobalMethods.saveResponse("selected_store_open_time", String.format(Locale.US, "%02d:00", hour));
        GlobalMethods.saveResponse("selected_store_close_time", String.format(Locale.US, "%02d:00", hour + 2));
        CheckOutScreen screen = Robolectric.buildActivity(CheckOutScreen.class, new Intent(app, CheckOutScreen.class)).setup().get();
        View schedule = fragment(screen, ScheduleCheckout.class).getView();
        // commitment_layout being visible means the fixed next-hour option is offered.
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.commitment_layout).getVisibility());
        schedule.findViewById(R.id.next).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager_checkout)).getCurrentItem());
    }

    /** A photo of a list picked in ImageOrderActivity is sent as an image order for the store, then slots open. */
    @Test
    public void photoOfListPlacesImageOrder() throws Exception {
        // A small real PNG in the cache directory, so the picked picture can be decoded.
        File photo = new File(app.getCacheDir(), "list.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // EZPhotoPick's static imagePath points at the file before the picker's result comes back.
        EZPhotoPick.imagePath = photo.getPath();
        GlobalMethods.saveResponse("selected_store_id", "101");
        ImageOrderActivity screen = Robolectric.buildActivity(ImageOrderActivity.class, new Intent(app, ImageOrderActivity.class)).setup().get();
        // The upload-choice dialog shown when the screen opens; its gallery row starts the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_upload_option_gallery).performClick();
        Intent picker = started();
        // The picker's own intent is answered with RESULT_OK and no data.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals("MOVE TO CHECKOUT", ((TextView) screen.findViewById(R.id.next)).getText().toString());

        screen.findViewById(R.id.next).performClick();
        startedOf(TimeSlotSelectionActivity.class);
        // The order id and store are read back from the SharedPreferences the screen wrote.
        String orderId = GlobalMethods.getFromSharedPreferences(app, "order_id");
        assertEquals("101", GlobalMethods.getFromSharedPreferences(app, "temp_store_id"));
        JSONObject order = orderDetail(orderId);
        assertEquals("IMAGE ORDER", order.getJSONObject("detail_info").getString("order_type"));
        assertEquals("101", order.getJSONObject("detail_info").getString("store_id"));
        // Exactly one image is attached to the order.
        assertEquals(1, order.getJSONArray("image_info").length());
    }

    /** Slot, address list and cash on delivery place a photo order; OrderPlacedActivity shows its amount, type and slot. */
    @Test
    public void slotAddressAndCashOnDeliveryPlacePhotoOrder() throws Exception {
        addAddress("Office");
        // Places the photo order directly on the server, so the test starts at the slot step.
        String orderId = post("order-place", "IMAGE_ORDER", new JSONObject().put("store_id", "101").put("customer_id", "501")
                .put("orderImageArr", new JSONArray().put(new JSONObject().put("file_name", "order_image.jpg").put("file_data", "AAAA"))));
        // as QuickOrderFragment keeps them for the steps that follow
        GlobalMethods.saveValueInSharedPreferences(app, "order_id", orderId);
        GlobalMethods.saveValueInSharedPreferences(app, "customer_id", "501");
        GlobalMethods.saveValueInSharedPreferences(app, "temp_store_id", "101");

        TimeSlotSelectionActivity slots = Robolectric.buildActivity(TimeSlotSelectionActivity.class, new Intent(app, TimeSlotSelectionActivity.class)).setup().get();
        RecyclerView grid = slots.findViewById(R.id.timeSlotsRecyclerView);
        View picked = null;
        // Up to eight dates are tried, pressing Next to move to the following date, and the first
        // enabled slot card is used; if none is found, picked stays null and the click below
        // throws.
        for (int day = 0; day < 8 && picked == null; day++) {
            if (day > 0) slots.findViewById(R.id.next).performClick();
            Launcher.idleUntil(() -> grid.getChildCount() > 0, 10000);
            for (int i = 0; i < grid.getChildCount() && picked == null; i++) {
                View card = grid.getChildAt(i).findViewById(R.id.time_slot_card_view2);
                if (card.isEnabled()) picked = card;
            }
        }
        picked.performClick();
        // The slot text the tap saved, compared later with the order and with the placed screen.
        String slot = GlobalMethods.getFromSharedPreferences(app, "booking_time_slot");
        slots.findViewById(R.id.nextFab).performClick();
        Intent addressIntent = startedOf(AddressListActivity.class);
        assertEquals("on", addressIntent.getStringExtra("selection_mode"));

        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, addressIntent).setup().get();
        RecyclerView rows = addresses.findViewById(R.id.recyclerView);
        assertTrue(Launcher.idleUntil(() -> rows.getChildCount() > 0, 10000));
        // The last row is tapped, which is expected to select an address and start payment.
        rows.getChildAt(rows.getChildCount() - 1).performClick();

        // The payment activity is built from the intent the address tap started, so it receives
        // the same extras.
        PaymentGatewayActivity payment = Robolectric.buildActivity(PaymentGatewayActivity.class, startedOf(PaymentGatewayActivity.class)).setup().get();
        payment.findViewById(R.id.confirm).performClick();
        Intent placed = startedOf(OrderPlacedActivity.class);
        assertEquals(orderId, placed.getStringExtra("order_id"));
        JSONObject order = orderDetail(orderId);
        assertEquals("Order Placed", order.getJSONObject("detail_info").getString("order_status_name"));
        assertEquals(slot, order.getJSONObject("delivery_info").getString("request_time_slot"));

        OrderPlacedActivity done = Robolectric.buildActivity(OrderPlacedActivity.class, placed).setup().get();
        TextView amount = done.findViewById(R.id.order_amount);
        assertTrue(Launcher.idleUntil(() -> amount.getText().length() > 0, 10000));
        // The amount the server holds for the order, shown with two decimals.
        assertEquals("Amount: Rs. 100.00", amount.getText().toString());
        assertEquals("IMAGE ORDER", ((TextView) done.findViewById(R.id.order_type)).getText().toString());
        // The slot must appear preceded by a space and followed by a newline, so a longer slot
        // text containing it would not match.
        assertTrue(((TextView) done.findViewById(R.id.order_time_slot)).getText().toString().contains(" " + slot + "\n"));
    }

    /** A date with slots shows its grid again after a date without slots hid it. */
    @Test
    public void slotsShowAgainAfterADateWithoutThem() throws Exception {
        // the stand-in gives a store the same slots every day: the first date is asked of a store without slots, the next of one with them
        GlobalMethods.saveValueInSharedPreferences(app, "temp_store_id", "103");
        TimeSlotSelectionActivity slots = Robolectric.buildActivity(TimeSlotSelectionActivity.class, new Intent(app, TimeSlotSelectionActivity.class)).setup().get();
        RecyclerView grid = slots.findViewById(R.id.timeSlotsRecyclerView);
        View card = slots.findViewById(R.id.cardView);
        // Store 103 has no slots, so the slot card is hidden.
        assertTrue(Launcher.idleUntil(() -> card.getVisibility() == View.GONE, 10000));

        // The store is switched before Next, so the next date's slots are requested for store 101.
        GlobalMethods.saveValueInSharedPreferences(app, "temp_store_id", "101");
        slots.findViewById(R.id.next).performClick();
        assertTrue(Launcher.idleUntil(() -> grid.getAdapter().getItemCount() > 0, 10000));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // cardView2 stays hidden once slots are shown.
        assertEquals(View.GONE, slots.findViewById(R.id.cardView2).getVisibility());
    }

    /** A typed list is sent as an item-list order; the wait screen shows the store's amount, stops asking, and continues to checkout. */
    @Test
    public void typedListWaitsForStoreAmount() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "101");
        TypeOrderActivity type = Robolectric.buildActivity(TypeOrderActivity.class, new Intent(app, TypeOrderActivity.class)).setup().get();
        View input = type.findViewById(R.id.input);
        ((EditText) input.findViewById(android.R.id.input)).setText("Toned Milk");
        // The input row holds a text field and an add button under the platform ids
        // android.R.id.input and button1; the chip at index 1, picked next, supplies the quantity
        // that the saved item shows as "1 L".
        input.findViewById(android.R.id.button1).performClick();
        ((ViewGroup) type.findViewById(R.id.chipGroup)).getChildAt(1).performClick();
        type.findViewById(R.id.next).performClick();
        Intent wait = startedOf(OrderWaitScreen.class);
        String orderId = wait.getStringExtra("temp_order_id");
        // The server stores the typed item and its quantity as one string.
        assertEquals("Toned Milk 1 L", orderDetail(orderId).getJSONArray("item_list_info").getString(0));

        OrderWaitScreen screen = Robolectric.buildActivity(OrderWaitScreen.class, wait).setup().get();
        View continueButton = screen.findViewById(R.id.continueButton1);
        // The Continue button appears once the store's amount has been received.
        assertTrue(Launcher.idleUntil(() -> continueButton.getVisibility() == View.VISIBLE, 10000));
        assertTrue(((TextView) screen.findViewById(R.id.messageText)).getText().toString().endsWith("Due Amount Rs. 54.00"));
        // The private timer field is read by reflection; null means the screen has stopped asking
        // the server for the amount.
        java.lang.reflect.Field timer = OrderWaitScreen.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNull(timer.get(screen));

        continueButton.performClick();
        startedOf(CheckOutScreen.class);
        // Continuing hands the same order, and the confirmed amount, to checkout through the cache
        // and SharedPreferences.
        assertEquals(orderId, GlobalMethods.getResponse("temp_order_id"));
        assertEquals("54.00", GlobalMethods.getFromSharedPreferences(app, "amount_confirmed"));
    }

    /** The camera's photo is shown when the screen comes back after the app was closed behind the camera. */
    @Test
    public void cameraPhotoIsShownWhenTheScreenIsMadeAgain() throws Exception {
        ActivityController<QuickOrderActivity> controller = Robolectric.buildActivity(QuickOrderActivity.class).setup();
        // The fab starts an image-capture intent.
        controller.get().findViewById(R.id.fab).performClick();
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its photo into the file it was given
        File[] taken = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("JPEG_"));
        // The screen has already made a JPEG_ file in external storage for the camera; taken[0]
        // fails with an index error if it has not.
        try (FileOutputStream out = new FileOutputStream(taken[0])) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // recreate builds a new activity instance, so the result reaches an instance that did not
        // start the camera and must still find the file.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(((ImageView) controller.get().findViewById(R.id.image_view)).getDrawable() != null);
    }

    /** A monthly recurring order is set for the placed order; orders set one after another share the app's request threads. */
    @Test
    public void monthlyRecurringOrderIsSet() throws Exception {
        String orderId = cartOrder();
        GlobalMethods.saveResponse("selected_store_id", "102");
        // Creates the app's shared request queue first, so its dispatcher threads are already in
        // the baseline count.
        App.getRequestQueue(app);
        Launcher.finishRequests();
        int threads = StoreJobsTest.dispatchers();
        for (int i = 0; i < 3; i++) {
            Intent intent = new Intent(app, SetRecurringOrderActivity.class).putExtra("order_id", orderId);
            // Position 2 of recurrence_type is the monthly option.
            SetRecurringOrderActivity screen = Robolectric.buildActivity(SetRecurringOrderActivity.class, intent).setup().get();
            ((android.widget.Spinner) screen.findViewById(R.id.recurrence_type)).setSelection(2);
            // Waits up to 2 s for the monthly view to show; the result of this wait is not
            // asserted.
            Launcher.idleUntil(() -> screen.findViewById(R.id.monthlyView).isShown(), 2000);
            screen.findViewById(R.id.confirm).performClick();
            // The screen finishes once the server accepts the recurring order.
            assertTrue(Launcher.idleUntil(screen::isFinishing, 10000));
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals("Recurring Order Set!", ShadowToast.getTextOfLatestToast());
        }
        // a queue of each screen's own would leave 12 more; a late answer to an earlier test may start one queue (4) meanwhile
        assertTrue(StoreJobsTest.dispatchers() - threads <= 4);
    }

    /** Daily needs a day and weekly a label before anything is sent. */
    @Test
    public void dailyNeedsADayAndWeeklyALabel() {
        Intent intent = new Intent(app, SetRecurringOrderActivity.class).putExtra("order_id", "1");
        SetRecurringOrderActivity screen = Robolectric.buildActivity(SetRecurringOrderActivity.class, intent).setup().get();
        // With the default type, confirming with no day picked only shows a toast.
        screen.findViewById(R.id.confirm).performClick();
        assertEquals("Please select at least one day!", ShadowToast.getTextOfLatestToast());

        ((android.widget.Spinner) screen.findViewById(R.id.recurrence_type)).setSelection(1);
        // Position 1 is the weekly option; idling the main looper lets the spinner's selection
        // callback run and lay out the day list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView days = screen.findViewById(R.id.recyclerView2);
        // The third day row is tapped, so only the missing label can block confirming.
        days.getChildAt(2).performClick();
        screen.findViewById(R.id.confirm).performClick();
        assertEquals("Enter label!", ((EditText) screen.findViewById(R.id.label2)).getError().toString());
        // The label error is shown and the screen stays open.
        assertFalse(screen.isFinishing());
    }
}
