/*
 * Lists every channel in the parameter manager's channel map as a row: a radio button, a Show
 * button, and a Delete button for every channel except "Default". The selected name is kept in
 * channelname and read back through getChannelname. Because createButton is overridden to return
 * null, the OK, Add and Cancel buttons are made in initializeBounds instead. Add and Delete both
 * change the channel map, save it with saveChannels2File, and rebuild the rows in place.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.dialog;

import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamManager;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamUtil;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SmartShim3DChannelEditDialog extends Dialog{
	/**
	 * Held for the dialog's lifetime. Additions and removals are made on this reference before
	 * saveChannels2File is called.
	 */
	private Map<String, String> channels = SmartShim3DParamManager.getInstance().getChannels();
	private String channelname = "";
	private Composite comp = null;
	
	public SmartShim3DChannelEditDialog(Shell parentShell, String channelName) {
		super(parentShell);
		this.channelname = channelName;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		// Three cells per channel row: the radio button, Show, and either Delete or a blank
		// placeholder.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.SmartShim3DChannelEditDialog_select_shimcoils);
		createList(comp);
		return comp;
	}

	/**
	 * Runs when the dialog is created and again after each add or delete, once the old rows are
	 * disposed. channelname decides which radio button starts selected.
	 */
	private void createList(Composite comp) {
		for (String name : channels.keySet()) {
			Button button = new Button(comp, SWT.RADIO);
			button.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false, false, 1, 1));
			button.setText(name);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Clicking a radio button makes its channel the one returned by
					// getChannelname.
					channelname = button.getText();
				}
			});
			Button showBut = new Button(comp, SWT.NONE);
			showBut.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false, false, 1, 1));
			showBut.setText(Messages.SmartShim3DChannelEditDialog_show);
			showBut.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					showChannels(button.getText());
				}
			});
			if (channelname.equals(name)) {
				button.setSelection(true);
			}
			// "Default" cannot be deleted. A blank label fills its third cell so every row keeps
			// three cells.
			if (!name.equals("Default")) {
				Button delBut = new Button(comp, SWT.NONE);
				delBut.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false, false, 1, 1));
				delBut.setText(Messages.SmartShim3DChannelEditDialog_delete);
				delBut.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						delChannels(button.getText());
					}
				});
			}else {
				Label labNull = new Label(comp, SWT.NONE);
				labNull.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false, false, 1, 1));
			}
		}
	}
	
	/**
	 * Does nothing when the name is not in the map.
	 */
	protected void delChannels(String text) {
		if (channels.containsKey(text)) {
			channels.remove(text);
			// After any delete, both the selection and the manager's current channel fall back to
			// "Default". That channel's coil string becomes the shim channels.
			channelname = "Default";
			SmartShim3DParamManager.getInstance().setChannelName(channelname);
			SmartShim3DParamManager.getInstance().setShimChannels(SmartShim3DParamManager.getInstance().getChannels().get(channelname));
			SmartShim3DParamUtil.saveChannels2File();
			// Disposes every row and rebuilds the list, then lays out and packs the shell so it
			// resizes to the new number of rows.
			for (Control child : comp.getChildren()) {
				child.dispose();
			}
			createList(comp);
			comp.getShell().layout();
			comp.getParent().layout();
			comp.layout();
			comp.getShell().pack();
		}
	}

	protected void showChannels(String text) {
		SmartShim3DChannelShowDialog showDialog = new SmartShim3DChannelShowDialog(Display.getCurrent().getActiveShell(), text);
		showDialog.open();
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Id 11 is the Add button made in initializeBounds, and it does not close this dialog. OK_ID
		// and CANCEL_ID are handled by super.buttonPressed.
		if (buttonId == 11) {
			SmartShim3DChannelAddDialog dialog = new SmartShim3DChannelAddDialog(Display.getCurrent().getActiveShell());
			if (dialog.open() == Window.OK) {
				// The new channel becomes the selected row once the list is rebuilt. Unlike
				// delete, this does not change the manager's current channel.
				channelname = dialog.getChannelName();
				channels.put(dialog.getChannelName(), dialog.getShimCoils());
				SmartShim3DParamUtil.saveChannels2File();
				for (Control child : comp.getChildren()) {
					child.dispose();
				}
				createList(comp);
				comp.getShell().layout();
				comp.getParent().layout();
				comp.layout();
				comp.getShell().pack();
			}
		}else {
			super.buttonPressed(buttonId);
		}
	}
	public String getChannelname() {
		return channelname;
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null stops the base class from adding its default buttons. initializeBounds
		// adds its own three through super.createButton.
		return null;
	}
	@Override
	protected void initializeBounds() {
		// The button bar already exists by the time initializeBounds runs, because the dialog
		// contents are created before it.
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, IDialogConstants.OK_ID, Messages.SmartShim3DChannelEditDialog_ok, true);
		super.createButton(comp, 11, Messages.SmartShim3DChannelEditDialog_add, false);
		super.createButton(comp, IDialogConstants.CANCEL_ID, Messages.SmartShim3DChannelEditDialog_cancel, false);
		super.initializeBounds();
	}
	
}
