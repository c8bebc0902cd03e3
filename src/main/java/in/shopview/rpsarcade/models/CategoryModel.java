/*
 * Holds one shop category for display: its id, name, shop count as text, an int color and image,
 * and a click flag that callers set to track selection. Two categories are equal when their ids
 * match, ignoring case.
 */
package in.shopview.rpsarcade.models;

public class CategoryModel {
    private String id;
    private int CategoryColor;
    private int CategoryImage;
    private String CategoryName;
    private boolean isClick;
    private String shops_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCategoryColor() {
        return CategoryColor;
    }

    public void setCategoryColor(int categoryColor) {
        CategoryColor = categoryColor;
    }

    public int getCategoryImage() {
        return CategoryImage;
    }

    public void setCategoryImage(int categoryImage) {
        CategoryImage = categoryImage;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public String getShops_count() {
        return shops_count;
    }

    public void setShops_count(String shops_count) {
        this.shops_count = shops_count;
    }

    /**
     * Ids "12a" and "12A" compare equal whatever the names. The cast and the call on this.id
     * require obj to be a CategoryModel and this id to be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        CategoryModel categoryModel = ((CategoryModel) obj);
        if (this.id.equalsIgnoreCase(categoryModel.id))
            return true;
        return false;
    }
}
