/*
 * Drives the store-facing screens under Robolectric and checks what each leaves behind. Each test
 * starts an activity with the extras or link it expects and waits through Launcher.idleUntil, with
 * an 8000 limit, for the screen's requests to answer. It then checks views, saved responses,
 * shared preferences and the ActiveAndroid CartProduct table. setUp prepares the simulated device
 * and the shopping coordinates before any screen opens, and tearDown hands over to
 * Launcher.finishRequests before the next test. Helpers lay views out at 1080 px wide, squeeze
 * lists so they page, and count Volley dispatcher threads. NoNetwork swaps the process-wide
 * default HTTPS socket factory, so each test that installs it restores it in a finally block.
 */
package in.shopview.rpsarcade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import in.shopview.rpsarcade.activities.AboutBusinessScreen;
import in.shopview.rpsarcade.activities.ResolveDeepLinksScreen;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.adapters.CategotyItemAdapter;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.models.CategoryItems;
import in.shopview.rpsarcade.models.SubCategory;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.store.fragments.AboutStoreFragment;
import in.shopview.rpsarcade.store.fragments.StoreShopFragment;
import in.shopview.rpsarcade.utilities.BadgeDrawable;
import in.shopview.rpsarcade.utilities.GlobalData;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store home and details, categories and products, search, product details, deep links and the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreJobsTest {

    /**
     * Robolectric's Application for the current test; intents and shared-preference reads and
     * writes are built from it.
     */
    private Application app;

    /**
     * Runs before each test, in this order: the device is started first, then Launcher's
     * coordinates are saved as the shopping position, so the distance check can compute its
     * expected value from the same Launcher constants.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Launcher.startDevice(app);
        // Both coordinates are stored as strings through String.valueOf, keyed shopping_latitude
        // and shopping_longitude, for the screens that read the shopping position.
        GlobalMethods.saveResponse("shopping_latitude", String.valueOf(Launcher.LATITUDE));
        GlobalMethods.saveResponse("shopping_longitude", String.valueOf(Launcher.LONGITUDE));
    }

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void tearDown() throws InterruptedException {
        Launcher.finishRequests();
    }

    /**
     * Advances the paused main looper's clock by the given milliseconds and runs every task that
     * falls due in that span; run(10) lets a tab's fragment transaction commit, and run(1000) lets
     * row animations and delayed work finish.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next screen the activity started, skipping requests that are not screens of the app. */
    private static Intent started(Activity activity) {
        // Loops past started intents that have no component, such as implicit views or dials, and
        // returns the first explicit one; it returns null once the queue is empty.
        Intent next;
        do {
            // Each call removes the intent from the shadow's queue, so calling started again
            // returns the next screen rather than the same one.
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * Measures at exactly 1080 px wide and at most 4000 px tall, then lays out at the measured
     * height. The height is clamped to at least 1 px so an empty view still gets a frame; a
     * RecyclerView only creates view holders during layout, so this is what makes rows reachable.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 1));
    }

    /**
     * Lays the list out first because findViewHolderForAdapterPosition only finds holders that are
     * laid out. A position that did not fit within the 4000 px gives null, and the itemView
     * dereference then throws NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the CartProduct rows whose store_id column equals the given id; tests call it right
     * after a click to see what the click wrote to the table.
     */
    private static List<CartProduct> cart(String storeId) {
        return new Select().from(CartProduct.class).where("store_id=?", storeId).execute();
    }

    /**
     * Opens the home screen with only a store id. The title changing to the store's name marks the
     * store record as loaded, after which the selected_store_* responses and the temp_store_id
     * preference are expected to be filled in.
     */
    @Test
    public void storeHomeChoosesTheStoreAndSwitchesPages() throws Exception {
        final StoreHomeScreen home = Robolectric.buildActivity(StoreHomeScreen.class, new Intent(app, StoreHomeScreen.class).putExtra("store_id", "101")).setup().get();
        // Wrapped in assertTrue: the title must match within the 8000 limit given to
        // Launcher.idleUntil, or the test fails instead of waiting on.
        assertTrue(Launcher.idleUntil(() -> "Fresh Mart Grocery".contentEquals(home.getTitle()), 8000));
        // The shop page is the container's fragment when the screen first opens.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.store_container) instanceof StoreShopFragment);
        // the store the checkout, the slots and the labels work with
        assertEquals("101", GlobalMethods.getResponse("selected_store_id"));
        assertEquals("Fresh Mart Grocery", GlobalMethods.getResponse("selected_store_name"));
        assertEquals("12 Janpath, Connaught Place, New Delhi 110001", GlobalMethods.getResponse("selected_store_address"));
        assertEquals("fixed", GlobalMethods.getResponse("store_delivery_commitment"));
        assertEquals("101", GlobalMethods.getFromSharedPreferences(app, "temp_store_id"));
        // Only the form of the status is pinned, either Yes or No.
        assertTrue(GlobalMethods.getFromSharedPreferences(app, "selected_store_status").matches("Yes|No"));

        // card4 swaps the container to the About page, which must show the same address the home
        // screen saved above.
        home.onCardClick(home.findViewById(R.id.card4));
        Fragment about = home.getSupportFragmentManager().findFragmentById(R.id.store_container);
        assertTrue(about instanceof AboutStoreFragment);
        assertEquals("12 Janpath, Connaught Place, New Delhi 110001", ((TextView) about.getView().findViewById(R.id.fullAddress)).getText().toString());
    }

    /**
     * Covers three gaps in store data: no opening hours, a category with no sub-categories, and a
     * store that does not track stock.
     */
    @Test
    public void storePagesWithoutHoursSubCategoriesOrStockCounts() throws Exception {
        // the store's record carries no hours: the About page shows the default 8 AM to 9 PM
        org.json.JSONObject record = CheckoutJobsTest.call("store-detail/customer_store_info/103", null);
        // Fetches the served record through CheckoutJobsTest.call, blanks both times, and saves
        // the edited JSON under the request's address so the screen is given this copy.
        record.getJSONObject("data").getJSONObject("success").getJSONObject("store_info").put("store_open_time", "").put("store_close_time", "");
        GlobalMethods.saveResponse("https://console.storefront-api.example/sapi/v3/store-detail/customer_store_info/103", record.toString());
        // showAboutUs set to yes opens the home screen straight on the About page, which is why no
        // card is clicked before the hours are read.
        final StoreHomeScreen home = Robolectric.buildActivity(StoreHomeScreen.class, new Intent(app, StoreHomeScreen.class)
                .putExtra("store_id", "103").putExtra("showAboutUs", "yes")).setup().get();
        Fragment about = home.getSupportFragmentManager().findFragmentById(R.id.store_container);
        assertEquals("08:00 AM-09:00 PM", ((TextView) about.getView().findViewById(R.id.openCloseTime)).getText().toString());

        // a category without sub-categories still gets its "All" tab
        home.onCardClick(home.findViewById(R.id.card1));
        // card1 brings back the shop page, whose tab strip is then checked.
        StoreShopFragment shop = (StoreShopFragment) home.getSupportFragmentManager().findFragmentById(R.id.store_container);
        final com.google.android.material.tabs.TabLayout tabs = shop.getView().findViewById(R.id.tabLayout);
        // Waits for the first category's three tabs to be built before setUpViewpager replaces
        // them with a category whose JSON has only an id and a name.
        assertTrue(Launcher.idleUntil(() -> tabs.getTabCount() == 3, 8000));
        shop.setUpViewpager(new in.shopview.rpsarcade.store.models.ProductCategory("62", "Personal Care",
                new org.json.JSONObject().put("id", "62").put("name", "Personal Care")));
        // One tab: the category object lists no sub-categories, so only the All tab is built.
        assertEquals(1, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText().toString());

        // the store keeps no stock counts (inventory management "0", quantity 0): plus adds one more
        in.shopview.rpsarcade.models.Product soap = new in.shopview.rpsarcade.models.Product();
        // Built by hand with available quantity 0 and stock availability 1, as the existing
        // comment's no-stock-count store has; the image path is empty.
        soap.setProduct_id("3003");
        soap.setProduct_name("Neem Soap");
        soap.setProduct_brand("Margo");
        soap.setProduct_size("75");
        soap.setProduct_unit_name("GM");
        soap.setProduct_mrp("45.00");
        soap.setProduct_price("38.00");
        soap.setPurchase_price("30.00");
        soap.setProduct_available_qty("0");
        soap.setStock_availability("1");
        soap.setProduct_image("");
        // A standalone RecyclerView hosted by the home activity drives the products adapter
        // without the shop fragment; the adapter's last two arguments are the store id 103 and the
        // inventory flag 0.
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(home));
        list.setAdapter(new in.shopview.rpsarcade.store.adapters.StoreProductsAdapter(home, new java.util.ArrayList<>(java.util.Collections.singletonList(soap)), "103", "0"));
        // The first tap creates the cart row and the plus raises it. The expected 2 shows the plus
        // is not held back by the available quantity of 0; row is called again so the holder is
        // found after the first click.
        row(list, 0).findViewById(R.id.addToCart).performClick();
        row(list, 0).findViewById(R.id.addToCartPlus).performClick();
        assertEquals("2", cart("103").get(0).getProduct_qty());
    }

    /**
     * Checks that paging asks again after a failure, and that a request failing after the activity
     * is destroyed still completes once.
     */
    @Test
    public void storePagesOutliveAFailedRequest() throws Exception {
        ActivityController<StoreHomeScreen> controller = Robolectric.buildActivity(StoreHomeScreen.class, new Intent(app, StoreHomeScreen.class).putExtra("store_id", "101")).setup();
        final StoreHomeScreen home = controller.get();
        // Four products means the first page is in, so the next page starts at offset 4, which the
        // start=4 check below relies on.
        assertTrue(Launcher.idleUntil(() -> allProducts(home) != null && allProducts(home).getAdapter().getItemCount() == 4, 8000));
        final RecyclerView products = allProducts(home);
        // Settles the first page's requests before the listener is added, so asked counts only the
        // requests the scrolls below make.
        Launcher.finishRequests();
        final List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Volley calls a finished listener once for each request as it finishes, failed or not, so
        // each entry is one attempt's URL.
        App.getRequestQueue(app).addRequestFinishedListener(request -> asked.add(request.getUrl()));
        try {
            // the next page fails without a connection; once it is back, scrolling asks for it again
            network(false);
            // The offline scroll must give exactly one finished request. With the connection back,
            // a second scroll gives a second request, and its start=4 shows the failed page was
            // asked for again, not skipped.
            scrollDown(products);
            assertTrue(Launcher.idleUntil(() -> asked.size() == 1, 8000));
            network(true);
            scrollDown(products);
            assertTrue(Launcher.idleUntil(() -> asked.size() == 2, 8000));
            assertTrue(asked.get(1).contains("start=4"));

            // a review page fails after the person has left the store
            home.onCardClick(home.findViewById(R.id.card4));
            // The reviews list of the About page, which pages as it scrolls, like the products.
            final RecyclerView reviews = home.getSupportFragmentManager().findFragmentById(R.id.store_container).getView().findViewById(R.id.rcy_feedback);
            assertTrue(Launcher.idleUntil(() -> reviews.getAdapter().getItemCount() >= 2, 8000));
            // Settles the first review pages so that the cleared asked list hears only the failing
            // request below.
            Launcher.finishRequests();
            asked.clear();
            network(false);
            scrollDown(reviews);
            // pause, stop and destroy in that order leave the screen while the review request is
            // still in flight; that request must still finish exactly once afterwards.
            controller.pause().stop().destroy();
            assertTrue(Launcher.idleUntil(() -> asked.size() == 1, 8000));
        } finally {
            // Always restores the default socket factory: the factory is process-wide, so leaving
            // it failing would break every later HTTPS request in the run.
            network(true);
        }
    }

    /**
     * Checks that loading products, searches and reviews again reuses the existing Volley threads
     * instead of starting new ones.
     */
    @Test
    public void storeHomeRepeatedLoadsStartNoRequestThreads() throws Exception {
        final StoreHomeScreen home = Robolectric.buildActivity(StoreHomeScreen.class, new Intent(app, StoreHomeScreen.class).putExtra("store_id", "101")).setup().get();
        assertTrue(Launcher.idleUntil(() -> allProducts(home) != null && allProducts(home).getAdapter().getItemCount() == 4, 8000));
        final RecyclerView products = allProducts(home);
        // card2 opens the search page, so its search field is only looked up after that click.
        home.onCardClick(home.findViewById(R.id.card2));
        EditText search = home.findViewById(R.id.searchProduct);
        home.onCardClick(home.findViewById(R.id.card4));
        // Found through the container's current fragment, the About page opened by card4 just
        // above.
        final RecyclerView reviews = home.getSupportFragmentManager().findFragmentById(R.id.store_container).getView().findViewById(R.id.rcy_feedback);
        assertTrue(Launcher.idleUntil(() -> reviews.getAdapter().getItemCount() >= 2, 8000));
        // Settles the first loads so the baseline below already includes every thread they
        // started.
        Launcher.finishRequests();

        // the next page of products and of reviews as the lists scroll, and searches
        int threads = dispatchers();
        // Three rounds of paging, searching and review paging. A new request queue adds four
        // dispatcher threads, so any load that built one would make the final count differ from
        // the baseline.
        for (int i = 0; i < 3; i++) {
            home.onCardClick(home.findViewById(R.id.card1));
            scrollDown(products);
            Launcher.finishRequests();
            home.onCardClick(home.findViewById(R.id.card2));
            search.setText("rice " + i);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Launcher.finishRequests();
            home.onCardClick(home.findViewById(R.id.card4));
            scrollDown(reviews);
            Launcher.finishRequests();
        }
        assertEquals(threads, dispatchers());
    }

    /** The shop page's list of all the category's products. */
    private static RecyclerView allProducts(StoreHomeScreen home) {
        // Walks the fragments held by the activity's manager and returns the list of the
        // StoreProductListFragment whose type argument is All and whose view exists, or null
        // before one is created; callers check for null first. getArguments is not null-checked,
        // so every StoreProductListFragment found must carry arguments.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof in.shopview.rpsarcade.store.fragments.StoreProductListFragment && "All".equals(fragment.getArguments().getString("type"))
                    && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_products);
            }
        }
        return null;
    }

    /** A swipe up on a list that shows less than it holds (a short screen), so that it scrolls down. */
    private static void scrollDown(RecyclerView list) {
        // Forces the list to exactly 60 px tall so it shows less than it holds, then scrollBy(0,
        // 30) moves it down 30 px; the screens answer that scroll by asking for the next page, as
        // the tests check.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60);
        list.scrollBy(0, 30);
    }

    /** Volley's network threads alive now: each new request queue starts four. */
    static int dispatchers() {
        // Counts live threads whose class name is exactly Volley's NetworkDispatcher, so no
        // reference to Volley's class is needed. A RequestQueue starts four of them by default, so
        // each new queue raises the count by four.
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("com.android.volley.NetworkDispatcher")) count++;
        }
        return count;
    }

    /** Turns the phone's connection on or off. */
    private static void network(boolean on) {
        // Turning on puts back the factory held in NoNetwork.ONLINE. Turning off builds a
        // NoNetwork, whose constructor installs it as the default, and keeps no reference to it,
        // since only that side effect is needed.
        if (on) HttpsURLConnection.setDefaultSSLSocketFactory(NoNetwork.ONLINE);
        else new NoNetwork("");
    }

    /**
     * Checks that the details screen shows the distance from the shopping position to the store,
     * and that its call button dials the store.
     */
    @Test
    public void storeDetailsShowTheDistanceInKilometres() throws Exception {
        final BusinessDetailActivity details = Robolectric.buildActivity(BusinessDetailActivity.class,
                new Intent(app, BusinessDetailActivity.class).putExtra("store_id", "101")).setup().get();
        final TextView distance = details.findViewById(R.id.distance);
        // The KM suffix appearing marks the distance as computed.
        assertTrue(Launcher.idleUntil(() -> distance.getText().toString().endsWith(" KM"), 8000));
        float[] metres = new float[1];
        // The expected distance comes from the platform's distanceBetween, in metres, from
        // Launcher's point to the store's coordinates. It is divided by 1000 below and compared
        // within 0.02 km, or 20 m, which leaves room for the screen's rounding.
        Location.distanceBetween(Launcher.LATITUDE, Launcher.LONGITUDE, 28.6172, 77.2183, metres);
        // Strips the KM suffix the wait above required, leaving a number Double.parseDouble
        // accepts.
        double shown = Double.parseDouble(distance.getText().toString().replace(" KM", ""));
        assertEquals(metres[0] / 1000.0, shown, 0.02);
        assertEquals("Fresh Mart Grocery", ((TextView) details.findViewById(R.id.txt_business_name)).getText().toString());

        // A null view is accepted. The screen starts a dial intent, which opens the dialler with
        // the number and needs no call permission.
        details.onCallClick(null);
        // Reads the queue directly instead of using started: the dial intent has no component, and
        // started would skip it.
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9810000101", dial.getDataString());
    }

    /**
     * Checks that a Reviews tab opens and that the favourite is stored for the store.
     */
    @Test
    public void aboutTheStoreTabsAndFavourite() throws Exception {
        Intent intent = new Intent(app, AboutBusinessScreen.class).putExtra("store_id", "104").putExtra("store_open_time", "06:00")
                .putExtra("store_close_time", "13:00").putExtra("businessImage", R.drawable.ic_fruits).putExtra("position", 0);
        final AboutBusinessScreen about = Robolectric.buildActivity(AboutBusinessScreen.class, intent).setup().get();
        final TextView name = about.findViewById(R.id.storeName);
        assertTrue(Launcher.idleUntil(() -> "Green Basket Fruits".contentEquals(name.getText()), 8000));
        com.google.android.material.tabs.TabLayout tabs = about.findViewById(R.id.tabs);
        // Tab 1 is Reviews; run(10) lets its fragment transaction commit before the tag lookup.
        tabs.getTabAt(1).select();
        run(10);
        assertNotNull(about.getSupportFragmentManager().findFragmentByTag("Reviews"));

        // Stored as a boolean preference keyed isFav_ followed by the store id, so this store's
        // key is isFav_104.
        about.onFavClick(null);
        assertTrue(GlobalMethods.getBooleanFromSharedPreferences(app, "isFav_104"));
    }

    /**
     * Checks that the details screen reads its store from a link, and what it shows when rating
     * and position are blank.
     */
    @Test
    public void storeDetailsFromALinkAndWithoutRatingOrPlace() throws Exception {
        // a link names the store in its address and carries no extras
        final BusinessDetailActivity linked = Robolectric.buildActivity(BusinessDetailActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://storefront-app.example/store/browse?store_id=101")).setClass(app, BusinessDetailActivity.class)).setup().get();
        final TextView linkedName = linked.findViewById(R.id.txt_business_name);
        // The name arriving shows the store id was read from the link's query, since this intent
        // carries no extras.
        assertTrue(Launcher.idleUntil(() -> "Fresh Mart Grocery".contentEquals(linkedName.getText()), 8000));

        // a store not yet rated and not yet placed on the map (its record as the screen shows it first)
        org.json.JSONObject record = CheckoutJobsTest.call("store-detail/customer_store_info/102", null);
        // Blanks rating, latitude and longitude in the served record and saves it under the
        // request's address, so the screen is given this copy.
        record.getJSONObject("data").getJSONObject("success").getJSONObject("store_info").put("rating", "").put("latitude", "").put("longitude", "");
        GlobalMethods.saveResponse("https://console.storefront-api.example/sapi/v3/store-detail/customer_store_info/102", record.toString());
        // create runs only onCreate, so the checks below see what that step drew from the saved
        // record before start, resume or any answer on the looper.
        BusinessDetailActivity details = Robolectric.buildActivity(BusinessDetailActivity.class,
                new Intent(app, BusinessDetailActivity.class).putExtra("store_id", "102")).create().get();
        assertEquals("Daily Bread Bakery", ((TextView) details.findViewById(R.id.txt_business_name)).getText().toString());
        // With no coordinates the distance field reads Locate instead of a number of kilometres.
        assertEquals("Locate", ((TextView) details.findViewById(R.id.distance)).getText().toString());
        assertEquals("9810000102", ((TextView) details.findViewById(R.id.txt_contact_phone)).getText().toString());
        // Only the opening bracket of the rating count is checked, so any count passes while the
        // rating is blank.
        assertTrue(((TextView) details.findViewById(R.id.txt_business_rating_count)).getText().toString().startsWith("("));
    }

    /**
     * Checks that the Orders tab asks for sign-in first, and that once signed in its label counts
     * orders from the server.
     */
    @Test
    public void aboutTheStoreListsOrdersAfterSignInAndCountsThem() throws Exception {
        CheckoutJobsTest.cartOrder();
        Intent intent = new Intent(app, AboutBusinessScreen.class).putExtra("store_id", "102").putExtra("store_open_time", "07:00")
                .putExtra("store_close_time", "21:00").putExtra("businessImage", R.drawable.ic_bakery).putExtra("position", 0);

        // not signed in: the Orders tab asks to sign in, then lists the orders
        AboutBusinessScreen about = Robolectric.buildActivity(AboutBusinessScreen.class, intent).setup().get();
        final TextView name = about.findViewById(R.id.storeName);
        assertTrue(Launcher.idleUntil(() -> "Daily Bread Bakery".contentEquals(name.getText()), 8000));
        com.google.android.material.tabs.TabLayout tabs = about.findViewById(R.id.tabs);
        // Tab 2 is Orders. With nobody signed in it starts LoginActivity for a result instead of
        // listing.
        tabs.getTabAt(2).select();
        run(10);
        Intent login = shadowOf(about).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        final RecyclerView orders = about.getSupportFragmentManager().findFragmentByTag("Orders").getView().findViewById(R.id.recyclerView);
        Launcher.finishRequests();
        TalkJobsTest.signIn();
        // Sends RESULT_OK back for the exact intent that was started, which is how the screen
        // learns sign-in finished and loads the orders list found above.
        shadowOf(about).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(Launcher.idleUntil(() -> orders.getAdapter().getItemCount() > 0, 8000));

        // signed in: the Orders tab counts the orders the server has now, not the count kept from before
        org.json.JSONArray counts = CheckoutJobsTest.call("customer-update-detail", new org.json.JSONObject().put("mod", "STORE_ORDER_COUNT")
                .put("data_arr", new org.json.JSONObject().put("customer_id", "501")).toString()).getJSONObject("data").getJSONArray("success");
        String count = "";
        for (int i = 0; i < counts.length(); i++) {
            if (counts.getJSONObject(i).getString("store_id").equals("102")) count = counts.getJSONObject(i).getString("order_count");
        }
        // A fresh screen, now signed in, must label tab 2 from that server count instead of a
        // count kept from the earlier screen.
        about = Robolectric.buildActivity(AboutBusinessScreen.class, intent).setup().get();
        final com.google.android.material.tabs.TabLayout signedInTabs = about.findViewById(R.id.tabs);
        final String label = "Orders (" + count + ")";
        assertTrue(Launcher.idleUntil(() -> label.contentEquals(signedInTabs.getTabAt(2).getText()), 8000));
    }

    @Test
    public void aboutTheStoreWithoutAConnection() throws Exception {
        Intent intent = new Intent(app, AboutBusinessScreen.class).putExtra("store_id", "104").putExtra("store_open_time", "06:00")
                .putExtra("store_close_time", "13:00").putExtra("businessImage", R.drawable.ic_fruits).putExtra("position", 0);
        // The network is cut before the screen is built, so its first request already fails.
        network(false);
        try {
            // the overview's request fails: its spinner goes away
            AboutBusinessScreen about = Robolectric.buildActivity(AboutBusinessScreen.class, intent).setup().get();
            // getLatestDialog is the spinner the screen showed, and it must stop showing once the
            // request fails. If no dialog had been shown, the call would return null and this line
            // would throw.
            assertTrue(Launcher.idleUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 8000));

            // the reviews fail to load after the person has moved on to the Orders tab
            com.google.android.material.tabs.TabLayout tabs = about.findViewById(R.id.tabs);
            tabs.getTabAt(1).select();
            // executePendingTransactions commits each tab's fragment at once, so Reviews is really
            // created and its request sent before Orders replaces it.
            about.getSupportFragmentManager().executePendingTransactions();
            tabs.getTabAt(2).select();
            about.getSupportFragmentManager().executePendingTransactions();
            Launcher.finishRequests();
            // The Orders fragment must still be attached after the earlier Reviews request fails.
            assertNotNull(about.getSupportFragmentManager().findFragmentByTag("Orders"));
        } finally {
            network(true);
        }
    }

    /**
     * Checks that the slider shows nothing for a setting that is not a list of slides, and that a
     * slide with no link opens nothing when tapped.
     */
    @Test
    public void storeSliderWithoutSlidesOrLinks() throws Exception {
        // A bare platform Activity hosts the slider; the adapter needs only a context and the JSON
        // string.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.smarteist.autoimageslider.SliderView slider = new com.smarteist.autoimageslider.SliderView(activity);
        activity.setContentView(slider);
        // the slider's setting is not a list of slides: it shows none
        slider.setSliderAdapter(new in.shopview.rpsarcade.adapters.SliderAdapter(activity, "slides"));
        // Laid out so the slider inflates its pages. The text slides is not a JSON array, so no
        // page and no image view appear.
        layout(slider);
        assertTrue(slider.findViewById(R.id.iv_auto_image_slider) == null);

        // a slide without a web link: a tap opens nothing
        shadowOf(app).checkActivities(true);
        slider.setSliderAdapter(new in.shopview.rpsarcade.adapters.SliderAdapter(activity, "[{\"image_path\":\"https://console.storefront.example/slider.png\"}]"));
        layout(slider);
        // With checkActivities(true), starting an activity that nothing resolves would throw, and
        // the null check after it shows the tap started nothing at all.
        slider.findViewById(R.id.iv_auto_image_slider).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    /**
     * The same thread count check as on the home screen, for the About screen's Reviews and Orders
     * tabs.
     */
    @Test
    public void aboutTheStoreRepeatedLoadsStartNoRequestThreads() throws Exception {
        // Signed in first, so the Orders tab loads orders instead of starting LoginActivity.
        TalkJobsTest.signIn();
        Intent intent = new Intent(app, AboutBusinessScreen.class).putExtra("store_id", "101").putExtra("store_open_time", "08:00")
                .putExtra("store_close_time", "22:00").putExtra("businessImage", R.drawable.ic_grocery).putExtra("position", 0);
        AboutBusinessScreen about = Robolectric.buildActivity(AboutBusinessScreen.class, intent).setup().get();
        com.google.android.material.tabs.TabLayout tabs = about.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        Launcher.finishRequests();
        tabs.getTabAt(2).select();
        Launcher.finishRequests();

        // each visit to the Reviews and Orders tabs loads them again
        int threads = dispatchers();
        // The baseline is taken after each tab has loaded once. Three more visits to each must
        // reuse the same request queue, or the count grows by four for each new queue.
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(1).select();
            Launcher.finishRequests();
            tabs.getTabAt(2).select();
            Launcher.finishRequests();
        }
        assertEquals(threads, dispatchers());
    }

    /**
     * Checks that category tiles start ProductsScreen with that tile's tabs, and how the All
     * Products screen builds its tabs.
     */
    @Test
    public void categoriesOpenProductTabs() throws Exception {
        Intent intent = new Intent(app, CategoryListingScreen.class).putExtra("open_image_order", "no")
                .putExtra("store_id", "101").putExtra("business_type", "Grocery");
        final CategoryListingScreen categories = Robolectric.buildActivity(CategoryListingScreen.class, intent).setup().get();
        final RecyclerView tiles = categories.findViewById(R.id.recyclerView);
        // Staples, Dairy and Snacks, then Express Order
        assertTrue(Launcher.idleUntil(() -> tiles.getAdapter().getItemCount() == 4, 8000));
        // Tile 0 is the first category. Tapping its image starts ProductsScreen with that tile's
        // shown name as parent_category_name.
        View tile = row(tiles, 0);
        tile.findViewById(R.id.categoryImage).performClick();
        Intent products = started(categories);
        assertEquals(ProductsScreen.class.getName(), products.getComponent().getClassName());
        assertEquals(((TextView) tile.findViewById(R.id.categoryName)).getText().toString(), products.getStringExtra("parent_category_name"));

        // The started intent is replayed into a real ProductsScreen, so the extras the tile built,
        // sub_cat_list among them, decide its tabs.
        ProductsScreen screen = Robolectric.buildActivity(ProductsScreen.class, products).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager_products);
        // a tab for "All <category>" and one for each sub-category
        assertEquals(new org.json.JSONObject(products.getStringExtra("sub_cat_list")).length(), pager.getAdapter().getCount());
        // More than two pages means the first category has the All tab plus at least two
        // sub-categories.
        assertTrue(pager.getAdapter().getCount() > 2);
        // Looked up through the pager, which finds the list of a page the pager has already built.
        final RecyclerView list = pager.findViewById(R.id.recyclerview_products);
        assertTrue(Launcher.idleUntil(() -> list.getAdapter().getItemCount() > 0, 8000));

        // "All Products" gets one tab for every category the store has, after the first
        Intent all = new Intent(app, ProductsScreen.class).putExtra("cat_id", "").putExtra("parent_category_name", "All Products")
                .putExtra("sub_category_name", "All Products").putExtra("sub_cat_id", "").putExtra("sub_cat_list", "{\"\":\"All Products\"}")
                .putExtra("search_key", "");
        // An empty cat_id and a one-entry sub_cat_list ask for every category. Four pages are
        // expected, with Dairy at index 2.
        screen = Robolectric.buildActivity(ProductsScreen.class, all).setup().get();
        pager = screen.findViewById(R.id.viewpager_products);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Dairy", pager.getAdapter().getPageTitle(2).toString());
    }

    /**
     * Checks a link without extras, and a business type whose tiles are sub-categories.
     */
    @Test
    public void categoriesOpenFromALinkAndWithoutSubCategories() throws Exception {
        // a link that carries the store but no extras: the store is kept and the app starts again
        CategoryListingScreen link = Robolectric.buildActivity(CategoryListingScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://storefront-app.example/store?store_id=101"))).setup().get();
        assertEquals(SplashScreenActivity.class.getName(), started(link).getComponent().getClassName());
        // The store id from the link's query is saved as the selected store even though the screen
        // hands over to the splash screen.
        assertEquals("101", GlobalMethods.getResponse("selected_store_id"));

        // business type -4 lists each sub-category as a tile of its own, which holds no sub-categories
        Intent intent = new Intent(app, CategoryListingScreen.class).putExtra("open_image_order", "no")
                .putExtra("store_id", "101").putExtra("business_type", "-4");
        final CategoryListingScreen categories = Robolectric.buildActivity(CategoryListingScreen.class, intent).setup().get();
        final RecyclerView tiles = categories.findViewById(R.id.recyclerView);
        // Rice, Flour, Pulses, Milk, Butter & Cheese, Chips, Biscuits, then Express Order
        assertTrue(Launcher.idleUntil(() -> tiles.getAdapter().getItemCount() == 8, 8000));
        // Under business type -4, tile 0 is the sub-category Rice itself, so its name becomes
        // parent_category_name.
        row(tiles, 0).findViewById(R.id.categoryImage).performClick();
        Intent products = started(categories);
        assertEquals(ProductsScreen.class.getName(), products.getComponent().getClassName());
        assertEquals("Rice", products.getStringExtra("parent_category_name"));
    }

    /**
     * Checks the category row adapter on its own: the tint of a recycled row's icon, and what a
     * sub-category tap reports and starts.
     */
    @Test
    public void rootCategoryRowsReportSubCategoryTapsAndTintOnlyTheCatalog() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Two rows: the catalog row, whose icon the adapter tints, and a Grocery row whose two
        // sub-categories give the tap target.
        CategoryItems catalog = new CategoryItems();
        catalog.setId("9");
        catalog.setTitle("Catalog");
        catalog.setSubCategory(new ArrayList<SubCategory>());
        CategoryItems grocery = new CategoryItems();
        grocery.setId("11");
        grocery.setTitle("Grocery");
        grocery.setContainSubCategory(true);
        grocery.setSubCategory(new ArrayList<>(Arrays.asList(new SubCategory("111", "", "Rice", "", ""), new SubCategory("112", "", "Flour", "", ""))));
        CategotyItemAdapter adapter = new CategotyItemAdapter(host, Arrays.asList(catalog, grocery));
        final List<String> heard = new ArrayList<>();
        // Only sub-category taps are recorded, as position plus name; the root callback stays
        // empty because no root row is tapped.
        adapter.SetOnItemClickListner(new CategotyItemAdapter.SetOnItemClick() {
            @Override
            public void onRootCategory(int pos) {
            }

            @Override
            public void onSubCategory(int pos, String catName) {
                heard.add(pos + " " + catName);
            }
        });
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // Cast to the raw Adapter so createViewHolder and bindViewHolder accept a plain
        // ViewHolder; the unchecked warning this cast raises is suppressed.
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter) adapter;
        // One holder of view type 0 is bound to both rows in turn, the way recycling reuses it.
        RecyclerView.ViewHolder holder = rows.createViewHolder(list, 0);
        ImageView icon = holder.itemView.findViewById(R.id.img_category_a_icon);

        // the catalog's white icon sits on orange; the holder, recycled for another row, draws its icon untinted
        rows.bindViewHolder(holder, 0);
        assertNotNull(icon.getColorFilter());
        rows.bindViewHolder(holder, 1);
        // A null filter after rebinding to row 1 shows the adapter clears the tint it set for row
        // 0, so it does not stay on the reused icon.
        assertNull(icon.getColorFilter());

        ViewGroup subCategories = holder.itemView.findViewById(R.id.linear_category_a_subcategory);
        // The holder is now bound to Grocery, so child 1 of the sub-category container is Flour.
        subCategories.getChildAt(1).findViewById(R.id.viewSubCategory).performClick();
        // The listener hears position 1, the Grocery row, with the name Flour.
        assertEquals(Arrays.asList("1 Flour"), heard);
        // The adapter also starts ProductsScreen itself, with the tapped sub-category's id 112.
        Intent products = shadowOf(host).getNextStartedActivity();
        assertEquals(ProductsScreen.class.getName(), products.getComponent().getClassName());
        assertEquals("112", products.getStringExtra("sub_cat_id"));
    }

    /**
     * Checks that the sort screen's choice reaches ProductsScreen and is saved as the sort
     * settings.
     */
    @Test
    public void sortingIsChosenOnTheSortScreen() {
        // ProductsScreen takes the store from the saved selected_store_id response.
        GlobalMethods.saveResponse("selected_store_id", "101");
        Intent intent = new Intent(app, ProductsScreen.class).putExtra("cat_id", "11").putExtra("parent_category_name", "Staples")
                .putExtra("sub_category_name", "Rice").putExtra("sub_cat_id", "111").putExtra("sub_cat_list", "{\"111\":\"Rice\"}")
                .putExtra("search_key", "");
        ProductsScreen products = Robolectric.buildActivity(ProductsScreen.class, intent).setup().get();
        // The sort button starts SortbyScreen for a result.
        products.onFilterClick(products.findViewById(R.id.sort_fab));
        Intent sortby = shadowOf(products).getNextStartedActivityForResult().intent;
        assertEquals(SortbyScreen.class.getName(), sortby.getComponent().getClassName());

        SortbyScreen sort = Robolectric.buildActivity(SortbyScreen.class, sortby).setup().get();
        // The option tagged 3 is price ascending. It must end the sort screen with result code
        // 100, which is then handed back to ProductsScreen with the same intent.
        sort.getWindow().getDecorView().findViewWithTag("3").performClick();
        assertEquals(100, shadowOf(sort).getResultCode());
        shadowOf(products).receiveResult(sortby, 100, null);
        // Two settings are saved: the sort name, and the query suffix that gets added to the
        // product request, here product_mrp ascending.
        assertEquals("price", GlobalMethods.getFromSharedPreferences(app, "sort_by"));
        assertEquals("&sort=product_mrp%20ASC", GlobalMethods.getFromSharedPreferences(app, "sort_filter"));
    }

    /**
     * Checks that a sort result reaches a recreated screen, and that a failed product page is
     * asked for again on the next swipe.
     */
    @Test
    public void sortingReachesAScreenRecreatedMeanwhileAndAFailedPageIsAskedForAgain() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "101");
        Intent intent = new Intent(app, ProductsScreen.class).putExtra("cat_id", "11").putExtra("parent_category_name", "Staples")
                .putExtra("sub_category_name", "All Staples").putExtra("sub_cat_id", "").putExtra("sub_cat_list", "{\"\":\"All Staples\"}")
                .putExtra("search_key", "");
        ActivityController<ProductsScreen> controller = Robolectric.buildActivity(ProductsScreen.class, intent).setup();
        controller.get().onFilterClick(controller.get().findViewById(R.id.sort_fab));
        // the phone turns while the sort screen is open, then the sort comes back
        controller.recreate();
        // Writes sort_flag 4 directly and delivers result 100 with request code 1. The expected
        // filter is product_mrp DESC, so flag 4 gives price descending, the reverse of tag 3's
        // ascending order.
        GlobalMethods.saveValueInSharedPreferences(app, "sort_flag", "4");
        shadowOf(controller.get()).callOnActivityResult(1, 100, null);
        assertEquals("&sort=product_mrp%20DESC", GlobalMethods.getFromSharedPreferences(app, "sort_filter"));

        // Basmati Rice, Sona Masoori Rice, Whole Wheat Atta and Toor Dal, in a list shorter than its rows
        ProductsScreen screen = Robolectric.buildActivity(ProductsScreen.class, intent).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerview_products);
        assertTrue(Launcher.idleUntil(() -> list.getAdapter().getItemCount() == 4, 8000));
        // Fails every HTTPS connection and counts those aimed at GlobalData.SOLR_HOST, the host
        // the page request is expected to reach here.
        NoNetwork noNetwork = new NoNetwork(GlobalData.SOLR_HOST);
        try {
            // the next page fails for want of a network; the next swipe asks for it again
            scrollDown(list);
            // The failed page makes one connection try. finishRequests settles that failure before
            // the second swipe, which must try again and bring the count to 2.
            assertTrue(Launcher.idleUntil(() -> noNetwork.tries.get() == 1, 8000));
            Launcher.finishRequests();
            scrollDown(list);
            assertTrue(Launcher.idleUntil(() -> noNetwork.tries.get() == 2, 8000));
        } finally {
            noNetwork.end();
        }
    }

    /** Takes the network away: every https connection fails until end(); counts the connections tried to one host. */
    static class NoNetwork extends SSLSocketFactory {
        /**
         * Captured when the class is first initialised, before any instance replaces the default.
         * end and network(true) restore it, and the cipher-suite methods delegate to it.
         */
        static final SSLSocketFactory ONLINE = HttpsURLConnection.getDefaultSSLSocketFactory();
        /**
         * The host whose connection tries are counted.
         */
        private final String host;
        /**
         * An AtomicInteger, because the test thread reads the count while connections may be tried
         * on other threads.
         */
        final AtomicInteger tries = new AtomicInteger();

        /**
         * The constructor installs the instance as the default factory, so building one takes the
         * network away for each HttpsURLConnection made afterwards.
         */
        NoNetwork(String host) {
            this.host = host;
            HttpsURLConnection.setDefaultSSLSocketFactory(this);
        }

        /**
         * Puts back the factory captured in ONLINE.
         */
        void end() {
            HttpsURLConnection.setDefaultSSLSocketFactory(ONLINE);
        }

        /**
         * Only this layered overload counts tries; the other overloads fail without counting.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Compares the host argument, which hides the field of the same name, with the stored
            // host.
            if (this.host.equals(host)) tries.incrementAndGet();
            // ConnectException is an IOException, so a connection attempt made through this
            // factory fails.
            throw new ConnectException("no network");
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            throw new ConnectException("no network");
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            throw new ConnectException("no network");
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            throw new ConnectException("no network");
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            throw new ConnectException("no network");
        }

        /**
         * Both cipher-suite lists come from the saved online factory.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return ONLINE.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return ONLINE.getSupportedCipherSuites();
        }
    }

    /**
     * Checks that the search history keeps five entries, newest first, and that a result can go
     * into the cart.
     */
    @Test
    public void productSearchKeepsFiveSearchesAndAddsToTheCart() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "101");
        // Five saved searches, ps1 to ps5. The new search must take ps1 and push the rest down, so
        // old4 ends at ps5 and old5 drops off.
        for (int i = 1; i <= 5; i++) GlobalMethods.saveValueInSharedPreferences(app, "ps" + i, "old" + i);
        Intent intent = new Intent(app, SearchScreen.class).putExtra("cat_id", "11").putExtra("search_key", "");
        SearchScreen search = Robolectric.buildActivity(SearchScreen.class, intent).setup().get();
        EditText field = search.findViewById(R.id.search);
        field.setText("rice");
        // The search key action both saves the history and starts ProductsSearchScreen with the
        // text as search_key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("rice", GlobalMethods.getFromSharedPreferences(app, "ps1"));
        assertEquals("old4", GlobalMethods.getFromSharedPreferences(app, "ps5"));
        Intent results = started(search);
        assertEquals(ProductsSearchScreen.class.getName(), results.getComponent().getClassName());
        assertEquals("rice", results.getStringExtra("search_key"));

        // The started intent is replayed into a real results screen.
        ProductsSearchScreen screen = Robolectric.buildActivity(ProductsSearchScreen.class, results).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerview_products);
        // Basmati Rice and Sona Masoori Rice
        assertTrue(Launcher.idleUntil(() -> list.getAdapter().getItemCount() == 2, 8000));
        // Adding row 0 must write one CartProduct for store 101 and put a BadgeDrawable layer into
        // the cart icon.
        row(list, 0).findViewById(R.id.view_product_a_add_to_cart).performClick();
        assertEquals(1, cart("101").size());
        LayerDrawable icon = (LayerDrawable) ((ImageView) screen.findViewById(R.id.img_products_cart)).getDrawable();
        assertTrue(icon.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);
    }

    /**
     * Checks the add, plus and minus buttons on the details screen against the cart table.
     */
    @Test
    public void productDetailsAddToTheCartWithTheStepper() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "101");
        Intent intent = new Intent(app, ProductDetailsScreen.class).putExtra("product_name", "Basmati Rice").putExtra("brand_name", "India Gate")
                .putExtra("product_id", "1001").putExtra("product_size", "1").putExtra("product_unit", "KG")
                .putExtra("selling_price", "145.00").putExtra("product_image_url", "https://img.example/1001.jpg");
        final ProductDetailsScreen screen = Robolectric.buildActivity(ProductDetailsScreen.class, intent).setup().get();
        final TextView category = screen.findViewById(R.id.txt_product_d_category);
        // The category text arriving marks the details request as answered before the cart buttons
        // are used.
        assertTrue(Launcher.idleUntil(() -> category.getText().length() > 0, 8000));

        // Adding writes quantity 1 with the brand from the extras. Plus raises it to 2, and two
        // minus taps bring it to 1 and then 0, at which point the row is deleted instead of kept
        // at 0.
        screen.findViewById(R.id.txt_product_d_add_to_cart).performClick();
        CartProduct row = cart("101").get(0);
        assertEquals("India Gate", row.getProduct_brand());
        assertEquals("1", row.getProduct_qty());
        screen.findViewById(R.id.view_product_d_plus).performClick();
        assertEquals("2", cart("101").get(0).getProduct_qty());
        screen.findViewById(R.id.view_product_d_minus).performClick();
        screen.findViewById(R.id.view_product_d_minus).performClick();
        assertTrue(cart("101").isEmpty());
    }

    /**
     * Checks the favourite across reopened screens, offline details, and a product with no similar
     * products.
     */
    @Test
    public void productDetailsShowTheirOwnDetailsAndKeepTheFavourite() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "101");
        // Signed in first; the favourite test below runs for customer 501.
        TalkJobsTest.signIn();
        Intent milk = new Intent(app, ProductDetailsScreen.class).putExtra("product_name", "Toned Milk").putExtra("brand_name", "Amul")
                .putExtra("product_id", "1005").putExtra("product_size", "1").putExtra("product_unit", "L").putExtra("selling_price", "54.00");
        final ProductDetailsScreen screen = Robolectric.buildActivity(ProductDetailsScreen.class, milk).setup().get();
        final TextView count = screen.findViewById(R.id.txt_product_d_count);
        // The count text is the size and unit from the extras joined by a space.
        assertTrue(Launcher.idleUntil(() -> "1 L".contentEquals(count.getText()), 8000));

        // a favourite shows as one when the product is opened again, and a tap takes it away
        ImageView heart = screen.findViewById(R.id.img_product_d_favorite);
        // getCreatedFromResId reports which drawable resource the heart was set from, so grey
        // means not a favourite.
        assertEquals(R.drawable.ic_heart_grey, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        // The tap's state must show on a freshly built screen, so it is kept outside the activity.
        heart = Robolectric.buildActivity(ProductDetailsScreen.class, milk).setup().get().findViewById(R.id.img_product_d_favorite);
        assertEquals(R.drawable.ic_heart_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(R.drawable.ic_heart_grey, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart = Robolectric.buildActivity(ProductDetailsScreen.class, milk).setup().get().findViewById(R.id.img_product_d_favorite);
        assertEquals(R.drawable.ic_heart_grey, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // with no network, Marie Biscuits keeps its own name and not the details of a product loaded before
        Intent biscuits = new Intent(app, ProductDetailsScreen.class).putExtra("product_name", "Marie Biscuits").putExtra("brand_name", "Britannia")
                .putExtra("product_id", "1008").putExtra("product_size", "250").putExtra("product_unit", "G").putExtra("selling_price", "32.00");
        // Counts connection tries to the details host; the screen's request must fail once.
        NoNetwork noNetwork = new NoNetwork("console.retailer.example");
        try {
            ProductDetailsScreen offline = Robolectric.buildActivity(ProductDetailsScreen.class, biscuits).setup().get();
            assertTrue(Launcher.idleUntil(() -> noNetwork.tries.get() == 1, 8000));
            // Settles the failed request before the name is read, so the check sees the screen
            // after the failure.
            Launcher.finishRequests();
            assertEquals("Marie Biscuits", ((TextView) offline.findViewById(R.id.txt_product_d_name)).getText().toString());
        } finally {
            noNetwork.end();
        }

        // Chocolate Cup Cake has no similar products: its pictures and details still show
        Intent cake = new Intent(app, ProductDetailsScreen.class).putExtra("product_name", "Chocolate Cup Cake").putExtra("brand_name", "Daily Bread")
                .putExtra("product_id", "2003").putExtra("product_size", "1").putExtra("product_unit", "PC").putExtra("selling_price", "35.00");
        // A product expected to have no similar products.
        final ProductDetailsScreen cakeScreen = Robolectric.buildActivity(ProductDetailsScreen.class, cake).setup().get();
        final TextView cakeCount = cakeScreen.findViewById(R.id.txt_product_d_count);
        assertTrue(Launcher.idleUntil(() -> "1 PC".contentEquals(cakeCount.getText()), 8000));
        // The picture pager still has two pages without similar products.
        assertEquals(2, ((ViewPager) cakeScreen.findViewById(R.id.viewpager_product_details)).getAdapter().getCount());
    }

    /**
     * Checks which screen a shared link opens for a store, a product, an unknown type and a
     * missing product.
     */
    @Test
    public void deepLinksOpenTheStoreOrTheProduct() throws Exception {
        ResolveDeepLinksScreen link = Robolectric.buildActivity(ResolveDeepLinksScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://storefront-app.example/?type=store&id=101"))).setup().get();
        // The screen finishes itself once it has started the next screen, so isFinishing marks
        // that moment.
        assertTrue(Launcher.idleUntil(link::isFinishing, 8000));
        Intent next = started(link);
        assertEquals(StoreHomeScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("store_id"));

        // The product id joins product and store with an underscore, as in 1001_101; the store
        // part becomes the selected store.
        link = Robolectric.buildActivity(ResolveDeepLinksScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://storefront-app.example/?type=product&id=1001_101"))).setup().get();
        assertTrue(Launcher.idleUntil(link::isFinishing, 8000));
        next = started(link);
        assertEquals(ProductDetailsScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("Basmati Rice", next.getStringExtra("product_name"));
        assertEquals("India Gate", next.getStringExtra("brand_name"));
        assertEquals("101", GlobalMethods.getResponse("selected_store_id"));

        // an unknown kind of link starts the app
        link = Robolectric.buildActivity(ResolveDeepLinksScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://storefront-app.example/?type=offer&id=1"))).setup().get();
        // No wait: an unknown type starts SplashScreenActivity during setup itself.
        assertEquals(SplashScreenActivity.class.getName(), started(link).getComponent().getClassName());

        // so does a link to a product that the store no longer has
        final ResolveDeepLinksScreen gone = Robolectric.buildActivity(ResolveDeepLinksScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://storefront-app.example/?type=product&id=9999_101"))).setup().get();
        // A one-element array lets the lambda keep the intent it found, since a lambda may only
        // capture effectively final locals. The splash start only comes after the product lookup
        // answers, hence the polling.
        final Intent[] opened = {null};
        assertTrue(Launcher.idleUntil(() -> (opened[0] = started(gone)) != null, 8000));
        assertEquals(SplashScreenActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    /**
     * Checks that the store's cart page asks for sign-in, then goes on to checkout once a user
     * exists.
     */
    @Test
    public void storeCartContinuesToCheckoutOnceSignedIn() throws Exception {
        // A cart row for store 103, saved before the screen opens, gives the cart page something
        // to continue with.
        new CartProduct("3001", "Paracetamol 500", "Crocin", "15", "28.00", "2", "TAB", "", "103").save();
        final StoreHomeScreen home = Robolectric.buildActivity(StoreHomeScreen.class, new Intent(app, StoreHomeScreen.class).putExtra("store_id", "103")).setup().get();
        assertTrue(Launcher.idleUntil(() -> "Wellness Chemist".contentEquals(home.getTitle()), 8000));
        // card3 shows the cart page with its Continue button.
        home.onCardClick(home.findViewById(R.id.card3));
        View continueButton = home.findViewById(R.id.continue_button);
        continueButton.performClick();
        // With no User row, Continue starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());

        // signed in meanwhile (LoginActivity saves the User row): Continue now places the cart order
        User user = new User();
        user.setCustomer_id("501");
        user.save();
        continueButton.performClick();
        Intent next = null;
        // Polls started(home) in 20 ms looper steps for up to 8000 ms of real time. If nothing
        // starts, next stays null and the next line fails on it.
        for (long end = System.currentTimeMillis() + 8000; next == null && System.currentTimeMillis() < end; run(20)) next = started(home);
        assertEquals(CheckOutScreen.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Checks the cart's sign-in step, the store's minimum, re-reading on resume, and the cart
     * order.
     */
    @Test
    public void cartRulesAndCartOrder() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "101");
        // Two rows worth 2 × 20.00 + 1 × 32.00 = 72.00, below the 100.00 minimum the store
        // reports.
        new CartProduct("1007", "Potato Chips", "Lays", "52", "20.00", "2", "GM", "", "101").save();
        new CartProduct("1008", "Marie Biscuits", "Britannia", "250", "32.00", "1", "GM", "", "101").save();

        // not signed in: Continue asks for sign-in first
        ActivityController<CartScreen> controller = Robolectric.buildActivity(CartScreen.class).setup();
        CartScreen screen = controller.get();
        // With no User row, Continue starts LoginActivity for a result.
        screen.onContinueClick(null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Saving a User with customer id 501 counts as signed in for the fresh screen built next.
        User user = new User();
        user.setCustomer_id("501");
        user.save();
        controller = Robolectric.buildActivity(CartScreen.class).setup();
        screen = controller.get();
        TextView total = screen.findViewById(R.id.txt_cart_total);
        // minimum_order_amount reaching shared preferences marks the store's limits as loaded.
        assertTrue(Launcher.idleUntil(() -> "100.00".equals(GlobalMethods.getFromSharedPreferences(app, "minimum_order_amount")), 8000));
        assertTrue(total.getText().toString().contains("72.00"));

        // below the store's minimum: a message and no order
        screen.onContinueClick(null);
        // 72.00 is below the minimum, so only a toast appears; the limit is printed as 100.0 and
        // not as the stored 100.00.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("minimum order is Rs. 100.0"));

        // the cart is read again when the screen comes back
        new CartProduct("1001", "Basmati Rice", "India Gate", "1", "145.00", "1", "KG", "", "101").save();
        // pause then resume must reread the table: three rows, 72.00 + 145.00 = 217.00.
        controller.pause().resume();
        RecyclerView list = screen.findViewById(R.id.recyclerview_cart);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(total.getText().toString().contains("217.00"));

        // Now above the minimum, Continue creates the cart order, finishes the screen and opens
        // CheckOutScreen, leaving temp_order_id and order_from 1 saved.
        screen.onContinueClick(null);
        final CartScreen cartScreen = screen;
        assertTrue(Launcher.idleUntil(cartScreen::isFinishing, 8000));
        assertEquals(CheckOutScreen.class.getName(), started(screen).getComponent().getClassName());
        assertNotNull(GlobalMethods.getResponse("temp_order_id"));
        assertEquals("1", GlobalMethods.getResponse("order_from"));
    }

    /**
     * Checks that quick deletes each remove their own row, and that empty limits do not block
     * Continue.
     */
    @Test
    public void quickDeletesRemoveTheirOwnRowsAndEmptyLimitsLetTheCartContinue() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "101");
        new CartProduct("1007", "Potato Chips", "Lays", "52", "20.00", "2", "GM", "", "101").save();
        new CartProduct("1008", "Marie Biscuits", "Britannia", "250", "32.00", "1", "GM", "", "101").save();
        new CartProduct("1001", "Basmati Rice", "India Gate", "1", "145.00", "1", "KG", "", "101").save();
        User user = new User();
        user.setCustomer_id("501");
        user.save();
        CartScreen screen = Robolectric.buildActivity(CartScreen.class).setup().get();
        assertTrue(Launcher.idleUntil(() -> "100.00".equals(GlobalMethods.getFromSharedPreferences(app, "minimum_order_amount")), 8000));

        // the second delete is tapped while the first row still slides out
        RecyclerView list = screen.findViewById(R.id.recyclerview_cart);
        // Both rows are looked up before either click, so the second tap lands on the second row
        // while the first still slides out. After 1000 ms only product 1001 must remain, both in
        // the list and in the table.
        View first = row(list, 0).findViewById(R.id.layout_cart_a_swipe_content);
        View second = row(list, 1).findViewById(R.id.layout_cart_a_swipe_content);
        first.performClick();
        second.performClick();
        run(1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, cart("101").size());
        assertEquals("1001", cart("101").get(0).getProduct_id());

        // a store page that found no limits saved them empty: they read as none
        GlobalMethods.saveValueInSharedPreferences(app, "minimum_order_amount", "");
        GlobalMethods.saveValueInSharedPreferences(app, "maximum_order_amount", "");
        screen.onContinueClick(null);
        assertTrue(Launcher.idleUntil(screen::isFinishing, 8000));
        assertEquals(CheckOutScreen.class.getName(), started(screen).getComponent().getClassName());
    }
}
