/*
 * Holds one store's listing data: identity, rating, distance, hours, coordinates and delivery
 * details, filled through setters and read back through getters with no parsing or checks. Through
 * its parent it also serves as a suggestion item for the floating search view library, and getBody
 * hands that library the business name as the suggestion text. As a result, the same object can
 * back both a store list row and a search suggestion.
 */
package in.shopview.rpsarcade.models;

import android.os.Parcel;

/**
 * The single getBody override covers both the library's suggestion interface, inherited through
 * SearchSuggestions, and the local SearchSuggestion interface, because both declare the same
 * method.
 */
public class BusinessModel extends SearchSuggestions implements SearchSuggestion {
    /**
     * Store identifier kept as text; equality does not use it, because neither this class nor its
     * shown parent overrides equals, so two instances match only when they are the same object.
     */
    private String store_id;
    /**
     * Image and category color are kept as ints, not as strings or URLs like the other display
     * fields.
     */
    private int BusinessImage;
    private int CatColor;
    /**
     * Rating and distance are floats and the rating count is an int, while open, home_delivery and
     * orderCount below are strings, so callers must compare or parse those as text.
     */
    private float BusinessRating;
    private int BusinessRatingCount;
    private float BusinessDistance;
    private String BusinessName;
    private String BusinessLocation;
    private String BusinessTime;
    private boolean isLiked;
    private boolean isDilaveryAvailable;
    private String open;
    /**
     * Coordinates are strings; any distance math must parse them first, and a null or non-numeric
     * value is not caught here.
     */
    private String latitude;
    private String longitude;
    /**
     * Opening and closing times are stored as given, with no format imposed.
     */
    private String store_open_time;
    private String store_close_time;
    private String home_delivery;
    private String BusinessCat;
    private String orderCount;
    /**
     * Starts as "0" rather than null, so reading it before any setter call still returns a string;
     * a later setLocation_verified(null) removes that guarantee.
     */
    private String location_verified = "0";

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public int getBusinessImage() {
        return BusinessImage;
    }

    public int getCatColor() {
        return CatColor;
    }

    public void setCatColor(int catColor) {
        CatColor = catColor;
    }

    public void setBusinessImage(int businessImage) {
        BusinessImage = businessImage;
    }

    public float getBusinessRating() {
        return BusinessRating;
    }

    public void setBusinessRating(float businessRating) {
        BusinessRating = businessRating;
    }

    public int getBusinessRatingCount() {
        return BusinessRatingCount;
    }

    public void setBusinessRatingCount(int businessRatingCount) {
        BusinessRatingCount = businessRatingCount;
    }

    public float getBusinessDistance() {
        return BusinessDistance;
    }

    public void setBusinessDistance(float businessDistance) {
        BusinessDistance = businessDistance;
    }

    public String getBusinessName() {
        return BusinessName;
    }

    public void setBusinessName(String businessName) {
        BusinessName = businessName;
    }

    public String getBusinessLocation() {
        return BusinessLocation;
    }

    public void setBusinessLocation(String businessLocation) {
        BusinessLocation = businessLocation;
    }

    public String getBusinessTime() {
        return BusinessTime;
    }

    public void setBusinessTime(String businessTime) {
        BusinessTime = businessTime;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public boolean isDilaveryAvailable() {
        return isDilaveryAvailable;
    }

    public void setDilaveryAvailable(boolean dilaveryAvailable) {
        isDilaveryAvailable = dilaveryAvailable;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStore_close_time() {
        return store_close_time;
    }

    public void setStore_close_time(String store_close_time) {
        this.store_close_time = store_close_time;
    }

    public String getStore_open_time() {
        return store_open_time;
    }

    public void setStore_open_time(String store_open_time) {
        this.store_open_time = store_open_time;
    }

    @Override
    public String getBody() {
        // A model with no name set gives a null suggestion text.
        return getBusinessName();
    }

    public String getHome_delivery() {
        return home_delivery;
    }

    public void setHome_delivery(String home_delivery) {
        this.home_delivery = home_delivery;
    }

    public String getBusinessCat() {
        return BusinessCat;
    }

    public void setBusinessCat(String businessCat) {
        BusinessCat = businessCat;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public String getLocation_verified() {
        return location_verified;
    }

    public void setLocation_verified(String location_verified) {
        this.location_verified = location_verified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
