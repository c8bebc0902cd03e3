// Stand-in for floatingsearchview's suggestion type (see com.arlib.floatingsearchview.FloatingSearchView).
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {
    String getBody();
}
