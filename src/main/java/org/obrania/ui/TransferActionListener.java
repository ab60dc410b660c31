package org.obrania.ui;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Runs the transfer action named by the menu item's action command (cut, copy or paste) on the
 * component that holds the focus.
 */
public class TransferActionListener implements ActionListener {

	public void actionPerformed(ActionEvent e) {
		// The permanent owner is used because an open menu can take the temporary focus away from
		// the table.
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (!(focusOwner instanceof JComponent)) {
			return;
		}
		// An action command with no matching action does nothing.
		Action action = ((JComponent) focusOwner).getActionMap().get(e.getActionCommand());
		if (action != null) {
			// The focus owner is made the source because transfer actions act on the component
			// that sent the event.
			action.actionPerformed(new ActionEvent(focusOwner, ActionEvent.ACTION_PERFORMED, null));
		}
	}
}
