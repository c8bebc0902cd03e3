package in.shopview.rpsarcade;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;

import in.shopview.rpsarcade.address.AddressLocationSetActivity;
import in.shopview.rpsarcade.bluetooth_printer.PrinterConnectActivity;
import in.shopview.rpsarcade.fragments.AddressCheckout;
import in.shopview.rpsarcade.fragments.CheckoutCompletedOrdersFragment;
import in.shopview.rpsarcade.fragments.CheckoutPendingOrdersFragment;
import in.shopview.rpsarcade.fragments.ItemListOrderFragment;
import in.shopview.rpsarcade.fragments.OrderProcessFragment;
import in.shopview.rpsarcade.utilities.Flags;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import static in.shopview.rpsarcade.CheckoutJobsTest.addAddress;
import static in.shopview.rpsarcade.CheckoutJobsTest.call;
import static in.shopview.rpsarcade.CheckoutJobsTest.cartOrder;
import static in.shopview.rpsarcade.CheckoutJobsTest.fragment;
import static in.shopview.rpsarcade.CheckoutJobsTest.newCustomer;
import static in.shopview.rpsarcade.CheckoutJobsTest.orderDetail;
import static in.shopview.rpsarcade.CheckoutJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cancelling and declining orders, and adding and removing addresses, against the server stand-in as customer 501. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderJobsTest {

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

    private static String status(String orderId) throws Exception {
        return orderDetail(orderId).getJSONObject("detail_info").getString("order_status_name");
    }

    static String placedOrder() throws Exception {
        String orderId = cartOrder();
        post("order-place-checkout", "ORDER_ADDRESS", new JSONObject().put("order_id", orderId).put("customer_id", "501")
                .put("address_id", addAddress("Home")));
        post("order-place-payment-mode", "ORDER_PAYMENT_MODE", new JSONObject().put("order_id", orderId).put("customer_id", "501").put("payment_mode", "cod"));
        assertEquals("Order Placed", status(orderId));
        return orderId;
    }

    /** The order's details, as OrderAdapter opens them, once their tabs have loaded. */
    private OrderDetailsActivity loadedDetails(String orderId) throws Exception {
        OrderDetailsActivity screen = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(app, OrderDetailsActivity.class).putExtra("order_id", orderId)).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertTrue(Launcher.idleUntil(() -> pager.getAdapter() != null, 10000));
        return screen;
    }

    /** A placed order's invoice opens from its details and is printed as a raster on the paired printer. */
    @Test
    public void placedOrderInvoiceIsPrinted() throws Exception {
        String orderId = placedOrder();
        OrderDetailsActivity details = loadedDetails(orderId);
        assertEquals("Invoice", ((ViewPager) details.findViewById(R.id.viewpager)).getAdapter().getPageTitle(1));
        shadowOf(details).clickMenuItem(R.id.order_invoice);
        Intent invoice = shadowOf(app).getNextStartedActivity();
        assertEquals("Order Invoice", invoice.getStringExtra("title"));
        WebViewScreen web = Robolectric.buildActivity(WebViewScreen.class, invoice).setup().get();
        web.findViewById(R.id.shareButton).performClick();

        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        InputStream sent = shadowOf(printer.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        new Thread(() -> {
            try {
                for (int b; (b = sent.read()) != -1; ) received.write(b);
            } catch (Exception ignored) {
            }
        }).start();
        PrinterConnectActivity screen = Robolectric.buildActivity(PrinterConnectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView devices = screen.findViewById(R.id.device_list);
        devices.performItemClick(null, 0, 0);
        TextView status = screen.findViewById(R.id.status_text);
        assertTrue(Launcher.idleUntil(() -> status.getText().toString().equals("Invoice sent to Printer"), 10000));
        byte[] bytes = received.toByteArray();
        String text = new String(bytes, "ISO-8859-1");
        assertTrue(text.startsWith("Order No. " + orderId));
        int raster = text.indexOf("\u001Dv0\u0000");
        assertEquals(48, bytes[raster + 4]);
    }

    /** The invoice page redirects while it loads; once it has loaded, no loading dialog stays on screen. */
    @Test
    public void invoiceThatRedirectsLeavesNoLoadingDialog() {
        String url = "https://console.storefront.example/invoice/1";
        WebViewScreen web = Robolectric.buildActivity(WebViewScreen.class, new Intent(app, WebViewScreen.class)
                .putExtra("title", "Order Invoice").putExtra("url", url).putExtra("order_id", "1")).setup().get();
        android.webkit.WebView page = web.findViewById(R.id.webView);
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, url, null);
        client.onPageStarted(page, url + "/view", null);
        client.onPageFinished(page, url + "/view");
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    /** A placed order is cancelled from its details' Process tab after the confirmation. */
    @Test
    public void placedOrderIsCancelledFromDetails() throws Exception {
        String orderId = placedOrder();
        OrderDetailsActivity screen = loadedDetails(orderId);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Launcher.idleUntil(() -> false, 200);
        fragment(screen, OrderProcessFragment.class).getView().findViewById(R.id.cancel_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Launcher.idleUntil(() -> {
            try {
                return status(orderId).equals("Cancelled");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    /** The customer declines a quoted order from its details with the first loaded reason. */
    @Test
    public void quotedOrderIsDeclinedWithReason() throws Exception {
        String orderId = post("order-place", "ITEM_LIST_ORDER", new JSONObject().put("store_id", "101").put("customer_id", "501")
                .put("itemListArr", new JSONArray().put("Toned Milk 1 L")));
        // as OrderAdapter opens a quoted item-list order
        Intent details = new Intent(app, ListOrderDetailsActivity.class).putExtra("order_id", orderId).putExtra("order_invoice", "")
                .putExtra("order_status", "1").putExtra("order_status_name", "Checkout Pending").putExtra("store_id", "101").putExtra("customer_id", "501");
        shadowOf(Robolectric.buildActivity(ListOrderDetailsActivity.class, details).setup().get()).clickMenuItem(R.id.change_status);
        ChangeOrderStatusActivity screen = Robolectric.buildActivity(ChangeOrderStatusActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView reason = screen.findViewById(R.id.reason);
        assertTrue(Launcher.idleUntil(() -> reason.getText().toString().equals("Ordered by mistake"), 20000));
        screen.findViewById(R.id.change_status).performClick();
        assertTrue(Launcher.idleUntil(() -> {
            try {
                return status(orderId).equals("Declined");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        Launcher.idleUntil(() -> false, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(screen.isFinishing());
        JSONArray history = orderDetail(orderId).getJSONArray("history_info");
        assertEquals("Ordered by mistake", history.getJSONObject(history.length() - 1).getString("comment"));
    }

    /** My Orders pages on past a page of orders still at checkout, and its pages share the app's request threads. */
    @Test
    public void completedOrdersPagePastOrdersAtCheckout() throws Exception {
        String customerId = newCustomer("9812300017");
        String address = addAddress(customerId, "Home");
        // newest first: five placed orders, five left at checkout, two placed ones
        for (int i = 0; i < 12; i++) {
            String orderId = post("order-place", "CART_ORDER", new JSONObject().put("store_id", "103").put("customer_id", customerId)
                    .put("cartItemArr", new JSONArray().put(new JSONObject().put("product_id", "3001").put("qty", "2"))));
            if (i >= 2 && i < 7) continue;
            post("order-place-checkout", "ORDER_ADDRESS", new JSONObject().put("order_id", orderId).put("customer_id", customerId).put("address_id", address));
            post("order-place-payment-mode", "ORDER_PAYMENT_MODE", new JSONObject().put("order_id", orderId).put("customer_id", customerId).put("payment_mode", "cod"));
        }

        App.getRequestQueue(app);
        Launcher.finishRequests();
        int threads = StoreJobsTest.dispatchers();
        OrderHistoryActivity screen = Robolectric.buildActivity(OrderHistoryActivity.class, new Intent(app, OrderHistoryActivity.class)).setup().get();
        RecyclerView completed = fragment(screen, CheckoutCompletedOrdersFragment.class).getView().findViewById(R.id.recyclerView);
        assertTrue(Launcher.idleUntil(() -> {
            completed.scrollBy(0, completed.getHeight());
            return completed.getAdapter().getItemCount() == 7;
        }, 10000));
        RecyclerView pending = fragment(screen, CheckoutPendingOrdersFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(5, pending.getAdapter().getItemCount());
        Launcher.finishRequests();
        // a queue of each page load's own would leave 8 more; a late answer to an earlier test may start one queue (4) meanwhile
        assertTrue(StoreJobsTest.dispatchers() - threads <= 4);
    }

    /** An item-list order lists its items once, also when their tab is made again. */
    @Test
    public void itemListShowsEachItemOnceWhenItsTabIsMadeAgain() throws Exception {
        String customerId = newCustomer("9812300019");
        String orderId = post("order-place", "ITEM_LIST_ORDER", new JSONObject().put("store_id", "101").put("customer_id", customerId)
                .put("itemListArr", new JSONArray().put("Toned Milk 1 L").put("Potato Chips")));
        post("order-place-checkout", "ORDER_ADDRESS", new JSONObject().put("order_id", orderId).put("customer_id", customerId).put("address_id", addAddress(customerId, "Home")));
        post("order-place-payment-mode", "ORDER_PAYMENT_MODE", new JSONObject().put("order_id", orderId).put("customer_id", customerId).put("payment_mode", "cod"));
        OrderDetailsActivity screen = loadedDetails(orderId);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals("Items", pager.getAdapter().getPageTitle(1));
        View items = fragment(screen, ItemListOrderFragment.class).getView();
        assertEquals(2, ((RecyclerView) items.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // the last tab drops the items' view (once the pager has slid there, which a test can't draw); the items' tab makes it again
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pager.setCurrentItem(1);
        View remade = fragment(screen, ItemListOrderFragment.class).getView();
        assertTrue(remade != items);
        assertEquals(2, ((RecyclerView) remade.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** The delete button at checkout's address step removes the address from the list and the server. */
    @Test
    public void addressIsRemovedAtCheckout() throws Exception {
        String kept = addAddress("Home");
        String removed = addAddress("Old flat");
        GlobalMethods.saveResponse("selected_store_id", "102");
        GlobalMethods.saveResponse("store_delivery_commitment", "scheduled");
        CheckOutScreen screen = Robolectric.buildActivity(CheckOutScreen.class, new Intent(app, CheckOutScreen.class)).setup().get();
        RecyclerView rows = fragment(screen, AddressCheckout.class).getView().findViewById(R.id.recyclerView);
        assertTrue(Launcher.idleUntil(() -> rows.getAdapter().getItemCount() >= 2 && rows.getChildCount() >= 2, 10000));
        int count = rows.getAdapter().getItemCount();
        int last = rows.getChildCount() - 1;
        assertEquals("Old flat", ((TextView) rows.getChildAt(last).findViewById(R.id.address_title)).getText().toString());

        rows.getChildAt(last).findViewById(R.id.img_cart_a_delete).performClick();
        assertEquals(count - 1, rows.getAdapter().getItemCount());
        assertTrue(Launcher.idleUntil(() -> {
            try {
                String list = call("customer-address", new JSONObject().put("mod", "ADDRESS_LIST")
                        .put("data_arr", new JSONObject().put("customer_id", "501")).toString()).toString();
                return !list.contains("\"" + removed + "\"");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        assertTrue(call("customer-address", new JSONObject().put("mod", "ADDRESS_LIST")
                .put("data_arr", new JSONObject().put("customer_id", "501")).toString()).toString().contains("\"" + kept + "\""));
        assertFalse(screen.isFinishing());
    }

    /** Removing an address above the picked one keeps that one picked; removing the picked one leaves none. */
    @Test
    public void removingAnAddressKeepsThePickedOne() throws Exception {
        String customerId = newCustomer("9812300020");
        addAddress(customerId, "Home");
        addAddress(customerId, "Office");
        addAddress(customerId, "Old flat");
        GlobalMethods.saveResponse("selected_store_id", "102");
        GlobalMethods.saveResponse("store_delivery_commitment", "scheduled");
        CheckOutScreen screen = Robolectric.buildActivity(CheckOutScreen.class, new Intent(app, CheckOutScreen.class)).setup().get();
        View step = fragment(screen, AddressCheckout.class).getView();
        RecyclerView rows = step.findViewById(R.id.recyclerView);
        assertTrue(Launcher.idleUntil(() -> rows.getChildCount() == 3, 10000));
        rows.getChildAt(1).findViewById(R.id.view_address_a_content).performClick();
        Launcher.idleUntil(() -> false, 200);
        String picked = GlobalMethods.getResponse("selected_address_id");

        rows.getChildAt(0).findViewById(R.id.img_cart_a_delete).performClick();
        Launcher.idleUntil(() -> false, 200);
        assertEquals(picked, GlobalMethods.getResponse("selected_address_id"));
        assertTrue(GlobalMethods.getBooleanFromSharedPreferences(app, "address_selected"));

        rows.getChildAt(0).findViewById(R.id.img_cart_a_delete).performClick();
        Launcher.idleUntil(() -> false, 200);
        assertFalse(GlobalMethods.getBooleanFromSharedPreferences(app, "address_selected"));
        step.findViewById(R.id.next).performClick();
        assertEquals("Please Select Address", ShadowToast.getTextOfLatestToast());
    }

    /** An address added manually (area picked from the list) is saved for the customer and listed on return. */
    @Test
    public void addressIsAddedManually() throws Exception {
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class, new Intent(app, AddressListActivity.class)).setup();
        list.get().findViewById(R.id.add_address).performClick();
        ActivityController<AddAddressActivity> adding = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AddAddressActivity add = adding.get();
        View area = add.findViewById(R.id.area_selection);
        assertTrue(Launcher.idleUntil(() -> {
            area.performClick();
            return shadowOf(app).peekNextStartedActivity() != null;
        }, 10000));
        ActivityController<FakeSpinnerActivity> spinner = Robolectric.buildActivity(FakeSpinnerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ListView areas = spinner.get().findViewById(R.id.spinner_list);
        areas.performItemClick(areas.getChildAt(0), 0, 0);
        String areaName = GlobalMethods.getFromSharedPreferences(app, "selectedDataListItem");
        adding.pause().resume();
        ((EditText) add.findViewById(R.id.address_name)).setText("7 Park Street");
        ((EditText) add.findViewById(R.id.pin_code)).setText("110001");
        add.findViewById(R.id.save).performClick();
        assertTrue(Launcher.idleUntil(() -> Flags.NEW_ADDRESS_ADDED, 10000));

        list.pause().resume();
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        assertTrue(Launcher.idleUntil(() -> rows.getAdapter().getItemCount() > 0
                && ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.full_address)).getText().toString().equals("7 Park Street"), 10000));
        String saved = call("customer-address", new JSONObject().put("mod", "ADDRESS_LIST")
                .put("data_arr", new JSONObject().put("customer_id", "501")).toString()).toString();
        assertTrue(saved.contains("\"area_name\":\"" + areaName + "\""));
    }

    /** The area where the device is comes preselected before the areas after it, and the screen may be left right after saving. */
    @Test
    public void currentAreaIsPreselectedAndTheScreenMayBeLeftAfterSaving() throws Exception {
        newCustomer("9812300021");
        GlobalMethods.saveValueInSharedPreferences(app, "temp_current_area_name", "Connaught Place");
        Flags.NEW_ADDRESS_ADDED = false;
        ActivityController<AddAddressActivity> adding = Robolectric.buildActivity(AddAddressActivity.class, new Intent(app, AddAddressActivity.class)).setup();
        AddAddressActivity add = adding.get();
        View save = add.findViewById(R.id.save);
        assertTrue(Launcher.idleUntil(save::isEnabled, 10000));
        assertEquals("Connaught Place", ((TextView) add.findViewById(R.id.area_name)).getText().toString());

        ((EditText) add.findViewById(R.id.address_name)).setText("9 Park Street");
        save.performClick();
        assertTrue(Launcher.idleUntil(() -> Flags.NEW_ADDRESS_ADDED, 10000));
        // back before the screen closes itself
        adding.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    /** The map that places a new address stops following the device's location when it closes. */
    @Test
    public void addressMapStopsLocationUpdatesWhenClosed() throws Exception {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        int listeners = locations.getLocationUpdateListeners().size();
        ActivityController<AddressLocationSetActivity> map = Robolectric.buildActivity(AddressLocationSetActivity.class).setup();
        assertTrue(Launcher.idleUntil(() -> locations.getLocationUpdateListeners().size() > listeners, 2000));
        map.pause().stop().destroy();
        assertEquals(listeners, locations.getLocationUpdateListeners().size());
    }
}
