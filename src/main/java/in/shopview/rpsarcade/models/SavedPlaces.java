package in.shopview.rpsarcade.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/**
 * The "SavedPlaces" table, registered by DatabaseContentProvider. Nothing in the app reads or writes it yet, so it
 * has only ActiveAndroid's own Id column.
 */
@Table(name="SavedPlaces")
public class SavedPlaces extends Model {

	public SavedPlaces() {
		super();
	}
}
