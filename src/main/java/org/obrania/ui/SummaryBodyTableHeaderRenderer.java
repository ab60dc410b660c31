/*
 * Draws the column headers of the large table, delegating to the table's default header renderer,
 * centring the text and turning the header green when the column's order is finished. As a mouse
 * listener registered on a JTableHeader, it toggles that order's finished flag on a double click,
 * then tells the footer model and the summary table to redraw so every view shows the new state.
 */
package org.obrania.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.obrania.model.SmistamentoModel;
import org.obrania.model.UserOrder;

/**
 * Renderer per l'intestazione delle colonne della tabella "grande" 
 * dei cassonetti.
 */
public class SummaryBodyTableHeaderRenderer extends MouseAdapter implements TableCellRenderer {
	private static final Color FINISHED_COLOR = new Color(115, 189, 4);
	private TableCellRenderer defaultHeaderCellRenderer; 
	private SmistamentoModel smistamentoModel;
	private AbstractTableModel footerTableModel;
	private JTable summaryTable;
	
	public SummaryBodyTableHeaderRenderer(TableCellRenderer defaultHeaderCellRenderer,
			SmistamentoModel smistamentoModel, AbstractTableModel footerTableModel, JTable summaryTable) {
		this.defaultHeaderCellRenderer = defaultHeaderCellRenderer;
		this.smistamentoModel = smistamentoModel;
		this.footerTableModel = footerTableModel;
		this.summaryTable = summaryTable;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The default renderer supplies the component; it is cast to JLabel, so it must be one.
		Component c = defaultHeaderCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	  ((JLabel) c).setHorizontalAlignment(JLabel.CENTER);

	  UserOrder order = smistamentoModel.getUserOrder(column);
	  
		//Se la colonna contiene un ordine terminato, colora l'intestazione di un diverso colore
	  if (order.isFinished()) {
	  	c.setBackground(FINISHED_COLOR);
	  }
	  
	  return c;
	}
	   
	/**
	 * The event source is cast to JTableHeader, so this listener only works when added to a table
	 * header.
	 */
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		
		if (e.getClickCount() == 2) {
			JTableHeader header = (JTableHeader) e.getSource();
			JTable tableView = header.getTable();
			TableColumnModel columnModel = tableView.getColumnModel();

			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			// A click right of the last column hits no column and no order.
			if (viewColumn < 0) {
				return;
			}
			// The view index is turned into a model index so a moved column still toggles its own
			// order.
			int column = tableView.convertColumnIndexToModel(viewColumn);
			UserOrder order = smistamentoModel.getUserOrder(column);
			if (order.isFinished()) {
				order.setFinished(false);
			} else {
				order.setFinished(true);
			}
			if (footerTableModel != null) {
				// Only cell 0 of the column is refreshed in the footer model.
				footerTableModel.fireTableCellUpdated(0, column);
			}
			// Firing a data change makes the body cells repaint their finished colours; the header
			// repaint picks up the new header colour.
			if (summaryTable != null) {
				((AbstractTableModel) summaryTable.getModel()).fireTableDataChanged();
				summaryTable.getTableHeader().repaint();
			}
		}
	}
}
