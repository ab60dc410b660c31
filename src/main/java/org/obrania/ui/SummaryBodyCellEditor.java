package org.obrania.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/** 
  * L'editor di cella si comporta come il <code>DefaultCellEditor</code>
  * costruito su un <code>JTextField</code>.
  */
public class SummaryBodyCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * As with any DefaultCellEditor built on a text field, editing starts on a double click.
	 */
	public SummaryBodyCellEditor(JTextField textField) {
		super(textField);
	}
}
