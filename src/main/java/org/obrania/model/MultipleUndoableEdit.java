/*
 * Groups many cell changes of the summary table into one undo step. A caller records each cell's
 * old and new text with addCell, then hands the edit to an undo manager. Undo and redo write every
 * stored old or new value back into the table model without recording new edits, then refresh the
 * whole table once.
 */
package org.obrania.model;

import java.util.HashMap;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class MultipleUndoableEdit extends AbstractUndoableEdit {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys are {row, column} arrays and values are {old, new} text; arrays compare by identity, so
	 * every addCell call adds its own entry even for a cell already stored.
	 */
	private Map<Integer[], String[]> values;
	private SummaryBodyTableModel tableModel;
	private static int increment = 0;
	private int id;
	
	public MultipleUndoableEdit(SummaryBodyTableModel tableModel) {
		this.tableModel = tableModel;
		values = new HashMap<>();
		id = increment ++;
		System.out.println("undoable created ("+id+")");
	}
	
	public void addCell(int rowIndex, int columnIndex, String oldValue, String newValue) {
		values.put(new Integer[] {rowIndex, columnIndex}, new String[] {oldValue, newValue});
	}
    
    @Override
    public boolean addEdit(UndoableEdit anEdit) {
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
        for(Map.Entry<Integer[], String[]> entry: values.entrySet()) {
        	// The false flag keeps this write from registering another undoable edit while
        	// redoing.
        	tableModel.setValueAt(entry.getValue()[1], entry.getKey()[0], entry.getKey()[1], false);
        }
        tableModel.fireTableDataChanged();
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        
        System.out.println("undo ("+id+")");
        for(Map.Entry<Integer[], String[]> entry: values.entrySet()) {
        	tableModel.setValueAt(entry.getValue()[0], entry.getKey()[0], entry.getKey()[1], false);
        }
        tableModel.fireTableDataChanged();        
    }
}
