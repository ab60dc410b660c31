package org.obrania.ui;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Keeps the side tables in step with the body table: selection changes repaint the affected
 * tables, and column width changes are copied to the footer.
 */
public class RepaintSelectionListener implements TableColumnModelListener, ListSelectionListener {
	JTable headerTable;
	JTable bodyTable;
	JTable footerTable;
	JTable leftTable;

	public RepaintSelectionListener(JTable headerTable, JTable bodyTable, JTable footerTable, JTable leftTable) {
		this.headerTable = headerTable;
		this.bodyTable = bodyTable;
		this.footerTable = footerTable;
		this.leftTable = leftTable;
	}

	
	public void valueChanged(ListSelectionEvent e) {
		// Quando cambia la selezione di riga, ridisegno la tabella principale
		bodyTable.repaint();
		// Attivando la selezione di riga, sulla tabella di sinistra occorre cambiare colore al 
		// font dell'elemento uguale a quello selezionato 
		leftTable.repaint();
	}


	public void columnSelectionChanged(ListSelectionEvent e) {
		// Quando cambia la selezione di colonna, occorre ridisegnare
		// correttamente l'intestazione della colonna nella riga di totali, e 
		// la colonna nella riga della tabella principale
		bodyTable.repaint();
		footerTable.repaint();
	}
	
	public void columnAdded(TableColumnModelEvent e) {}

	public void columnRemoved(TableColumnModelEvent e) {}

	public void columnMoved(TableColumnModelEvent e) {}

	
	
	public void columnMarginChanged(ChangeEvent e) {
		// The source must be a DefaultTableColumnModel, or the cast throws ClassCastException.
		DefaultTableColumnModel model = (DefaultTableColumnModel) e.getSource();
		for (int i = 0; i < model.getColumnCount(); i++) {
			TableColumn col = model.getColumn(i);
			System.out.println(i + " " + col.getWidth());
			// Qui allargo allo stesso modo la colonna nella parte inferiore
			footerTable.getColumnModel().getColumn(i).setPreferredWidth(col.getWidth());

		}
		footerTable.repaint();
	}
}
