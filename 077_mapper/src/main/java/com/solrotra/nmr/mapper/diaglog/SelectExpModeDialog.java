/*
 * Lets the user choose between acquiring at the current position and automatic control. The first
 * radio pairs with a button that opens SetMapperPositionDialog. The second pairs with a
 * point-count spinner and a checkbox for initializing the mapper motor. The radio listeners switch
 * which of these dependent controls are enabled. The checkbox writes to the MapperManager
 * singleton on every toggle, while the point count is written only on OK and only when the first
 * radio is unselected. That same OK path clears modeOne, which the caller reads after the dialog
 * closes.
 */
package com.solrotra.nmr.mapper.diaglog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.MapperManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class SelectExpModeDialog extends Dialog {

	private Button radio1 = null;
	private Button radio2 = null;
	private Spinner spinner = null;
	/**
	 * Starts true and stays true after Cancel. It becomes false only when OK is pressed without
	 * the first radio selected.
	 */
	public boolean modeOne = true;

	public SelectExpModeDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Titile_Mode);
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		comp.setLayout(gridLayout);
		
		radio1 = SWTUtil.createButton(comp, Messages.Acquisition_AtCurrent, SWTUtil.getGridData(1), SWT.RADIO);
		final Button btn =  SWTUtil.creatButton(comp, Messages.Position_Setting, SWTUtil.getGridData(1));
		btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The position dialog is parented to whatever shell is active when the button is
				// clicked.
				SetMapperPositionDialog dialog = new SetMapperPositionDialog(Display.getDefault().getActiveShell());
				dialog.open();
			}
		});
		
		// Empty labels pad the first grid column so the following controls line up under the
		// second column.
		SWTUtil.createLabel(comp, "", SWTUtil.getGridData(1));
		radio2 = SWTUtil.createButton(comp, Messages.Acquisition_Auto_Control, SWTUtil.getFirstColGridData(1), SWT.RADIO);
		spinner = SWTUtil.createSpinner(comp, SWT.BORDER, 3, SWTUtil.getGridData(1));
		SWTUtil.createLabel(comp, Messages.Acquisition, SWTUtil.getGridData(1));
		// The spinner is created with 3 and configured through settingSpinnerAttr with 2, 5 and 1.
		// Its value becomes the points number on OK.
		SWTUtil.settingSpinnerAttr(spinner, 2, 5, 1);
		
		SWTUtil.createLabel(comp, "", SWTUtil.getGridData(1));
		final Button initBtn = new Button(comp, SWT.CHECK);
		initBtn.setLayoutData(SWTUtil.getGridData(2));
		initBtn.setText(Messages.Initial_mapper_motor);
		// The checkbox shows MapperManager's current init flag and writes back on each toggle. The
		// change therefore holds even if the dialog is later cancelled.
		initBtn.setSelection(MapperManager.getInstance().isInitMapper());
		initBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MapperManager.getInstance().setInitMapper(initBtn.getSelection());
			}
		});
		
		// The enable states of btn, spinner and initBtn change only through these two radio
		// listeners. Until a radio fires, the three controls keep the state they were created
		// with.
		radio1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				initBtn.setEnabled(false);
				spinner.setEnabled(false);
				btn.setEnabled(true);
			}
		});
		
		radio2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				initBtn.setEnabled(true);
				spinner.setEnabled(true);
				btn.setEnabled(false);
			}
		});
		return comp;
	}

	@Override
	protected void okPressed() {
		// This branch runs whenever the first radio is unselected, which covers both the second
		// radio being chosen and neither radio being chosen.
		if (!radio1.getSelection()) {
			modeOne = false;
			MapperManager.getInstance().setPointsNum(spinner.getSelection());
		}
		super.okPressed();
	} 
}
