/*
 * Each field maps through @Column to a column of the same name, so the stored schema follows the
 * annotation names rather than the Java field names. Values are set one by one, and email can be
 * written but not read back through this class.
 */
package in.shopview.rpsarcade.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The signed-in customer, stored by ActiveAndroid in the "User" table when sign-in or registration succeeds.
 */
@Table(name="User")
public class User extends Model {

	@Column(name="customer_id")
	String	customer_id;
	@Column(name="name")
	String	name;
	@Column(name="mobile")
	String	mobile;
	@Column(name="email")
	String	email;
	@Column(name="profile_image")
	String	profile_image;

	/**
	 * ActiveAndroid turns stored rows into objects through this no-argument constructor.
	 */
	public User() {
		super();
	}

	public	String	getCustomer_id() {
		return	customer_id;
	}
	public	void	setCustomer_id(	String	customer_id) {
		this.customer_id = customer_id;
	}

	public	String	getName() {
		return	name;
	}
	public	void	setName(	String	name) {
		this.name = name;
	}

	public	String	getMobile() {
		return	mobile;
	}
	public	void	setMobile(	String	mobile) {
		this.mobile = mobile;
	}

	public	void	setEmail(	String	email) {
		this.email = email;
	}

	public	String	getProfile_image() {
		return	profile_image;
	}
	public	void	setProfile_image(	String	profile_image) {
		this.profile_image = profile_image;
	}
}
