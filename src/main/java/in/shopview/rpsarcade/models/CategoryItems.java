/*
 * Holds one category: its id, its title and an optional list of SubCategory entries.
 */
package in.shopview.rpsarcade.models;

import java.util.ArrayList;

public class CategoryItems {
    private String id;
    private String title;
    /**
     * Set on its own; nothing here ties it to whether subCategory is null or empty.
     */
    private boolean containSubCategory;
    private ArrayList<SubCategory> subCategory;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isContainSubCategory() {
        return containSubCategory;
    }

    public void setContainSubCategory(boolean containSubCategory) {
        this.containSubCategory = containSubCategory;
    }

    public ArrayList<SubCategory> getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(ArrayList<SubCategory> subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * The key the category list is sorted by (CategoryListingScreen's NameComparator): the title.
     */
    public String getSorting() {
        return title;
    }

    /**
     * Equality is by id without regard to case, so the titles may differ; null or an object of
     * another type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof CategoryItems && ((CategoryItems) obj).getId().equalsIgnoreCase(getId());
    }
}
