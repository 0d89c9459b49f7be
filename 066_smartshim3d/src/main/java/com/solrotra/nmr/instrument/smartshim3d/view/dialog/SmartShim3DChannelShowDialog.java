/*
 * Shows one channel's coils read-only. The stored underscore-joined string is split, and each coil
 * appears as a ticked, disabled check box, with a single OK button to close.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.dialog;

import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamManager;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SmartShim3DChannelShowDialog extends Dialog {
	private String channelName = "";
	private Map<String, String> channels = null;
	private String[] shimCoils = null;
	public SmartShim3DChannelShowDialog(Shell parentShell, String channelname) {
		super(parentShell);
		channelName = channelname;
		channels = SmartShim3DParamManager.getInstance().getChannels();
		// Splits the stored string on '_', so "X_Y" gives ["X", "Y"]. For a name that is not in
		// the map, shimCoils stays null.
		if (channels.containsKey(channelname)) {
			shimCoils = channels.get(channelname).split("_");
		}
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		// Same eight-column grid as the add dialog: a 2 + 6 header row, then eight coils to a row.
		layout.numColumns = 8;
		layout.makeColumnsEqualWidth = true;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.SmartShim3DChannelShowDialog_showshimcoils);
		Label lblName = new Label(comp, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		lblName.setText(Messages.SmartShim3DChannelAddDialog_channelname);
		Label label = new Label(comp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 6, 1));
		label.setText(channelName);
		for (int i = 0; i < shimCoils.length; i++) {
			Button button = new Button(comp, SWT.CHECK);
			button.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false, false, 1, 1));
			button.setText(shimCoils[i]);
			button.setSelection(true);
			button.setEnabled(false);
		}
		return comp;
	}
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX;
	}
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Suppresses the default buttons so initializeBounds can add OK alone.
		return null;
	}
	
	@Override
	protected void initializeBounds() {
		Composite comp = (Composite) getButtonBar();
		// Window.OK and IDialogConstants.OK_ID are both 0, so the base buttonPressed routes this
		// button to okPressed.
		super.createButton(comp, OK, "OK", true);
		super.initializeBounds();
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
	}
	
}
