/*
 * Holds one saved delivery address as plain strings, latitude and longitude included, with no
 * parsing or validation; callers read and write it only through the accessors.
 */
package in.shopview.rpsarcade.models;

/**
 * A saved delivery address. Two addresses are the same address when their address_id matches.
 */
public class Address {
    private String address_id;
    private String address_name;
    private String full_address;
    private String landmark;
    private String country;
    private String state;
    private String city;
    private String area;
    /**
     * Coordinates are kept as text exactly as they were set; turning them into numbers is left to
     * the caller.
     */
    private String latitude;
    private String longitude;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getAddress_name() {
        return address_name;
    }

    public void setAddress_name(String address_name) {
        this.address_name = address_name;
    }

    public String getFull_address() {
        return full_address;
    }

    public void setFull_address(String full_address) {
        this.full_address = full_address;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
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

    /**
     * Compares address_id without regard to case, so ids a12 and A12 match while every other field
     * is ignored; null or an object that is not an Address gives false. Java collection lookups
     * such as List.contains and indexOf therefore find an address by its id alone.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Address && ((Address) obj).getAddress_id().equalsIgnoreCase(getAddress_id());
    }
}
