/*
 * Shows a dialog of 2D peak-picking settings (F2 and F1 ppm range, relative threshold, noise
 * factor, peak sign) and runs peak picking when Apply is pressed. createDialogArea builds the
 * controls, calls PickPeakUtil2D.initPeakParas and then fills them from the displayed window and
 * from the "procpara" parameter set. buttonPressed handles each button. Apply parses, range-checks
 * and saves the values to procpara, turns the ppm bounds into fractional point indices and calls
 * PickPeakUtil2D.pickPeaksAndSave. Apply never calls okPressed, so the dialog stays open for
 * another run. Reset reloads the procpara values, and Manual starts ManualPickPeakHandler and then
 * closes the dialog.
 */
package com.solrotra.nmr.analysis.peak.ui;

import com.solrotra.nmr.analysis.peak.Activator;
import com.solrotra.nmr.analysis.peak.handler.ManualPickPeakHandler;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.others.PPStruct;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil2D;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IPeakPicking2D;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 2D页面寻峰, 参数界面, 提供寻峰参数界面
 */
public class PPDialog2D extends Dialog {
	/**
	 * Custom button id for Reset. buttonPressed matches on it to reload the stored procpara values
	 * into the fields.
	 */
	private final static int resetID = 100;//reset to proc values
	/**
	 * Custom button id for Manual. buttonPressed matches on it to start manual picking and then
	 * close.
	 */
	private final static int manualID = 101;//manual peak pick
	/**
	 * Number of decimals used by MathUtils.getStrForNDecimal for the ppm bounds and for the
	 * threshold from the level button.
	 */
	private final int digits = 4;

	Button fullBtn = null;
	Button displayBtn = null;
	Button resetBtn = null;
	Button manualBtn = null;
	Button levelBtn = null;
	Text fromText = null;
	Text from1Text = null;
	Text toText = null;
	Text to1Text = null;
	Text thresholdText = null;
	Text noiseText = null;
	Combo signCombo = null;
	/**
	 * Model of the edit part. It supplies the visible window, reference frequencies, strides, data
	 * mode and contour levels that the range and threshold math use.
	 */
	DiagData2D dd = null;
	/**
	 * Workspace whose "procpara" set is read on init and reset and written on Apply.
	 */
	WorkSpace ws = null;

