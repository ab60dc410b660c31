package org.obrania.model;

/**
 * One order of the Go!Gas order list: its id and the text the list shows.
 */
public class OrderModelItem {

	private String id;
	private String description;

	public OrderModelItem(String id, String description) {
		this.id = id;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	/**
	 * The list shows this text, so it is all the user sees when choosing an order.
	 */
	@Override
	public String toString() {
		return description;
	}
}
