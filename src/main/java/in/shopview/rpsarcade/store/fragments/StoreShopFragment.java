/*
 * Shows one store's catalogue as a category dropdown above a tabbed pager of product lists, with a
 * sort popup and an optional quick-order sheet. Categories come from the activity-scoped
 * ProductCategoryViewModel, and each delivery fills a name-to-category map and writes the first
 * name into selectCategory. A TextWatcher turns every change of that text into a call to
 * setUpViewpager. setUpViewpager rebuilds the pager with an "All" tab and one tab per
 * sub_category, and the sort options call it directly after saving their choice. Arguments must
 * supply store_id, business_type, inventory_management and express_order_enable.
 */
package in.shopview.rpsarcade.store.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import in.shopview.rpsarcade.ImageOrderActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.TypeOrderActivity;
import in.shopview.rpsarcade.adapters.ViewPagerAdapter;
import in.shopview.rpsarcade.models.DropDownItem;
import in.shopview.rpsarcade.store.models.ProductCategory;
import in.shopview.rpsarcade.store.viewmodels.ProductCategoryViewModel;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class StoreShopFragment extends Fragment {
    private String business_type;
    private String store_id;
    private String inventory_management;
    private String express_order_enable;
    /**
     * Null until the ViewModel first delivers a list; the dropdown click handler depends on it.
     */
    private ArrayList<ProductCategory> productCategoriesList;
    private ProductCategoryViewModel productCategoryViewModel;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CardView selectCardView;
    private TextView selectCategory;
    private TextView select;
    private Chip sortByChip;
    private Chip quickOrder;
    private View fakeView;

    /**
     * Maps a category's display name to the category, so the text shown in selectCategory can be
     * turned back into a ProductCategory. When categories share a name, only the last one put is
     * kept.
     */
    private HashMap<String, ProductCategory> productCategoryHashMap = new HashMap<>();


    public static StoreShopFragment getInstance() {
        return new StoreShopFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View shopLayout = inflater.inflate(R.layout.fragmnet_store_shop, container, false);

        // All four arguments are read without null checks. express_order_enable must be present,
        // because equalsIgnoreCase is called on it below.
        store_id = getArguments().getString("store_id");
        business_type = getArguments().getString("business_type");
        inventory_management = getArguments().getString("inventory_management");
        express_order_enable = getArguments().getString("express_order_enable");
        initViews(shopLayout);

        // Scoped to the activity, so other fragments of the same activity that ask for this
        // ViewModel get the same instance and its data.
        productCategoryViewModel = ViewModelProviders.of(getActivity()).get(ProductCategoryViewModel.class);

        // init must run before loadTabs so the text watcher is in place before onChanged writes
        // the first category name. That write can happen during the observe call itself if data is
        // already loaded and the activity is started.
        init();
        loadTabs();

        // Only "1", in any case, shows quick order. INVISIBLE rather than GONE keeps its space in
        // the layout, and the sort popup is anchored to this view.
        if (express_order_enable.equalsIgnoreCase("1")) {
            quickOrder.setVisibility(View.VISIBLE);
        } else {
            quickOrder.setVisibility(View.INVISIBLE);
        }
        return shopLayout;
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        selectCardView = view.findViewById(R.id.selectCardView);
        selectCategory = view.findViewById(R.id.selectCategory);
        select = view.findViewById(R.id.select);
        sortByChip = view.findViewById(R.id.sortByChip);
        quickOrder = view.findViewById(R.id.quickOrder);
        fakeView = view.findViewById(R.id.fakeView);

        sortByChip.setOnClickListener(v -> {
            // The sort popup is anchored below the quickOrder chip, not the chip that was tapped.
            showFilterPopup(quickOrder);
        });

        quickOrder.setOnClickListener(v -> {
            showQuickOrderPopup(v);
        });

    }

    private void init() {
        // Builds the dropdown from the current category list, skipping entries equal (by
        // DropDownItem.equals) to one already added. Before the first delivery
        // productCategoriesList is null, so the size call throws and the catch only logs it; the
        // tap then does nothing visible.
        selectCategory.setOnClickListener(v -> {
            try {
                ArrayList<DropDownItem> dropDownItemArrayList = new ArrayList<>();
                for (int i = 0; i < productCategoriesList.size(); i++) {
                    DropDownItem dropDownItem = new DropDownItem(productCategoriesList.get(i).getCatId(), productCategoriesList.get(i).getCatName());
                    if (!dropDownItemArrayList.contains(dropDownItem)) {
                        dropDownItemArrayList.add(dropDownItem);
                    }
                }
                if (dropDownItemArrayList.isEmpty()) {
                    GlobalMethods.showAlert(getContext(), "No Selection available!");
                } else {
                    // selectCategory is handed to the popup, and any text written into it reaches
                    // the watcher below and rebuilds the pager.
                    GlobalMethods.setPopUpWindow(getContext(), selectCardView, dropDownItemArrayList, selectCategory).showAsDropDown(select);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        });

        selectCategory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Looks the category up by its exact displayed name; text that matches no key
                // leaves the current pager untouched.
                ProductCategory productCategory = productCategoryHashMap.get(selectCategory.getText().toString());
                if (productCategory != null) {
                    setUpViewpager(productCategory);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void loadTabs() {

        // The activity is the lifecycle owner, so this observer stays registered for the
        // activity's lifetime, not only for this fragment's view.
        productCategoryViewModel.getProductCategoryListData(store_id, business_type).observe(getActivity(), new Observer<ArrayList<ProductCategory>>() {
            @Override
            public void onChanged(ArrayList<ProductCategory> productCategories) {
                productCategoriesList = productCategories;
                // An empty list leaves the dropdown text and pager as they were. Otherwise the
                // first category is selected by writing its name; e.g. a list [Dairy, Snacks]
                // shows Dairy's tabs.
                if (!productCategoriesList.isEmpty()) {
                    for (int i = 0; i < productCategoriesList.size(); i++) {
                        productCategoryHashMap.put(productCategoriesList.get(i).getCatName(), productCategoriesList.get(i));
                    }
                    selectCategory.setText(productCategoriesList.get(0).getCatName());
                }
            }
        });
    }

    /**
     * Replaces the pager's adapter with a fresh one for the given category. Tab 0 is "All", with
     * sub_cat_id "*" and type "All". Each entry of the category's raw sub_category array adds a
     * tab titled by its name, carrying its id and type "Selected". So two sub-categories give
     * three tabs, and a missing array gives only "All". A null category makes getCatId throw
     * inside the try, which only logs it.
     */
    public void setUpViewpager(ProductCategory category) {

        // Uses the activity's support fragment manager, not this fragment's child manager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
        try {
            StoreProductListFragment storeProductListFragment = StoreProductListFragment.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("cat_id", category.getCatId());
            bundle.putString("sub_cat_id", "*");
            bundle.putString("search_key", "");
            bundle.putString("special_flag", "");
            bundle.putString("store_id", store_id);
            bundle.putString("type", "All");
            bundle.putString("inventory_management", inventory_management);
            bundle.putString("express_order_enable", express_order_enable);
            storeProductListFragment.setArguments(bundle);
            adapter.addFragment(storeProductListFragment, "All");

            JSONArray subCategoryJsonArray = category.getRawData().optJSONArray("sub_category");

            for (int i = 0; subCategoryJsonArray != null && i < subCategoryJsonArray.length(); i++) {
                StoreProductListFragment storeProductListFragment1 = StoreProductListFragment.getInstance();
                Bundle bundle1 = new Bundle();
                bundle1.putString("cat_id", category.getCatId());
                bundle1.putString("sub_cat_id", subCategoryJsonArray.optJSONObject(i).optString("id"));
                bundle1.putString("search_key", "");
                bundle1.putString("special_flag", "");
                bundle1.putString("store_id", store_id);
                bundle1.putString("type", "Selected");
                bundle1.putString("inventory_management", inventory_management);
                bundle1.putString("express_order_enable", express_order_enable);
                storeProductListFragment1.setArguments(bundle1);
                adapter.addFragment(storeProductListFragment1, subCategoryJsonArray.optJSONObject(i).optString("name"));
            }
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFilterPopup(View v) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.filter_pop_up, null);
        // 600 by 500 pixels; focusable, so it receives key events and closes when touched outside.
        final PopupWindow popupWindow = new PopupWindow(popupView, 600, 500, true);

        // setElevation exists only from Lollipop (API 21) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            popupWindow.setElevation(10.0f);

        final View priceHigh = popupView.findViewById(R.id.priceHigh);
        final View priceLow = popupView.findViewById(R.id.priceLow);
        final View name = popupView.findViewById(R.id.name);
        final View brand = popupView.findViewById(R.id.brand);

        final View higBar = popupView.findViewById(R.id.higBar);
        final View lowBar = popupView.findViewById(R.id.lowBar);
        final View nameBar = popupView.findViewById(R.id.nameBar);
        final View brandBar = popupView.findViewById(R.id.brandBar);

        // The saved sort order defaults to name ascending when none is stored. The matching
        // option's bar is highlighted, and a stored value outside the four known strings
        // highlights none.
        String sortFilter = GlobalMethods.getFromSharedPreferences(getContext(), "sortFilter");
        if (sortFilter.isEmpty()) {
            sortFilter = "product_name ASC";
        }

        if (sortFilter.equalsIgnoreCase("product_name ASC")) {
            nameBar.setBackgroundColor(Color.parseColor("#2c82e9"));
        } else if (sortFilter.equalsIgnoreCase("brand_name ASC")) {
            brandBar.setBackgroundColor(Color.parseColor("#2c82e9"));
        } else if (sortFilter.equalsIgnoreCase("product_mrp ASC")) {
            lowBar.setBackgroundColor(Color.parseColor("#2c82e9"));
        } else if (sortFilter.equalsIgnoreCase("product_mrp DESC")) {
            higBar.setBackgroundColor(Color.parseColor("#2c82e9"));
        }

        // Each option stores its sort string under "sortFilter", closes the popup and rebuilds the
        // pager for the category whose name is shown. The list tabs are therefore created anew
        // after the new value is saved.
        priceHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalMethods.saveValueInSharedPreferences(getContext(), "sortFilter", "product_mrp DESC");
                popupWindow.dismiss();
                setUpViewpager(productCategoryHashMap.get(selectCategory.getText().toString()));
            }
        });

        priceLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalMethods.saveValueInSharedPreferences(getContext(), "sortFilter", "product_mrp ASC");
                popupWindow.dismiss();
                setUpViewpager(productCategoryHashMap.get(selectCategory.getText().toString()));

            }
        });

        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalMethods.saveValueInSharedPreferences(getContext(), "sortFilter", "product_name ASC");
                popupWindow.dismiss();
                setUpViewpager(productCategoryHashMap.get(selectCategory.getText().toString()));
            }
        });

        brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalMethods.saveValueInSharedPreferences(getContext(), "sortFilter", "brand_name ASC");
                popupWindow.dismiss();
                setUpViewpager(productCategoryHashMap.get(selectCategory.getText().toString()));
            }
        });

        // show the popup window
        popupWindow.showAsDropDown(v);
    }


    /**
     * Bottom sheet offering typed, image and catalogue ordering. The first two open their
     * activities; the catalogue option dismisses the sheet and only shows a notice anchored on v.
     */
    private void showQuickOrderPopup(View v) {
        try {
            BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getContext());
            @SuppressLint("InflateParams") View sheetView = getLayoutInflater().inflate(R.layout.dialog_quick_order, null);
            mBottomSheetDialog.setContentView(sheetView);
            View imageOrder = sheetView.findViewById(R.id.view_image_order);
            View typeOrder = sheetView.findViewById(R.id.view_type_order);
            View catalogOrder = sheetView.findViewById(R.id.view_catalog_order);
            View cancel = sheetView.findViewById(R.id.cancel);
            typeOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), TypeOrderActivity.class));
                    mBottomSheetDialog.dismiss();
                }
            });
            imageOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), ImageOrderActivity.class));
                    mBottomSheetDialog.dismiss();
                }
            });
            catalogOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    Snackbar.make(v, "Coming soon!", Snackbar.LENGTH_LONG).show();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                }
            });
            mBottomSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, hides the view with GONE.
     */
    public void changeFakeViewVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            fakeView.setVisibility(View.VISIBLE);
        } else {
            fakeView.setVisibility(View.GONE);
        }
    }
}
