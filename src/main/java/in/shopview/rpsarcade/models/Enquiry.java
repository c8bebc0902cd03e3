/*
 * Holds one enquiry between a customer and a store as strings, each filled through a setter: its
 * number, title and status, the ids and names of both parties, the added and modified dates, the
 * reply count and the source. Equality rests on enquiry_id alone.
 */
package in.shopview.rpsarcade.models;

public class Enquiry {
    private String enquiry_id;
    private String enquiry_num;
    private String enquiry_title;
    private String enquiry_status;
    private String customer_id;
    private String customer_name;
    private String store_id;
    private String store_name;
    /**
     * Dates are kept as the text given; no format is parsed or enforced here.
     */
    private String date_added;
    private String date_modify;
    /**
     * A count held as text; callers convert it before doing any arithmetic.
     */
    private String reply_count;
    private String white_lable_source;

    public String getEnquiry_id() {
        return enquiry_id;
    }

    public void setEnquiry_id(String enquiry_id) {
        this.enquiry_id = enquiry_id;
    }

    public String getEnquiry_num() {
        return enquiry_num;
    }

    public void setEnquiry_num(String enquiry_num) {
        this.enquiry_num = enquiry_num;
    }

    public String getEnquiry_title() {
        return enquiry_title;
    }

    public void setEnquiry_title(String enquiry_title) {
        this.enquiry_title = enquiry_title;
    }

    public String getEnquiry_status() {
        return enquiry_status;
    }

    public void setEnquiry_status(String enquiry_status) {
        this.enquiry_status = enquiry_status;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public String getDate_modify() {
        return date_modify;
    }

    public void setDate_modify(String date_modify) {
        this.date_modify = date_modify;
    }

    public void setReply_count(String reply_count) {
        this.reply_count = reply_count;
    }

    public void setWhite_lable_source(String white_lable_source) {
        this.white_lable_source = white_lable_source;
    }

    /**
     * Compares enquiry_id without regard to case, so E5 and e5 count as one enquiry even when
     * their status or dates differ; null or an object that is not an Enquiry gives false.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Enquiry && ((Enquiry) obj).getEnquiry_id().equalsIgnoreCase(getEnquiry_id());
    }
}
