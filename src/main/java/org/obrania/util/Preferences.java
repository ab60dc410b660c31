/*
 * Holds user settings (visible column indexes, last opened directory, an auto-distribute flag and
 * goGas connection values) and persists them as a Java properties file. loadFromFile fills the
 * fields from the file, callers change them through the getters and setters, and save writes them
 * all back, replacing the file. Read or write failures are printed and otherwise ignored, so
 * missing or corrupt files leave defaults in place.
 */
package org.obrania.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Preferences {

	/**
	 * A relative path, so it resolves against the process working directory.
	 */
	private static final String DEFAULT_PREFERENCE_FILE = "smistamento.properties";

	/**
	 * Column indexes kept without duplicates by setVisibleColumn; getVisibleColumns returns this
	 * live list, not a copy.
	 */
	private List<Integer> visibleColumns = new ArrayList<Integer>();
	private File lastOpenedDir = null;
	private boolean automaticallyDistributeQty = false;
	private String goGasBaseUrl = null;
	private String goGasUsername = null;
	private String goGasPassword = null;	

	public void loadFromFile() {
		Properties props = new Properties();

		FileInputStream preferencesFileInputStream = null;
		try {
			preferencesFileInputStream = new FileInputStream(DEFAULT_PREFERENCE_FILE);
			props.load(preferencesFileInputStream);
		} catch (Exception e) {
			System.out.println("Error while loading preferences, using default values");
		} finally {
			if (preferencesFileInputStream != null) {
				try {
					preferencesFileInputStream.close();
				} catch (IOException e) {
				}
			}
		}

		// Parses a comma-separated list such as "1,3" into [1, 3]; new entries are appended to
		// whatever the list already holds.
		if (props.containsKey("visibleColumns")) {
			try {
				String[] tokens = props.getProperty("visibleColumns").split(",");
				for (String token : tokens) {
					visibleColumns.add(Integer.parseInt(token));
				}
			} catch (Exception e) {
				System.out.println("Error while loading visibleColumns preference, using default value");
				// Any bad token, including the single empty token an empty value splits into,
				// discards all parsed columns and leaves the list empty.
				visibleColumns = new ArrayList<Integer>();
			}
		}

		String lastFileDialogPath = props.getProperty("lastFileDialogPath");
		lastOpenedDir = lastFileDialogPath != null ? new File(lastFileDialogPath) : null;

		// A missing key gives null, which parseBoolean turns into false.
		automaticallyDistributeQty = Boolean.parseBoolean(props.getProperty("automaticallyDistributeQty"));
		
		goGasBaseUrl = props.getProperty("goGasBaseUrl");
		goGasUsername = props.getProperty("goGasUsername");
		goGasPassword = props.getProperty("goGasPassword");

	}

	public void save() {
		Properties props = new Properties();

		// Turns the list's toString form into the format loadFromFile parses, e.g. [1, 3] becomes
		// "1,3" and an empty list becomes "".
		props.setProperty("visibleColumns",  visibleColumns.toString().replace(" ", "").replace("[", "").replace("]", ""));
		if (lastOpenedDir != null) {
			props.setProperty("lastFileDialogPath", lastOpenedDir.getAbsolutePath());
		}
		props.setProperty("automaticallyDistributeQty", Boolean.toString(automaticallyDistributeQty));
		// Properties rejects null values, so unset goGas fields are left out and load back as
		// null.
		setProperty("goGasBaseUrl", goGasBaseUrl, props);
		setProperty("goGasUsername", goGasUsername, props);
		setProperty("goGasPassword", goGasPassword, props);

		FileOutputStream preferencesFileOutputStream = null;
		try {
			preferencesFileOutputStream = new FileOutputStream(DEFAULT_PREFERENCE_FILE);
			props.store(preferencesFileOutputStream, "");
		} catch (Exception e) {
			System.out.println("Error while saving preferences");
		} finally {
			if (preferencesFileOutputStream != null) {
				try {
					preferencesFileOutputStream.close();
				} catch (IOException e) {
				}
			}
		}
		
	}

	/**
	 * Sets the key only when both key and value are non-null.
	 */
	private void setProperty(String key, String value, Properties props) {
		if (key == null || value == null) {
			return;
		}
		props.setProperty(key, value);
	}

	public List<Integer> getVisibleColumns() {
		return visibleColumns;
	}

	/**
	 * Compares by Integer equality, so any Integer with the same value matches.
	 */
	public boolean isColumnVisible(Integer visibleColumnIndex) {
		return visibleColumns.contains(visibleColumnIndex);
	}

	public void setVisibleColumn(Integer visibleColumnIndex, boolean visible) {
		if (visibleColumnIndex == null) {
			return;
		}
		if (visible) {
			addVisibleColumns(visibleColumnIndex);
		} else {
			removeVisibleColumns(visibleColumnIndex);
		}
	}

	private void addVisibleColumns(Integer visibleColumnIndex) {
		if (!visibleColumns.contains(visibleColumnIndex)) {
			visibleColumns.add(visibleColumnIndex);
		}
	}

	private void removeVisibleColumns(Integer visibleColumnIndex) {
		if (visibleColumns.contains(visibleColumnIndex)) {
			// Because the argument is an Integer, this calls remove(Object) and deletes the
			// matching value, not the element at that index.
			visibleColumns.remove(visibleColumnIndex);
		}
	}

	public File getLastOpenedDir() {
		return lastOpenedDir;
	}

	public void setLastOpenedDir(File lastOpenedDir) {
		this.lastOpenedDir = lastOpenedDir;
	}

	public boolean isAutomaticallyDistributeQty() {
		return automaticallyDistributeQty;
	}

	public void setAutomaticallyDistributeQty(boolean automaticallyDistributeQty) {
		this.automaticallyDistributeQty = automaticallyDistributeQty;
	}

	public String getGoGasBaseUrl() {
		return goGasBaseUrl;
	}

	public void setGoGasBaseUrl(String goGasBaseUrl) {
		this.goGasBaseUrl = goGasBaseUrl;
	}

	public String getGoGasUsername() {
		return goGasUsername;
	}

	public void setGoGasUsername(String goGasUsername) {
		this.goGasUsername = goGasUsername;
	}

	public String getGoGasPassword() {
		return goGasPassword;
	}

	public void setGoGasPassword(String goGasPassword) {
		this.goGasPassword = goGasPassword;
	}

}
