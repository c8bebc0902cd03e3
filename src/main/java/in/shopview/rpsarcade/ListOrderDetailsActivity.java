package in.shopview.rpsarcade;

/**
 * Details of a typed item-list order (OrderAdapter, OrderPlacedActivity: order_id, order_invoice,
 * order_status, order_status_name, store_id, customer_id); the order-detail reply adds the item
 * list tab.
 */
public class ListOrderDetailsActivity extends OrderDetailsActivity {
}
