/*
 * Modal form that gathers the parameters for saving a shape as a ".pso" file or, when isPSOFile is
 * false, a ".dec" file. The constructor takes the mode and the pw, bandwidth and rb1 values.
 * createDialogArea builds a two-column label/field grid and then calls init to fill the supercycle
 * list from the files in the supercycle folder. okPressed copies the entered text into the public
 * fields, adds the file extension and asks before overwriting an existing file. The caller reads
 * those public fields once the dialog returns OK.
 */
package com.solrotra.nmr.sequence.shapekit.view.dialog;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.sequence.shapekit.language.Messages;

import java.io.File;
import java.io.FilenameFilter;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ParameterDialog extends Dialog {
	private Text fileNameText = null;
	private Text rB1MaxhzText = null;
	private Combo supercycleCombo = null;
	private Combo typeCombo = null;
	private Text bandwidthText = null;
	private Text durationText = null;
	/**
	 * Chooses the mode: true adds the Type combo, defaults Duration to "adpw" and saves ".pso"
	 * under the pslib path for the console version; false uses "decpw", ".dec" and the shapelib
	 * path.
	 */
	private boolean isPSOFile = true;
	
	/**
	 * Result fields, written in okPressed; after OK, fileName holds the name with its extension
	 * added.
	 */
	public String fileName = "";
	public String type = "decoupling";
	public String supercycle = "";
	public String duration = "";
	
	public double pw;
	public double bandwidth;
	public double rb1;

	public ParameterDialog(Shell parentShell, boolean isPSOFile,double pw,double bandwidth,double rb1) {
		super(parentShell);
		this.isPSOFile = isPSOFile;
		this.pw = pw;
		this.bandwidth = bandwidth;
		this.rb1 = rb1;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		String title = "PSO File Parameter";
		if(!isPSOFile) {
			title = "DEC File Parameter";
		}
		parent.getShell().setText(title);
		
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 20;
		container.setLayout(gridLayout);
		
		SWTUtil.createLabel(container, "File Name:", SWTUtil.getFirstColGridData(1));
		// Seeded from the public fileName field, so a caller can set a suggested name before
		// opening the dialog.
		fileNameText = SWTUtil.createText(container,SWT.BORDER, fileName, SWTUtil.getGridData(1));
		fileNameText.addVerifyListener(VerifyListenerUtils.getFileNameVerifyListener());
		
		SWTUtil.createLabel(container, "Supercycle:", SWTUtil.getFirstColGridData(1));
		supercycleCombo = SWTUtil.createCombo(container, SWT.READ_ONLY, null, SWTUtil.getGridData(1));
		
		if(isPSOFile) {
			SWTUtil.createLabel(container, "Type:", SWTUtil.getFirstColGridData(1));
			typeCombo = SWTUtil.createCombo(container, SWT.READ_ONLY, new String[] {"decoupling","spinlock"}, SWTUtil.getGridData(1));
			typeCombo.select(0);
		}
		
		SWTUtil.createLabel(container, "Duration:", SWTUtil.getFirstColGridData(1));
		durationText = SWTUtil.createText(container, SWT.BORDER, "adpw", SWTUtil.getGridData(1));
		if(!isPSOFile) {
			durationText.setText("decpw");
		}
		durationText.addVerifyListener(VerifyListenerUtils.getFileNameVerifyListener());
		
		SWTUtil.createLabel(container, "RB1maxHz:", SWTUtil.getFirstColGridData(1));
		// The value is shown by string concatenation, e.g. 1250.0 appears as "1250.0". The field
		// is disabled, and okPressed never reads it back.
		rB1MaxhzText = SWTUtil.createText(container, SWT.BORDER, rb1+"", SWTUtil.getGridData(1));
		rB1MaxhzText.setEnabled(false);
		
		SWTUtil.createLabel(container, "Bandwidth:", SWTUtil.getFirstColGridData(1));
		bandwidthText = SWTUtil.createText(container, SWT.BORDER, bandwidth+"", SWTUtil.getGridData(1));
		bandwidthText.setEnabled(false);
		
		// This must run after supercycleCombo is created, because init fills it directly.
		init();
		
		return container;
	}
	
	private void init() {
    	File supercycleFolder = SystemPathManager.getSupercyclePath();
    	// The filter ignores case, so "X.SUPERCYCLE" is listed. listFiles returns null when the
    	// folder is missing or unreadable, which the else branch handles.
    	File[] files = supercycleFolder.listFiles(new FilenameFilter() {
			
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".supercycle");
			}
		});
    	String[] item = null;
    	if(files != null) {
	    	// Slot 0 is kept for "---None---", so each file shifts up one slot. For example,
	    	// "a.supercycle" and "B.SUPERCYCLE" give {"---None---", "a", "B"}. The filter ensures
	    	// lastIndexOf('.') finds the extension dot.
	    	item = new String[files.length+1];
	    	item[0] = "---None---";
	    	for(int i=1;i<item.length;i++) {
	    		String fileName = files[i-1].getName();
	    		item[i] = fileName.substring(0,fileName.lastIndexOf('.'));
	    	}
    	}else {
    		item = new String[] {"---None---"};
    	}
    	supercycleCombo.setItems(item);
    	supercycleCombo.select(0);
	}
	
	protected void okPressed() {
		fileName = fileNameText.getText().trim();
		duration = durationText.getText().trim();
		// Can be "---None---" when no supercycle was picked.
		supercycle = supercycleCombo.getText();
		if(!fileName.isEmpty() && !duration.isEmpty()) {
			File saveFile = null;
			if(isPSOFile) {
				// typeCombo exists only in PSO mode, so it is read only in this branch.
				type = typeCombo.getText();
				// This check is case-sensitive, so "x.PSO" becomes "x.PSO.pso".
				if(!fileName.endsWith(".pso")) {
					fileName += ".pso";
				}
				saveFile = new File(SystemPathManager.getPslibPath(NMRGlobal.getInstance().getConsoleVersion()), fileName);
			}else {
				if(!fileName.endsWith(".dec")) {
					fileName += ".dec";
				}
				saveFile = new File(SystemPathManager.getShapelibPath(), fileName);
			}
			
			if(saveFile != null && saveFile.exists()) {
				// Answering No keeps the dialog open, but the public fields have already been
				// overwritten.
				if(!MessageDialog.openQuestion(getShell(), Messages.ShapekitView_Warning, Messages.Prompt_FilenameConflict)) {
					return;
				}
			}
			
			super.okPressed();
		}else {
			// An empty name or duration keeps the dialog open with an error message.
			MessageDialog.openError(getShell(), Messages.SelExpsSettingDialog_Error, Messages.Prompt_ParamisEmpty);
		}
	}
	
}
