package in.shopview.rpsarcade.chat;

/**
 * The chat's document in ChatInfo_LIVE: who talks to which store, the customer's device token, and
 * the seller's name and image. Every field has a getter and a setter so the document maps to and from this class.
 */
public class ChatInfo {
    private String customerId;
    private String storeId;
    private String customerDeviceToken;
    private String customerName;
    private String customerImage;
    private String sellerName;
    private String sellerImage;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getCustomerDeviceToken() {
        return customerDeviceToken;
    }

    public void setCustomerDeviceToken(String customerDeviceToken) {
        this.customerDeviceToken = customerDeviceToken;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerImage() {
        return customerImage;
    }

    public void setCustomerImage(String customerImage) {
        this.customerImage = customerImage;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getSellerImage() {
        return sellerImage;
    }

    public void setSellerImage(String sellerImage) {
        this.sellerImage = sellerImage;
    }
}
