/*
 * One related product for display: id, name, selling price and image, all plain strings with
 * getters and setters. It does not override equals, so two instances with the same product id
 * still compare unequal.
 */
package in.shopview.rpsarcade.models;

public class RelatedProduct {
    private String product_id;
    private String product_name;
    private String selling_price;
    private String image;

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

    public String getSelling_price() {
        return selling_price;
    }

    public void setSelling_price(String selling_price) {
        this.selling_price = selling_price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
