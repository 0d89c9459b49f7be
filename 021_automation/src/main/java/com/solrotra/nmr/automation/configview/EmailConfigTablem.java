/*
 * Builds a settings tab for e-mail notification and saves each change as soon as the user makes
 * it. The tab holds a checkbox that turns mail on, fields for host, protocol, sender account and
 * password, and a group of checkboxes for what to send. Every control starts from the
 * AutomationConfig singleton. A handler first writes the new value under a fixed key with
 * AutomationDBUtil.updateAutomationGlobalConfig, and only if that returns true does it copy the
 * value into the singleton and log it. Mouse movement over the folder's controls records the time
 * of the last user operation in NmrGlobal.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class EmailConfigTablem extends ConfigTabItem
{
	/**
	 * Per-instance logger, used by the anonymous handlers below to record each setting that was
	 * saved.
	 */
	private Logger logger = LoggerFactory.getLogger(EmailConfigTablem.class);
	/**
	 * Static list of two menu labels giving where this tab sits in the configuration tree; it is
	 * built once for the class.
	 */
	private static List<String> configTreePath = new ArrayList<String>(
			Arrays.asList(
					Messages.AutomationPrefDialogMenu_automation,Messages.EmailConfigTablem_Email
					));

	/**
	 * Returns the shared list instance itself, so every caller sees the same object.
	 */
	public static List<String> getConfigTreePath() {
		return configTreePath;
	}
	/**
	 * The tab's contents are built right after the superclass constructor, so the tab is complete
	 * once construction ends.
	 */
	public EmailConfigTablem(CTabFolder parent, int style)
	{
		super(parent, style);
		createContents(parent);
	}
	/**
	 * Lays out a two-column grid on a new composite: a full-width checkbox, then four label/field
	 * rows, then a full-width group of send options. The composite becomes the tab's control at
	 * the end.
	 */
	private void createContents(CTabFolder folder)
	{
		Composite comp = new Composite(folder, SWT.NONE);

		GridLayout gropLayout = new GridLayout(2, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;
		comp.setLayout(gropLayout);
		
		// The checkbox spans both columns, so the label/field pairs below start on a fresh row.
		final Button emaiBtn = new Button(comp, SWT.CHECK);
		emaiBtn.setText(Messages.UserPreferenceConfigTabItem_Use_SendMail);
		emaiBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		emaiBtn.setSelection(AutomationConfig.GetInstance().isEnableMail());
		emaiBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				boolean enableMail = emaiBtn.getSelection();
				// Saving to the database comes first; if the call returns false, the singleton
				// keeps its old value even though the checkbox now shows the new state.
				if(AutomationDBUtil.updateAutomationGlobalConfig("enableMail", String.valueOf(enableMail))){
					AutomationConfig.GetInstance().setEnableMail(enableMail);
					logger.info("Set enable mail to :" + enableMail);
				}
			}
		});
		
		Label labelFromHost = new Label(comp, SWT.NONE);
		labelFromHost.setText(Messages.UserPreferenceConfigTabItem_FromEmailHost);
		labelFromHost.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		final Combo hostComb = new Combo(comp, SWT.NONE);
		hostComb.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Preset host names offered in the combo. The combo is not read-only, so any other host
		// can be typed in.
		List<String> hostList = new LinkedList<>();
		hostList.add("smtp.exmail.qq.com");
		hostList.add("smtp.qq.com");
		hostList.add("smtp.sina.com.cn");
		hostList.add("smtp.163.com");
		hostList.add("smtp.mail.yahoo.com");
		hostList.add("smtp.gmail.com");
		hostList.add("smtp.foxmail.com.cn");
		String defaultHost = AutomationConfig.GetInstance().getMailHost();
		// With no stored host, the first preset becomes the default.
		if(defaultHost.isEmpty()){
			defaultHost = "smtp.exmail.qq.com";
		}
		// A stored host that is not a preset is added to the end, so the combo lists it as an
		// item, for example seven items becoming eight.
		if(!hostList.contains(defaultHost)){hostList.add(defaultHost);}
		hostComb.setItems(hostList.toArray(new String[hostList.size()]));
		hostComb.setText(defaultHost);
		// The host is saved when focus leaves the combo, not on every keystroke. There is no
		// emptiness check here, so a cleared combo saves an empty host.
		hostComb.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				String host = hostComb.getText();
				if(AutomationDBUtil.updateAutomationGlobalConfig("mailHost", host)){
					AutomationConfig.GetInstance().setMailHost(host);
					logger.info("Set mail host to :" + host);
				}
			}
			@Override
			public void focusGained(FocusEvent e){}
		});

		Label labelProtocol = new Label(comp, SWT.NONE);
		labelProtocol.setText(Messages.UserPreferenceConfigTabItem_FromEmailProtocol);
		labelProtocol.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// Read-only combo, so only the two listed protocols can be chosen; an empty stored value
		// falls back to the first.
		final Combo hostProtocol = new Combo(comp, SWT.READ_ONLY);
		hostProtocol.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		hostProtocol.setItems(new String[]{"smtp","pop3"});
		String defaultProtocol = AutomationConfig.GetInstance().getMailProtocol();
		if(defaultProtocol.isEmpty()){defaultProtocol = "smtp";}
		hostProtocol.setText(defaultProtocol);
		hostProtocol.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				String protocol = hostProtocol.getText();
				if(AutomationDBUtil.updateAutomationGlobalConfig("mailProtocol", protocol)){
					AutomationConfig.GetInstance().setMailProtocol(protocol);
					logger.info("Set mail protocol to :" + protocol);
				}
			}
		});

		Label labelFromAccount = new Label(comp, SWT.NONE);
		labelFromAccount.setText(Messages.UserPreferenceConfigTabItem_FromEmail_Account);
		labelFromAccount.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		final Text textFromAccount = new Text(comp, SWT.BORDER);
		textFromAccount.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textFromAccount.setText(AutomationConfig.GetInstance().getSenderMail());
		// Saved on focus loss. A blank or whitespace-only entry is ignored, so clearing the field
		// leaves the stored sender unchanged.
		textFromAccount.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				String fromAccount = textFromAccount.getText();
				if (fromAccount.trim().isEmpty())
					return;
				if(AutomationDBUtil.updateAutomationGlobalConfig("senderEmail", fromAccount)){
					AutomationConfig.GetInstance().setSenderMail(fromAccount);
					logger.info("Set sender mail to :" + fromAccount);
				}
			}
			@Override
			public void focusGained(FocusEvent e){}
		});

		Label labelFromAccountPWD = new Label(comp, SWT.NONE);
		labelFromAccountPWD.setText(Messages.UserPreferenceConfigTabItem_FromMail_PWD);
		labelFromAccountPWD.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		// SWT.PASSWORD masks the typed characters; the field is filled from the stored password.
		final Text textFromAccountPWD = new Text(comp, SWT.PASSWORD | SWT.BORDER);
		textFromAccountPWD.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textFromAccountPWD.setText(AutomationConfig.GetInstance().getSenderMailPwd());
		textFromAccountPWD.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				String frompwd = textFromAccountPWD.getText();
				// As with the account, a blank password is not saved, so the stored one stays
				// until a non-blank value is entered.
				if (frompwd.trim().isEmpty())
					return;
				if(AutomationDBUtil.updateAutomationGlobalConfig("senderEmailPwd", frompwd)){
					AutomationConfig.GetInstance().setSenderMailPwd(frompwd);
					// Unlike the other handlers, this log line leaves out the value.
					logger.info("Set sender mail password");
				}			
			}
			@Override
			public void focusGained(FocusEvent e){}
		});
		
		// The group spans both columns of the outer grid and has its own four-column grid.
		Group dataTypeGroup  =new Group(comp, SWT.NONE);
		dataTypeGroup.setText(Messages.EmailConfigTablem_types_of_data_send);
		GridData dataTypeGrid = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
		dataTypeGroup.setLayoutData(dataTypeGrid);
		
		// Four columns: the first row is a label plus three data-format checkboxes, and the later
		// rows are a label plus one checkbox spanning three columns.
		GridLayout dataTypeLayout = new GridLayout(4, false);
		dataTypeLayout.marginHeight = 10;
		dataTypeLayout.marginWidth = 10;
		dataTypeLayout.horizontalSpacing = 5;
		dataTypeLayout.verticalSpacing = 10;
		dataTypeGroup.setLayout(dataTypeLayout);
		
		SWTUtil.createLabel(dataTypeGroup, Messages.EmailConfigTablem_nmr_data + ":", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		final Button sendTypeSSJBtn = new Button(dataTypeGroup, SWT.CHECK);
		sendTypeSSJBtn.setText("SpinStudioJ");
		sendTypeSSJBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		sendTypeSSJBtn.setSelection(AutomationConfig.GetInstance().isSendSSJ());
		// Each send-type checkbox below follows one pattern: database key first, then the matching
		// setter on the singleton.
		sendTypeSSJBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				boolean sendSSJ = sendTypeSSJBtn.getSelection();
				if(AutomationDBUtil.updateAutomationGlobalConfig("sendSSJ", String.valueOf(sendSSJ))){
					AutomationConfig.GetInstance().setSendSSJ(sendSSJ);
					logger.info("Set send SSJ to :" + sendSSJ);
				}
			}
		});
		final Button sendTypeData1Btn = new Button(dataTypeGroup, SWT.CHECK);
		sendTypeData1Btn.setText("Data format A");
		sendTypeData1Btn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		sendTypeData1Btn.setSelection(AutomationConfig.GetInstance().isSendData1());
		sendTypeData1Btn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				boolean sendData1 = sendTypeData1Btn.getSelection();
				if(AutomationDBUtil.updateAutomationGlobalConfig("sendData1", String.valueOf(sendData1))){
					AutomationConfig.GetInstance().setSendData1(sendData1);
					logger.info("Set send data1 to :" + sendData1);
				}
			}
		});
		final Button sendTypeData2Btn = new Button(dataTypeGroup, SWT.CHECK);
		sendTypeData2Btn.setText("Data format B");
		sendTypeData2Btn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		sendTypeData2Btn.setSelection(AutomationConfig.GetInstance().isSendData2());
		sendTypeData2Btn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				boolean sendData2 = sendTypeData2Btn.getSelection();
				if(AutomationDBUtil.updateAutomationGlobalConfig("sendData2", String.valueOf(sendData2))){
					AutomationConfig.GetInstance().setSendData2(sendData2);
					logger.info("Set send data2 to :" + sendData2);
				}
			}
		});
		SWTUtil.createLabel(dataTypeGroup, Messages.EmailConfigTablem_Report + ":", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		final Button sendTypePDFBtn = new Button(dataTypeGroup, SWT.CHECK);
		sendTypePDFBtn.setText("PDF/IMAGE");
		// Spans three columns so this row fills all four columns and the next label starts a new
		// row.
		sendTypePDFBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 3, 1));
		sendTypePDFBtn.setSelection(AutomationConfig.GetInstance().isSendPdfOrImage());
		sendTypePDFBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				boolean sendTypePDF = sendTypePDFBtn.getSelection();
				if(AutomationDBUtil.updateAutomationGlobalConfig("sendPdfOrImage", String.valueOf(sendTypePDF))){
					AutomationConfig.GetInstance().setSendPdfOrImage(sendTypePDF);
					logger.info("Set send pdf or image to :" + sendTypePDF);
				}
			}
		});
		SWTUtil.createLabel(dataTypeGroup, Messages.EmailConfigTablem_Notification + ":", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		final Button notifyWhenExpEndBtn = new Button(dataTypeGroup, SWT.CHECK);
		notifyWhenExpEndBtn.setText(Messages.EmailConfigTablem_send_notification_when_exp_finish);
		// Also spans three columns, closing the last row of the group.
		notifyWhenExpEndBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 3, 1));
		notifyWhenExpEndBtn.setSelection(AutomationConfig.GetInstance().isNotifyWhenExpEnd());
		notifyWhenExpEndBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				boolean notifyWhenExpEnd = notifyWhenExpEndBtn.getSelection();
				if(AutomationDBUtil.updateAutomationGlobalConfig("notifyWhenExpEnd", String.valueOf(notifyWhenExpEnd))){
					AutomationConfig.GetInstance().setNotifyWhenExpEnd(notifyWhenExpEnd);
					logger.info("Set notify when experiment finished to :" + notifyWhenExpEnd);
				}
			}
		});
		
		// Setting the control before adding the listeners means the new composite is already a
		// child of the folder when the recursive walk runs.
		setControl(comp);
		// The walk starts at the folder, not at this tab's composite, so it covers controls in
		// every tab that exists at this moment; controls created later do not get the listener.
		// Every movement stores the current millisecond time as the last operator activity.
		addMouseListenerToAllChildren(folder, new MouseMoveListener(){
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}	
		});
	}
	/**
	 * Depth-first walk that adds the same listener to every child and, for composites, to their
	 * descendants; the starting composite itself gets no listener.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener){
		for(Control child : comp.getChildren()){
			// Disposed children are skipped; adding a listener to them would fail, and they cannot
			// contain live controls anyway.
			if(child.isDisposed()){
				continue;
			}
			child.addMouseMoveListener(mouseMoveListener);
			if(child instanceof Composite){
				this.addMouseListenerToAllChildren((Composite)child, mouseMoveListener);
			}
		}
	}
}
