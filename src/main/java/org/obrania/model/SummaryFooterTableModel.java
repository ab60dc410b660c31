/*
 * Supplies a one-row footer table with one cell per user order, each holding that order's total as
 * currency text. The column count and the values are read from the shared SmistamentoModel on
 * every call, so nothing is cached here.
 */
package org.obrania.model;

import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

/**
 * Footer under the body table: one row, one column per user order, holding that order's total.
 */
public class SummaryFooterTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Uses the default locale's symbols, so a total of 10.7 appears as "10,70 €" in the tests.
	 */
	private static final DecimalFormat currencyDecimalFormat = new DecimalFormat("0.00 €");

	private SmistamentoModel smistamentoModel;

	public SummaryFooterTableModel(SmistamentoModel smistamentoModel) {
		this.smistamentoModel = smistamentoModel;
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public int getColumnCount() {
		return smistamentoModel.getUserOrderCount();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return currencyDecimalFormat.format(smistamentoModel.getUserOrder(columnIndex).getOrderTotal());
	}
}
