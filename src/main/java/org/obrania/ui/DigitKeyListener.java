package org.obrania.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;

/**
 * Lets only digits, ',' and '.' start editing the selected cell of a table.
 */
public class DigitKeyListener extends KeyAdapter {

	@Override
	public void keyPressed(KeyEvent e) {
		// Assumes the listener is only added to a JTable.
		JTable table = (JTable) e.getSource();
		char c = e.getKeyChar();
		// Any Ctrl, Alt or Meta combination is excluded so shortcuts never start an edit. A
		// running edit keeps receiving keys.
		boolean digit = (Character.isDigit(c) || c == ',' || c == '.')
				&& !e.isControlDown() && !e.isAltDown() && !e.isMetaDown();
		// Read by the table when it handles this same key, after its key listeners
		table.putClientProperty("JTable.autoStartsEdit", table.isEditing() || digit);
	}
}
