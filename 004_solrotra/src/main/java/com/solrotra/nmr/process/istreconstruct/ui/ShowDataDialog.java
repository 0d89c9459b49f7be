/*
 * Opens a 900 by 680 dialog that fills its content area with a ShowDataChart plotting the given
 * float array. The chart is filled and its ranges applied as soon as the dialog area is built.
 */
package com.solrotra.nmr.process.istreconstruct.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ShowDataDialog extends Dialog {
	private ShowDataChart chart = null;
	private float[] dataSource = null;
	
	public ShowDataDialog(Shell parentShell, float[] dataSource) {
		super(parentShell);
		this.dataSource = dataSource;
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.horizontalSpacing  = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		
		chart = new ShowDataChart(comp, SWT.NONE);
		chart.setLayoutData(new GridData(GridData.FILL_BOTH));
		// drawDataline only sets the series and range fields; the redraw after it applies them to
		// the axes.
		chart.drawDataline(dataSource);
		chart.redraw();
		return comp;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed initial size, whatever the chart's preferred size is.
		return new Point(900, 680);
	}

	@Override
	protected int getShellStyle() {
		// Returns a whole style in place of the inherited one: on Linux only the dialog trim,
		// elsewhere also resizing and always on top.
		if (System.getProperty("os.name").toLowerCase().contains("linux")) {
			return SWT.DIALOG_TRIM;
		} else {
			return SWT.DIALOG_TRIM | SWT.RESIZE | SWT.ON_TOP;
		}
	}

}
