/*
 * Holds one catalog product: id, name, brand, size, selling price, MRP, purchase price, image,
 * unit, available quantity and stock availability, all as strings, plus a boolean isProduct flag.
 * Instances compare and hash by product_id alone, so list and set operations treat two copies with
 * the same id as one product, whatever their price or stock. Because the prices are strings, any
 * sum or comparison needs parsing first.
 */
package in.shopview.rpsarcade.models;

public class Product {
    private String product_id;
    private String product_name;
    private String product_brand;
    private String product_size;
    private String product_price;
    private String product_image;
    private String product_available_qty;
    private String product_unit_name;
    private String product_mrp;
    private String stock_availability;

    /**
     * Starts true for every instance, including ones made by either constructor, until
     * setProduct(false) is called; its accessors are named isProduct and setProduct.
     */
    private	boolean	isProduct = true;

    /**
     * Purchase price and stock availability are not set by the nine-argument constructor and stay
     * null until their setters run.
     */
    private String purchase_price;

    public Product() {
    }

    /**
     * Takes nine strings in the order id, name, brand, size, price, image, available quantity,
     * unit name, MRP; swapping two of them is not caught.
     */
    public Product(String product_id, String product_name, String product_brand, String product_size, String product_price,
                   String product_image, String product_available_qty, String product_unit_name, String product_mrp) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_brand = product_brand;
        this.product_size = product_size;
        this.product_price = product_price;
        this.product_image = product_image;
        this.product_available_qty = product_available_qty;
        this.product_unit_name = product_unit_name;
        this.product_mrp = product_mrp;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_brand() {
        return product_brand;
    }

    public void setProduct_brand(String product_brand) {
        this.product_brand = product_brand;
    }

    public String getProduct_size() {
        return product_size;
    }

    public void setProduct_size(String product_size) {
        this.product_size = product_size;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getProduct_available_qty() {
        return product_available_qty;
    }

    public void setProduct_available_qty(String product_available_qty) {
        this.product_available_qty = product_available_qty;
    }

    public String getProduct_unit_name() {
        return product_unit_name;
    }

    public void setProduct_unit_name(String product_unit_name) {
        this.product_unit_name = product_unit_name;
    }

    public String getProduct_mrp() {
        return product_mrp;
    }

    public void setProduct_mrp(String product_mrp) {
        this.product_mrp = product_mrp;
    }

    public String getStock_availability() {
        return stock_availability;
    }

    public void setStock_availability(String stock_availability) {
        this.stock_availability = stock_availability;
    }

    public boolean isProduct() {
        return isProduct;
    }

    public void setProduct(boolean product) {
        isProduct = product;
    }

    public	String	getPurchase_price() {
        return	purchase_price;
    }

    public	void	setPurchase_price(	String	purchase_price) {
        this.purchase_price = purchase_price;
    }

    /**
     * Unlike the other models, this checks the type first and compares product_id exactly, so case
     * differences make two products unequal; two products without an id are equal. Name, price and
     * stock are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Product)
            return java.util.Objects.equals(((Product) obj).getProduct_id(), getProduct_id());
        else
            return false;
    }

    /**
     * Built from the same product_id that equals compares, so equal products share a hash; a null
     * id hashes to 0, matching equals treating two id-less products as equal.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(product_id);
    }
}
