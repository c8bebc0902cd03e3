/*
 * Local suggestion contract: a parcelable item that supplies its display text through getBody.
 */
package in.shopview.rpsarcade.models;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {

    String getBody();

}
