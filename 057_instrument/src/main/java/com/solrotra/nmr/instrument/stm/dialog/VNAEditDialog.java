/*
 * Settings dialog for the tune spectral width and sweep-point count, using the inherited OK and
 * Cancel buttons. Both values are picked from read-only combos filled with fixed lists when the
 * dialog area is built. OK writes the width to both tunesw and tuneInitsw in STMParamsManager and
 * the point count to tunepoint, then closes; Cancel closes without writing.
 */
package com.solrotra.nmr.instrument.stm.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.tune.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * STM设置对话框
 */
public class VNAEditDialog extends Dialog{
	
	/* UI组件 */
	private Combo swCombo;				// 频谱宽度 
	private Combo pointCombo;			// 扫描点数
	
	public VNAEditDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.STMView_Btn_Settings);
		Composite comp = new Composite(parent, 4);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		comp.setLayout(gridLayout);
		
		SWTUtil.createLabel(comp, "TuneSpecWidth[MHz]:", getGridData(1));
		swCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, null, getGridData(2));
		SWTUtil.createLabel(comp, "TuneSweepPts:", getGridData(1));
		pointCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, null, getGridData(2));
		
		init();
		return parent;
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		
		// sw
		swCombo.setItems(new String[] {"2.0", "5.0", "10.0", "20.0", "50.0"});
		// A read-only SWT combo accepts setText only when the text matches an item, so the stored
		// width must print as a list entry: 5.0 gives "5.0" and is selected, while 3.0 matches
		// nothing and leaves the combo empty.
		double tunesw = STMParamsManager.getInstance().getTuneInitsw();
		swCombo.setText(String.valueOf(tunesw));
		
		// scan point
		pointCombo.setItems(new String[] {"201"});
		// Only one point count is offered, and it is always preselected.
		int tunepoint = 201;
		pointCombo.setText(String.valueOf(tunepoint));
	}
	
	@Override
	protected void okPressed() {
		// Catches the case where the stored width matched no item; after the warning the dialog
		// stays open.
		if(swCombo.getText().isEmpty()) {
			MessageDialog.openWarning(null, "Warning", 
					Messages.EditDialog_Msg_TuneSW_Invalid);
			return;
		}
		if(pointCombo.getText().isEmpty()) {
			MessageDialog.openWarning(null, "Warning", Messages.EditDialog_Msg_TunePoint_Invalid);
			return;
		}
		
		// 将参数设置信息保存至内存管理中
		STMParamsManager.getInstance().setTunesw(Double.parseDouble(swCombo.getText()));
		// The same width is stored as both the current and the initial value, so the next opening
		// preselects it.
		STMParamsManager.getInstance().setTuneInitsw(Double.parseDouble(swCombo.getText()));
		STMParamsManager.getInstance().setTunepoint(Integer.parseInt(pointCombo.getText()));
		super.okPressed();
	}
	
	public GridData getGridData(int horizontalSpan) {
		// Fills and grabs space in both directions, spanning the given number of the three grid
		// columns.
		return new GridData(SWT.FILL, SWT.FILL, true, true, horizontalSpan, 1);
	}
}
