/*
 * Exposes a fixed list of order items to a Swing list as a read-only model; listener registration
 * is accepted but ignored, so changes to the list are never announced.
 */
package org.obrania.model;

import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class OrderListModel implements ListModel{
	private List<OrderModelItem> orderList;
	
	public OrderListModel(List<OrderModelItem> orderList) {
		this.orderList = orderList;
	}
	
	@Override
	public void addListDataListener(ListDataListener l) {
	}

	@Override
	public Object getElementAt(int index) {
		return orderList.get(index);
	}

	@Override
	public int getSize() {
		return orderList.size();
	}

	@Override
	public void removeListDataListener(ListDataListener l) {		
	}
}
