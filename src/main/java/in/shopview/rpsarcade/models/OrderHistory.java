/*
 * Holds one step in an order's status history: the status name, how the step was added, and when
 * it was added, all as strings.
 */
package in.shopview.rpsarcade.models;

public class OrderHistory {
	private String order_status_name;
	private String added_type;
	private String date_added;

	public OrderHistory() {
	}

	/**
	 * Arguments go in the order status name, added type, date added; all three are strings, so
	 * swapping them is not caught.
	 */
	public OrderHistory(String order_status_name, String added_type, String date_added) {
		this.order_status_name = order_status_name;
		this.added_type = added_type;
		this.date_added = date_added;
	}

	public String getOrder_status_name() {
		return order_status_name;
	}

	public void setOrder_status_name(String order_status_name) {
		this.order_status_name = order_status_name;
	}

	public String getAdded_type() {
		return added_type;
	}

	public void setAdded_type(String added_type) {
		this.added_type = added_type;
	}

	public String getDate_added() {
		return date_added;
	}

	public void setDate_added(String date_added) {
		this.date_added = date_added;
	}
}
