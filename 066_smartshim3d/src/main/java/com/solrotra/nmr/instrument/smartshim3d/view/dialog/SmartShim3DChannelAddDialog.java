/*
 * Collects a new channel name and a set of shim coils picked from check boxes. Each coil box
 * shares the shimCoilsSelected array, by index, with its own listener, while the All and Reverse
 * boxes rewrite that array and the coil boxes together. Pressing OK checks the name in three
 * steps: it must not be empty, must not already be a channel, and must match a pattern. Only then
 * does it join the ticked coils with underscores and close. Callers read getChannelName and
 * getShimCoils after the dialog returns OK.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.dialog;

import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamManager;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamUtil;
import com.solrotra.nmr.instrument.smartshim3d.view.listener.ButtonSelectionListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SmartShim3DChannelAddDialog extends Dialog {
	/**
	 * Filled only in okPressed, where each ticked coil is added as "_" plus its name, so ticking X
	 * and Y gives "_X_Y".
	 */
	private StringBuffer shimCoilsBuffer = new StringBuffer();
	private String[] shimCoils = SmartShim3DParamUtil.getShimCoils(); 
	/**
	 * Parallel to shimCoils by index: true means the coil at that index is ticked. The coil
	 * listeners and the All and Reverse handlers all write here.
	 */
	private boolean[] shimCoilsSelected = new boolean[shimCoils.length];
	private Text channelText = null;
	private String channelName = "";
	private Button allButton = null;
	private Button reverseButton = null;
	/**
	 * Maps each coil index to its check box so All and Reverse can update the widget and the array
	 * entry together. LinkedHashMap keeps the index order.
	 */
	private Map<Integer, Button> btns = new LinkedHashMap<>();
	public SmartShim3DChannelAddDialog(Shell parentShell) {
		super(parentShell);
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		// Eight equal columns: the name label spans 2 and the text field spans 6, filling the
		// first row, so the coil boxes then flow eight to a row.
		layout.numColumns = 8;
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.SmartShim3DChannelAddDialog_add_shimcoils);
		Label lblName = new Label(comp, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		lblName.setText(Messages.SmartShim3DChannelAddDialog_channelname);
		channelText = new Text(comp, SWT.BORDER);
		channelText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		for (int i = 0; i < shimCoils.length; i++) {
			Button button = new Button(comp, SWT.CHECK);
			button.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false, false, 1, 1));
			button.setText(shimCoils[i]);
			button.addSelectionListener(new ButtonSelectionListener(shimCoilsSelected, button, i));
			btns.put(i, button);
		}
		allButton = new Button(comp, SWT.CHECK);
		allButton.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false, false, 1, 1));
		allButton.setText("All");
		allButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ticking All selects every coil that is not yet ticked, and unticking it clears
				// every ticked coil. Only entries that change are touched.
				if (allButton.getSelection()) {
					for (int i : btns.keySet()) {
						if (!shimCoilsSelected[i]) {
							btns.get(i).setSelection(true);
							shimCoilsSelected[i] = true;
						}
					}
				}else {
					for (int i : btns.keySet()) {
						if (shimCoilsSelected[i]) {
							btns.get(i).setSelection(false);
							shimCoilsSelected[i] = false;
						}
					}
				}
			}
		});
		reverseButton = new Button(comp, SWT.CHECK);
		reverseButton.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false, false, 1, 1));
		reverseButton.setText("Reverse");
		reverseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reverse flips every coil on each click, whatever state its own box shows.
				for (int i : btns.keySet()) {
					if (shimCoilsSelected[i]) {
						btns.get(i).setSelection(false);
						shimCoilsSelected[i] = false;
					}else {
						btns.get(i).setSelection(true);
						shimCoilsSelected[i] = true;
					}
				}
			}
		});
		return comp;
	}
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX;
	}

	public String getShimCoils() {
		// Strips the leading separator. For example, "_X_Y" becomes " X Y", then "X Y" after trim,
		// then "X_Y". With no coils ticked the result is "".
		return shimCoilsBuffer.toString().replace("_", " ").trim().replace(" ", "_");
	}
	public String getChannelName() {
		return channelName;
	}
	@Override
	protected void okPressed() {
		// On each failed check a warning is shown, focus returns to the name field, and the dialog
		// stays open.
		if (channelText.getText().isEmpty()) {
			MessageDialog.openWarning(null, "Warning", Messages.SmartShim3DChannelAddDialog_message_channelname_notnull);
			channelText.setFocus();
			return;
		}
		if (SmartShim3DParamManager.getInstance().getChannels().containsKey(channelText.getText())) {
			MessageDialog.openWarning(null, "Warning", NLS.bind(Messages.SmartShim3DChannelAddDialog_existed, channelText.getText()));
			channelText.setFocus();
			return;
		}
		String val = channelText.getText();
		// The name needs a leading run of letters and then at least one letter, digit, '-' or '_',
		// so it has at least two characters. "A1" passes, while "A" and "1A" fail.
		String regex = "^[a-zA-Z]+[A-Za-z0-9\\-\\_]+$";
        Pattern pattern = Pattern.compile(regex);

        Matcher match =pattern.matcher(val);
		if (!match.matches()) {
			MessageDialog.openWarning(null, "Warning", Messages.SmartShim3DChannelAddDialog_waring_channel);
			channelText.setFocus();
			return;
		}
		// The buffer is built only after every check passes, so a rejected OK adds nothing to it.
		for (int i = 0; i < shimCoilsSelected.length; i++) {
			if(shimCoilsSelected[i]) {
				shimCoilsBuffer.append("_");
				shimCoilsBuffer.append(shimCoils[i]);
			}
		}
		// Stays "" unless OK succeeds.
		channelName = channelText.getText();
		super.okPressed();
	}
	
}
