/*
 * Records one cell edit of the summary table as an undo step, holding the cell position with its
 * old and new text. Undo and redo write the matching text back through the table model and refresh
 * only that cell.
 */
package org.obrania.model;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class SingleUndoableEdit extends AbstractUndoableEdit {

	private static final long serialVersionUID = 1L;
	
	private int rowIndex, colIndex;
	private String oldValue, newValue;
	private SummaryBodyTableModel tableModel;
	private static int increment = 0;
	private int id;
	
	public SingleUndoableEdit(int rowIndex, int colIndex, String oldValue, String newValue, SummaryBodyTableModel tableModel) {
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.tableModel = tableModel;
		id = increment ++;
		System.out.println("undoable created ("+id+")");
	}
    
    @Override
    public boolean addEdit(UndoableEdit anEdit) {
    	// Returning false keeps each cell change a separate step in the undo manager instead of
    	// merging later edits into it.
    	return false;
    }

    @Override
    public boolean isSignificant() {
        return true;
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();

        System.out.println("redo ("+id+")");
        // Passing false stops this write from adding a fresh edit to the undo history during redo.
        tableModel.setValueAt(newValue, rowIndex, colIndex, false);
        tableModel.fireTableCellUpdated(rowIndex, colIndex);
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        
        System.out.println("undo ("+id+")");
        tableModel.setValueAt(oldValue, rowIndex, colIndex, false);
        tableModel.fireTableCellUpdated(rowIndex, colIndex);
    }
}
