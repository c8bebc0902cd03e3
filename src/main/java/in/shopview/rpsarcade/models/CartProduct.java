/*
 * Each field maps to a column of the same name through @Column, and the full constructor fills all
 * nine at once; after that only the quantity can be changed. Price and quantity are strings, so
 * any arithmetic on them is done by the caller.
 */
package in.shopview.rpsarcade.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A product in the local cart, stored by ActiveAndroid in the "CartProduct" table; one row per product and store.
 */
@Table(name="CartProduct")
public class CartProduct extends Model {

	@Column(name="product_id")
	String	product_id;
	@Column(name="product_name")
	String	product_name;
	@Column(name="product_brand")
	String	product_brand;
	@Column(name="product_size")
	String	product_size;
	@Column(name="product_price")
	String	product_price;
	@Column(name="product_qty")
	String	product_qty;
	@Column(name="product_unit_name")
	String	product_unit_name;
	@Column(name="product_image_url")
	String	product_image_url;
	@Column(name="store_id")
	String	store_id;

	/**
	 * ActiveAndroid creates instances through this no-argument constructor when it loads rows from
	 * the table.
	 */
	public CartProduct() {
		super();
	}

	/**
	 * Builds an unsaved row; nothing reaches the table until the Model's save is called.
	 */
	public CartProduct(String product_id, String product_name, String product_brand, String product_size,
					   String product_price, String product_qty, String product_unit_name,
					   String product_image_url, String store_id) {
		super();
		this.product_id = product_id;
		this.product_name = product_name;
		this.product_brand = product_brand;
		this.product_size = product_size;
		this.product_price = product_price;
		this.product_qty = product_qty;
		this.product_unit_name = product_unit_name;
		this.product_image_url = product_image_url;
		this.store_id = store_id;
	}

	public	String	getProduct_id() {
		return	product_id;
	}

	public	String	getProduct_name() {
		return	product_name;
	}

	public	String	getProduct_brand() {
		return	product_brand;
	}

	public	String	getProduct_size() {
		return	product_size;
	}

	public	String	getProduct_price() {
		return	product_price;
	}

	public	String	getProduct_qty() {
		return	product_qty;
	}
	/**
	 * The only setter in the class; the value is stored as given, with no check that it is numeric
	 * or positive.
	 */
	public	void	setProduct_qty(	String	product_qty) {
		this.product_qty = product_qty;
	}

	public	String	getProduct_unit_name() {
		return	product_unit_name;
	}

	public	String	getProduct_image_url() {
		return	product_image_url;
	}
}
