/*
 * Paints the footer cells under the large table, bold and centred. The colour follows the column
 * selected in the body table, read on each call, and whether the column's order is finished: green
 * shades for finished orders, red or orange otherwise, darker with white text for the selected
 * column.
 */
package org.obrania.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.obrania.model.SmistamentoModel;

/**
 * Renderer per le celle della tabella in riga inferiore. Formatta lo sfondo
 * delle celle in base alla loro posizione (selezionata o no nella tabella
 * principale, finita o no).
 */
public class SummaryFooterTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private static final Color FINISHED_COLOR = new Color(115, 189, 4);
	private static final Color FINISHED_HIGHLIGHT_COLOR = new Color(82, 130, 10);
 	private JTable bodyTable;
	private SmistamentoModel smistamentoModel;
	
	public SummaryFooterTableCellRenderer(JTable bodyTable, SmistamentoModel smistamentoModel) {
		this.bodyTable = bodyTable;
		this.smistamentoModel = smistamentoModel;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	  
		// The selection comes from the body table, not from this one, so the footer must repaint
		// when the body's column selection changes.
		int selectedCol = bodyTable.getSelectedColumn();
	  // With nothing selected the index is -1 and no column matches.
	  if (column == selectedCol) {
	  	c.setForeground(Color.WHITE);			
	  	if (smistamentoModel.getUserOrder(column).isFinished()) {
	  		c.setBackground(FINISHED_HIGHLIGHT_COLOR);
	  	} else {
	  		c.setBackground(Color.RED);
	  	}
	  } else {
	  	c.setForeground(Color.BLACK);			
	  	if (smistamentoModel.getUserOrder(column).isFinished()) {
	  		c.setBackground(FINISHED_COLOR);
	  	} else {
	  		c.setBackground(Color.ORANGE);
	  	}
	  }
	  	
	  // getFont is the font just set by the superclass from this table, made bold for every cell.
	  c.setFont(getFont().deriveFont(Font.BOLD));
		((JLabel) c).setHorizontalAlignment(JLabel.CENTER);
		
		return c;
	}
}
