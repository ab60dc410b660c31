/*
 * Holds the original and delivered quantity of one item in a user's order, built only through two
 * factory methods. An entry made without an original quantity is flagged as newly created, and
 * quantityChanged compares the two quantities with null counted as zero.
 */
package org.obrania.model;

public class UserOrderEntry {

    private Double originalQuantity;
    private Double deliveredQuantity;
    private boolean newlyCreated;

    private UserOrderEntry(Double originalQuantity, Double deliveredQuantity) {
	super();
	this.originalQuantity = originalQuantity;
	this.deliveredQuantity = deliveredQuantity;
	// newlyCreated is set only here, so an entry built by withOriginalQuantity with a null
	// original is flagged as new as well.
	if (originalQuantity == null) {
	    this.newlyCreated = true;
	}
    }

    public static UserOrderEntry newlyCreated(Double deliveredQuantity) {
	return new UserOrderEntry(null, deliveredQuantity);
    }

    public static UserOrderEntry withOriginalQuantity(Double originalQuantity, Double deliveredQuantity) {
	return new UserOrderEntry(originalQuantity, deliveredQuantity);
    }

    public Double getOriginalQuantity() {
	return originalQuantity;
    }

    public Double getDeliveredQuantity() {
	return deliveredQuantity;
    }

    public void setDeliveredQuantity(Double deliveredQuantity) {
	this.deliveredQuantity = deliveredQuantity;
    }

    public boolean isNewlyCreated() {
	return newlyCreated;
    }

    /**
     * Empty means no delivered quantity, whatever the original.
     */
    public boolean isEmpty() {
	return deliveredQuantity == null;
    }

    public boolean quantityChanged() {

	// Because null counts as 0, original null with delivered 0 is unchanged, while original 2 with
	// delivered null is changed.
	double qty = deliveredQuantity == null ? 0d : deliveredQuantity.doubleValue();
	double originalQty = originalQuantity == null ? 0d : originalQuantity.doubleValue();
	return qty != originalQty;
    }

}
