package org.obrania.model;

/**
 * One product row. Equality is identity, since UserOrder uses items as HashMap keys.
 */
public class OrderItem {

    private String id;
    private String description;
    private double price;
    private String unit;
    private double packageWeight;
    private double orderedPackages;
    private boolean finished;
    /**
     * Sum of the users' quantities
     */
    private double totalWeight;
    /**
     * Weight really delivered, at first the ordered packages times their weight
     */
    private double actualTotalWeight;

    public OrderItem(String id, String description, double price, String unit, double packageWeight,
	    double orderedPackages, boolean finished) {
	this.id = id;
	this.description = description;
	this.price = price;
	this.unit = unit;
	this.packageWeight = packageWeight;
	this.orderedPackages = orderedPackages;
	this.finished = finished;
	// The delivered weight starts as packages times package weight, e.g. 2 packages of 6 give 12.
	// Later changes to either setter leave it as it is.
	this.actualTotalWeight = packageWeight * orderedPackages;
    }

    public String getId() {
	return id;
    }

    public String getDescription() {
	return description;
    }

    public double getPrice() {
	return price;
    }

    public void setPrice(double price) {
	this.price = price;
    }

    public String getUnit() {
	return unit;
    }

    public double getPackageWeight() {
	return packageWeight;
    }

    public void setPackageWeight(double packageWeight) {
	this.packageWeight = packageWeight;
    }

    public double getOrderedPackages() {
	return orderedPackages;
    }

    public void setOrderedPackages(double orderedPackages) {
	this.orderedPackages = orderedPackages;
    }

    public boolean isFinished() {
	return finished;
    }

    public void setFinished(boolean finished) {
	this.finished = finished;
    }

    public double getTotalWeight() {
	return totalWeight;
    }

    public void setTotalWeight(double totalWeight) {
	this.totalWeight = totalWeight;
    }

    public double getActualTotalWeight() {
	return actualTotalWeight;
    }

    public void setActualTotalWeight(double actualTotalWeight) {
	this.actualTotalWeight = actualTotalWeight;
    }

    /**
     * Packages that the dispatched weight fills, 0 when the package weight is 0.
     */
    public double getResultingPackages() {
	// Example: 9 dispatched in packages of 6 gives 1.5 packages.
	return packageWeight == 0 ? 0 : totalWeight / packageWeight;
    }

    /**
     * Share of the actual weight that is dispatched, -1 when the actual weight is 0.
     */
    public double getWeightCoverPercentage() {
	// A fraction, not a percentage: 9 dispatched of 12 delivered gives 0.75.
	return actualTotalWeight == 0 ? -1 : totalWeight / actualTotalWeight;
    }

    public double getRemainingQta() {
	// Negative when more is dispatched than delivered: 9 against 8 gives -1.
	return actualTotalWeight - totalWeight;
    }

    /**
     * Priced on the delivered weight, not the dispatched one: 2.5 times 12 gives 30.
     */
    public double getTotalAmount() {
	return price * actualTotalWeight;
    }
}
