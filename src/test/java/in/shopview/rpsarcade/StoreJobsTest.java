package in.shopview.rpsarcade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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

import java.time.Duration;
import java.util.List;

import in.shopview.rpsarcade.activities.AboutBusinessScreen;
import in.shopview.rpsarcade.activities.ResolveDeepLinksScreen;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.store.fragments.AboutStoreFragment;
import in.shopview.rpsarcade.store.fragments.StoreShopFragment;
import in.shopview.rpsarcade.utilities.BadgeDrawable;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6-J12: store home and details, categories and products, search, product details, deep links and the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Launcher.startDevice(app);
        GlobalMethods.saveResponse("shopping_latitude", String.valueOf(Launcher.LATITUDE));
        GlobalMethods.saveResponse("shopping_longitude", String.valueOf(Launcher.LONGITUDE));
    }

    @After
    public void tearDown() throws InterruptedException {
        Launcher.finishRequests();
    }

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next screen the activity started, skipping requests that are not screens of the app. */
    private static Intent started(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 1));
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<CartProduct> cart(String storeId) {
        return new Select().from(CartProduct.class).where("store_id=?", storeId).execute();
    }

    @Test
    public void j6_storeHomeChoosesTheStoreAndSwitchesPages() throws Exception {
        final StoreHomeScreen home = Robolectric.buildActivity(StoreHomeScreen.class, new Intent(app, StoreHomeScreen.class).putExtra("store_id", "101")).setup().get();
        assertTrue(Launcher.idleUntil(() -> "Fresh Mart Grocery".contentEquals(home.getTitle()), 8000));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.store_container) instanceof StoreShopFragment);
        // the store the checkout, the slots and the labels work with
        assertEquals("101", GlobalMethods.getResponse("selected_store_id"));
        assertEquals("Fresh Mart Grocery", GlobalMethods.getResponse("selected_store_name"));
        assertEquals("12 Janpath, Connaught Place, New Delhi 110001", GlobalMethods.getResponse("selected_store_address"));
        assertEquals("fixed", GlobalMethods.getResponse("store_delivery_commitment"));
        assertEquals("101", GlobalMethods.getFromSharedPreferences(app, "temp_store_id"));
        assertTrue(GlobalMethods.getFromSharedPreferences(app, "selected_store_status").matches("Yes|No"));

        home.onCardClick(home.findViewById(R.id.card4));
        Fragment about = home.getSupportFragmentManager().findFragmentById(R.id.store_container);
        assertTrue(about instanceof AboutStoreFragment);
        assertEquals("12 Janpath, Connaught Place, New Delhi 110001", ((TextView) about.getView().findViewById(R.id.fullAddress)).getText().toString());
    }

    @Test
    public void j7_storeDetailsShowTheDistanceInKilometres() throws Exception {
        final BusinessDetailActivity details = Robolectric.buildActivity(BusinessDetailActivity.class,
                new Intent(app, BusinessDetailActivity.class).putExtra("store_id", "101")).setup().get();
        final TextView distance = details.findViewById(R.id.distance);
        assertTrue(Launcher.idleUntil(() -> distance.getText().toString().endsWith(" KM"), 8000));
        float[] metres = new float[1];
        Location.distanceBetween(Launcher.LATITUDE, Launcher.LONGITUDE, 28.6172, 77.2183, metres);
        double shown = Double.parseDouble(distance.getText().toString().replace(" KM", ""));
        assertEquals(metres[0] / 1000.0, shown, 0.02);
        assertEquals("Fresh Mart Grocery", ((TextView) details.findViewById(R.id.txt_business_name)).getText().toString());

        details.onCallClick(null);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9810000101", dial.getDataString());
    }

    @Test
    public void j7_aboutTheStoreTabsAndFavourite() throws Exception {
        Intent intent = new Intent(app, AboutBusinessScreen.class).putExtra("store_id", "104").putExtra("store_open_time", "06:00")
                .putExtra("store_close_time", "13:00").putExtra("businessImage", R.drawable.ic_fruits).putExtra("position", 0);
        final AboutBusinessScreen about = Robolectric.buildActivity(AboutBusinessScreen.class, intent).setup().get();
        final TextView name = about.findViewById(R.id.storeName);
        assertTrue(Launcher.idleUntil(() -> "Green Basket Fruits".contentEquals(name.getText()), 8000));
        com.google.android.material.tabs.TabLayout tabs = about.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        run(10);
        assertNotNull(about.getSupportFragmentManager().findFragmentByTag("Reviews"));

        about.onFavClick(null);
        assertTrue(GlobalMethods.getBooleanFromSharedPreferences(app, "isFav_104"));
    }

    @Test
    public void j8_categoriesOpenProductTabs() throws Exception {
        Intent intent = new Intent(app, CategoryListingScreen.class).putExtra("open_image_order", "no")
                .putExtra("store_id", "101").putExtra("business_type", "Grocery");
        final CategoryListingScreen categories = Robolectric.buildActivity(CategoryListingScreen.class, intent).setup().get();
        final RecyclerView tiles = categories.findViewById(R.id.recyclerView);
        // Staples, Dairy and Snacks, then Express Order
        assertTrue(Launcher.idleUntil(() -> tiles.getAdapter().getItemCount() == 4, 8000));
        View tile = row(tiles, 0);
        tile.findViewById(R.id.categoryImage).performClick();
        Intent products = started(categories);
        assertEquals(ProductsScreen.class.getName(), products.getComponent().getClassName());
        assertEquals(((TextView) tile.findViewById(R.id.categoryName)).getText().toString(), products.getStringExtra("parent_category_name"));

        ProductsScreen screen = Robolectric.buildActivity(ProductsScreen.class, products).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager_products);
        // a tab for "All <category>" and one for each sub-category
        assertEquals(new org.json.JSONObject(products.getStringExtra("sub_cat_list")).length(), pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().getCount() > 2);
        final RecyclerView list = pager.findViewById(R.id.recyclerview_products);
        assertTrue(Launcher.idleUntil(() -> list.getAdapter().getItemCount() > 0, 8000));

        // "All Products" gets one tab for every category the store has, after the first
        Intent all = new Intent(app, ProductsScreen.class).putExtra("cat_id", "").putExtra("parent_category_name", "All Products")
                .putExtra("sub_category_name", "All Products").putExtra("sub_cat_id", "").putExtra("sub_cat_list", "{\"\":\"All Products\"}")
                .putExtra("search_key", "");
        screen = Robolectric.buildActivity(ProductsScreen.class, all).setup().get();
        pager = screen.findViewById(R.id.viewpager_products);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Dairy", pager.getAdapter().getPageTitle(2).toString());
    }

    @Test
    public void j8_sortingIsChosenOnTheSortScreen() {
        GlobalMethods.saveResponse("selected_store_id", "101");
        Intent intent = new Intent(app, ProductsScreen.class).putExtra("cat_id", "11").putExtra("parent_category_name", "Staples")
                .putExtra("sub_category_name", "Rice").putExtra("sub_cat_id", "111").putExtra("sub_cat_list", "{\"111\":\"Rice\"}")
                .putExtra("search_key", "");
        ProductsScreen products = Robolectric.buildActivity(ProductsScreen.class, intent).setup().get();
        products.onFilterClick(products.findViewById(R.id.sort_fab));
        Intent sortby = shadowOf(products).getNextStartedActivityForResult().intent;
        assertEquals(SortbyScreen.class.getName(), sortby.getComponent().getClassName());

        SortbyScreen sort = Robolectric.buildActivity(SortbyScreen.class, sortby).setup().get();
        sort.getWindow().getDecorView().findViewWithTag("3").performClick();
        assertEquals(100, shadowOf(sort).getResultCode());
        shadowOf(products).receiveResult(sortby, 100, null);
        assertEquals("price", GlobalMethods.getFromSharedPreferences(app, "sort_by"));
        assertEquals("&sort=product_mrp%20ASC", GlobalMethods.getFromSharedPreferences(app, "sort_filter"));
    }

    @Test
    public void j9_productSearchKeepsFiveSearchesAndAddsToTheCart() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "101");
        for (int i = 1; i <= 5; i++) GlobalMethods.saveValueInSharedPreferences(app, "ps" + i, "old" + i);
        Intent intent = new Intent(app, SearchScreen.class).putExtra("cat_id", "11").putExtra("search_key", "");
        SearchScreen search = Robolectric.buildActivity(SearchScreen.class, intent).setup().get();
        EditText field = search.findViewById(R.id.search);
        field.setText("rice");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("rice", GlobalMethods.getFromSharedPreferences(app, "ps1"));
        assertEquals("old4", GlobalMethods.getFromSharedPreferences(app, "ps5"));
        Intent results = started(search);
        assertEquals(ProductsSearchScreen.class.getName(), results.getComponent().getClassName());
        assertEquals("rice", results.getStringExtra("search_key"));

        ProductsSearchScreen screen = Robolectric.buildActivity(ProductsSearchScreen.class, results).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerview_products);
        // Basmati Rice and Sona Masoori Rice
        assertTrue(Launcher.idleUntil(() -> list.getAdapter().getItemCount() == 2, 8000));
        row(list, 0).findViewById(R.id.view_product_a_add_to_cart).performClick();
        assertEquals(1, cart("101").size());
        LayerDrawable icon = (LayerDrawable) ((ImageView) screen.findViewById(R.id.img_products_cart)).getDrawable();
        assertTrue(icon.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);
    }

    @Test
    public void j10_productDetailsAddToTheCartWithTheStepper() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "101");
        Intent intent = new Intent(app, ProductDetailsScreen.class).putExtra("product_name", "Basmati Rice").putExtra("brand_name", "India Gate")
                .putExtra("product_id", "1001").putExtra("product_size", "1").putExtra("product_unit", "KG")
                .putExtra("selling_price", "145.00").putExtra("product_image_url", "https://img.example/1001.jpg");
        final ProductDetailsScreen screen = Robolectric.buildActivity(ProductDetailsScreen.class, intent).setup().get();
        final TextView category = screen.findViewById(R.id.txt_product_d_category);
        assertTrue(Launcher.idleUntil(() -> category.getText().length() > 0, 8000));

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

    @Test
    public void j11_deepLinksOpenTheStoreOrTheProduct() throws Exception {
        ResolveDeepLinksScreen link = Robolectric.buildActivity(ResolveDeepLinksScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://storefront-app.example/?type=store&id=101"))).setup().get();
        assertTrue(Launcher.idleUntil(link::isFinishing, 8000));
        Intent next = started(link);
        assertEquals(StoreHomeScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("store_id"));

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
        assertEquals(SplashScreenActivity.class.getName(), started(link).getComponent().getClassName());
    }

    @Test
    public void j12_storeCartContinuesToCheckoutOnceSignedIn() throws Exception {
        new CartProduct("3001", "Paracetamol 500", "Crocin", "15", "28.00", "2", "TAB", "", "103").save();
        final StoreHomeScreen home = Robolectric.buildActivity(StoreHomeScreen.class, new Intent(app, StoreHomeScreen.class).putExtra("store_id", "103")).setup().get();
        assertTrue(Launcher.idleUntil(() -> "Wellness Chemist".contentEquals(home.getTitle()), 8000));
        home.onCardClick(home.findViewById(R.id.card3));
        View continueButton = home.findViewById(R.id.continue_button);
        continueButton.performClick();
        assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());

        // signed in meanwhile (LoginActivity saves the User row): Continue now places the cart order
        User user = new User();
        user.setCustomer_id("501");
        user.save();
        continueButton.performClick();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 8000; next == null && System.currentTimeMillis() < end; run(20)) next = started(home);
        assertEquals(CheckOutScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void j12_cartRulesAndCartOrder() throws Exception {
        GlobalMethods.saveResponse("selected_store_id", "101");
        new CartProduct("1007", "Potato Chips", "Lays", "52", "20.00", "2", "GM", "", "101").save();
        new CartProduct("1008", "Marie Biscuits", "Britannia", "250", "32.00", "1", "GM", "", "101").save();

        // not signed in: Continue asks for sign-in first
        ActivityController<CartScreen> controller = Robolectric.buildActivity(CartScreen.class).setup();
        CartScreen screen = controller.get();
        screen.onContinueClick(null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        User user = new User();
        user.setCustomer_id("501");
        user.save();
        controller = Robolectric.buildActivity(CartScreen.class).setup();
        screen = controller.get();
        TextView total = screen.findViewById(R.id.txt_cart_total);
        assertTrue(Launcher.idleUntil(() -> "100.00".equals(GlobalMethods.getFromSharedPreferences(app, "minimum_order_amount")), 8000));
        assertTrue(total.getText().toString().contains("72.00"));

        // below the store's minimum: a message and no order
        screen.onContinueClick(null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("minimum order is Rs. 100.0"));

        // the cart is read again when the screen comes back
        new CartProduct("1001", "Basmati Rice", "India Gate", "1", "145.00", "1", "KG", "", "101").save();
        controller.pause().resume();
        RecyclerView list = screen.findViewById(R.id.recyclerview_cart);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(total.getText().toString().contains("217.00"));

        screen.onContinueClick(null);
        final CartScreen cartScreen = screen;
        assertTrue(Launcher.idleUntil(cartScreen::isFinishing, 8000));
        assertEquals(CheckOutScreen.class.getName(), started(screen).getComponent().getClassName());
        assertNotNull(GlobalMethods.getResponse("temp_order_id"));
        assertEquals("1", GlobalMethods.getResponse("order_from"));
    }

    @Test
    public void j12_quickDeletesRemoveTheirOwnRowsAndEmptyLimitsLetTheCartContinue() throws Exception {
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
