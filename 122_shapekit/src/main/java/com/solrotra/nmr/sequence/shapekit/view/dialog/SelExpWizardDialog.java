/*
 * Two-step wizard that creates selective experiments on a SetupSelectiveExpsUI. The only button is
 * Next (id 16), added in initializeBounds because createButton is overridden to return null. The
 * first press checks that the target diagram has at least one ExcitationRegion, then shows the
 * experiment-type combo. The second press closes the dialog and passes the chosen template to
 * ui.createSelectiveExps. Each close removes ui as listener 11 from NmrListeners.
 */
package com.solrotra.nmr.sequence.shapekit.view.dialog;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.ExcitationRegion;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.util.ViewsUtil;
import com.solrotra.nmr.sequence.shapekit.view.SetupSelectiveExpsUI;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SelExpWizardDialog extends Dialog {
	
	
	private Label promtLb = null;
	private Label expTypeLb = null;
	private Combo combo = null;
	/**
	 * False while the region prompt is shown and true once the type combo is visible. It decides
	 * what the next Next press does.
	 */
	private boolean isComboVisible = false;
	
	private SetupSelectiveExpsUI ui = null;

	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Sel_Dialog_SetupExp);
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		GridLayout gridLayout = new GridLayout(2,false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginBottom = 60;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		comp.setLayout(gridLayout);
		
		expTypeLb = SWTUtil.createLabel(comp, Messages.Sel_Dialog_ExpType+":", SWTUtil.getGridData(1));
		expTypeLb.setAlignment(SWT.RIGHT);
		
		expTypeLb.setVisible(false);
		combo = SWTUtil.createCombo(comp, SWT.DROP_DOWN | SWT.READ_ONLY, null, SWTUtil.getGridData(1));
		combo.setVisible(false);
		isComboVisible = false;
		
		// In solvent suppression mode only solvent templates are offered. Otherwise the selective
		// templates are listed first, followed by the solvent ones.
		if(!ui.isSolventSuppreMode()) {
			for(String item : SetupSelectiveExpsUI.selTemplate.keySet()) {
				combo.add(item);
			}
		}
		for(String item : SetupSelectiveExpsUI.solventSupTemplate.keySet()) {
			combo.add(item);
		}
		combo.select(0);
		
		promtLb = new Label(comp, SWT.WRAP);
		promtLb.setText(Messages.Sel_Dialog_SelectRegion);
		promtLb.setLayoutData(SWTUtil.getGridData(2));
		
		return comp;
	}
	
	public SelExpWizardDialog(Shell parentShell, SetupSelectiveExpsUI ui) {
		super(parentShell);
		this.ui = ui;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// 16 is the id given to Next in initializeBounds. Other ids are ignored, since no other
		// buttons exist.
		if (buttonId == 16) {
			if (!isComboVisible) {
				DiagData diagData = ui.getTargetDiagData();
				List<ExcitationRegion> exciRegs = diagData.getChildren(ExcitationRegion.class);
				// With no excitation region the wizard stays on the first step, so the user can
				// mark one and press Next again.
				if(exciRegs.size() <= 0) {
					MessageDialog.openError(ViewsUtil.getShell(), Messages.SelExpsSettingDialog_Error, Messages.Toolbar_SelectExcArea);
					return;
				}
				
				promtLb.setText(Messages.Sel_Dialog_Prompt_Note);
				expTypeLb.setVisible(true);
				combo.setVisible(true);
				isComboVisible = true;
				promtLb.getParent().layout();
			}else {
				String select = combo.getText();
				// The dialog closes and removes the listener before the experiments are created.
				this.close();
				
				// The solvent map is checked first, so a name found in both maps is treated as
				// solvent suppression (flag true).
				if(SetupSelectiveExpsUI.solventSupTemplate.containsKey(select)) {
					ui.createSelectiveExps(SetupSelectiveExpsUI.solventSupTemplate.get(select), true);
				}else {
					ui.createSelectiveExps(SetupSelectiveExpsUI.selTemplate.get(select), false);
				}
			}
		}
	}
	
	@Override
	public boolean close() {
		NmrListeners.getInstance().removePropertyChangeListener(11, ui);
		return super.close();
	}
	
	@Override
	protected void initializeBounds() {
		// super.createButton bypasses the null-returning override below, so only this Next button
		// is made. super.initializeBounds then sizes the shell with the button included.
		Composite compo = (Composite) getButtonBar();
		super.createButton(compo, 16, Messages.System_Next, false);
		super.initializeBounds();
	}
	
	// Suppresses the default dialog buttons; the only button is added in initializeBounds.
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		return null;
	}
	
	@Override
	protected int getShellStyle() {
		// Drops the flags Dialog adds by default, such as the modality and resize bits, keeping
		// only the title, close box and border.
		return SWT.DIALOG_TRIM;
	}

}