	/**
	 * The edit part's model must be a DiagData2D, or the cast throws a ClassCastException.
	 */
	public PPDialog2D(Shell parentShell, DiagEditPart2D editPart) {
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

		// 区域选择
		Group regionGroup = new Group(composite, SWT.NONE);
		// Three columns give each region row a label, an F2 field and an F1 field.
		regionGroup.setLayout(new GridLayout(3, false));
		regionGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		//full or display
		fullBtn = SWTUtils.addButton(regionGroup, Messages.PPDialog_full, new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1),SWT.RADIO);
		// Both radios span all three columns and share regionGroup, so SWT keeps only one of them
		// selected.
		displayBtn = SWTUtils.addButton(regionGroup, Messages.PPDialog_display, new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1),SWT.RADIO);

		//column headers
		SWTUtils.addLabel(regionGroup, "", new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Column headers sit above the F2 (from/to) and F1 (from1/to1) text fields.
		SWTUtils.addLabel(regionGroup, "F2", new GridData(SWT.CENTER, SWT.CENTER, true, true));
		SWTUtils.addLabel(regionGroup, "F1", new GridData(SWT.CENTER, SWT.CENTER, true, true));
		
		//ppfrom,ppto
		SWTUtils.addLabel(regionGroup, "ppfrom[ppm] = ", new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		fromText = SWTUtils.addText(regionGroup, "", new GridData(SWT.FILL, SWT.FILL, true, true));
		from1Text = SWTUtils.addText(regionGroup, "", new GridData(SWT.FILL, SWT.FILL, true, true));
		
		SWTUtils.addLabel(regionGroup, "ppto[ppm] = ", new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		toText = SWTUtils.addText(regionGroup, "", new GridData(SWT.FILL, SWT.FILL, true, true));
		to1Text = SWTUtils.addText(regionGroup, "", new GridData(SWT.FILL, SWT.FILL, true, true));

		// 其它
		Group intensityGroup = new Group(composite, SWT.NONE);
		intensityGroup.setLayout(new GridLayout(3, false));
		intensityGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// The threshold row uses the third column for the level button. The noise and sign rows
		// fill it with empty labels so the grid stays aligned.
		SWTUtils.addLabel(intensityGroup, "threshold[rel] = ", new GridData(SWT.FILL, 1, false, false));
		thresholdText = SWTUtils.addText(intensityGroup, "", new GridData(SWT.FILL, SWT.FILL, true, true));
		levelBtn = SWTUtils.addButton(intensityGroup, Messages.PPDialog2D_uselevel,new GridData(SWT.FILL, 1, false, false));

		//noisefactor
		SWTUtils.addLabel(intensityGroup, "noisefactor = ", new GridData(SWT.FILL, 1, false, false));
		noiseText = SWTUtils.addText(intensityGroup, "", new GridData(SWT.FILL, SWT.FILL, true, true));
		SWTUtils.addLabel(intensityGroup, "");
		
		//sign
		SWTUtils.addLabel(intensityGroup, "ppsign = ", new GridData(SWT.FILL, 1, false, false));
		// The combo items come from PPStruct.PeakSign.strValues(). The selected text is later
		// saved as ppsign without a range check.
		signCombo = SWTUtils.addCombo(intensityGroup, PPStruct.PeakSign.strValues(), new GridData(SWT.FILL, SWT.TOP, true, false));
		SWTUtils.addLabel(intensityGroup, "");
		
		//init values
		PickPeakUtil2D.initPeakParas(this.ws);
		// Called after initPeakParas, because it reads threshold, noisefactor and ppsign back from
		// procpara.
		initControlValues();
		
		return composite;
	}

	/**
	 * Replaces the default button bar. The creation order puts the buttons as Reset, Apply (the
	 * default button), Exit, Manual. Each id is routed to buttonPressed.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		//reset
		Button resetBtn =  createButton(parent,resetID,Messages.PPDialog_reset, false);
		resetBtn.setToolTipText(Messages.PPDialog_resetToolTip);
		//apply
		Button applyBtn = createButton(parent,IDialogConstants.OK_ID,Messages.PPDialog_Apply,true);
		applyBtn.setToolTipText("Apply these paras and pick peaks");
		//close
		Button exitBtn = createButton(parent,IDialogConstants.CANCEL_ID,Messages.PPDialog_Exit, false);
		exitBtn.setToolTipText("Exit and close dialog");
		//manual
		Button manualBtn = createButton(parent,manualID,Messages.PPDialog_manual, false);
		manualBtn.setToolTipText(Messages.PPDialog_startManual);
	}
	
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			//get wp
			ParameterSet procActiveParaSet = ws.getParameterSet("procpara");
			// The parameters are looked up by name. A missing name gives null, and that fails when
			// the range is checked.
			Parameter ppfrom_para = procActiveParaSet.getParameter("ppfrom");
			Parameter ppfrom1_para = procActiveParaSet.getParameter("ppfrom1");
			Parameter ppto_para = procActiveParaSet.getParameter("ppto");
			Parameter ppto1_para = procActiveParaSet.getParameter("ppto1");
			Parameter threshold_para = procActiveParaSet.getParameter("threshold");
			Parameter noisefactor_para = procActiveParaSet.getParameter("noisefactor");
			Parameter ppsign_para = procActiveParaSet.getParameter("ppsign");
			
			//check values
			double ppfrom_value, ppfrom1_value, ppto_value, ppto1_value, threshold_value, noisefactor_value;
			// Every field is parsed before any check or save; an empty or non-numeric field shows
			// a warning and nothing is written.
			try {
				ppfrom_value = Double.valueOf(fromText.getText());
				ppfrom1_value = Double.valueOf(from1Text.getText());
				ppto_value = Double.valueOf(toText.getText());
				ppto1_value = Double.valueOf(to1Text.getText());
				threshold_value = Double.valueOf(thresholdText.getText());
				noisefactor_value = Double.valueOf(noiseText.getText());
			} catch (NumberFormatException e) {
				MessageDialog.openWarning(null, Messages.Warning,
						e.getMessage());
				return;
			}
			// The sign is taken as the combo text and is not validated.
			String ppsign_value = signCombo.getText();
			
			//check if need reset
			StringBuffer checkInfo = new StringBuffer();
			// checkValueRange returns text for each parameter outside its allowed range. All six
			// are checked before any save, so a single bad value stops every write.
			checkInfo.append(ParamSetUtils.checkValueRange(ppfrom_para, ppfrom_value));
			checkInfo.append(ParamSetUtils.checkValueRange(ppfrom1_para, ppfrom1_value));
			checkInfo.append(ParamSetUtils.checkValueRange(ppto_para, ppto_value));
			checkInfo.append(ParamSetUtils.checkValueRange(ppto1_para, ppto1_value));
			checkInfo.append(ParamSetUtils.checkValueRange(threshold_para, threshold_value));
			checkInfo.append(ParamSetUtils.checkValueRange(noisefactor_para, noisefactor_value));
			
			if(checkInfo.length() > 0){
				MessageDialog.openWarning(null, Messages.Warning,
						checkInfo.toString());
				return;
			}
			
			//save
			ppfrom_para.setValueWithJS(ppfrom_value, true, true, true);
			// The values are saved before picking starts. They therefore stay in procpara even if
			// the algorithm lookup below returns early.
			ppfrom1_para.setValueWithJS(ppfrom1_value, true, true, true);
			ppto_para.setValueWithJS(ppto_value, true, true, true);
			ppto1_para.setValueWithJS(ppto1_value, true, true, true);
			threshold_para.setValueWithJS(threshold_value, true, true, true);
			noisefactor_para.setValueWithJS(noisefactor_value, true, true, true);
			ppsign_para.setValueWithJS(ppsign_value, true, true, true);
			
			//getSpec, mode 2 uses the imaginary part
			float[][] rawData = (dd.getMode()==2)?
     				       dd.getDatas().getDatas(true):dd.getDatas().getDatas(false);
			//peak pick
			IAlgorithm algorithmImp = Activator.getAlgorithm();
			// With no algorithm available the method returns without picking. The parameters
			// written above stay saved.
			if (null == algorithmImp) {
				return;
			}
			// The picker is built on the matrix chosen just above: the imaginary part when the
			// mode is 2, otherwise the real part.
			IPeakPicking2D peakPicking2D = algorithmImp.getPeakPicking2D(rawData);
			
			
			//ppm to index
			float stride = dd.getStride();
			float reffrq = dd.getRefFrq();
			// This inverts ppm = reffrq - index*stride from getFullRange. For example, reffrq 10,
			// stride 0.01 and ppfrom 8 give (10-8)/0.01 = index 200.0. The result stays fractional
			// and is not rounded.
			float startInex = (float)((reffrq - ppfrom_value)/ stride);
			float endIndex = (float)((reffrq - ppto_value)/ stride);
			float stride1 = dd.getStride1();
			float reffrq1 = dd.getRefFrq1();
			float startInex1 = (float)((reffrq1 - ppfrom1_value)/ stride1);
			float endIndex1 = (float)((reffrq1 - ppto1_value)/ stride1);
			// Each point holds (F2 index, F1 index), so the start point pairs ppfrom with ppfrom1
			// and the end point pairs ppto with ppto1.
			PrecisionPoint startPoint = new PrecisionPoint(startInex,startInex1);
			PrecisionPoint endPoint = new PrecisionPoint(endIndex,endIndex1);
			
			
			// Picks on whatever editor DPUtils reports as active, cast to DiagEditorPage2D. A
			// different editor type makes the cast throw.
			PickPeakUtil2D.pickPeaksAndSave((DiagEditorPage2D) DPUtils.getActiveGraphicalEditor(), startPoint, endPoint, peakPicking2D, true);
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			//just call cancel
			cancelPressed();
		} else if (buttonId == resetID) {
			//get para values in proc parameters
			String paras[] = getParaValueInProc();
			//restore
			fromText.setText(paras[0]);
			// getParaValueInProc returns [ppfrom, ppto, ppfrom1, ppto1, threshold, noisefactor,
			// ppsign], so index 1 is ppto. Reset leaves the radio selection and the enabled state
			// of the fields unchanged.
			toText.setText(paras[1]);
			from1Text.setText(paras[2]);
			to1Text.setText(paras[3]);
			thresholdText.setText(paras[4]);
			noiseText.setText(paras[5]);
			signCombo.setText(paras[6]);
		}else if(buttonId == manualID){
			//start manual peak pick
			new ManualPickPeakHandler().performExecute(null);
			
			//close dialog
			cancelPressed();
		}
	}

	/**
	 * init controls values to display range
	 */
	private void initControlValues() {
		//display button selected
		displayBtn.setSelection(true);
		
		//get ppm range in display
		String[] rangeStrs = getDisplayRange();
		// The ppm fields start from the visible window, matching the preselected display radio.
		// Threshold, noise and sign start from procpara.
		fromText.setText(rangeStrs[0]);
		toText.setText(rangeStrs[1]);
		from1Text.setText(rangeStrs[2]);
		to1Text.setText(rangeStrs[3]);
		
		// Only indices 4 to 6 are used here; the stored ppm bounds are replaced by the display
		// range.
		String paras[] = getParaValueInProc();
		thresholdText.setText(paras[4]);
		noiseText.setText(paras[5]);
		signCombo.setText(paras[6]);
		
		//direct verify user's input char
		fromText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		// The ppm fields accept signed floats, because ppm bounds can be negative.
		toText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		from1Text.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		to1Text.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		// Threshold and noise factor accept only non-negative floats.
		thresholdText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		noiseText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		
		//set behaviors
		//full/display select
		displayBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio that loses selection as well as to the
				// one that gains it. This single listener therefore also handles choosing full: a
				// false selection here means full was picked.
				if(displayBtn.getSelection()){
					//display
					//set ppm range in display
					String[] rangeStrs = getDisplayRange();
					// Display mode refills the fields with the current visible window and makes
					// them editable again.
					fromText.setText(rangeStrs[0]);
					toText.setText(rangeStrs[1]);
					from1Text.setText(rangeStrs[2]);
					to1Text.setText(rangeStrs[3]);
					//set enbale
					fromText.setEnabled(true);
					// The fields are editable only in display mode.
					toText.setEnabled(true);
					from1Text.setEnabled(true);
					to1Text.setEnabled(true);
				}else{
					//full
					String[] rangeStrs = getFullRange();
					// Full mode shows the whole data span and disables the fields so that span
					// cannot be edited.
					fromText.setText(rangeStrs[0]);
					toText.setText(rangeStrs[1]);
					from1Text.setText(rangeStrs[2]);
					to1Text.setText(rangeStrs[3]);
					//set disable
					fromText.setEnabled(false);
					// Disabled fields keep their text, and Apply still parses that text.
					toText.setEnabled(false);
					from1Text.setEnabled(false);
					to1Text.setEnabled(false);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		//get min level
		levelBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				//get level
				float level = PickPeakUtil2D.getMinContourLevel(dd);
				// The threshold is the lowest contour level divided by the maximum data value. For
				// example, level 5e5 and max 2e7 give 0.025, shown with four decimals. A zero
				// maximum gives Infinity or NaN under float division.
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
	 * get the full range of datas
	 */
	private String[] getFullRange(){
		// Converts the first and last point and trace indices to ppm with ppm = reffrq -
		// index*stride. For example, 1024 points, reffrq 12 and stride 0.012 give 12 and 12 -
		// 1023*0.012 = -0.276. It returns [from, to, from1, to1].
		SpectrumData spec = dd.getDatas();
		int startIndex = 0;
		int endIndex = spec.getPointNum()-1;
		float reffrq = dd.getRefFrq();
		float stride = dd.getStride();
		float startPPM = reffrq - startIndex*stride;
		float endPPM = reffrq - endIndex*stride;
		
		int startIndex1 = 0;
		// The F1 span runs over the trace count of the spectrum, just as F2 runs over its point
		// count.
		int endIndex1 = spec.getTraceNum()-1;
		float reffrq1 = dd.getRefFrq1();
		float stride1 = dd.getStride1();
		float startPPM1 = reffrq1 - startIndex1*stride1;
		float endPPM1 = reffrq1 - endIndex1*stride1;
		
		return new String[]{MathUtils.getStrForNDecimal(startPPM, digits),MathUtils.getStrForNDecimal(endPPM, digits),
				MathUtils.getStrForNDecimal(startPPM1, digits),MathUtils.getStrForNDecimal(endPPM1, digits)};
	}
	
	/**
	 * get the range of display
	 */
	private String[] getDisplayRange(){
		//index
		float startIndex = dd.getStartX();
		// The F2 window bounds are used directly as point indices.
		float endIndex = dd.getEndX();
		//ppm by reffrq and stride
		float reffrq = dd.getRefFrq();
		float stride = dd.getStride();
		float startPPM = reffrq - startIndex*stride;
		float endPPM = reffrq - endIndex*stride;
		
		// Y is flipped into trace order with index = traceNum - Y - 1, so endY gives the start and
		// startY gives the end. For example, traceNum 256 with Y 0..99 gives F1 indices 156..255.
		float startIndex1 = dd.getTraceNum() - dd.getEndY() - 1;
		float endIndex1 = dd.getTraceNum() - dd.getStartY() - 1;
		float reffrq1 = dd.getRefFrq1();
		float stride1 = dd.getStride1();
		float startPPM1 = reffrq1 - startIndex1*stride1;
		float endPPM1 = reffrq1 - endIndex1*stride1;
		
		//set Values
		return new String[]{MathUtils.getStrForNDecimal(startPPM, digits),MathUtils.getStrForNDecimal(endPPM, digits),
				MathUtils.getStrForNDecimal(startPPM1, digits),MathUtils.getStrForNDecimal(endPPM1, digits)};
	}
	
	/**
	 * get value in procesor Parameters
	 */
	private String[] getParaValueInProc(){
		//get wp
		ParameterSet procParaSet = ws.getParameterSet("procpara");
		// Reads the values as strings and returns them in the positional order [ppfrom, ppto,
		// ppfrom1, ppto1, threshold, noisefactor, ppsign]. That order differs from the read order
		// here, and the callers index by position.
		String startPPM = ParamSetUtils.getStrParamter(procParaSet,"ppfrom");
		String startPPM1 = ParamSetUtils.getStrParamter(procParaSet,"ppfrom1");
		String endPPM = ParamSetUtils.getStrParamter(procParaSet,"ppto");
		String endPPM1 = ParamSetUtils.getStrParamter(procParaSet,"ppto1");
		String threshold = ParamSetUtils.getStrParamter(procParaSet,"threshold");
		String noiseFactor = ParamSetUtils.getStrParamter(procParaSet,"noisefactor");
		String ppSign = ParamSetUtils.getStrParamter(procParaSet,"ppsign");
		return new String[]{startPPM,endPPM,startPPM1,endPPM1,
				threshold,noiseFactor,ppSign};
	}
}
