package in.shopview.rpsarcade;

/**
 * Order details as opened from OrderPlacedActivity, OrdersItemAdapter and the store chat (extras
 * order_id, invoice, date, total, status).
 */
public class OrderDetails extends OrderDetailsActivity {
}
