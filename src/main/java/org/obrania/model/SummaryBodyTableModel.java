/*
 * Presents the dispatch as an editable grid with one row per product and one column per user
 * order, reading and writing quantities through the shared dispatch model. Edits parse the typed
 * text, update the user's quantity and the product total, record an undo step, and notify the
 * linked header and footer tables and the total label, which are attached with
 * setExternalTableModel and setTotalLabel. distributeItemQty rescales a whole row at once to match
 * the product's actual weight as a single undo step.
 */
package org.obrania.model;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;
import javax.swing.undo.UndoManager;

public class SummaryBodyTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Quantities are shown and parsed with three decimals, so values that differ only beyond the
	 * third decimal count as equal when deciding whether an edit is undoable.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("0.000");
	private static final DecimalFormat currencyDecimalFormat = new DecimalFormat("0.00 €");

	private SmistamentoModel smistamentoModel;
	private AbstractTableModel headerTableModel;
	private AbstractTableModel footerTableModel;
	private JLabel totalLabel;
	private UndoManager undoManager;

	public SummaryBodyTableModel(SmistamentoModel smistamentoModel, UndoManager undoManager) {
		this.smistamentoModel = smistamentoModel;
		this.undoManager = undoManager;
	}

	@Override
	public String getColumnName(int column) {
		User user = smistamentoModel.getUserOrder(column).getUser();
		// With position sorting the header shows the user's stored position, otherwise the 1-based
		// column index; the first space of the name becomes a line break so the header wraps.
		int position = smistamentoModel.isSortByUserPositions() ? user.getPosition().intValue() : column+1;
		return "<html><center><b>" + position + "</b><br>" +user.getName().replaceFirst(" ", "<br>") + "<center></html>";
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// non permette di cambiare i prodotti completi e le colonne degli utenti che
		// hanno già "chiuso" il loro ordine
		return !smistamentoModel.getUserOrder(columnIndex).isFinished() && !smistamentoModel.getOrderItem(rowIndex).isFinished();
	}

	@Override
	public int getColumnCount() {
		return smistamentoModel.getUserOrderCount();
	}

	@Override
	public int getRowCount() {
		return smistamentoModel.getOrderItemCount();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		OrderItem product = smistamentoModel.getOrderItem(rowIndex);
		Double quantity = smistamentoModel.getUserOrder(columnIndex).getQuantity(product);
		
		if(quantity != null) {
			return decimalFormat.format(quantity);
		}
		// Returns null, not a formatted zero, when the user has no entry for the product.
		return quantity;
	}

	public Object getOriginalValueAt(int rowIndex, int columnIndex) {
		Double quantity = smistamentoModel.getUserOrder(columnIndex).getOriginalQuantity(smistamentoModel.getOrderItem(rowIndex));
		
		if(quantity != null) {
			return decimalFormat.format(quantity);
		}
		return quantity;
	}

	public int getPackages(int rowIndex, int columnIndex) {
		int packages = 0;
		OrderItem product = smistamentoModel.getOrderItem(rowIndex);
		Double quantity = smistamentoModel.getUserOrder(columnIndex).getQuantity(product);
		// Counts whole packages only when the quantity divides exactly by a package weight above
		// 1: quantity 6 with weight 2 gives 3, while 5 with weight 2 gives 0.
		if (quantity != null && quantity > 0 && product.getPackageWeight() > 1) {
			if (quantity % product.getPackageWeight() == 0) {
				packages = (int) (quantity / product.getPackageWeight());
			}
		}
		return packages;

	}

	public boolean valueChanged(int rowIndex, int columnIndex) {
		OrderItem product = smistamentoModel.getOrderItem(rowIndex);
		UserOrder userOrder = smistamentoModel.getUserOrder(columnIndex);
		return userOrder.quantityChanged(product);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		this.setValueAt(aValue, rowIndex, columnIndex, true);
	}
		
	public void setValueAt(Object aValue, int rowIndex, int columnIndex, boolean undoable) {
		try {
			// 1. imposto immediatamente il valore senza passare da fireTableDataChanged
			// 2. aggiorno la colonna di testa del totale per ogni prodotto
			// 3. aggiorno la riga di piede del totale per ogni utente

			String strValue = (String) aValue;
			// An empty string leaves value null, which clears the user's quantity instead of
			// setting zero.
			Double value = null;
			if (strValue.length() > 0) {
				value = decimalFormat.parse(strValue).doubleValue();
			}

			// setta il valore nell'ordine e aggiorna il totale per quel prodotto
			Double oldValue = smistamentoModel.getUserOrder(columnIndex).getQuantity(smistamentoModel.getOrderItem(rowIndex));
			smistamentoModel.getUserOrder(columnIndex).setQuantity(smistamentoModel.getOrderItem(rowIndex), value);
			smistamentoModel.updateTotalWeight(rowIndex);

			String oldValueStr = oldValue == null ? "" : decimalFormat.format(oldValue);
			String newValueStr = value == null ? "" : decimalFormat.format(value);
			
			// Both sides are compared as formatted text, so retyping the same value adds no step;
			// the edit stores the raw typed string as its new value.
			if(undoable && !oldValueStr.equals(newValueStr)) {
				undoManager.addEdit(new SingleUndoableEdit(rowIndex, columnIndex, oldValueStr, strValue, this));
			}
			
			if (footerTableModel != null) {
				// aggiorna la riga di piede per l'utente interessato
				footerTableModel.fireTableCellUpdated(0, columnIndex);
			}

			updateExternalSections(rowIndex);
			
		} catch (ParseException e) {
			System.out.println("Il valore deve essere numerico");
		}
	}

	public void distributeItemQty(int row) {
		OrderItem item = smistamentoModel.getOrderItem(row);
		// A computed total of zero gives no proportions to spread the gap by; the row stays as it is.
		if (item.getTotalWeight() == 0) {
			return;
		}
		MultipleUndoableEdit undoableItem = new MultipleUndoableEdit(this);
		// Each existing quantity is scaled by actual over computed total: with computed 10, actual
		// 12 and a user at 4, the user gets 4 + (2/10)*4 = 4.8, and the row total becomes 12 up to
		// rounding.
		double remainingWeight = item.getActualTotalWeight() - item.getTotalWeight();
		double newTotalWeight = 0;
		for (int i = 0; i < smistamentoModel.getUserOrderCount(); i++) {
			UserOrder order = smistamentoModel.getUserOrder(i);
			Double oldQty = order.getQuantity(item);
			// Users with no entry for the product are skipped, so no new quantities are created.
			if (oldQty != null) {
				double newQty = oldQty.doubleValue() + ((remainingWeight / item.getTotalWeight()) * oldQty.doubleValue());
				order.setQuantity(item, newQty);
				undoableItem.addCell(row, i, decimalFormat.format(oldQty), decimalFormat.format(newQty));
				newTotalWeight += newQty;
			}
		}
		item.setTotalWeight(newTotalWeight);
		undoManager.addEdit(undoableItem);

		// refresh only the updated row instead of the entire data
		fireTableRowsUpdated(row, row);
		if (footerTableModel != null) {
			footerTableModel.fireTableDataChanged();
		}

		updateExternalSections(row);
	}

	private void updateExternalSections(int rowIndex) {
		if (headerTableModel != null) {
			headerTableModel.fireTableRowsUpdated(rowIndex, rowIndex);
		}
		// totalLabel has no null check, so setTotalLabel must be called before any edit reaches
		// this point.
		totalLabel.setText("Totale smistamento: " + currencyDecimalFormat.format(smistamentoModel.getTotalDispatched()));
	}
	
	public void setExternalTableModel(AbstractTableModel headerTableModel, AbstractTableModel footerTableModel) {
		this.headerTableModel = headerTableModel;
		this.footerTableModel = footerTableModel;
	}

	public void setTotalLabel(JLabel label) {
		this.totalLabel = label;
	}
}
