package org.obrania.ui;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Cell editor field: when editing starts from a key typed on the table, the typed text replaces
 * the old value; when it starts from a double click, the old text is edited.
 */
public class OverwriteJTextField extends JTextField {
	private static final long serialVersionUID = 1L;
	/**
	 * True from each setText until the first typed key of that edit.
	 */
	private boolean overwrite;

	@Override
	public void setText(String t) {
		super.setText(t);
		// The editor sets the cell's value each time an edit starts
		overwrite = true;
	}

	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Only typed characters count; presses and releases of keys such as the arrows leave the
		// flag alone.
		if (e.getID() == KeyEvent.KEY_TYPED) {
			// Keys reach this field without it owning the focus only when the table forwards them
			if (overwrite && !isFocusOwner()) {
				// Selecting everything makes the first typed character replace the old value
				// instead of joining it.
				selectAll();
			}
			// Cleared after the first character, so the following ones are appended.
			overwrite = false;
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}
}
