/*
 * Tracks one user's quantities per order item, together with an order total rounded to cents and a
 * finished flag. Each entry pairs an original quantity with a delivered one. Adding an entry or
 * setting a quantity recomputes the total as the sum of price times delivered quantity.
 */
package org.obrania.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class UserOrder {

    private User user;
    /**
     * Looked up by OrderItem as a HashMap key; getOrderEntries hands out this map itself, and
     * changes made through it leave orderTotal stale until the next addOrderEntry or setQuantity.
     */
    private Map<OrderItem, UserOrderEntry> orderEntries;
    private double orderTotal;
    private boolean finished;

    public UserOrder(User user) {
	this.user = user;
	this.orderEntries = new HashMap<>();
	this.orderTotal = 0d;
	finished = false;
    }

    public void addOrderEntry(OrderItem item, UserOrderEntry userOrderEntry) {
	orderEntries.put(item, userOrderEntry);
	calculateTotal();
    }

    public double getOrderTotal() {
	return orderTotal;
    }

    public User getUser() {
	return user;
    }

    public Map<OrderItem, UserOrderEntry> getOrderEntries() {
	return orderEntries;
    }

    /**
     * Returns null both when the item has no entry and when its delivered quantity is null.
     */
    public Double getQuantity(OrderItem item) {
	return getOptionalOrderEntry(item).map(UserOrderEntry::getDeliveredQuantity).orElse(null);
    }

    public Double getOriginalQuantity(OrderItem item) {
	return getOptionalOrderEntry(item).map(UserOrderEntry::getOriginalQuantity).orElse(null);
    }

    public void setQuantity(OrderItem item, Double value) {
	updateOrCreateDeliveredQuantity(item, value);
	calculateTotal();
    }

    private Optional<UserOrderEntry> getOptionalOrderEntry(OrderItem item) {
	return Optional.ofNullable(orderEntries.get(item));
    }

    /**
     * An existing entry is updated even to null; a missing entry is created as newly created only
     * for a non-null quantity, so clearing an item never ordered adds nothing.
     */
    private void updateOrCreateDeliveredQuantity(OrderItem item, Double newQuantity) {
	Optional<UserOrderEntry> orderEntry = getOptionalOrderEntry(item);
	if (orderEntry.isPresent()) {
	    UserOrderEntry userOrderEntry = orderEntry.get();
	    userOrderEntry.setDeliveredQuantity(newQuantity);
	} else if (newQuantity != null) {
	    // Create new order entry
	    orderEntries.put(item, UserOrderEntry.newlyCreated(newQuantity));
	}
    }

    private void calculateTotal() {
	double newTotal = orderEntries.entrySet().stream().mapToDouble(e -> calculateOrderEntryCost(e.getKey(), e.getValue())).sum();
	// Rounds to cents: a sum of 12.346 becomes 1234.6, rounds to 1235 and yields 12.35.
	orderTotal = Math.round(newTotal * 100) / 100.0d;
    }

    private double calculateOrderEntryCost(OrderItem product, UserOrderEntry orderEntry) {
	// Entries whose delivered quantity is null add nothing to the total.
	if (orderEntry.getDeliveredQuantity() == null) {
	    return 0d;
	}
	return product.getPrice() * orderEntry.getDeliveredQuantity().doubleValue();
    }

    public boolean quantityChanged(OrderItem product) {
	// Items without an entry count as unchanged.
	return getOptionalOrderEntry(product).map(UserOrderEntry::quantityChanged).orElse(false);
    }

    public boolean isFinished() {
	return finished;
    }

    public void setFinished(boolean finished) {
	this.finished = finished;
    }

}
