/*
 * Collects a monitoring duration and a time interval and keeps them as ints that the caller reads
 * through the getters once the dialog returns. createDialogArea builds a free-text duration field
 * and a read-only interval combo, then init fills both from the TempManager singleton and
 * restricts what can be typed. okPressed parses both widgets and only closes the dialog when both
 * parse.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * MonitoringSettingsDialog.
 */
public class MonitoringSettingsDialog extends Dialog{
	private Combo durationCombo = null;
	private Text durationText = null;
	private Combo timeIntervalCombo = null;
	
	/**
	 * Defaults the getters return when no OK has succeeded; the widgets are filled from
	 * TempManager, not from these fields.
	 */
	private int durationValue = 120;
	private int timeIntervalValue = 1;
	
	/**
	 * Constructor
	 * @param parentShell  shell
	 */
	public MonitoringSettingsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent){
		// The form sits inside a scrolled composite so a small shell still reaches every control;
		// setMinSize below sets the content size at which scroll bars appear.
		ScrolledComposite scrolledComposite= new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
        scrolledComposite.setAlwaysShowScrollBars(false);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
        // Four columns, with each label and each input spanning two, so each label/input pair
        // takes a full row.
        GridLayout layout = new GridLayout(4, false);
        layout.marginTop = 10;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        comp.setLayout(layout);
        comp.getShell().setText(Messages.TempCtrlDialog_MonitoringSettings);
		
        EdteUtil.createLabel(comp, Messages.TempCtrlDialog_Duration, EdteUtil.getGridData(true, 2), SWT.LEFT);
		durationText = EdteUtil.createText(comp, SWT.BORDER, "", EdteUtil.getGridData(true,2));
		
        EdteUtil.createLabel(comp, Messages.TempCtrlDialog_TimeInterval, EdteUtil.getGridData(true, 2), SWT.LEFT);
		timeIntervalCombo = EdteUtil.createCombo(comp,SWT.READ_ONLY ,null,EdteUtil.getGridData(true, 2));
		
		scrolledComposite.setContent(comp);
        scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Must run after the widgets exist, because init writes into durationText and
        // timeIntervalCombo.
        init();
		return comp;
	}
	
	private void init(){
		durationText.setText(""+TempManager.getInstance().getDurationTime());
		timeIntervalCombo.setItems(TempManager.getInstance().getTimeIntervalRange());
		timeIntervalCombo.setText(""+TempManager.getInstance().getTimeInterval());
		
		durationText.addVerifyListener(new VerifyListener() {
            
            @Override
            public void verifyText(VerifyEvent e) {
                // Vetoes any edit whose text does not occur within the digit string, so typed
                // letters, signs and decimal points never reach the field.
                boolean b = "0123456789".indexOf(e.text) >= 0;
                e.doit = b;
            }
        });
	}

	@Override
	protected void okPressed() {
		try{
			// Both values are parsed before super.okPressed closes the dialog; an empty duration
			// field throws here, so the warning shows and the dialog stays open for correction.
			durationValue = Integer.parseInt(durationText.getText());
			timeIntervalValue = Integer.parseInt(timeIntervalCombo.getText());
		}catch (Exception e) {
			MessageDialog.openWarning(null, Messages.TempCtrlDialog_Warning, "The Number format was wrong,please refill the number");
			return;
		}
		super.okPressed();
	}

	/**
	 * @return the durationValue
	 */
	public int getDurationValue() {
		return durationValue;
	}

	/**
	 * @param durationValue the durationValue to set
	 */
	public void setDurationValue(int durationValue) {
		this.durationValue = durationValue;
	}

	/**
	 * @return the timeIntervalValue
	 */
	public int getTimeIntervalValue() {
		return timeIntervalValue;
	}

	/**
	 * @param timeIntervalValue the timeIntervalValue to set
	 */
	public void setTimeIntervalValue(int timeIntervalValue) {
		this.timeIntervalValue = timeIntervalValue;
	}
}
