/*
 * Shows a smaller dialog that edits only threshold, noisefactor and ppsign in the workspace's
 * "procpara" set. It never runs peak picking. createDialogArea calls PickPeakUtil1D.initPeakParas
 * before initControlValues copies the three stored values into the controls. The level button
 * suggests a relative threshold from the 2D contour levels of the model. OK parses and
 * range-checks both numbers, saves all three values and closes with okPressed; any failure shows a
 * warning MessageBox and leaves the dialog open. The default JFace OK and Cancel buttons are used.
 */
package com.solrotra.nmr.analysis.peak.ui;

import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.others.PPStruct;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil2D;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PPSettingDialog extends Dialog{

	/**
	 * Number of decimals used for the threshold computed by the level button.
	 */
	private final int digits = 4;

	Button levelBtn = null;
	Text thresholdText = null;
	Text noiseText = null;
	Combo signCombo = null;
	/**
	 * Model of the edit part, used only for the contour-level threshold.
	 */
	DiagData2D dd = null;
	WorkSpace ws = null;

	/**
	 * The edit part's model must be a DiagData2D, or the cast throws a ClassCastException.
	 */
	public PPSettingDialog(Shell parentShell, DiagEditPart2D editPart) {
		super(parentShell);
		this.dd = (DiagData2D) editPart.getModel();
		this.ws = editPart.getWorkSpace();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.PPDialog_title);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// 主composite
		Composite composite = (Composite) super.createDialogArea(parent);
		// Three columns give each row a label, a field and one extra cell: the level button or an
		// empty label.
		composite.setLayout(new GridLayout(3, false));
		
		// 其它
		SWTUtils.addLabel(composite, "threshold[rel] = ", new GridData(SWT.FILL, 1, false, false));
		thresholdText = SWTUtils.addText(composite, "", new GridData(SWT.FILL, SWT.FILL, true, true));
		// The level button is the third cell of the threshold row. The later empty labels keep the
		// other rows aligned.
		levelBtn = SWTUtils.addButton(composite, Messages.PPDialog2D_uselevel,new GridData(SWT.FILL, 1, false, false));

		//noisefactor
		SWTUtils.addLabel(composite, "noisefactor = ", new GridData(SWT.FILL, 1, false, false));
		noiseText = SWTUtils.addText(composite, "", new GridData(SWT.FILL, SWT.FILL, true, true));
		SWTUtils.addLabel(composite, "");
		
		//sign
		SWTUtils.addLabel(composite, "ppsign = ", new GridData(SWT.FILL, 1, false, false));
		signCombo = SWTUtils.addCombo(composite, PPStruct.PeakSign.strValues(), new GridData(SWT.FILL, SWT.TOP, true, false));
		SWTUtils.addLabel(composite, "");
		
		//init values
		PickPeakUtil1D.initPeakParas(this.ws);
		// Reads procpara, so it must run after initPeakParas.
		initControlValues();
		
		return composite;
	}
	
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			//get wp
			ParameterSet procActiveParaSet = ws.getParameterSet("procpara");
			Parameter threshold_para = procActiveParaSet.getParameter("threshold");
			Parameter noisefactor_para = procActiveParaSet.getParameter("noisefactor");
			Parameter ppsign_para = procActiveParaSet.getParameter("ppsign");
			
			//check values
			double threshold_value;
			double noisefactor_value;
			try {
				threshold_value = Double.valueOf(thresholdText.getText());
				// An empty or non-numeric field shows a warning and keeps the dialog open before
				// anything is checked or saved.
				noisefactor_value = Double.valueOf(noiseText.getText());
			} catch (NumberFormatException ex) {
				MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_WARNING);
				messageBox.setMessage("threshold and noisefactor must be numbers");
				messageBox.setText(Messages.Warning);
				messageBox.open();
				return;
			}
			// The sign is saved as the combo text without a range check.
			String ppsign_value = signCombo.getText();
			
			//check if need reset
			StringBuffer checkInfo = new StringBuffer();
			// Both numbers are range-checked before anything is saved, so one bad value blocks all
			// three writes.
			checkInfo.append(ParamSetUtils.checkValueRange(threshold_para, Double.valueOf(threshold_value)));
			checkInfo.append(ParamSetUtils.checkValueRange(noisefactor_para, Double.valueOf(noisefactor_value)));
			
			if(checkInfo.length() > 0){
				MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_WARNING);
				messageBox.setMessage(checkInfo.toString());
				messageBox.setText(Messages.Warning);
				messageBox.open();
				return;
			}
			
			//save
			threshold_para.setValueWithJS(threshold_value, true, true, true);
			// The sign is written last, and only after both numeric values have passed.
			noisefactor_para.setValueWithJS(noisefactor_value, true, true, true);
			ppsign_para.setValueWithJS(ppsign_value, true, true, true);
			
			// Unlike the Apply button of PPDialog2D, this closes the dialog with the OK return
			// code once the values are saved.
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			//just call cancel
			cancelPressed();
		}
	}

	/**
	 * init controls values from proc parameters
	 */
	private void initControlValues() {
		// The array order is [threshold, noisefactor, ppsign], matching getParaValueInProc.
		String paras[] = getParaValueInProc();
		thresholdText.setText(paras[0]);
		noiseText.setText(paras[1]);
		signCombo.setText(paras[2]);
		
		//direct verify user's input char
		thresholdText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		// Both fields accept only non-negative floats.
		noiseText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		
		//get min level
		levelBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				//get level
				float level = PickPeakUtil2D.getMinContourLevel(dd);
				// The threshold is the lowest contour level divided by the maximum value. For
				// example, 5e5 / 2e7 gives 0.025. A zero maximum gives Infinity or NaN.
				float maxValue = PickPeakUtil2D.getMaxValue(dd);
				//算出相对强度
				float relThreshold = level / maxValue;
				//set
				thresholdText.setText(MathUtils.getStrForNDecimal(relThreshold, digits));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
	}

	/**
	 * get value in procesor Parameters
	 */
	private String[] getParaValueInProc(){
		//get wp
		ParameterSet procParaSet = ws.getParameterSet("procpara");
		// Reads the three values as strings in the fixed order that initControlValues indexes.
		String threshold = ParamSetUtils.getStrParamter(procParaSet,"threshold");
		String noiseFactor = ParamSetUtils.getStrParamter(procParaSet,"noisefactor");
		String ppSign = ParamSetUtils.getStrParamter(procParaSet,"ppsign");
		return new String[]{threshold,noiseFactor,ppSign};
	}

}
