/*
 * Shows a category's products as swipeable tabs, one ProductsListFragment per tab, and each tab
 * gets an argument bundle built from the launching intent's extras. onCreate reads the selected
 * store and the extras, then calls initV before setUpViewpager, because setUpViewpager uses the
 * tab layout and pager that initV looks up. The sort button opens SortbyScreen; when it returns
 * result code 100, onActivityResult saves the chosen sort and recreates the activity. onResume
 * recounts the stored cart rows for the store to update the cart badge and the continue button.
 */
package in.shopview.rpsarcade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;
import com.google.android.material.tabs.TabLayout;

import in.shopview.rpsarcade.adapters.ViewPagerAdapter;
import in.shopview.rpsarcade.fragments.ProductsListFragment;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.models.CategoryItems;
import in.shopview.rpsarcade.utilities.BadgeDrawable;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsScreen extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView category_name;
    /**
     * Values copied from the intent extras, passed on to each fragment's arguments and to
     * SearchScreen.
     */
    private String cat_id, parent_category_name, sub_cat_id, sub_category_name, search_key, sub_cat_list, store_id, special_flag;
    /**
     * Static, so it holds the cart size from the last setCartCount call made by any instance.
     */
    public static int badgeCounter;
    private ListView listView;
    private ImageView imgHomeCart;
    private CardView btn_continue;
    /**
     * Layered drawable of the cart icon; setBadgeCount swaps its ic_badge layer.
     */
    private LayerDrawable layerDrawable;
    private View fabView, categoryDropdown, viewCategoryShadow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_screen);

        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
            //Change the status bar color of the app and icon color
            //This code for increase visibility of status bar text
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Store id from GlobalMethods' saved responses; setCartCount filters cart rows by it.
        store_id = GlobalMethods.getResponse("selected_store_id");
        imgHomeCart = findViewById(R.id.img_products_cart);
        // The cart image must be a LayerDrawable, or this cast throws ClassCastException.
        layerDrawable = (LayerDrawable) imgHomeCart.getDrawable();
        categoryDropdown = findViewById(R.id.view_products_category_main);
        listView = findViewById(R.id.listview_products_category);
        viewCategoryShadow = findViewById(R.id.view_products_category_shadow);
        btn_continue = findViewById(R.id.btn_continue);
        // the sort button, also when the screen was recreated while the sort screen was open
        fabView = findViewById(R.id.sort_fab);

        // The intent must carry extras, and search_key must be non-null, because isEmpty is called
        // on it below.
        Bundle extras = getIntent().getExtras();
        cat_id = extras.getString("cat_id");
        sub_cat_id = extras.getString("sub_cat_id");
        sub_category_name = extras.getString("sub_category_name");
        parent_category_name = extras.getString("parent_category_name");
        search_key = extras.getString("search_key");
        sub_cat_list = extras.getString("sub_cat_list");
        special_flag = extras.getString("special_flag");
        // The toast appears only for a non-empty key, so plain category browsing shows none.
        if(!search_key.isEmpty()){
            GlobalMethods.showToast(this, "Searching for "+search_key+" in "+sub_category_name+" "+parent_category_name);
        }

        // Must run before setUpViewpager, which reads tabLayout, viewPager and category_name.
        initV();

        setUpViewpager();
        category_name.setText(parent_category_name);
    }

    public void initV() {
        tabLayout = findViewById(R.id.tablayout_products);
        viewPager = findViewById(R.id.viewpager_products);
        category_name = findViewById(R.id.category_name);
        // Keeps up to ten pages on each side of the current one alive, so moving between nearby
        // tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(10);
    }

    public void setUpViewpager() {
        // The adapter keeps fragments and titles in the order addFragment is called, and that
        // order becomes the tab order.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        try {
            // "All Products" gets a tab for every category, while any other parent gets a tab for
            // each of its subcategories.
            if(parent_category_name.equalsIgnoreCase("All Products")){
                ProductsListFragment listFragment = new ProductsListFragment();
                Bundle bundle = new Bundle();
                // Empty category and subcategory ids mark the first tab as unfiltered.
                bundle.putString("cat_id", "");
                bundle.putString("sub_cat_id", "");
                bundle.putString("search_key", search_key);
                bundle.putString("special_flag", special_flag);
                listFragment.setArguments(bundle);
                // Cached category list is a JSON array of objects with "sorting", "id" and "name".
                String cat_list_object = GlobalMethods.getResponse("cat_list_object");
                JSONArray categories = new JSONArray(cat_list_object);
                // Categories keyed by their "sorting" string; a repeated sorting value overwrites
                // the earlier entry.
                Map<String, JSONObject> mapSubCat = new HashMap<String, JSONObject>();
                for (int i = 0; i < categories.length(); i++) {
                    mapSubCat.put(categories.optJSONObject(i).optString("sorting"), categories.optJSONObject(i));
                }
                adapter.addFragment(listFragment, "All Products");
                // Tabs are looked up as "1".."n", so sorting values "2","1","3" give tabs in order
                // 1, 2, 3. A value outside that range makes the lookup return null; the resulting
                // exception is caught and that tab is skipped.
                for (int i = 0; i < categories.length(); i++) {
                    ProductsListFragment listFragment1 = new ProductsListFragment();
                    try {
                        JSONObject jsonObject = mapSubCat.get(String.valueOf(i + 1));
                        String name = jsonObject.optString("name");
                        bundle = new Bundle();
                        bundle.putString("cat_id", mapSubCat.get(String.valueOf(i + 1)).optString("id"));
                        bundle.putString("sub_cat_id", "");
                        bundle.putString("search_key", search_key);
                        bundle.putString("special_flag", special_flag);
                        listFragment1.setArguments(bundle);
                        adapter.addFragment(listFragment1, name);
                    } catch (Exception ex){}
                }
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);

            } else {
                // sub_cat_list is a JSON object mapping subcategory id to display name. The key
                // becomes sub_cat_id and the value becomes the tab title, in names() order.
                JSONObject jsonObject = new JSONObject(sub_cat_list);
                for (int i = 0; i < jsonObject.names().length(); i++) {
                    ProductsListFragment listFragment = new ProductsListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("cat_id", cat_id);
                    bundle.putString("sub_cat_id", jsonObject.names().optString(i));
                    bundle.putString("search_key", search_key);
                    bundle.putString("special_flag", special_flag);
                    listFragment.setArguments(bundle);
                    adapter.addFragment(listFragment, jsonObject.optString(jsonObject.names().optString(i)));
                }
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                // Selects the first tab whose title matches sub_category_name, ignoring case. With
                // no match, the first tab stays selected.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (tabLayout.getTabAt(i).getText().toString().equalsIgnoreCase(sub_category_name)) {
                        tabLayout.getTabAt(i).select();
                        break;
                    }
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Opens search with the current category context and an empty search_key, so SearchScreen
     * starts blank.
     */
    public void onSearchClick(View view) {
        Intent search = new Intent(this, SearchScreen.class);
        search.putExtra("cat_id", cat_id);
        search.putExtra("parent_category_name", parent_category_name);
        search.putExtra("sub_category_name", sub_category_name);
        search.putExtra("sub_cat_id", sub_cat_id);
        search.putExtra("sub_cat_list", sub_cat_list);
        search.putExtra("search_key", "");
        search.putExtra("special_flag", special_flag);
        startActivity(search);
    }

    /**
     * Takes a View so it can serve as a click handler; it just closes the screen.
     */
    public void onBackPress(View view) {
        finish();
    }

    /**
     * Any exception from the popup is printed and its message shown as a short toast.
     */
    public void showPopup(View v) {
        try{
            showNewPopup(v);
        } catch(Exception ex){
            ex.printStackTrace();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onCartClick(View view) {
        startActivity(new Intent(this, CartScreen.class));
    }

    /**
     * Starts SortbyScreen with request code 1 and no transition, then scales the tapped button
     * down and hides it once the animation ends. onActivityResult shows it again.
     */
    public void onFilterClick(View view) {
        Intent sortby = new Intent(ProductsScreen.this, SortbyScreen.class);
        sortby.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(sortby, 1);

        // The tapped view replaces fabView so the listener and onActivityResult act on the same
        // button.
        fabView = view;
        final Animation scale_down = AnimationUtils.loadAnimation(ProductsScreen.this, R.anim.scale_down);
        fabView.startAnimation(scale_down);
        scale_down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fabView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including cancel, brings the sort button back with the scale-up animation.
        fabView.setVisibility(View.VISIBLE);
        final Animation scale_up = AnimationUtils.loadAnimation(ProductsScreen.this, R.anim.scale_up);
        fabView.startAnimation(scale_up);
        try {
            String sort_filter = "";
            // Only result code 100 applies a sort. Flags 1 and 5 mean brand ascending, 2 brand
            // descending, 3 price ascending and 4 price descending. Any other flag leaves
            // sort_filter empty and skips recreate.
            if (resultCode == 100) {
                switch (getValueFromSharedPreferences("sort_flag")) {
                    case "1":
                    case "5":
                        saveValueInSharedPreferences("sort_by", "brand");
                        saveValueInSharedPreferences("sort_pattern", "asc");
                        sort_filter = "&sort=brand_name%20ASC";
                        // recreate returns normally, so execution still reaches the sort_filter
                        // save after the switch.
                        recreate();
                        break;
                    case "2":
                        saveValueInSharedPreferences("sort_by", "brand");
                        saveValueInSharedPreferences("sort_pattern", "desc");
                        sort_filter = "&sort=brand_name%20DESC";
                        recreate();
                        break;
                    case "3":
                        saveValueInSharedPreferences("sort_by", "price");
                        saveValueInSharedPreferences("sort_pattern", "asc");
                        sort_filter = "&sort=product_mrp%20ASC";
                        recreate();
                        break;
                    case "4":
                        saveValueInSharedPreferences("sort_by", "price");
                        saveValueInSharedPreferences("sort_pattern", "desc");
                        sort_filter = "&sort=product_mrp%20DESC";
                        recreate();
                        break;
                }
                // Written through GlobalMethods, so an unmatched flag stores an empty filter and
                // clears any earlier one.
                GlobalMethods.saveValueInSharedPreferences(ProductsScreen.this, "sort_filter", sort_filter);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Defaults to "" so the switch never receives null.
     */
    private String getValueFromSharedPreferences(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the values are stored before recreate rebuilds the
        // screen.
        editor.commit();
    }

    /**
     * Orders by the "sorting" string compared as text, so "10" sorts before "2". It never returns
     * 0, so equal values return -1.
     */
    class NameComparator implements Comparator<CategoryItems> {
        @Override
        public int compare(CategoryItems a, CategoryItems b) {
            return a.getSorting().compareTo(b.getSorting()) >= 1 ? 1 : -1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCartCount();
    }

    public void setCartCount() {
        try {
            // ActiveAndroid query for every cart row saved for the selected store; the badge shows
            // the row count, not the quantities.
            List<CartProduct> cartProductList = new Select().from(CartProduct.class).where("store_id=?", store_id).execute();
            badgeCounter = cartProductList.size();
            setBadgeCount(this, layerDrawable, String.valueOf(badgeCounter));

            // The continue button appears only when the cart for this store has at least one row.
            if (cartProductList.size()>0) {
                btn_continue.setVisibility(View.VISIBLE);
            } else {
                btn_continue.setVisibility(View.GONE);
            }
        } catch(Exception ignore){}
    }

    /**
     * Reuses the existing ic_badge layer if it is already a BadgeDrawable, otherwise creates one,
     * then sets the count text on it.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // mutate gives this icon its own drawable state, so changing the layer does not alter
        // other views that share the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    public void showNewPopup(View view){
    }
}
