package org.obrania.ui;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * Listener per gli eventi di modifica del valore di uno scrollbar:
 * riporta lo stesso valore sullo scrollbar sincronizzato, in modo da 
 * mantenere allineate le due tabelle.
 */
public class TableAdjustmentListener implements AdjustmentListener {
	private JScrollBar synchronizedScrollBar;

	public TableAdjustmentListener(JScrollBar synchronizedScrollBar) {
		this.synchronizedScrollBar = synchronizedScrollBar;
	}
	
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The value is copied unchanged, so both bars need the same range. When the bars are
		// registered on each other, the echo stops because an unchanged value fires no event.
		synchronizedScrollBar.setValue(e.getValue());
	}
}
