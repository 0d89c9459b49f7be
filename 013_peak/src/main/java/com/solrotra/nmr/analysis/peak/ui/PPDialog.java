/*
 * Dialog that edits the peak-picking parameters in the workspace's "procpara" set and runs peak
 * picking with them. On opening, it initializes those parameters. It fills the ppm range from the
 * visible part of the spectrum, and the threshold, noise factor and sign from the stored values.
 * Apply parses and range-checks the entries, writes all five parameters, then picks and saves
 * peaks on the active diagram editor. Reset reloads the stored values, and the manual button
 * starts manual picking and closes the dialog.
 */
package com.solrotra.nmr.analysis.peak.ui;

import com.solrotra.nmr.analysis.peak.handler.ManualPickPeakHandler;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.others.PPStruct;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;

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
 * <p>
 * 峰寻找对话框,包括以下内容<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;1.峰寻找的区域范围设置,有两种方式,一种是以整谱的宽度进行峰寻找,另一种则是以显示区域作为寻找的区域范围 <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;2.阈值等相关参数的重置<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;3.手工峰寻找<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;4.峰寻找及峰寻找参数的保存<br>
 * 
 */
public class PPDialog extends Dialog {
	/**
	 * Custom button IDs kept apart from the standard OK and Cancel IDs; both reach buttonPressed.
	 */
	private final static int resetID = 100;
	private final static int manualID = 101;

	/**
	 * Decimal places for the ppm values that getFullRange and getDisplayRange compute from the
	 * spectrum axis.
	 */
	private final int digits = 4; // 化学位移小数点位数

	Button fullBtn = null; // “整谱”按钮,即全谱宽度
	Button displayBtn = null; // “显示”按钮,即显示区域

	Button resetBtn = null; // “重置”
	Button manualBtn = null; // “手动峰寻找”

	Text fromText = null; // 从,化学位移值
	Text toText = null; // 到,化学位移值

	Text thresholdText = null; // threshold
	Text noiseText = null; // noisefactor
	Combo signCombo = null; // 峰寻找还是谷搜寻

	/**
	 * Both are taken from the edit part in the constructor. dd supplies the axis data for ppm
	 * conversion, and ws supplies the procpara parameter set.
	 */
	DiagData dd = null;
	WorkSpace ws = null;

	/**
	 * 构造函数,DiagEditPart可以得到所需的DiagData及WorkSpace对象
	 * 
	 * @param parentShell
	 * @param editPart
	 */
	public PPDialog(Shell parentShell, DiagEditPart editPart) {
		super(parentShell);
		dd = (DiagData) editPart.getModel();
		ws = editPart.getWorkSpace();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.PPDialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// 第一行
		Group regionGroup = new Group(composite, SWT.NONE);
		regionGroup.setLayout(new GridLayout(2, false));
		regionGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// The two radio buttons share regionGroup, so selecting one clears the other. Each spans
		// both grid columns.
		fullBtn = SWTUtils.addButton(regionGroup, Messages.PPDialog_full,
				new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1), SWT.RADIO);
		displayBtn = SWTUtils.addButton(regionGroup,
				Messages.PPDialog_display, new GridData(SWT.FILL, SWT.FILL,
						true, true, 2, 1), SWT.RADIO);

		SWTUtils.addLabel(regionGroup, "",
				new GridData(SWT.FILL, SWT.BEGINNING, false, false, 2, 1));

		SWTUtils.addLabel(regionGroup, "ppfrom[ppm] = ", new GridData(SWT.FILL,
				SWT.BEGINNING, false, false));
		fromText = SWTUtils.addText(regionGroup, "");

		SWTUtils.addLabel(regionGroup, "ppto[ppm] = ", new GridData(SWT.FILL,
				SWT.BEGINNING, false, false));
		toText = SWTUtils.addText(regionGroup, "");

