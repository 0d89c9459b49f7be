/*
 * Asks for the lock solvent and the real solvent, using two editable combos that list the solvents
 * from NMRUtil.getSolvents. The lock combo starts with the STATUS acquisition "solvent" value and
 * the real combo with the ACTIVE one. On OK, both texts must exactly match a listed solvent. If
 * not, an error listing the allowed names is logged and the dialog stays open. If both match, the
 * real solvent is written to the ACTIVE "solvent" parameter and both choices stay readable through
 * the getters after the dialog closes.
 */
package com.solrotra.nmr.analysis.reference.ui;

import com.solrotra.nmr.analysis.reference.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog is used to select solvents, given the solvents list.
 * 
 */
public class SelectSolventDialog extends Dialog {
	Combo realSolCombo;
	Combo lockSolCombo;
	/**
	 * Both values are set from the combos at the start of every OK press, before validation, so
	 * they hold the last submitted text even when it was rejected. They are null if OK was never
	 * pressed.
	 */
	String realSolvent;
	String lockSolvent;
	/**
	 * Filled by initDialog. Used both as the combo items and as the list that okPressed validates
	 * against.
	 */
	String[] allSolvents;
	
	public SelectSolventDialog(Shell parentShell) {
		super(parentShell);
	}
	
	public SelectSolventDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.SelectSolventDialog_SelectSol);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		// DLU conversion scales the margins and spacing with the dialog font.
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label1 = new Label(composite, SWT.NONE);
		label1.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		label1.setText(Messages.SelectSolventDialog_LockSol);

		// The combo is not read-only, so any text can be typed. okPressed therefore checks it
		// against the list.
		lockSolCombo = new Combo(composite, SWT.NONE);
		lockSolCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

		Label label2 = new Label(composite, SWT.NONE);
		label2.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		label2.setText(Messages.SelectSolventDialog_RealSol);

		realSolCombo = new Combo(composite, SWT.NONE);
		realSolCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		
		// Must run after both combos exist, because it fills them.
		initDialog();
		
		return composite;
	}

	private void initDialog(){
		allSolvents = NMRUtil.getSolvents();
		WorkSpace currWs = NmrDataCenter.getInstance().getActiveWorkSpace();
		// Requires an active workspace and both "solvent" parameters to exist.
		String activeSolvents = currWs.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "solvent").getStringValue();
		String statusSolvents = currWs.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "solvent").getStringValue();

		lockSolCombo.setItems(allSolvents);
		lockSolCombo.setText(statusSolvents);
		realSolCombo.setItems(allSolvents);
		realSolCombo.setText(activeSolvents);
	}
	
	@Override
	protected void okPressed() {
		realSolvent = realSolCombo.getText();
		lockSolvent = lockSolCombo.getText();
		
		// The match is exact and case-sensitive, and empty text never matches.
		if(!contain(allSolvents, realSolvent)){
			NmrDPLog.doubleProError(NLS.bind(Messages.SelectSolventDialog_ValueFailed, "solvent", arrayToStr(allSolvents)));
			return;
		}
		if(!contain(allSolvents, lockSolvent)){
			System.out.println(allSolvents.toString());
			NmrDPLog.doubleProError(NLS.bind(Messages.SelectSolventDialog_ValueFailed, "solvent", arrayToStr(allSolvents)));
			return;
		}
		
		WorkSpace currWs = NmrDataCenter.getInstance().getActiveWorkSpace();
		Parameter activeSolvent = currWs.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "solvent");
		// Only the real solvent is written back. The lock solvent is only exposed through
		// getLockSolvent.
		activeSolvent.setValueWithJS(realSolvent);
		super.okPressed();
	}

	public String getRealSolvent(){
		return realSolvent;
	}
	
	public String getLockSolvent(){
		return lockSolvent;
	}

	/**
	 * Returns false for a null or empty list or a null or empty candidate. Otherwise it scans the
	 * list with equals.
	 */
	private boolean contain(String[] allSolvents, String currSolvent){
		if(allSolvents == null || allSolvents.length == 0)
			return false;
		
		if(currSolvent == null || currSolvent.isEmpty())
			return false;
		
		for(String solventItem:allSolvents){
			if(currSolvent.equals(solventItem)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Formats the list for the error message. For example, {"A","B"} becomes "[A, B]".
	 */
	private String arrayToStr(String[] strArray){
		List<String> strList = new CopyOnWriteArrayList<String>(strArray);
		return strList.toString();
	}
}
