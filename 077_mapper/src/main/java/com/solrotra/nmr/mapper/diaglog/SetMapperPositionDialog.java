/*
 * Shows a small dialog where the user picks a mapper motor position and, on Set, turns it into a
 * motor code value passed to MapperManager. createDialogArea lays out a label, a spinner and an
 * "mm" unit in one row. It bounds the spinner from the activity map's "initialposition" and
 * "spacer" entries and preselects "magnetcenter" plus "offset". buttonPressed reverses that
 * scaling, converts the position and sends it. The standard button creation is switched off, and
 * the two buttons are added in initializeBounds instead.
 */
package com.solrotra.nmr.mapper.diaglog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.manager.MapperManager;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class SetMapperPositionDialog extends Dialog {
	private Spinner positionSpinner = null;
	
	/**
	 * Holds the code value last sent by buttonPressed; it stays 0 until a Set gets past both
	 * checks.
	 */
	private int positionCodeValue = 0;

	public SetMapperPositionDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		parent.getShell().setText(Messages.ParamterSetting);

		// 创建显示区域
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// 设置布局
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		comp.setLayout(gridLayout);
				
		SWTUtil.createLabel(comp, Messages.Mapper_Motor_Position, SWTUtil.getFirstColGridData(1));
		positionSpinner = SWTUtil.createSpinner(comp, SWT.BORDER, SWT.FILL, SWTUtil.getGridData(1));
		SWTUtil.createLabel(comp, "mm", null);
	
		// Example: initialposition 400 and spacer 50 give min 350 and max 450, so the spinner
		// range becomes 351 to 450; with no initialposition entry the range is 333 to 432.
		double min = 332.00;
		if (MagneticDataManager.getInstance().getActivityMap().containsKey("initialposition"))
		{
			min = Double.valueOf(MagneticDataManager.getInstance().getActivityMap().get("initialposition"));
			if (MagneticDataManager.getInstance().getActivityMap().containsKey("spacer")){
				min = min - Double.valueOf(MagneticDataManager.getInstance().getActivityMap().get("spacer"));
			}
		}
		double max = min + 100.0;
		// Both keys are read with no presence check, so each must exist in the activity map and
		// parse as a number when the dialog opens.
		double current = Double.valueOf(MagneticDataManager.getInstance().getActivityMap().get("magnetcenter"));
		double spacer = Double.valueOf(MagneticDataManager.getInstance().getActivityMap().get("offset"));
		SWTUtil.settingSpinnerAttr(positionSpinner, (int)min + 1, (int)max, 1, 1);
		// The selection is handled in tenths of a millimetre: magnetcenter 30 plus offset 5
		// selects 350, and buttonPressed divides by 10 to get 35.0 back.
		positionSpinner.setSelection((int)((current + spacer)*10.0));
				
		return comp;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == OK) {
			double setPosition = positionSpinner.getSelection();
			if (setPosition > positionSpinner.getMaximum()
					|| setPosition < positionSpinner.getMinimum()) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.Title_Prompt,
						positionSpinner.getMinimum() + "<Position<" + positionSpinner.getMaximum());
				return;
			}
			// Set never calls super.buttonPressed, so the dialog stays open after sending and only
			// Exit closes it; if either key is absent, nothing is sent.
			Map<String, String> magnetiParacMap = MagneticDataManager.getInstance().getActivityMap();
			if (!magnetiParacMap.containsKey("initialposition") || !magnetiParacMap.containsKey("spacer")) return;
			
			double initialposition = Double.parseDouble(magnetiParacMap.get("initialposition"));
			double spacer = Double.parseDouble(magnetiParacMap.get("spacer"));
			
			// Example: selection 3600 is 360.0 mm, and with spacer 50 and initialposition 400 the
			// relative position is 10 mm.
			setPosition = setPosition/10.0 + spacer - initialposition;
			
			// Each 2.5 mm maps to 2000 code units, so 10 mm gives (int)(8000.0 + 0.5) = 8000; the
			// +0.5 rounds to nearest only for non-negative values, since the cast truncates toward
			// zero.
			positionCodeValue = (int)(setPosition/2.5*2000.0 + 0.5);
			
			MapperManager.getInstance().setMapperTargetCodeValue(positionCodeValue);
		} else {
			// 否则直接调用该方法
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Returning null stops Dialog's default button bar from getting its own OK and Cancel buttons;
	 * initializeBounds adds them later through super.createButton.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		return null;
	}

	@Override
	protected void initializeBounds() {
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, OK, "Set", false);
		// Exit is the default button, so pressing Enter closes the dialog rather than sending a
		// position.
		super.createButton(comp, CANCEL, "Exit", true);
		super.initializeBounds();
	}

}
