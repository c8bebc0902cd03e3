package in.shopview.rpsarcade.store.models;

import org.json.JSONObject;

/**
 * A store's product category as ProductCategoryViewModel reads it: id, name and the whole category
 * object (with its sub_category array).
 */
public class ProductCategory {
    private String catId;
    private String catName;
    private JSONObject rawData;

    public ProductCategory(String catId, String catName, JSONObject rawData) {
        this.catId = catId;
        this.catName = catName;
        this.rawData = rawData;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public JSONObject getRawData() {
        return rawData;
    }
}
