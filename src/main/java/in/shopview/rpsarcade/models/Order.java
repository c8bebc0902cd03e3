/*
 * Holds one order as the app receives it: ids for the order, its invoice, customer and store, the
 * total with its currency code and the amount in words, and the date added. It also holds a status
 * id with its readable name, and the order's type and source. Every field is a String with a plain
 * getter and setter, so no value is parsed or checked here.
 */
package in.shopview.rpsarcade.models;

public class Order {
    private String order_id;
    private String invoice_no;
    private String customer_id;
    private String store_id;
    /**
     * Kept as text, not a number, so any sum or comparison must parse it first; it is read
     * together with currency_code.
     */
    private String total_amount;
    private String currency_code;
    private String amount_words;
    private String date_added;
    /**
     * The status comes as an id and a display name side by side, and this class does not tie one
     * to the other.
     */
    private String status_id;
    private String status_name;
    private String order_type;
    private String order_source;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getAmount_words() {
        return amount_words;
    }

    public void setAmount_words(String amount_words) {
        this.amount_words = amount_words;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getOrder_source() {
        return order_source;
    }

    public void setOrder_source(String order_source) {
        this.order_source = order_source;
    }

    @Override
    public boolean equals(Object obj) {
        // Orders compare by order id alone, ignoring case. Two copies with different status values
        // therefore count as the same order, for example in List.contains or List.remove.
        return obj instanceof Order && ((Order) obj).getOrder_id().equalsIgnoreCase(getOrder_id());
    }
}
