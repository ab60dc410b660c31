/*
 * Presents each order item of a SmistamentoModel as one row of a ten-column Swing table,
 * formatting numbers for display and parsing edits of three columns back into the item. Model
 * columns 3 to 9 can be hidden: setColumnModel captures them, and updateVisibleColumns rebuilds
 * the column model from the columnVisible flags while shifting the split pane divider by 50 pixels
 * per shown column. An edit of the real weight may ask the linked SummaryBodyTableModel to
 * redistribute that item, and every parsed edit refreshes the row and the order-total label. The
 * column model and total label must be set before edits or visibility changes, and the body model
 * before real-weight edits with automatic distribution on.
 */
package org.obrania.model;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.obrania.util.Preferences;

public class SummaryHeaderTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    /**
     * Short headers indexed by model column; getColumnName turns the first space in each into a
     * line break, so two-word entries render on two lines.
     */
    private static final String[] COLUMN_NAMES = { "Descrizione", "Costo", "UM", "Peso Collo", "Colli Ord.",
	    "Colli Ris.", "Peso totale", "Peso reale", "Coper tura", "Rima nenze" };
    /**
     * Longer labels in the same column order, one per model column.
     */
    public static final String[] MENU_COLUMN_NAMES = { "Descrizione", "Costo", "Unità di Misura", "Peso Collo",
	    "Colli Ordinati", "Colli Risultanti", "Peso totale smistato", "Peso reale", "Copertura smistato", "Rimanenze" };
    private static final DecimalFormat decimalFormatCurrency = new DecimalFormat("0.00 €");
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private static final DecimalFormat percentageFormat = new DecimalFormat("0%");
    private SmistamentoModel smistamentoModel;
    private SummaryBodyTableModel summaryBodyTableModel;
    private Preferences preferences;
    private JLabel totalLabel;
    /**
     * One flag per hideable column, offset by 3 from the model column index: columnVisible[0] is
     * column 3 and columnVisible[6] is column 9. All start false, so those columns are hidden as
     * soon as the column model is set.
     */
    private boolean[] columnVisible = new boolean[7];
    private TableColumnModel columnModel;
    /**
     * The TableColumn objects for model columns 3 to 9, kept so they can be removed and re-added
     * in a fixed order.
     */
    private List<TableColumn> dynamicColumns;
    private JSplitPane splitPane;

    public SummaryHeaderTableModel(SmistamentoModel smistamentoModel, Preferences preferences) {
	this.smistamentoModel = smistamentoModel;
	this.preferences = preferences;
	Arrays.fill(columnVisible, false);
    }

    /**
     * Must run after the table has created all ten columns, since it reads them by index 0 to 9.
     * Every column but the description is fixed at 50 pixels, the width updateVisibleColumns
     * assumes in its divider arithmetic.
     */
    public void setColumnModel(TableColumnModel columnModel) {
	this.columnModel = columnModel;
	this.dynamicColumns = new ArrayList<>();

	for (int i = 0; i < COLUMN_NAMES.length; i++) {
	    TableColumn col = columnModel.getColumn(i);
	    if (i > 2) {
		dynamicColumns.add(col);
	    }
	    if (i > 0) {
		col.setMinWidth(50);
		col.setMaxWidth(50);
	    }
	}
	updateVisibleColumns();
    }

    @Override
    public String getColumnName(int column) {
	// Example: "Peso Collo" becomes a two-line header with "Peso" above "Collo".
	return "<html><center>" + COLUMN_NAMES[column].replaceFirst(" ", "<br>") + "<center></html>";
    }

    /**
     * Only package weight, ordered packages and real weight are editable; their text is parsed
     * back in setValueAt.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
	return columnIndex == 3 || columnIndex == 4 || columnIndex == 7;
    }

    /**
     * Parses the edited text with the two-decimal format and writes it to the order item at the
     * same row index. Text that fails to parse is reported on standard output and leaves the item,
     * the row and the total untouched.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	try {

	    switch (columnIndex) {
	    case 3:
		smistamentoModel.getOrderItem(rowIndex).setPackageWeight(decimalFormat.parse((String) aValue).doubleValue());
		break;
	    case 4:
		smistamentoModel.getOrderItem(rowIndex).setOrderedPackages(decimalFormat.parse((String) aValue).doubleValue());
		break;
	    case 7:
		double oldValue = smistamentoModel.getOrderItem(rowIndex).getActualTotalWeight();
		double newValue = decimalFormat.parse((String) aValue).doubleValue();
		smistamentoModel.getOrderItem(rowIndex).setActualTotalWeight(newValue);

		// Redistribution runs only when the preference is on and the weight really changed, so
		// re-entering the same value does not redistribute.
		if (preferences.isAutomaticallyDistributeQty() && oldValue != newValue) {
		    System.out.println("Distributing quantity fo row " + rowIndex);
		    summaryBodyTableModel.distributeItemQty(rowIndex);
		}
		break;
	    default:
		break;
	    }

	    // Runs after any parsed edit so the row and the total label show the new item values;
	    // setTotalLabel must have been called.
	    fireTableRowsUpdated(rowIndex, rowIndex);
	    totalLabel.setText("Totale ordinato:           " + decimalFormatCurrency.format(smistamentoModel.getTotalOrdered()));

	} catch (ParseException e) {
	    System.out.println("Il valore deve essere numerico");
	}
    }

    @Override
    public int getColumnCount() {
	return COLUMN_NAMES.length;
    }

    @Override
    public int getRowCount() {
	return smistamentoModel.getOrderItemCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	switch (columnIndex) {
	case 0:
	    return smistamentoModel.getOrderItem(rowIndex).getDescription();
	case 1:
	    // Example: a price of 3.5 shows as 3.50 followed by the euro sign, using the default
	    // locale's decimal separator.
	    return decimalFormatCurrency.format(smistamentoModel.getOrderItem(rowIndex).getPrice());
	case 2:
	    return smistamentoModel.getOrderItem(rowIndex).getUnit();
	case 3:
	    return decimalFormat.format(smistamentoModel.getOrderItem(rowIndex).getPackageWeight());
	case 4:
	    return decimalFormat.format(smistamentoModel.getOrderItem(rowIndex).getOrderedPackages());
	case 5:
	    return decimalFormat.format(smistamentoModel.getOrderItem(rowIndex).getResultingPackages());
	case 6:
	    return decimalFormat.format(smistamentoModel.getOrderItem(rowIndex).getTotalWeight());
	case 7:
	    return decimalFormat.format(smistamentoModel.getOrderItem(rowIndex).getActualTotalWeight());
	case 8:
	    // A negative percentage shows as a dash; otherwise the 0% pattern multiplies by 100, so
	    // 0.85 shows as 85%.
	    double percentage = smistamentoModel.getOrderItem(rowIndex).getWeightCoverPercentage();
	    return percentage < 0 ? "-" : percentageFormat.format(percentage);
	case 9:
	    // A remaining quantity of exactly zero shows as an empty cell.
	    return smistamentoModel.getOrderItem(rowIndex).getRemainingQta() != 0
		    ? decimalFormat.format(smistamentoModel.getOrderItem(rowIndex).getRemainingQta())
		    : "";
	}
	// Reached only for a column index outside 0 to 9.
	return null;
    }

    public void setTotalLabel(JLabel label) {
	this.totalLabel = label;
    }

    public void setSummaryBodyTableModel(SummaryBodyTableModel summaryBodyTableModel) {
	this.summaryBodyTableModel = summaryBodyTableModel;
    }

    /**
     * columnIndex is the flag index, not the model column. Passing false for triggerUpdate lets a
     * caller set several flags and rebuild the columns once with a final call.
     */
    public void setColumnVisible(int columnIndex, boolean visible, boolean triggerUpdate) {
	columnVisible[columnIndex] = visible;
	if (triggerUpdate) {
	    updateVisibleColumns();
	}
    }

    public void setSplitPane(JSplitPane splitPane) {
	this.splitPane = splitPane;
    }

    /**
     * Removes all seven hideable columns, then re-adds the visible ones in flag order, so they
     * keep their relative order after the three fixed columns. The divider is first moved back 50
     * pixels per hideable column currently shown, then forward 50 per column shown afterwards.
     * Example: divider at 600 with 3 shown gives a base of 450; showing 5 puts it at 700.
     */
    private void updateVisibleColumns() {
	int currentDividerLocation = 0;
	if (splitPane != null) {
	    currentDividerLocation = splitPane.getDividerLocation() - ((columnModel.getColumnCount() - 3) * 50);
	}

	for (int i = 0; i < columnVisible.length; i++) {
	    columnModel.removeColumn(dynamicColumns.get(i));
	}
	for (int i = 0; i < columnVisible.length; i++) {
	    if (columnVisible[i]) {
		columnModel.addColumn(dynamicColumns.get(i));
	    }
	}

	if (splitPane != null) {
	    splitPane.setDividerLocation(currentDividerLocation + ((columnModel.getColumnCount() - 3) * 50));
	}
    }
}
