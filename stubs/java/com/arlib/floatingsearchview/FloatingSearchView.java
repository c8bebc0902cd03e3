// Stand-in for floatingsearchview's FloatingSearchView: the served 2.1.1 is built on the old support library,
// whose resources clash with androidx under aapt. A search bar: a query field (id android.R.id.input) whose
// search action reports the query, and one button per item of the menu that the layout gives in the app's
// attribute floatingSearch_menu (buttons take the items' ids). floatingSearch_searchHint sets the hint. The app
// declares those two attributes itself if its layouts use them.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class FloatingSearchView extends LinearLayout {

    private final EditText queryInput;
    private OnSearchListener searchListener;
    private OnQueryChangeListener queryChangeListener;
    private OnMenuItemClickListener menuItemClickListener;
    private String oldQuery = "";

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        queryInput = new EditText(context);
        queryInput.setId(android.R.id.input);
        queryInput.setSingleLine(true);
        queryInput.setInputType(InputType.TYPE_CLASS_TEXT);
        queryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(queryInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchListener != null) {
                    searchListener.onSearchAction(queryInput.getText().toString());
                }
                return true;
            }
        });
        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (queryChangeListener != null && !newQuery.equals(oldQuery)) {
                    queryChangeListener.onSearchTextChanged(oldQuery, newQuery);
                }
                oldQuery = newQuery;
            }
        });
        int hintAttr = getResources().getIdentifier("floatingSearch_searchHint", "attr", context.getPackageName());
        int menuAttr = getResources().getIdentifier("floatingSearch_menu", "attr", context.getPackageName());
        // The layout's hint and menu are read only when the app declares both attributes; if
        // either is missing, both are skipped. The library declares them itself and always reads
        // them.
        if (attrs != null && hintAttr != 0 && menuAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{hintAttr, menuAttr});
            queryInput.setHint(a.getString(0));
            int menuRes = a.getResourceId(1, 0);
            a.recycle();
            if (menuRes != 0) {
                addMenuButtons(context, menuRes);
            }
        }
    }

    private void addMenuButtons(Context context, int menuRes) {
        Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        // Every visible item becomes a button, in menu order, whatever its showAsAction. The
        // library shows icons only for the items set to appear and moves the rest into an overflow
        // menu.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            View button;
            if (item.getIcon() != null) {
                ImageButton imageButton = new ImageButton(context);
                imageButton.setImageDrawable(item.getIcon());
                imageButton.setBackground(null);
                button = imageButton;
            } else {
                button = new Button(context);
                ((Button) button).setText(item.getTitle());
            }
            button.setId(item.getItemId());
            button.setContentDescription(item.getTitle());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onActionMenuItemSelected(item);
                    }
                }
            });
            addView(button);
        }
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        this.queryChangeListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSearchHint(String searchHint) {
        queryInput.setHint(searchHint);
    }

    public void clearQuery() {
        queryInput.setText("");
    }

    public void clearSearchFocus() {
        queryInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
    }

    public void clearSuggestions() {
        // This bar shows no suggestion list: the app never gives it suggestions.
    }

    public interface OnSearchListener {
        /**
         * This stub never calls it, since it has no suggestion rows. The library calls it when a
         * suggestion is tapped.
         */
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnMenuItemClickListener {
        void onActionMenuItemSelected(MenuItem item);
    }
}
