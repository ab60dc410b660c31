/*
 * Stand-in for the Go!Gas API client, which no registry serves: an order in delivery, with its
 * members and products. Written from the calls of SmistamentoModel; a .smj file is this class
 * written by Jackson.
 */
package eu.aequos.gogas.api.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeliveryOrderDTO {

	private String orderId;
	private boolean sortUsersByName;
	private List<UserDTO> users;
	private List<DeliveryProductDTO> products;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public boolean isSortUsersByName() {
		return sortUsersByName;
	}

	public void setSortUsersByName(boolean sortUsersByName) {
		this.sortUsersByName = sortUsersByName;
	}

	public List<UserDTO> getUsers() {
		return users;
	}

	public void setUsers(List<UserDTO> users) {
		this.users = users;
	}

	public List<DeliveryProductDTO> getProducts() {
		return products;
	}

	public void setProducts(List<DeliveryProductDTO> products) {
		this.products = products;
	}

	/**
	 * A copy of this order in which every product carries the list held under its productId, or
	 * an empty list; this order is left as it is.
	 */
	public DeliveryOrderDTO cloneWithNewQuantities(Map<String, List<DeliveryOrderItemDTO>> orderItemsByProduct) {
		DeliveryOrderDTO clone = new DeliveryOrderDTO();
		clone.setOrderId(orderId);
		clone.setSortUsersByName(sortUsersByName);
		clone.setUsers(new ArrayList<>(users));
		List<DeliveryProductDTO> clonedProducts = new ArrayList<>();
		for (DeliveryProductDTO product : products) {
			DeliveryProductDTO clonedProduct = new DeliveryProductDTO();
			clonedProduct.setProductId(product.getProductId());
			clonedProduct.setProductName(product.getProductName());
			clonedProduct.setUnitOfMeasure(product.getUnitOfMeasure());
			clonedProduct.setPrice(product.getPrice());
			clonedProduct.setBoxWeight(product.getBoxWeight());
			clonedProduct.setOrderedBoxes(product.getOrderedBoxes());
			clonedProduct.setCompleted(product.isCompleted());
			clonedProduct.setOrderItems(orderItemsByProduct.getOrDefault(product.getProductId(), new ArrayList<>()));
			clonedProducts.add(clonedProduct);
		}
		clone.setProducts(clonedProducts);
		return clone;
	}
}
