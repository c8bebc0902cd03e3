/*
 * Hosts a floating search bar that takes focus as soon as its layout is inflated. A clicked
 * suggestion sends its body text through the same search-action handler as a typed query, and that
 * handler empties the field, drops focus and removes the shown suggestions. The voice menu item
 * opens the platform speech recognizer with request code 200, asking for a free-form phrase in the
 * device's default locale.
 */
package in.shopview.rpsarcade.multiviewFragments;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.TrendingSuggestion;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoreSearchViewFragment extends Fragment {


    private FloatingSearchView floatSearchView;
    private List<TrendingSuggestion> searchSuggestions = new ArrayList<>();


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_search, container, false);

        floatSearchView = view.findViewById(R.id.floating_search_view);

        // Focus is requested right after inflation so the search field is active as soon as the
        // fragment appears.
        floatSearchView.requestFocus();

        floatSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // A clicked suggestion takes the same path as a submitted query, so both leave the
                // bar in the same state.
                onSearchAction(searchSuggestion.getBody());
            }

            @Override
            public void onSearchAction(String currentQuery) {
                // Clearing the query, the focus and the suggestions together returns the bar to
                // its idle state after each search.
                floatSearchView.clearQuery();

                floatSearchView.clearSearchFocus();
                floatSearchView.clearSuggestions();
            }

        });

        floatSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
            }

        });

        floatSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.action_location) {

                } else if (item.getItemId() == R.id.action_voice) {
                    // The free-form language model and the default locale let the recognizer
                    // accept an unrestricted spoken phrase in the user's own language.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                            "Say Something...");

                    // On a device with no activity that handles speech recognition, the launch
                    // throws. Because the catch takes any Exception, every launch failure is shown
                    // to the user as voice search being unsupported.
                    try {
                        startActivityForResult(intent, 200);

                    } catch (Exception exception) {
                        GlobalMethods.showToast(getContext(), "Voice search not supported.");
                    }
                }
            }
        });

        return view;
    }


}
