/*
 * Paints each cell of the large table of bins: it writes a bin count as text, then picks
 * background, foreground and font from where the cell stands against the table's selection and
 * from whether its column's order or its row's item is finished. Cells with a changed value are
 * then repainted red and italic. Each call reads the selection from the table, so the table must
 * repaint on every selection change for the colours to follow.
 */
package org.obrania.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.obrania.model.SmistamentoModel;
import org.obrania.model.SummaryBodyTableModel;

/**
 * Il renderer per la tabella "grande" dei cassonetti: ridefinisco i colori
 * di sfondo delle celle in base alla loro posizione (cella selezionata, 
 * cella sulla riga o colonna "a croce" o riga selezionata).
 */
public class SummaryBodyTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	private static final Color PACKAGE_COLOR = new Color(235, 198, 245);
	private static final Color PACKAGE_COLUMN_HIGHLIGHT_COLOR = new Color(173, 127, 186);
	private static final Color PACKAGE_CELL_HIGHLIGHT_COLOR = new Color(134, 15, 166);
	private static final Color FINISHED_COLOR = new Color(211, 240, 168);
	private static final Color FINISHED_COLUMN_HIGHLIGHT_COLOR = new Color(176, 209, 125);
	private static final Color FINISHED_CELL_HIGHLIGHT_COLOR = new Color(82, 130, 10);

	private SmistamentoModel smistamentoModel; 
	
	public SummaryBodyTableCellRenderer(SmistamentoModel smistamentoModel) {
		this.smistamentoModel = smistamentoModel;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass returns this same label, already filled from the table's value, so every
		// change below lands on the one shared component.
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// getSelectedColumn and getSelectedRow give the lowest selected index, or -1 with no
		// selection, so with rows 2 to 4 selected selectedRow is 2.
		int selectedCol = table.getSelectedColumn();
		int selectedRow = table.getSelectedRow();
		// The selected indexes are boxed so contains can test the current row and column; each
		// call scans these lists.
		List<Integer> selectedRangeCols = arrayToList(table.getSelectedColumns());
		List<Integer> selectedRangeRows = arrayToList(table.getSelectedRows());

		int packages = ((SummaryBodyTableModel) table.getModel()).getPackages(row, column);
		// A count replaces the cell's text: 1 gives "1 cassa", 3 gives "3 casse"; zero or less
		// keeps the model value.
		if (packages > 0) {
			((JLabel) c).setText(packages + " cass" + (packages > 1 ? "e" : "a"));
		}
		
		// The lowest selected cell is tested before the range because it also lies inside the
		// range and would otherwise turn blue.
		if (column == selectedCol && row == selectedRow) {
			// E' la cella selezionata
			if (packages > 0) {
				c.setBackground(PACKAGE_CELL_HIGHLIGHT_COLOR);
			} else if (!smistamentoModel.getUserOrder(column).isFinished() 
					&& !smistamentoModel.getOrderItem(row).isFinished()) {
				c.setBackground(Color.GRAY);
			} else { 
				c.setBackground(FINISHED_CELL_HIGHLIGHT_COLOR);
			}
			c.setForeground(Color.WHITE);			
			c.setFont(getFont().deriveFont(Font.BOLD));
		} else if (selectedRangeCols.contains(column) && selectedRangeRows.contains(row)) {
			// E' una cella "interna" al range selezionato
			c.setForeground(Color.WHITE);			
			c.setBackground(Color.BLUE);
			c.setFont(getFont().deriveFont(Font.ITALIC));
		} else if (column == selectedCol || row == selectedRow) {
			// E' una cella su colonna o riga "a croce" con la cella selezionata
			if (packages > 0) {
				// Reached only by cells outside the selected block that share the lowest selected
				// row or column, drawn as a lighter cross.
				c.setBackground(PACKAGE_COLUMN_HIGHLIGHT_COLOR);
			} else if (!smistamentoModel.getUserOrder(column).isFinished() 
					&& !smistamentoModel.getOrderItem(row).isFinished()) {
				c.setBackground(Color.LIGHT_GRAY);
			} else { 
				c.setBackground(FINISHED_COLUMN_HIGHLIGHT_COLOR);
			}
			c.setForeground(Color.WHITE);
			c.setFont(getFont().deriveFont(Font.PLAIN));
		} else {
			// Tutte le altre celle
			if (packages > 0) {
				// With no selection the indexes are -1 and the lists empty, so every cell ends
				// here.
				c.setBackground(PACKAGE_COLOR);
			} else if (!smistamentoModel.getUserOrder(column).isFinished() 
					&& !smistamentoModel.getOrderItem(row).isFinished()) {
				c.setBackground(Color.WHITE);
			} else { 
				c.setBackground(FINISHED_COLOR);
			}
			c.setForeground(Color.BLACK);
			c.setFont(getFont().deriveFont(Font.PLAIN));
		}

		
		//Se la cella contiene un valore modificato, colora il testo di rosso
		if (((SummaryBodyTableModel) table.getModel()).valueChanged(row, column)) {
			c.setForeground(Color.RED);
			// deriveFont replaces the style, so a bold selected cell with a changed value turns
			// italic only, not bold italic.
			c.setFont(c.getFont().deriveFont(Font.ITALIC));
		}
	  
		((JLabel) c).setHorizontalAlignment(JLabel.CENTER);
		
		return c;
	}
	
	/**
	 * Copies the ints into a list of Integer; an empty array gives an empty list.
	 */
	private List<Integer> arrayToList(int[] array) {
		List<Integer> result = new ArrayList<Integer>();
		for (int i: array) {
			result.add(i);
		}
		return result;
	}
}
