package in.shopview.rpsarcade.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A saved store search, stored by ActiveAndroid in the "Searches" table.
 */
@Table(name="Searches")
public class Searches extends Model {

	@Column(name="searchKey")
	String	searchKey;

	public Searches() {
		super();
	}

	public Searches(String searchKey) {
		super();
		this.searchKey = searchKey;
	}

	public	String	getSearchKey() {
		return	searchKey;
	}
}
