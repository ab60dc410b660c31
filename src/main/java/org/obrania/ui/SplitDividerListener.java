/*
 * Listens for bean property changes, keeping the PackableTable given at construction;
 * propertyChange ignores every event.
 */
package org.obrania.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SplitDividerListener implements PropertyChangeListener {
	private PackableTable headerTable;
	
	public SplitDividerListener(PackableTable headerTable) {
		this.headerTable = headerTable;
	}
	
	
	public void propertyChange(PropertyChangeEvent evt) {
	}
}
