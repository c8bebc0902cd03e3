package in.shopview.rpsarcade;

/**
 * Details of an image order (OrderAdapter: order_id, order_invoice, order_status,
 * order_status_name, store_id, customer_id); the order-detail reply adds the order's image tab.
 */
public class ImageOrderDetailsActivity extends OrderDetailsActivity {
}
