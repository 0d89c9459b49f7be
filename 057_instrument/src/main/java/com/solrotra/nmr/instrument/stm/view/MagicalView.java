/*
 * Builds a two-column table with one row per parameter in MagicalManager's parameter set, each
 * showing its value at creation time. It then registers itself as the manager's view listener, so
 * later value arrays overwrite the Value column row by row. Dispose clears that listener again.
 */
package com.solrotra.nmr.instrument.stm.view;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.stm.exp.MagicalManager;
import com.solrotra.nmr.instrument.stm.view.listener.MagicalViewListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

/**
 * Magical参数显示: one row per parameter of magical.xml, its value refreshed from the values the
 * console reports while magical runs.
 */
public class MagicalView extends ViewPart implements MagicalViewListener {

	public static final String ID = "com.solrotra.nmr.instrument.stm.view.magical"; //$NON-NLS-1$

	private Table table = null;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableColumn nameCol = new TableColumn(table, SWT.NONE);
		nameCol.setText("Parameter");
		nameCol.setWidth(200);
		TableColumn valueCol = new TableColumn(table, SWT.NONE);
		valueCol.setText("Value");
		valueCol.setWidth(150);

		// With no parameter set the table has no rows, and every later update writes nothing
		// because its loop is bounded by the item count.
		ParameterSet params = MagicalManager.getInstance().getMagicalParams();
		if (params != null) {
			for (Parameter param : params.getParameters()) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String[] { param.getName(), param.getStringValue() });
			}
		}
		// Rows are made before registering, so the first update already has rows to write into.
		MagicalManager.getInstance().setMagicalViewListener(this);
	}

	/**
	 * The values come in the order of the parameters, as asked for with the parameter identifier.
	 */
	@Override
	public void updateParamsValue(String[] values) {
		// Covers updates that arrive before createPartControl or after the widget is gone.
		if (table == null || table.isDisposed()) {
			return;
		}
		// Values pair with rows by position only, not by name. Values [a, b] against three rows
		// set rows 0 and 1 and leave row 2 as it was, and extra values are ignored.
		for (int i = 0; i < values.length && i < table.getItemCount(); i++) {
			table.getItem(i).setText(1, values[i]);
		}
	}

	@Override
	public void setFocus() {
		if (table != null) {
			table.setFocus();
		}
	}

	@Override
	public void dispose() {
		// Without this the manager would keep calling into a disposed table.
		MagicalManager.getInstance().removeMagicalViewListener();
		super.dispose();
	}
}
