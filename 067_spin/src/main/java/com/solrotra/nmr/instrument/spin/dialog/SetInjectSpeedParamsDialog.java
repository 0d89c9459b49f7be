/*
 * Shows a dialog that edits two spin settings at once: the inject closed counts and the bearing
 * decrease steps. Each has its own spinner, filled from SpinManager. Each spinner has a modify
 * listener that shortens values above its maximum and resets an empty field to 0, and a
 * mouse-wheel listener that moves the value by one between 0 and its maximum. On OK both texts are
 * parsed into fields without clamping. One confirmation prompt appears if either value is 0, and
 * the caller reads the results through the two getters.
 */
package com.solrotra.nmr.instrument.spin.dialog;

import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.slf4j.Logger;

public class SetInjectSpeedParamsDialog extends Dialog {
	private static Logger log = LoggerFactory.getLogger(SetInjectSpeedParamsDialog.class);
	
	private Spinner countsSpinner = null;
	private Spinner stepsSpinner = null;
	/**
	 * The defaults of 80 and 4000 are what the getters return until okPressed overwrites them.
	 */
	private int injectClosedCounts = 80;
	private int bearingDecreaseSteps = 4000;
	
	public SetInjectSpeedParamsDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Spin_Dialog_Setting);
		// 创建容器面板
		Composite comp = new Composite(parent, SWT.NONE);
		// 创建面板布局
		GridLayout gridLayout = new GridLayout(3, true);
		gridLayout.marginTop = 10; // 上边距
		gridLayout.marginLeft = 10; // 左边距
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 10;//格与格水平距离
		gridLayout.verticalSpacing = 10;//格与格垂直距离
		comp.setLayout(gridLayout);
		
		/*injectClosedCounts*/
		EdteUtil.createLabel(comp, Messages.Spin_Dialog_InjectClosedCounts, EdteUtil.getGridData(true, 1), SWT.LEFT);
		countsSpinner = new Spinner (comp, SWT.BORDER);
		countsSpinner.setLayoutData(EdteUtil.getGridData(true, 2));
		countsSpinner.setDigits(0);
		// The counts spinner takes at most five characters and ranges from 0 to 1000.
		countsSpinner.setTextLimit(5);
		countsSpinner.setMinimum(0);
		countsSpinner.setMaximum(1000);
		countsSpinner.setSelection(0);
		countsSpinner.setIncrement(1);
		// Typed values above the maximum keep their first textLimit-1 digits. For example, 12345
		// becomes 1234, which is still above 1000, so the Spinner adjusts it to 1000.
		countsSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!countsSpinner.getText().equals("")){
					int targetValue = Integer.parseInt(countsSpinner.getText().trim());
					if (targetValue > countsSpinner.getMaximum()){
						countsSpinner.setSelection(Integer.parseInt((String.valueOf(targetValue).substring(0,countsSpinner.getTextLimit()-1))));
					}
				}
				else {
					// An emptied field is reset to 0, which matches this spinner's minimum.
					countsSpinner.setSelection(0);
				}
			}
		});
		
		countsSpinner.addMouseWheelListener(new MouseWheelListener() {
			
			@Override
			public void mouseScrolled(MouseEvent e) {
		        // Each scroll event moves by exactly one, whatever the size of e.count. Upward
		        // moves stop at 1000, and downward moves stop at 0.
		        if (e.count > 0) {
		        	int value = Integer.parseInt(countsSpinner.getText())+1; 
		        	if (value > countsSpinner.getMaximum()){
		        		countsSpinner.setSelection(countsSpinner.getMaximum());
		        	}
		        	else
		        	{
		        		countsSpinner.setSelection(value);
		        	}	
		        } else {
		        	int value = Integer.parseInt(countsSpinner.getText())-1; 
		        	if (value > 0){
		        		countsSpinner.setSelection(value);
		        	}
		        	else
		        	{
		        		countsSpinner.setSelection(0);
		        	}
		        }
			
			}
		});

		// Loaded after the listeners are attached, this shows the manager's current closed counts.
		countsSpinner.setSelection(SpinManager.getInstance().getInjectClosedCounts());
		
		/*bearingDecreaseSteps*/
		EdteUtil.createLabel(comp, Messages.Spin_Dialog_BearingDecreaseSteps, EdteUtil.getGridData(true, 1), SWT.LEFT);
		stepsSpinner = new Spinner (comp, SWT.BORDER);
		stepsSpinner.setLayoutData(EdteUtil.getGridData(true, 2));
		stepsSpinner.setDigits(0);
		// The steps spinner ranges from 0 to 10000 with a six-character limit; unlike
		// countsSpinner, it gets no placeholder selection before the manager value is set.
		stepsSpinner.setMinimum(0);
		stepsSpinner.setTextLimit(6);
		stepsSpinner.setMaximum(10000);
		stepsSpinner.setIncrement(1);
		stepsSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!stepsSpinner.getText().equals("")){
					int targetValue = Integer.parseInt(stepsSpinner.getText().trim());
					if (targetValue > stepsSpinner.getMaximum()){
						// With text limit 6 the first five digits are kept: 123456 becomes 12345,
						// which is above 10000, so the Spinner adjusts it to 10000.
						stepsSpinner.setSelection(Integer.parseInt((String.valueOf(targetValue).substring(0,stepsSpinner.getTextLimit()-1))));
					}
				}
				else {
					stepsSpinner.setSelection(0);
				}
			}
		});
		stepsSpinner.addMouseWheelListener(new MouseWheelListener() {
			
			@Override
			public void mouseScrolled(MouseEvent e) {
		        // This works the same way as the counts wheel handler: one step per event, capped
		        // at 10000 and floored at 0.
		        if (e.count > 0) {
		        	int value = Integer.parseInt(stepsSpinner.getText())+1; 
		        	if (value > stepsSpinner.getMaximum()){
		        		stepsSpinner.setSelection(stepsSpinner.getMaximum());
		        	}
		        	else
		        	{
		        		stepsSpinner.setSelection(value);
		        	}	
		        } else {
		        	int value = Integer.parseInt(stepsSpinner.getText())-1; 
		        	if (value > 0){
		        		stepsSpinner.setSelection(value);
		        	}
		        	else
		        	{
		        		stepsSpinner.setSelection(0);
		        	}
		        }
			
			}
		});
		// Shows the manager's current bearing decrease steps.
		stepsSpinner.setSelection(SpinManager.getInstance().getBearingDecreaseSteps());
		return comp;
	}
	
	@Override
	protected void okPressed() {
		// Both values are taken exactly as displayed, with no clamping, and are stored before the
		// prompt, so declining still leaves them holding the entered values.
		injectClosedCounts = Integer.parseInt(countsSpinner.getText().trim());
		bearingDecreaseSteps = Integer.parseInt(stepsSpinner.getText().trim());
		// A single prompt covers both fields; it appears when either value is 0 and does not say
		// which one.
		if (injectClosedCounts == 0 || bearingDecreaseSteps == 0){
			boolean result =MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Confirm", "Please confirm if this parameter is set to 0 ?");
			if (result == false){
				return;
			}
		}
		// Closes the dialog with the OK return code, after which both getters return the accepted
		// values.
		super.okPressed();
	}
	
	public int getInjectClosedCounts(){
		return this.injectClosedCounts;
	}
	
	public int getBearingDecreaseSteps(){
		return this.bearingDecreaseSteps;
	}
}
