/*
 * Builds a form for the server address, user name and password, with a column of labels beside a
 * column of fields, and shows it as the body of a modal option dialog. Each call to
 * getConnectionParams first loads the fields from the shared Preferences, so the dialog shows the
 * stored values. Only on confirmation does it write the fields back and save.
 */
package org.obrania.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.obrania.util.Preferences;

/**
 * Where and as whom to connect to Go!Gas, kept in the preferences.
 */
public class ConnectionPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private Preferences preferences;
	private JTextField baseUrlField = new JTextField(30);
	private JTextField usernameField = new JTextField(30);
	private JPasswordField passwordField = new JPasswordField(30);

	public ConnectionPanel(Preferences preferences) {
		super(new BorderLayout(4, 2));
		this.preferences = preferences;
		JPanel labels = new JPanel(new GridLayout(3, 1, 2, 2));
		labels.add(new JLabel("Indirizzo Go!Gas:"));
		labels.add(new JLabel("Utente:"));
		labels.add(new JLabel("Password:"));
		JPanel fields = new JPanel(new GridLayout(3, 1, 2, 2));
		fields.add(baseUrlField);
		fields.add(usernameField);
		fields.add(passwordField);
		add(labels, BorderLayout.WEST);
		add(fields, BorderLayout.CENTER);
	}

	/**
	 * Shows the values of the preferences in a modal dialog; confirming stores and saves them.
	 * Returns whether the user confirmed.
	 */
	public boolean getConnectionParams(Component parent, String confirmLabel) {
		baseUrlField.setText(preferences.getGoGasBaseUrl());
		usernameField.setText(preferences.getGoGasUsername());
		passwordField.setText(preferences.getGoGasPassword());

		int result = JOptionPane.showOptionDialog(parent, this, "Connessione a Go!Gas",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null,
				new Object[] { confirmLabel, "Annulla" }, confirmLabel);
		// showOptionDialog returns the index of the chosen option: 0 for confirmLabel, 1 for
		// Annulla and -1 when the window is closed. Anything but 0 leaves the preferences
		// untouched.
		if (result != 0) {
			return false;
		}
		// The address and user name are trimmed, but the password is stored exactly as typed,
		// spaces included.
		preferences.setGoGasBaseUrl(baseUrlField.getText().trim());
		preferences.setGoGasUsername(usernameField.getText().trim());
		preferences.setGoGasPassword(new String(passwordField.getPassword()));
		preferences.save();
		return true;
	}
}
