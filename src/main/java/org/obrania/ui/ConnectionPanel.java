package org.obrania.ui;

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
		super(new GridLayout(3, 2, 2, 2));
		this.preferences = preferences;
		add(new JLabel("Indirizzo Go!Gas:"));
		add(baseUrlField);
		add(new JLabel("Utente:"));
		add(usernameField);
		add(new JLabel("Password:"));
		add(passwordField);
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
		if (result != 0) {
			return false;
		}
		preferences.setGoGasBaseUrl(baseUrlField.getText().trim());
		preferences.setGoGasUsername(usernameField.getText().trim());
		preferences.setGoGasPassword(new String(passwordField.getPassword()));
		preferences.save();
		return true;
	}
}
