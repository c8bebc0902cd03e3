package in.shopview.rpsarcade.models;

/**
 * One choice in the rating filter: "any" rating, or a minimum rating.
 */
public class FilterModel {
    private float rating;
    private boolean any;

    public FilterModel(float rating, boolean any) {
        this.rating = rating;
        this.any = any;
    }

    public float getRating() {
        return rating;
    }

    public boolean isAny() {
        return any;
    }
}
