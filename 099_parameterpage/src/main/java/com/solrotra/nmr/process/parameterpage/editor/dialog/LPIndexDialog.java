/*
 * Lets the user set an lp-style parameter either as a ratio or as an index into the acquired
 * points, where index = round(ratio × np). The constructor picks the dimension from the parameter
 * name's trailing digit. It reads np from the workspace acquisition set and si from the
 * parameter's own set, then derives the starting index. createDialogArea shows both values, and
 * focus-lost handlers keep them consistent and reject values outside the MIN/MAX attributes. After
 * the dialog closes, the caller reads the last accepted ratio through getRatioValue.
 */
package com.solrotra.nmr.process.parameterpage.editor.dialog;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.common.util.FormatUtil;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <P> 功    能: 设置lp索引值</br>
 */
public class LPIndexDialog extends TitleAreaDialog {
	/**
	 * Point count from the acquisition set; every ratio/index conversion multiplies or divides by
	 * it.
	 */
	private int np = 0;
	/**
	 * Read only to be shown in the header message.
	 */
	private int si = 0;
	/**
	 * Last accepted ratio and its matching index; the focus handlers put these back into the text
	 * fields when input is rejected.
	 */
	private double ratioValue = 0;
	private int indexValue = 0;
	/**
	 * Number of digits passed to FormatUtil whenever a ratio is displayed.
	 */
	private final int digits = 7;
	
	/**
	 * Allowed ratio range from the parameter's MIN and MAX attributes; the index range shown in
	 * warnings is this range multiplied by np.
	 */
	private double ratioMin = 0;
	private double ratioMax = 0;
	
