/*
 * Toggles one column of the summary header table from a checkbox menu item and saves the choice in
 * the preferences; the constructor reapplies a saved visible state.
 */
package org.obrania.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

import org.obrania.model.SummaryHeaderTableModel;
import org.obrania.util.Preferences;

public class ShowColumnAction extends AbstractAction {
	private static final long serialVersionUID = 0L;
	private int columnIndex;
	private SummaryHeaderTableModel headerTableModel;
	private Preferences preferences;
	
	public ShowColumnAction(String name, int columnIndex, SummaryHeaderTableModel headerTableModel, Preferences preferences) {
		super(name);
		this.columnIndex = columnIndex;
		this.headerTableModel = headerTableModel;
		this.preferences = preferences;
		// Only a saved visible state is applied here, passing false as the third argument; a
		// hidden one leaves the model as it is.
		if (preferences.isColumnVisible(columnIndex)) {
			headerTableModel.setColumnVisible(columnIndex, true, false);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		// The source must be a JMenuItem; its selected flag becomes both the model's visibility
		// and the stored preference, in that order.
		JMenuItem checkboxMenuItem = (JMenuItem) e.getSource();
		
		headerTableModel.setColumnVisible(columnIndex, checkboxMenuItem.isSelected(), true);
		preferences.setVisibleColumn(columnIndex, checkboxMenuItem.isSelected());
	}
}
