package org.obrania.ui;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Selecting a product in the left table selects the same row in the body table, whose selection
 * the renderers of both tables follow.
 */
public class SummaryHeaderRepaintSelectionListener implements ListSelectionListener {
	private JTable bodyTable;
	private JTable leftTable;

	public SummaryHeaderRepaintSelectionListener(JTable bodyTable, JTable leftTable) {
		this.bodyTable = bodyTable;
		this.leftTable = leftTable;
	}

	public void valueChanged(ListSelectionEvent e) {
		int row = leftTable.getSelectedRow();
		// With nothing selected (-1) the body selection stays as it is; both tables are still
		// repainted.
		if (row > -1) {
			// The same index is used in both tables, so their rows must stay in the same product
			// order.
			bodyTable.setRowSelectionInterval(row, row);
		}
		bodyTable.repaint();
		leftTable.repaint();
	}
}
