/*
 * Lets the user pick the tuning sweep width and tuning point from the choices in STMParamsManager.
 * init fills both read-only combos and drops widths above 6 MHz when any RF power amplifier is of
 * type V1. It also makes sure the stored width is one of the choices shown. okPressed checks the
 * selections and finds the probe's stm.xml. It then writes the values both into STMParamsManager
 * and into that file before closing.
 */
package com.solrotra.nmr.instrument.stm.dialog;

import com.solrotra.nmr.common.system.XMLFileOperator;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.Component;
import com.solrotra.nmr.consolecfg.components.RfPwrAmplifier;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.tune.language.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
 * 修改TuneSpecWidth[MHz]、TunePoint参数弹窗
 * 
 *
 */
public class EditDialog extends Dialog {

	private Combo swCombo;
	private Combo pointCombo;

	public EditDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.STMView_Btn_Settings);
		Composite comp = new Composite(parent, SWT.FILL);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		comp.setLayout(gridLayout);

		SWTUtil.createLabel(comp, "TuneSpecWidth [MHz]", getGridData(1));
		this.swCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, null, getGridData(2));

		SWTUtil.createLabel(comp, "TunePoint", getGridData(1));
		this.pointCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, null, getGridData(2));

		init();

		return parent;
	}

	/**
	 * Fills the width combo first, then the point combo. The early return on a missing amplifier
	 * map leaves both combos empty, so okPressed will show the width warning.
	 */
	private void init() {
		// TuneSpecWidth [MHz] 参数设置
		String[] tuneSwTtems = STMParamsManager.getInstance().getTuneSwItems();
		List<String> tuneSwTtemsList = new ArrayList<>(Arrays.asList(tuneSwTtems));
		Map<String, Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
		if (rfPwrAmp == null) {
			return;
		}
		// The type is taken as V2 unless at least one amplifier reports V1 (case-insensitive); one
		// V1 amplifier is enough to restrict the list.
		String rfAmpType = "V2";
		for (String key : rfPwrAmp.keySet()) {
			RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(key);
			if (comPowerAmp.pwrtype.equalsIgnoreCase("V1")) {
				rfAmpType = "V1";
				break;
			}
		}
		List<String> removeList = new ArrayList<>();
		// With V1, widths over 6 are removed, e.g. items "2", "4", "8" leave "2" and "4". Items
		// are collected first and removed afterwards, so the loop index stays valid.
		if (rfAmpType.equalsIgnoreCase("V1")) {
			for (int i = 0; i < tuneSwTtemsList.size(); i++) {
				String tuneSwStr = tuneSwTtemsList.get(i);
				if (Double.valueOf(tuneSwStr) > 6) {
					removeList.add(tuneSwStr);
				}
			}
		}
		tuneSwTtemsList.removeAll(removeList);
		String[] tuneSwTtemsArray = tuneSwTtemsList.toArray(new String[tuneSwTtemsList.size()]);
		swCombo.setItems(tuneSwTtemsArray);
		double tunesw = STMParamsManager.getInstance().getTuneInitsw();
		// The match compares exact strings, and String.valueOf(double) yields forms like "4.0", so
		// the item text must be written the same way. If it does not match, the first remaining
		// item is used and saved as both the current and the initial width.
		if (!tuneSwTtemsList.contains(String.valueOf(tunesw))) {
			tunesw = Double.valueOf(tuneSwTtemsList.get(0));
			STMParamsManager.getInstance().setTunesw(tunesw);
			STMParamsManager.getInstance().setTuneInitsw(tunesw);
		}
		swCombo.setText(String.valueOf(tunesw));

		// TunePoint 参数设置
		pointCombo.setItems(STMParamsManager.getInstance().getTunePointItems());
		int tunepoint = STMParamsManager.getInstance().getTunepoint();
		pointCombo.setText(String.valueOf(tunepoint));
	}

	/**
	 * Empty selections or a missing stm.xml show a warning and return without calling
	 * super.okPressed, so the dialog stays open and nothing is saved.
	 */
	@Override
	protected void okPressed() {
		if (this.swCombo.getText().isEmpty()) {
			MessageDialog.openWarning(null, "Warning", Messages.EditDialog_Msg_TuneSW_Invalid);
			return;
		}

		if (this.pointCombo.getText().isEmpty()) {
			MessageDialog.openWarning(null, "Warning", Messages.EditDialog_Msg_TunePoint_Invalid);
			return;
		}

		// The file is found from the console version and the probe's hardware model, so each probe
		// keeps its own stm.xml.
		File stmFile = ConfigFileManager.getSystemProbeFilePath(
				NMRGlobal.getInstance().getConsoleVersion(), CompManager
						.getInstance().getHardwareModel("probe"), "stm.xml");
		if (stmFile == null) {
			MessageDialog.openWarning(null, "Warning", Messages.TuneView_Error_TuneParams_Invalid);
			return;
		}

		// The in-memory values are updated before the file is written. Both the current width and
		// the initial width get the same value, which init later compares against.
		STMParamsManager.getInstance().setTunesw(Double.parseDouble(swCombo.getText()));
		STMParamsManager.getInstance().setTuneInitsw(Double.parseDouble(swCombo.getText()));
		STMParamsManager.getInstance().setTunepoint(Integer.parseInt(pointCombo.getText()));

		// Each call rewrites the entry under the given key name in stm.xml with the combo's text
		// exactly as shown.
		new XMLFileOperator().modifyXmlFile(stmFile.getAbsolutePath(), "Tuning sw(MHz)", swCombo.getText());
		new XMLFileOperator().modifyXmlFile(stmFile.getAbsolutePath(), "Tuning point", pointCombo.getText());
		super.okPressed();
	}

	/**
	 * The cell fills and grows in both directions and spans the given number of columns of the
	 * three-column grid.
	 */
	public GridData getGridData(int horizontalSpan) {
		return new GridData(SWT.FILL, SWT.FILL, true, true, horizontalSpan, 1);
	}

}