		// 第二栏参数
		Group intensityGroup = new Group(composite, SWT.NONE);
		intensityGroup.setLayout(new GridLayout(2, false));
		intensityGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
				false));

		SWTUtils.addLabel(intensityGroup, "threshold[rel] = ", new GridData(
				SWT.FILL, SWT.BEGINNING, false, false));
		thresholdText = SWTUtils.addText(intensityGroup, "");

		SWTUtils.addLabel(intensityGroup, "noisefactor = ", new GridData(
				SWT.FILL, SWT.BEGINNING, false, false));
		noiseText = SWTUtils.addText(intensityGroup, "");

		SWTUtils.addLabel(intensityGroup, "ppsign = ", new GridData(SWT.FILL,
				SWT.BEGINNING, false, false));
		signCombo = SWTUtils.addCombo(intensityGroup, PPStruct.PeakSign.strValues(),
				new GridData(SWT.FILL, SWT.TOP, true, false));

		// Runs before initControlValues, so its reads of the procpara values see the initialized
		// parameters.
		PickPeakUtil1D.initPeakParas(ws);// 峰参数初始化
		initControlValues(); // 初始化控件中的参数值
		return composite;
	}

	// 创建buttonforbuttonbar
	protected void createButtonsForButtonBar(Composite parent) {
		// Buttons are added in the order reset, apply (the default button), exit, manual.
		Button resetBtn = createButton(parent, resetID, Messages.PPDialog_reset, false);
		resetBtn.setToolTipText(Messages.PPDialog_resetToolTip);
		Button applyBtn = createButton(parent, IDialogConstants.OK_ID,
				Messages.PPDialog_Apply, true);
		applyBtn.setToolTipText(Messages.PPDialog_applyToolTip);
		Button exitBtn = createButton(parent, IDialogConstants.CANCEL_ID,
				Messages.PPDialog_Exit, false);
		exitBtn.setToolTipText(Messages.PPDialog_exitToolTip);
		Button manualBtn = createButton(parent, manualID,
				Messages.PPDialog_manual, false);
		manualBtn.setToolTipText(Messages.PPDialog_startManual);
	}

	protected void buttonPressed(int buttonId) {
		// Apply does not call okPressed, so the dialog stays open and the user can adjust the
		// values and apply again.
		if (buttonId == IDialogConstants.OK_ID) { // apply
			/** 参数检查 */
			ParameterSet procActiveParaSet = ws
					.getParameterSet("procpara");
			// 参数
			Parameter ppfrom_para = procActiveParaSet.getParameter("ppfrom");
			Parameter ppto_para = procActiveParaSet.getParameter("ppto");
			Parameter threshold_para = procActiveParaSet
					.getParameter("threshold");
			Parameter noisefactor_para = procActiveParaSet
					.getParameter("noisefactor");
			Parameter ppsign_para = procActiveParaSet.getParameter("ppsign");
			// 新输入的参数值
			double ppfrom_value, ppto_value, threshold_value, noisefactor_value;
			// All four numeric fields are parsed before anything is written. The first unparsable
			// entry, including an empty field, shows its exception message and aborts with no
			// parameter changed.
			try {
				ppfrom_value = Double.valueOf(fromText.getText());
				ppto_value = Double.valueOf(toText.getText());
				threshold_value = Double.valueOf(thresholdText.getText());
				noisefactor_value = Double.valueOf(noiseText.getText());
			} catch (NumberFormatException e) {
				MessageDialog.openWarning(null, 
						Messages.Warning, 
						e.getMessage());
				return;
			}
			String ppsign_value = signCombo.getText();
			// 检查参数值的合法性
			StringBuffer checkInfo = new StringBuffer();
			// Each check's text is appended, so one warning lists every out-of-range value. Any
			// non-empty result stops before the writes. ppsign comes from the combo and is not
			// range-checked.
			checkInfo.append(ParamSetUtils.checkValueRange(ppfrom_para, ppfrom_value));
			checkInfo.append(ParamSetUtils.checkValueRange(ppto_para, ppto_value));
			checkInfo.append(ParamSetUtils.checkValueRange(threshold_para, threshold_value));
			checkInfo.append(ParamSetUtils.checkValueRange(noisefactor_para, noisefactor_value));
			if (checkInfo.length() > 0) {
				MessageDialog.openWarning(null, 
						Messages.Warning, 
						checkInfo.toString());
				return;
			}

			/** 设置参数 */
			ppfrom_para.setValueWithJS(ppfrom_value, true, true, true);
			ppto_para.setValueWithJS(ppto_value, true, true, true);
			threshold_para.setValueWithJS(threshold_value, true, true, true);
			noisefactor_para.setValueWithJS(noisefactor_value, true, true, true);
			ppsign_para.setValueWithJS(ppsign_value, true, true, true);

			/** 峰寻找并保存 */
			PickPeakUtil1D.pickPeaksAndSave(
					(DiagEditorPage) DPUtils.getActiveGraphicalEditor(),
					PPStruct.RangeType.PROCPARAS);
		} else if (buttonId == IDialogConstants.CANCEL_ID) { // cancel
			cancelPressed();
		} else if (buttonId == resetID) { // reset
			// Indices follow getParaValueInProc: 0 ppfrom, 1 ppto, 2 threshold, 3 noisefactor, 4
			// ppsign. The stored ppfrom and ppto replace the range fields whichever radio button
			// is selected.
			String[] procParas = getParaValueInProc();
			thresholdText.setText(procParas[2]);
			noiseText.setText(procParas[3]);
			signCombo.setText(procParas[4]);
			fromText.setText(procParas[0]);
			toText.setText(procParas[1]);
		} else if (buttonId == manualID) { // manual peak picking
			(new ManualPickPeakHandler()).performExecute(null);
			cancelPressed();
		}
	}

	// 初始化GUI参数信息
	private void initControlValues() {
		/** 初始化范围参数 **/
		displayBtn.setSelection(true); // 默认选择显示范围,而不是整谱宽度
		String[] range = getDisplayRange();
		fromText.setText(range[0]);
		toText.setText(range[1]);

		/** 初始化threosld,noisefactor,ppsign **/
		String[] procParas = getParaValueInProc();
		thresholdText.setText(procParas[2]);
		noiseText.setText(procParas[3]);
		signCombo.setText(procParas[4]);

		/** 给各输入框添加数字输入监听器 **/
		fromText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		toText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		thresholdText.addVerifyListener(VerifyListenerUtils
				.getNoNegativeFloatVerifyListener());
		noiseText.addVerifyListener(VerifyListenerUtils
				.getNoNegativeFloatVerifyListener());

		/** 给displayBtn添加选择监听器,在显示范围与整谱范围之间切换 **/
		displayBtn.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				if (displayBtn.getSelection()) {
					String[] range = getDisplayRange();
					fromText.setText(range[0]);
					toText.setText(range[1]);
					fromText.setEnabled(true);
					toText.setEnabled(true);
				} else {
					String[] range = getFullRange();
					fromText.setText(range[0]);
					toText.setText(range[1]);
					fromText.setEnabled(false);
					toText.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 获得全谱宽度时的化学位移值
	 * 
	 * @return 字符串数组,[0]ppfrom,[1]ppto
	 */
	private String[] getFullRange() {
		// Index 0 is the first point and dataSize - 1 the last, and ppm falls by stride per point
		// from reffrq. Example: reffrq 10, stride 0.01 and 1001 points give 10.0000 to 0.0000.
		int startIndex = 0, endIndex = dd.getDataSize() - 1;
		float reffrq = dd.getRefFrq();
		float stride = dd.getStride();
		float startPPM = reffrq - startIndex * stride;
		float endPPM = reffrq - endIndex * stride;
		return new String[] {
				MathUtils.getStrForNDecimal(startPPM, this.digits),
				MathUtils.getStrForNDecimal(endPPM, this.digits) };
	}

	/**
	 * 获得显示范围的化学位移值
	 * 
	 * @return 字符串数组,[0]ppfrom,[1]ppto
	 */
	private String[] getDisplayRange() {
		// Same conversion as getFullRange, but using the visible start and end positions, which
		// are floats.
		float startIndex = dd.getStartX();
		float endIndex = dd.getEndX();
		float reffrq = dd.getRefFrq();
		float stride = dd.getStride();
		float startPPM = reffrq - startIndex * stride;
		float endPPM = reffrq - endIndex * stride;
		return new String[] {
				MathUtils.getStrForNDecimal(startPPM, this.digits),
				MathUtils.getStrForNDecimal(endPPM, this.digits) };
	}

	/**
	 * 得到在PROC数据名下的各项参数值
	 * 
	 * @return [0]-ppfrom,[1]-ppto,[2]-threshold,[3]-noisefactor,[4]-ppsign
	 */
	private String[] getParaValueInProc() {
		// Returns the values as strings in the fixed order documented above; initControlValues and
		// the reset branch index into it.
		ParameterSet procParaSet = ws
				.getParameterSet("procpara");
		String startPPM = ParamSetUtils.getStrParamter(procParaSet, "ppfrom");
		String endPPM = ParamSetUtils.getStrParamter(procParaSet, "ppto");

		String threshold = ParamSetUtils.getStrParamter(procParaSet,
				"threshold");
		String noiseFactor = ParamSetUtils.getStrParamter(procParaSet,
				"noisefactor");
		String ppSign = ParamSetUtils.getStrParamter(procParaSet, "ppsign");
		return new String[] { startPPM, endPPM, threshold, noiseFactor, ppSign };
	}
}
