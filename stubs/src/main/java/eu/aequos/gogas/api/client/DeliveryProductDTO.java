/*
 * Stand-in for the Go!Gas API client, which no registry serves: one product of an order in
 * delivery, with the quantities of the members who ordered it. Written from the calls of
 * SmistamentoModel.
 */
package eu.aequos.gogas.api.client;

import java.math.BigDecimal;
import java.util.List;

public class DeliveryProductDTO {

	private String productId;
	private String productName;
	private String unitOfMeasure;
	private BigDecimal price;
	private BigDecimal boxWeight;
	private BigDecimal orderedBoxes;
	private boolean completed;
	private List<DeliveryOrderItemDTO> orderItems;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getBoxWeight() {
		return boxWeight;
	}

	public void setBoxWeight(BigDecimal boxWeight) {
		this.boxWeight = boxWeight;
	}

	public BigDecimal getOrderedBoxes() {
		return orderedBoxes;
	}

	public void setOrderedBoxes(BigDecimal orderedBoxes) {
		this.orderedBoxes = orderedBoxes;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public List<DeliveryOrderItemDTO> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(List<DeliveryOrderItemDTO> orderItems) {
		this.orderItems = orderItems;
	}
}
