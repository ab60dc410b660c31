package org.obrania.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table whose columns can be sized to their content, with a tooltip on each column header.
 */
public class PackableTable extends JTable {
	private static final long serialVersionUID = 1L;
	private boolean packHeader;
	/**
	 * Empty at first, so headers show no tooltip until setTooltips is called.
	 */
	private String[] tooltips = new String[0];

	public PackableTable(TableModel model, int autoResizeMode, boolean packHeader) {
		super(model);
		this.packHeader = packHeader;
		setAutoResizeMode(autoResizeMode);
	}

	/**
	 * Sets each column's preferred width to its widest cell, and to its header too when the table
	 * was built to pack headers.
	 */
	public void pack() {
		for (int column = 0; column < getColumnCount(); column++) {
			TableColumn tableColumn = getColumnModel().getColumn(column);
			int width = 0;
			if (packHeader) {
				TableCellRenderer renderer = tableColumn.getHeaderRenderer() != null
						? tableColumn.getHeaderRenderer() : getTableHeader().getDefaultRenderer();
				// Row -1 asks the renderer for a header cell.
				Component c = renderer.getTableCellRendererComponent(this, tableColumn.getHeaderValue(), false, false, -1, column);
				// Without header packing the width starts at 0, so a header longer than its cells
				// gets clipped.
				width = c.getPreferredSize().width;
			}
			for (int row = 0; row < getRowCount(); row++) {
				// prepareRenderer applies the table's own setup, so the measured width matches
				// what is painted.
				Component c = prepareRenderer(getCellRenderer(row, column), row, column);
				width = Math.max(width, c.getPreferredSize().width);
			}
			// Adding the cell spacing keeps the widest text clear of the grid line. An empty
			// column with no header packing gets only the spacing.
			tableColumn.setPreferredWidth(width + getIntercellSpacing().width);
		}
	}

	/**
	 * One text per model column, shown when the pointer rests on that column's header.
	 */
	public void setTooltips(String[] tooltips) {
		// The array is kept, not copied, and indexed by model column. Columns beyond its length
		// have no tooltip.
		this.tooltips = tooltips;
		ToolTipManager.sharedInstance().registerComponent(getTableHeader());
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new JTableHeader(columnModel) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				// -1 means the pointer is not over any column.
				if (column < 0) {
					return null;
				}
				// Converted so a tooltip stays with its column after the user drags the column
				// elsewhere.
				int modelColumn = convertColumnIndexToModel(column);
				return modelColumn < tooltips.length ? tooltips[modelColumn] : null;
			}
		};
	}
}
