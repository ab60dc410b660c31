/*
 * Copies and pastes blocks of cells in a table as tab-separated text, one line per row. A paste
 * asks for confirmation, checks that each value is empty or numeric and that the block fits from
 * the selected cell, writes it into the table model and records every overwritten cell in one
 * undoable edit. A copy builds the text from the selected rows and columns; a move also clears
 * those cells once the export is done.
 */
package org.obrania.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;
import javax.swing.undo.UndoManager;

import org.obrania.model.MultipleUndoableEdit;
import org.obrania.model.SummaryBodyTableModel;

public class TableTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;
	private UndoManager undoManager;
	
	public TableTransferHandler(UndoManager undoManager) {
		this.undoManager = undoManager;
	}
	
	@Override
	public boolean importData(TransferSupport info) {
		String data = null;
    // Only string data is accepted, as canImport checks.
    if (!canImport(info)) {
      return false;
    }

    JTable table = (JTable) info.getComponent();
    SummaryBodyTableModel model = (SummaryBodyTableModel) table.getModel();
    try {
      data = (String) info.getTransferable().getTransferData(DataFlavor.stringFlavor);
    } catch (UnsupportedFlavorException ufe) {
      System.out.println("importData: unsupported data flavor");

      return false;
    } catch (IOException ioe) {
      System.out.println("importData: I/O exception");

      return false;
    }

    // Drag-and-drop is rejected; only clipboard paste reaches the code below.
    if (info.isDrop()) {
      System.out.println("drop not supported");

      return false;
    }

    // The paste starts at the lowest selected row and column.
    int col = table.getSelectedColumn();
    int row = table.getSelectedRow();
    if (JOptionPane.showConfirmDialog(table, 
    		"I valori verranno sovrascritti a partire dalla cella selezionata, continuare?", 
    		"Incolla", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
    	return false;
    }
   
   
    ArrayList<ArrayList<String>> matrice = new ArrayList<ArrayList<String>>();
    int width = 0;
    try {
			BufferedReader br = new BufferedReader(new StringReader(data));
			String line = br.readLine();
			while (line != null) {
				ArrayList<String> lineaMatrice = new ArrayList<String>();
				// The -1 limit keeps trailing empty cells, so "1\t\t" gives three tokens, "1", ""
				// and ""; width tracks the widest line.
				String[] tokens = line.split("\t", -1);
				width = Math.max(width, tokens.length);
				for (String token: tokens) {
					// Sono ammessi solo valori numerici o stringhe vuote
					if (token.length() != 0 && !token.matches("|\\d+((,|\\.)\\d*)?")) {
						JOptionPane.showMessageDialog(table, "Le informazioni incollate contengono dei valori non numerici", "Errore", JOptionPane.ERROR_MESSAGE);
						return false;
					}
					lineaMatrice.add(token);
				}
				matrice.add(lineaMatrice);
				line = br.readLine();
			}
			
			// Empty text gives no lines at all.
			if (matrice.isEmpty()) {
				return false;
			}
			
			// The size comes from the line count and the widest line. For example, 2 lines of 3
			// cells at row 4, column 1 need at least 6 rows and 4 columns. With no cell selected
			// there is nowhere to paste.
			if (row < 0 || col < 0 || row + matrice.size() > table.getRowCount() || col + width > table.getColumnCount()) {
				JOptionPane.showMessageDialog(table, "Le informazioni incollate eccedono i limiti della tabella", "Errore", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			MultipleUndoableEdit undoableItem = new MultipleUndoableEdit(model);
			for (int i = 0; i < matrice.size(); i++) {
				ArrayList<String> lineaMatrice = matrice.get(i);
				// Each line writes only its own tokens, so cells past the end of a shorter line
				// keep their value.
				for (int j = 0; j < lineaMatrice.size(); j++) {
					String oldValueStr = (String) model.getValueAt(row + i, col + j);
					model.setValueAt(lineaMatrice.get(j), row + i, col + j, false);
					// A null old value is recorded as an empty string so undo has a value to
					// restore.
					undoableItem.addCell(row + i, col + j, oldValueStr == null ? "" : oldValueStr, lineaMatrice.get(j));
				}
			}
			// The whole paste becomes a single edit, so one undo reverts every cell.
			undoManager.addEdit(undoableItem);
			model.fireTableDataChanged();
			// The new selection covers the pasted block, using the widest line as its width.
			table.setColumnSelectionInterval(col, col + width - 1);
			table.setRowSelectionInterval(row, row + matrice.size() - 1);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		JTable table = (JTable) c;
		int[] cols = table.getSelectedColumns();
		int[] rows = table.getSelectedRows();
    String selection = "";
    for (int row: rows) {
    	for (int col: cols) {  
    		Object value = table.getValueAt(row, col); 
    		selection += (value != null ? value.toString() : "") + "\t";
    	}
    	// Drops the tab left after the last cell of the row.
    	selection = selection.substring(0, selection.length() - 1) + "\r\n";
    }
    return new StringSelection(selection);
	}


	@Override
	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}


	@Override
	protected void exportDone(JComponent c, Transferable data, int action) {
    // Only a move, as in a cut, clears the source cells; a copy leaves them as they are.
    if (action != MOVE) {
      return;
    }

    JTable table = (JTable) c;
    AbstractTableModel model = (AbstractTableModel) table.getModel();
    // Every exported cell is cleared, as createTransferable copied the whole selection.
    for (int row : table.getSelectedRows()) {
      for (int col : table.getSelectedColumns()) {
        // Each cell is emptied and refreshed one at a time.
        model.setValueAt("", row, col);
        model.fireTableCellUpdated(row, col);
      }
    }
	}

	@Override
  public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.stringFlavor);
	}
}
