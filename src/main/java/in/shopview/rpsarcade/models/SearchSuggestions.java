/*
 * Base implementation of the floating search view library's suggestion interface, returning a null
 * body, which BusinessModel overrides with its name.
 */
package in.shopview.rpsarcade.models;

import android.os.Parcel;

public class SearchSuggestions implements com.arlib.floatingsearchview.suggestions.model.SearchSuggestion {
    @Override
    public String getBody() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
