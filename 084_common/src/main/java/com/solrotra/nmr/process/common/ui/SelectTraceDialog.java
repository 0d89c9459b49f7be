/*
 * Asks the user for one trace index of the active workspace's data and clamps it to the valid
 * range. The constructor reads the point counts np and np1 from the workspace's acquisition
 * parameters for the current channel. createDialogArea shows an input field next to the allowed
 * range [0, np1-1]. okPressed parses the text, clamps it and stores it in selectIndex. Callers
 * read getSelectIndex after the dialog closes, and it is 0 if the dialog was cancelled.
 */
package com.solrotra.nmr.process.common.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;

import java.math.BigInteger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 选择某一路是的对话框
 */
public class SelectTraceDialog extends Dialog{
	
	private Text indexText = null;

	private WorkSpace currWs = null;
	private int np = 0;
	private int np1 = 0;
	
	/**
	 * 输入框的验证值
	 */
	private VerifyListener intListener = VerifyListenerUtils.getNoNegativeIntVerifyListener();
	
	/**
	 * 选择的索引 
	 */
	private int selectIndex = 0;

	public SelectTraceDialog(Shell parentShell) {
		super(parentShell);
		
		// The parameter lookup uses whichever workspace is active when the dialog is constructed.
		currWs = NmrDataCenter.getInstance().getActiveWorkSpace();
		int currChannel = currWs.getCurrchannel();
		
		// Each point-count parameter is named "np" plus a suffix that depends on channel and
		// dimension: np uses the D1 suffix and np1 the D2 suffix.
		String acquAppend = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
		String acquAppend1 = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D2);
		// If a lookup throws, the exception is dropped and that count keeps its value 0. With np1
		// at 0, both the shown range and the enforced range become [0,0].
		try {
			ParameterSet acquParams = currWs.getParameterSet("acquparas");
			np = acquParams.getParameter("np" + acquAppend).getIntValue();
			np1 = acquParams.getParameter("np" + acquAppend1).getIntValue();
		} catch (Exception e) {
		}
	}
  
	
	@Override
	protected Point getInitialSize() {
		return new Point(super.getInitialSize().x+70, super.getInitialSize().y);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select a trace");
	}

	 

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout(1,false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(composite);
		
		Group group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout(3,false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label labelF1 = new Label(group, SWT.NONE);
		labelF1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		labelF1.setText("Trace index :");
		
		
		indexText = new Text(group, SWT.NONE);
		indexText.addVerifyListener(intListener);
		indexText.setLayoutData(new GridData(GridData.FILL_BOTH));
		PixelConverter converter = new PixelConverter(indexText.getFont());
		int width= converter.convertWidthInCharsToPixels(10);
		int height= converter.convertHeightInCharsToPixels(1);
		indexText.setSize(width, height);
		
		Label labelRange = new Label(group, SWT.NONE);
		labelRange.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// The upper bound is np1-1, floored at 0. For example, np1 = 128 shows [0,127] and np1 = 0
		// shows [0,0].
		labelRange.setText("     [0," + Math.max(np1-1, 0) + "]");
 
		return composite;
	}
	
	
	@Override
	protected void okPressed() {
		
		// An empty field counts as 0, the start of the range.
		int planeIndex = indexText.getText().isEmpty() ? 0 : new BigInteger(indexText.getText()).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
		// The text is parsed as a BigInteger so that long digit strings do not overflow, capped at
		// Integer.MAX_VALUE, then clamped to [0, max(np1-1,0)]. With np1 = 128, "99999999999"
		// becomes 2147483647 and then 127, while "5" stays 5.
		selectIndex = checkIndex(0,Math.max(np1-1, 0),planeIndex);
		
		super.okPressed();
	}
	
	
	/**
	 * Clamps index into [start, end], assuming start <= end; values already inside the range are
	 * returned unchanged.
	 */
	private int checkIndex(int start, int end, int index){
		int outIndex = index;
		if(outIndex < start){
			outIndex = start;
		}
		else if(outIndex > end){
			outIndex = end;
		}
		return outIndex;
	}
	
	/**
	 * Stays 0 unless OK was pressed.
	 */
	public int getSelectIndex(){
		return selectIndex;
	}
}
