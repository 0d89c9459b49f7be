/*
 * Shows a fixed-size dialog with a wrapped prompt and a single custom button for a PickPeakUI.
 * Pressing the button asks the UI to check the solvent peak count. If the check passes, the peak
 * list is saved to the workspace, the new-experiment wizard opens and the dialog closes; otherwise
 * the UI shows an error and the dialog stays open. Closing also removes the UI as a property
 * change listener.
 */
package com.solrotra.nmr.analysis.peak.ui.dialog;

import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.ui.PickPeakUI;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SolvSupprExpWizardDialog  extends Dialog{
	private Label promtLb = null;
	/**
	 * The UI performs the peak-count check, the saving and the wizard opening, and it is the
	 * listener removed in close.
	 */
	private PickPeakUI ui = null;
	
	public SolvSupprExpWizardDialog(Shell parentShell,PickPeakUI ui) {
		super(parentShell);
		this.ui = ui;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.SSEXPWIZARD_SSEXP);
		
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 15;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		comp.setLayout(gridLayout);
		
		this.promtLb = new Label(comp,SWT.WRAP);
		this.promtLb.setText(Messages.SSEXPWIZARD_Promt);
		// The prompt label spans both columns of the two-column grid.
		this.promtLb.setLayoutData(SWTUtil.getGridData(2));
		return comp;
	}
	
	/**
	 * Only id 16, the button added in initializeBounds, is handled here. Because
	 * super.buttonPressed is never called, any other id does nothing.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == 16) {// 新实验
			if(ui.checkSolventPeakNum()){
				ui.savePeakList2WorkSpace();
				ui.openNewExpWizard();
				this.close();
			}else{
				ui.openErrorMessageDialogForPeakNum();
				return;
			}
			
		}
	}
	
	@Override
	protected void initializeBounds() {
		Composite compo = (Composite) getButtonBar();
		// The button is added through super.createButton because the overridden createButton
		// returns null. That override leaves the standard button bar without its default buttons,
		// so this is the dialog's only button.
		super.createButton(compo, 16, Messages.SSEXPWIZARD_Next, false); 
		
		super.initializeBounds();
	}
	
	@Override
	public boolean close() {
		// 注销侦听器
		NmrListeners.getInstance().removePropertyChangeListener(11, this.ui);
		return super.close();
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		return null;
	}
	
	
	@Override
	protected int getShellStyle() {
		// No resize or maximize flags are set, so the dialog keeps the 420 by 220 size from
		// getInitialSize.
		return SWT.TITLE | SWT.BORDER | SWT.CLOSE;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(420, 220);
	}
}
