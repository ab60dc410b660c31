/*
 * Stand-in for the Go!Gas API client, which no registry serves: one member's quantities of one
 * product. Written from the calls of SmistamentoModel.
 */
package eu.aequos.gogas.api.client;

import java.math.BigDecimal;

public class DeliveryOrderItemDTO {

	private String userId;
	private BigDecimal requestedQty;
	private BigDecimal originalDeliveredQty;
	private BigDecimal finalDeliveredQty;
	private boolean changed;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public BigDecimal getRequestedQty() {
		return requestedQty;
	}

	public void setRequestedQty(BigDecimal requestedQty) {
		this.requestedQty = requestedQty;
	}

	public BigDecimal getOriginalDeliveredQty() {
		return originalDeliveredQty;
	}

	public void setOriginalDeliveredQty(BigDecimal originalDeliveredQty) {
		this.originalDeliveredQty = originalDeliveredQty;
	}

	public BigDecimal getFinalDeliveredQty() {
		return finalDeliveredQty;
	}

	public void setFinalDeliveredQty(BigDecimal finalDeliveredQty) {
		this.finalDeliveredQty = finalDeliveredQty;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
