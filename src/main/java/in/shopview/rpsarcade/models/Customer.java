package in.shopview.rpsarcade.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A customer row, stored by ActiveAndroid in the "Customer" table.
 */
@Table(name="Customer")
public class Customer extends Model {

	@Column(name="customer_id")
	String	customer_id;

	public Customer() {
		super();
	}

	public	String	getCustomer_id() {
		return	customer_id;
	}
}
