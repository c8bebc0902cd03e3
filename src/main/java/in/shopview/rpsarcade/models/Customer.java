package in.shopview.rpsarcade.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The signed-in customer as the screens that check sign-in read it. Sign-in and registration store the customer as
 * a User row, so this model reads the same "User" table: its first row is the signed-in customer.
 */
@Table(name="User")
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
