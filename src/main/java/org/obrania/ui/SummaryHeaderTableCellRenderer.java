/*
 * Paints the left table listing the products and, as a mouse listener on that table, toggles an
 * item's finished flag on a double click. The row selected in the body table is drawn red, or dark
 * green when finished; other rows use orange or green for the first three columns and paler shades
 * for the rest. A toggle fires row updates on both this table and the body table, whose renderer
 * also colours cells by the item's state.
 */
package org.obrania.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.obrania.model.OrderItem;
import org.obrania.model.SmistamentoModel;

/**
 * Il renderer per le celle della tabella a sinistra che 
 * mostra l'elenco dei prodotti, con funzionalità aggiuntive di 
 * selezione e completamento (doppio clic su una riga).
 * Must also be added as a mouse listener on its table for double clicks to toggle rows.
 */
public class SummaryHeaderTableCellRenderer extends DefaultTableCellRenderer implements MouseListener {
	private static final long serialVersionUID = 1L;
	private static final Color FINISHED_COLOR = new Color(115, 189, 4);
	private static final Color FINISHED_HIGHLIGHT_COLOR = new Color(82, 130, 10);
	private static final Color FINISHED_STATS_COLOR = new Color(176, 209, 125);
	private JTable bodyTable;
	private SmistamentoModel smistamentoModel;

	public SummaryHeaderTableCellRenderer(final JTable bodyTable, SmistamentoModel smistamentoModel) {
		this.bodyTable = bodyTable;
		this.smistamentoModel = smistamentoModel;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// The row comes from the body table's selection, so both tables must share the same row
		// order; -1 matches no row.
		int selectedRow = bodyTable.getSelectedRow();
		// A null item is drawn as not finished.
		OrderItem item = smistamentoModel.getOrderItem(row);
		if (row == selectedRow) {
			c.setForeground(Color.WHITE);
			c.setBackground(item != null && item.isFinished() ? 
				FINISHED_HIGHLIGHT_COLOR : Color.RED);
			c.setFont(getFont().deriveFont(Font.BOLD));
			
		} else {
			// Columns 0 to 2 are drawn bold with strong colours; any later column uses paler
			// colours and a plain font.
			switch (column) {
			case 0:
			case 1:
			case 2:
				if (item != null && item.isFinished()) {
					c.setForeground(Color.DARK_GRAY);
					c.setBackground(FINISHED_COLOR);
				} else {
					c.setForeground(Color.DARK_GRAY);
					c.setBackground(Color.ORANGE);
				}
				c.setFont(getFont().deriveFont(Font.BOLD));
				break;

			default:
				if (item != null && item.isFinished()) {
					c.setBackground(FINISHED_STATS_COLOR);
				} else {
					c.setBackground(new Color(250, 227, 172));
				}
				c.setForeground(Color.BLACK);			
				c.setFont(getFont().deriveFont(Font.PLAIN));
				break;
			}

		}
		
		
		// Only columns 0 to 2 set an alignment; later columns keep whatever the shared label was
		// left with by the cell painted before.
		switch (column) {
		case 0:
			((JLabel) c).setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 1:
			((JLabel) c).setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 2:
			((JLabel) c).setHorizontalAlignment(SwingConstants.CENTER);
			break;
		default:
			break;
		}
		
		
		return c;
	}
	
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			JTable table = (JTable) e.getSource();
			// The row under the pointer is used as the item index directly.
			int rowIndex = table.rowAtPoint(e.getPoint());
			// A click below the last row hits no row and no item.
			if (rowIndex < 0) {
				return;
			}
			OrderItem item = smistamentoModel.getOrderItem(rowIndex);
			// The flag is flipped, so a second double click restores the previous state.
			item.setFinished(!item.isFinished());
			
			((AbstractTableModel) table.getModel()).fireTableRowsUpdated(rowIndex, rowIndex);
			
			// The body table's row with the same index is refreshed too, so its cells switch
			// between finished and open colours.
			if (bodyTable != null) {
				((AbstractTableModel) bodyTable.getModel()).fireTableRowsUpdated(rowIndex, rowIndex);
			}
		}
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

}
