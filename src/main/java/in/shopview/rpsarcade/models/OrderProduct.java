/*
 * One product line of an order: id, name, quantity and image, all strings. The class has only
 * getters, so nothing here sets them.
 */
package in.shopview.rpsarcade.models;

public class OrderProduct {
    private String product_id;
    private String product_name;
    private String product_qty;
    private String product_image;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_qty() {
        return product_qty;
    }

    public String getProduct_image() {
        return product_image;
    }
}
