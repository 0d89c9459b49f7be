/*
 * Shows a dialog that sends a new position to one software actuator. The constructor loads each
 * actuator's allowed range from the STM configuration. createDialogArea builds the actuator combo
 * and the position field, and init fills both. On Setting, buttonPressed checks the typed value
 * against the chosen actuator's range and sends it through STMManager; the dialog stays open
 * afterwards. The default buttons are suppressed, and Setting and Cancel are added later in
 * initializeBounds.
 */
package com.solrotra.nmr.instrument.stm.dialog;

import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * STM设置软件执行器位置弹窗 
 *
 */
public class ActuatorPositionSettingDialog extends Dialog {
	
	private Combo combo = null; // 执行器序号
	private Text posiText = null; //位置设置的输入框
	/**
	 * Actuator number currently chosen in the combo; init sets it to the first map key and the
	 * selection listener updates it.
	 */
	private int actNo = 0;
	/**
	 * Maps an actuator number to its valid range, read as index 0 = lowest and index 1 = highest
	 * allowed position, both inclusive.
	 */
	private Map<Integer, List<Integer>> actValidLaps = new LinkedHashMap<Integer, List<Integer>>();

	public ActuatorPositionSettingDialog(Shell shell) {
		super(shell);
		
		actValidLaps = STMParamsManager.getInstance().getThirdSTMConfig().getActValidLaps();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Position setting");
		Composite comp = new Composite(parent, SWT.FILL);
		GridLayout gridLayout = new GridLayout(6, true);
		gridLayout.marginTop = 20;
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 10;
		gridLayout.marginBottom = 20;
		comp.setLayout(gridLayout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label labelSpace = new Label(comp, SWT.NONE);
		labelSpace.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Label actLabel = new Label(comp, SWT.NONE);
		actLabel.setText("Actuator:");
		combo = new Combo(comp, SWT.READ_ONLY);
		
		Label lapsLabel = new Label(comp, SWT.RIGHT);
		lapsLabel.setText("Position:");
		lapsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
	    posiText = new Text(comp, SWT.BORDER);
	    posiText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		init();
		
		return comp;
	}
	
	/**
	 * 初始化弹窗组件
	 */
	private void init() {
		// Combo items follow the map's key order, so item 0 and the initial actNo are the same
		// actuator.
		String[] data = new String[actValidLaps.size()];
		int i = 0;
		for (Integer actNo : actValidLaps.keySet()) {
			data[i] = String.valueOf(actNo);
			if (i == 0) {
				this.actNo = actNo;
			}
			i++;
		}
		combo.setItems(data);
		combo.select(0);
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				actNo = Integer.parseInt(combo.getText());
			}
		});
		
		// 位置的输入框初始化
		posiText.setText("0");
		// Rejects a keystroke unless the resulting text, with a '0' appended, parses as a float.
		// The extra '0' lets partial input through, e.g. empty gives "0", "-" gives "-0" and "3."
		// gives "3.0", while "3a" gives "3a0" and is blocked.
		posiText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				try {
					StringBuffer buffer = new StringBuffer(posiText.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text)
							.append('0');
					Float.valueOf(buffer.toString());
				} catch (NumberFormatException ex) {
					e.doit = false;
				}
			}
		});
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == Dialog.OK) {
			// Only OK reaches this branch, and it never closes the dialog, so the user can send
			// several positions in turn. The field also accepts decimals, but only an integer
			// passes the parse below.
			List<Integer> range = actValidLaps.get(actNo);
			int position;
			try {
				position = Integer.parseInt(posiText.getText().trim());
			} catch (NumberFormatException e) {
				NMRLog.error("The target position is not a valid integer");
				return;
			}
			if (position < range.get(0) || position > range.get(1)) {
				NMRLog.error("The number of target laps exceeds the set range");
				return;
			}
			
			// Actuator numbers appear to be 1-based in the map, while the call takes actNo - 1, so
			// actuator 1 is sent as index 0.
			boolean result = STMManager.getInstance().setBrukerActuatorPosi(actNo - 1, position);
			if (!result) {
				NMRLog.error("Send command of set actuator position failed");
			}
		} else if (buttonId != 3) {
			super.close();
		}
	}
	
	@Override
	public boolean close() {
		return super.close();
	}
	
	/**
	 * Returning null keeps the base class from making its own OK/Cancel buttons; the real ones
	 * come from super.createButton in initializeBounds.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		return null;
	}

	@Override
	protected void initializeBounds() {
		// Runs after the button bar exists and before the shell is sized, so the two buttons are
		// counted in the dialog's size. Cancel is the default button, so Enter cancels.
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, Dialog.OK, "Setting", false);
		super.createButton(comp, Dialog.CANCEL, "Cancel", true);
		super.initializeBounds();
	}

}
