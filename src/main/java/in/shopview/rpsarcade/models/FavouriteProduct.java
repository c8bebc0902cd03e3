/*
 * Each field maps to a column of the same name through @Column and is filled only by the full
 * constructor; the class has no accessors and, unlike CartProduct, keeps no store id.
 */
package in.shopview.rpsarcade.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A product marked as favourite, stored by ActiveAndroid in the "FavouriteProduct" table.
 */
@Table(name="FavouriteProduct")
public class FavouriteProduct extends Model {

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

	/**
	 * ActiveAndroid creates instances through this no-argument constructor when it loads rows.
	 */
	public FavouriteProduct() {
		super();
	}

	/**
	 * Builds an unsaved row, which is written only when the Model's save is called.
	 */
	public FavouriteProduct(String product_id, String product_name, String product_brand, String product_size,
							String product_price, String product_qty, String product_unit_name,
							String product_image_url) {
		super();
		this.product_id = product_id;
		this.product_name = product_name;
		this.product_brand = product_brand;
		this.product_size = product_size;
		this.product_price = product_price;
		this.product_qty = product_qty;
		this.product_unit_name = product_unit_name;
		this.product_image_url = product_image_url;
	}
}