	private String paraName = ""; //lp lp1 lp2
	
	
	public LPIndexDialog(Shell parentShell, Parameter para) {
		super(parentShell);
		paraName = para.getName();
		//确定acqu和proc关联维度标志
		CommonStruct.DimensionType dimensionType = CommonStruct.DimensionType.D1;  
		// A trailing "1" selects D2 and a trailing "2" selects D3; any other name, such as lp,
		// stays D1.
		if(paraName.endsWith("1")){
			dimensionType = CommonStruct.DimensionType.D2;
		}else if (paraName.endsWith("2")) {
			dimensionType = CommonStruct.DimensionType.D3;
		}
		
		//关联acqu和proc参数集
		ParameterSet procActiveParaSet = (ParameterSet)para.getParent();
		WorkSpace ws = (WorkSpace)procActiveParaSet.getParent();
		ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
		
		int currChannel = ws.getCurrchannel();	//acqu后缀标志
		// Both suffixes depend on the dimension, and the acquisition one also on the current
		// channel, so np and si are read under the names that match this parameter.
		String acquAppend = ParameterManager.getSpecialAcquName(currChannel,dimensionType);
		String procAppend = ParameterManager.getProcAppendName(dimensionType);
		
		//读取np和si
		np = ParamSetUtils.getIntParamter(acquStatusParaSet, "np" + acquAppend);
		si = ParamSetUtils.getIntParamter(procActiveParaSet, "si" + procAppend);
		
		try {
			ratioValue = para.getDoubleValue();
			// Example: ratio 0.25 with np 1024 gives index 256. If reading the value throws, both
			// stay 0 and the dialog opens showing zeros.
			indexValue = (int)Math.round(ratioValue * np);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Double.valueOf throws if either attribute is absent or not numeric, so the parameter
		// must carry both.
		ratioMin = Double.valueOf(para.getAttribute(ParaAttributes.MIN.toString()));
		ratioMax = Double.valueOf(para.getAttribute(ParaAttributes.MAX.toString()));
	}
	@Override
	protected Control createContents(Composite parent) {
		Control content = super.createContents(parent);
		//设置提示信息
		String extendFlag = "";
		if(paraName.endsWith("1")){
			extendFlag = "1";
		}else if (paraName.endsWith("2")) {
			extendFlag = "2";
		}
		// For lp1 with np1=1024 and si1=2048 this reads "np1=1024  si1=2048  Index=Ratio*np1".
		String info = "np" + extendFlag + "=" + np + "  si" + extendFlag +"=" + si + "  Index=Ratio*np" + extendFlag;
		// Called after super.createContents because the title area that shows the message exists
		// only from then on.
		setMessage(info, IMessageProvider.INFORMATION);
		return content;
	}
	protected Control createDialogArea(Composite parent) {
		NmrDPLog.proLogger().debug("Create dialog area");
		
		initializeDialogUnits(parent);
		ResourcesBuffer.getFont("Arial", 15, SWT.NONE);
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		SWTUtils.addLabel(composite, Messages.LPIndexDialog_ratio, 
				new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		final Text ratioText = SWTUtils.addText(composite, getStrRatio(ratioValue),
				new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		
		SWTUtils.addLabel(composite, Messages.LPIndexDialog_index, 
				new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		final Text indexText = SWTUtils.addText(composite, String.valueOf(indexValue) ,
				new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		
		// The index field gets focus with all its text selected, so typing replaces the index at
		// once.
		indexText.forceFocus();
		indexText.setSelection(0, indexText.getText().length());
		
		addListeners(ratioText, indexText);
		
		return composite;
	}
	/**
	 * Keeps the ratio and index fields in sync and checks them against the allowed range.
	 */
	private void addListeners(final Text ratioText, final Text indexText) {
		ratioText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		indexText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
		
		ratioText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				double ratio = 0;
				try {
					ratio = Double.valueOf(ratioText.getText());
				} catch (Exception e1) {
					ratioText.setText(String.valueOf(ratioValue));
					return;
				}
				// Differences under 0.0001 count as no change, so leaving the field with a
				// redisplayed, rounded ratio does not recompute the index.
				if(Math.abs(ratio - ratioValue) < 0.0001){
					return;
				}
				
				if(ratio < ratioMin || ratio > ratioMax){
					MessageDialog.openWarning(getShell(),
							Messages.LPIndexDialog_warning,NLS.bind(
									Messages.LPIndexDialog_RatioOutOfRange, ratioMin,ratioMax));
					ratioText.setText(getStrRatio(ratioValue));
				}
				else{
					ratioValue = ratio;
					// Example: with np 1024, a ratio of 0.3 gives round(307.2) = 307.
					int index = (int) Math.round(ratio * np);
					indexValue = index;
					indexText.setText(String.valueOf(index));
				}
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		indexText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				int index = 0;
				try {
					index = Integer.valueOf(indexText.getText());
				} catch (Exception e1) {
					indexText.setText(String.valueOf(indexValue));
					return;
				}
				if(index == indexValue){
					return;
				}
				
				// The *1.0 forces floating-point division; index 300 with np 1024 gives
				// 0.29296875, shown rounded to seven digits.
				double ratio = index * 1.0 / np;
				if(ratio < ratioMin || ratio > ratioMax){
					MessageDialog.openWarning(getShell(),Messages.LPIndexDialog_warning,
							NLS.bind(Messages.LPIndexDialog_IndexOutOfRange,
									Math.round(ratioMin * np),Math.round(ratioMax * np)));
					indexText.setText(String.valueOf(indexValue));
				}
				else{
					indexValue = index;
					ratioValue = ratio;
					String strRatio = getStrRatio(ratioValue);
					ratioText.setText(strRatio);
				}
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
	}
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LPIndexDialog_SetPara + paraName);
	}
	protected Point getInitialSize() {
		return new Point(400, 260);
	}
	/**
	 * Returns the last value accepted by a focus handler, or the starting value; it is not reset
	 * on Cancel, so the dialog's return code tells whether to apply it.
	 */
	public double getRatioValue() {
		return ratioValue;
	}
	
	private String getStrRatio(double ratioValue) {
		return FormatUtil.doubleToString(ratioValue,digits);
	}
}
