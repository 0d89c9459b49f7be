/*
 * Builds a configuration tab with host, port and timeout fields for the web server login, each
 * filled from the AutomationConfig singleton. When a field loses focus, its text is compared with
 * the value the config currently holds. On a difference the value is written to the database
 * through AutomationDBUtil, then to AutomationConfig, then logged and audited. Port and timeout
 * text that does not parse as an integer is logged and replaced with the stored value, so nothing
 * is saved. Mouse movement over the tab folder records the last operator time.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class WebServerConfig extends ConfigTabItem {

	private Logger autoLog = LoggerFactory.getLogger("automation");
	
	/**
	 * Static list naming this tab's position under the automation menu. getConfigTreePath returns
	 * this same list, so a caller that changes it changes it for everyone.
	 */
	private static List<String> configTreePath = new ArrayList<String>(Arrays.asList(
			Messages.AutomationPrefDialogMenu_automation,
			Messages.WebServerConfig_web_server) );
	
	public  static List<String> getConfigTreePath() {
		return configTreePath;
	}
	
	public WebServerConfig(CTabFolder parent, int style) {
		super(parent, style);
		
		// Builds the tab content at once, so the tab is usable as soon as it is constructed.
		createUpAndDownSampleTableItem(parent);
	}
	
	private void createUpAndDownSampleTableItem(CTabFolder folder) {
		Composite comp = new Composite(folder, SWT.NONE);	
		
		GridLayout gropLayout = new GridLayout(2, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;		
		comp.setLayout(gropLayout);

		// add server host info		
		Label hostLabel = new Label(comp, SWT.NONE);
		hostLabel.setText(Messages.WebServerConfig_Host);
		hostLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		// This is only the initial text. Every focus loss compares against the value currently
		// held by AutomationConfig, so only a real change is written and audited.
		final String server_ip = AutomationConfig.GetInstance().getServerIp();
		final Text hostText = new Text(comp, SWT.BORDER);
		hostText.setText(server_ip);
		hostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		hostText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				 // String.valueOf turns a null stored IP into "null". The database is written
				 // before the in-memory config, and both get the raw text with no format check.
				 if(!String.valueOf(AutomationConfig.GetInstance().getServerIp()).equals(hostText.getText())){
					 
					 AutomationDBUtil.setServerIp(hostText.getText());
					 
					 AutomationConfig.GetInstance().setServerIp(hostText.getText());
					 autoLog.info("Set Web Server Login IP :" + hostText.getText());
					 AuditsysLog.audit("Set Web Server Login IP :" + hostText.getText(), AutomationUser.username);
				 }
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// Nothing to do.
			}
		});
		
		// add server port info
		Label portLabel = new Label(comp, SWT.NONE);
		portLabel.setText(Messages.WebServerConfig_Port);
		portLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		final int server_port = AutomationConfig.GetInstance().getPort();
		final Text portText = new Text(comp, SWT.BORDER);
		portText.setText(String.valueOf(server_port));
		portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		portText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				 // The comparison is textual. If the stored port is 80 and the field holds "080",
				 // they differ, so "080" is parsed to 80 and the same value is written and audited
				 // again.
				 if(!portText.getText().equals(String.valueOf(AutomationConfig.GetInstance().getPort()))){
					 
					 // Empty or non-numeric text is rejected here, before the database or
					 // the config is touched.
					 int port;
					 try {
						 port = Integer.parseInt(portText.getText());
					 } catch (NumberFormatException ex) {
						 autoLog.warn("Invalid Web Server Login Port :" + portText.getText());
						 // Puts the stored port back into the field, so the next focus loss finds
						 // no difference.
						 portText.setText(String.valueOf(AutomationConfig.GetInstance().getPort()));
						 return;
					 }
					 AutomationDBUtil.setServerPort(port);
					 
					 AutomationConfig.GetInstance().setPort(port);
					 autoLog.info("Set Web Server Login Port :" + portText.getText());
					 AuditsysLog.audit("Set Web Server Login Port :" + portText.getText(), AutomationUser.username);
				 }
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// Nothing to do.
			}
		});
		
		// add server time out info
		Label timeOutLabel = new Label(comp, SWT.NONE);
		timeOutLabel.setText(Messages.WebServerConfig_time_out);
		timeOutLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		final int server_timeout = AutomationConfig.GetInstance().getTimeout();
		final Text timeOutText = new Text(comp, SWT.BORDER);
		timeOutText.setText(String.valueOf(server_timeout));
		timeOutText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		timeOutText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				 // Mirrors the port handling: textual comparison, integer parse, restore on bad
				 // input, then database, config, log and audit in that order.
				 if(!timeOutText.getText().equals(String.valueOf(AutomationConfig.GetInstance().getTimeout()))){
					 
					 int timeout;
					 try {
						 timeout = Integer.parseInt(timeOutText.getText());
					 } catch (NumberFormatException ex) {
						 autoLog.warn("Invalid Web Server Login TimeOut :" + timeOutText.getText());
						 timeOutText.setText(String.valueOf(AutomationConfig.GetInstance().getTimeout()));
						 return;
					 }
					 AutomationDBUtil.setServerTimeout(timeout);
					 
					 AutomationConfig.GetInstance().setTimeout(timeout);
					 autoLog.info("Set Web Server Login TimeOut :" + timeOutText.getText());
					 AuditsysLog.audit("Set Web Server Login TimeOut :" + timeOutText.getText(), AutomationUser.username);
				 }
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// Nothing to do.
			}
		});
		
		// Makes comp the content shown when this tab is selected.
		setControl(comp);
		
		// Starts from the whole folder rather than comp, so every control under the folder at this
		// moment gets the listener, including those of other tabs. Controls created later do not
		// get it.
		addMouseListenerToAllChildren(folder, new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
	}

	/**
	 * Adds mouse move listener to all children recursively of a composite.
	 * 
	 * @param comp
	 * @param mouseMoveListener
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		// Depth-first walk that skips disposed controls and descends into every nested composite.
		for(Control child : comp.getChildren()) {
			if(!child.isDisposed()) {
				child.addMouseMoveListener(mouseMoveListener);
				if(child instanceof Composite) {
					addMouseListenerToAllChildren((Composite)child, mouseMoveListener);
				}
			}
		}
	}
}
