/*
 * Shows the remote monitoring settings (an enable flag, server address, port and interval) and
 * passes them on only when they have changed. The constructor values are the starting state, and
 * createDialogArea loads them into the widgets. okPressed compares the widgets with that state. If
 * anything differs, it builds a map keyed by WebServerConstants names and hands it to
 * NmrListeners.fireRemoteMonitor. The flag is carried as "1" or "0".
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.HashMap;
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
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class RemoteMonitorDialog extends Dialog{
	
	public Logger log = LoggerFactory.getLogger(RemoteMonitorDialog.class);
	
	private Button remoteBtn;
	private Text addressText;
	private Text portText;
	private Text timeText;
	/**
	 * "1" means enabled; any other value leaves the checkbox clear. Must not be null, because
	 * createDialogArea and okPressed call equals on it.
	 */
	public String  isRemoteMonitor = "0";
	public String address = "127.0.0.1";
	public String port = "80";
	public String intervalTime = "10";

	private Text pwdText = null;

	
	public RemoteMonitorDialog(Shell parentShell) {
		super(parentShell);
	}
	
	public RemoteMonitorDialog(Shell parentShell,String isRemoteMonitor,String address,String port,String intervalTime) {
		super(parentShell);
		this.isRemoteMonitor = isRemoteMonitor;
		this.address = address;
		this.port = port;
		this.intervalTime = intervalTime;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.getShell().setText("Remote Monitoring");
		GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 10;
		comp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(layoutData);
		
		
		
		remoteBtn = new Button(comp, SWT.CHECK);
		remoteBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 3, 1));
		remoteBtn.setText("Remote Monitoring");
		if(isRemoteMonitor.equals("1")){
			remoteBtn.setSelection(true);
		}else{
			remoteBtn.setSelection(false);
		}

		new Label(comp, SWT.NONE).setText("Server Address:");
		addressText = new Text(comp, SWT.BORDER);
		addressText.setText(address);
		addressText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 2, 1));
		new Label(comp, SWT.NONE).setText("Server Port:");
		portText = new Text(comp, SWT.BORDER);
		portText.setText(port);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 2, 1));
		new Label(comp, SWT.NONE).setText("Interval Time:");
		timeText = new Text(comp, SWT.BORDER);
		timeText.setText(intervalTime);
		timeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 2, 1));
		
		return comp;
	}

	@Override
	protected void okPressed() {
		try {
			// Turns the checkbox back into the same "1"/"0" form, so it can be compared with
			// isRemoteMonitor.
			String isRemote = remoteBtn.getSelection() ? "1" :"0";
			String addrStr= addressText.getText();
			String serverPort = portText.getText();
			String time = timeText.getText();
			// All four values are compared as raw strings, so " 80" against "80" counts as a
			// change. When nothing differs, no event is fired, but the dialog still closes.
			if(isRemoteMonitor.equals(isRemote) &&addrStr.equals(address)&& serverPort.equals(port)&& time.equals(intervalTime)){
				
			}else{
				// The entered texts are sent exactly as typed; none of them is parsed or trimmed
				// here.
				Map<String, String> remoteMap= new HashMap<String, String>();
				remoteMap.put(WebServerConstants.SERVER_PARAM_NAME_ENABLE, isRemote);
				remoteMap.put(WebServerConstants.SERVER_PARAM_NAME_IP, addrStr);
				remoteMap.put(WebServerConstants.SERVER_PARAM_NAME_PORT, serverPort);
				remoteMap.put(WebServerConstants.SERVER_PARAM_NAME_INTERVALTIME, time);
				NmrListeners.getInstance().fireRemoteMonitor(remoteMap);
			}
		} catch (Exception e) {
			log.error("Failed to apply remote monitoring settings", e);
			return;
		}
		// This is reached only when the try block completes, so the dialog stays open on failure.
		super.okPressed();
	}
	

}
