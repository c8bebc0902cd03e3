/*
 * Holds one sub-category with its own id, name and image, plus the id and name of its parent
 * category, all as strings. It does not override equals, so two instances match only when they are
 * the same object, even if their ids are equal. The parent name is kept here as well as the parent
 * id, so a list can show it without a lookup, but nothing keeps the two consistent.
 */
package in.shopview.rpsarcade.models;

public class SubCategory {
    private String sub_category_id;
    private String parent_category_id;
    private String sub_category_name;
    private String sub_category_image;
    private String parent_category_name;

    public SubCategory() {
    }

    /**
     * Argument order is sub-category id, parent id, sub-category name, image, parent name; all are
     * strings, so a swapped id and name are not caught.
     */
    public SubCategory(String sub_category_id, String parent_category_id, String sub_category_name, String sub_category_image, String parent_category_name) {
        this.sub_category_id = sub_category_id;
        this.parent_category_id = parent_category_id;
        this.sub_category_name = sub_category_name;
        this.sub_category_image = sub_category_image;
        this.parent_category_name = parent_category_name;
    }

    public String getSub_category_id() {
        return sub_category_id;
    }

    public void setSub_category_id(String sub_category_id) {
        this.sub_category_id = sub_category_id;
    }

    public String getParent_category_id() {
        return parent_category_id;
    }

    public void setParent_category_id(String parent_category_id) {
        this.parent_category_id = parent_category_id;
    }

    public String getSub_category_name() {
        return sub_category_name;
    }

    public void setSub_category_name(String sub_category_name) {
        this.sub_category_name = sub_category_name;
    }

    public String getSub_category_image() {
        return sub_category_image;
    }

    public void setSub_category_image(String sub_category_image) {
        this.sub_category_image = sub_category_image;
    }

    public String getParent_category_name() {
        return parent_category_name;
    }

    public void setParent_category_name(String parent_category_name) {
        this.parent_category_name = parent_category_name;
    }
}
