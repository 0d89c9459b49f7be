/*
 * Builds a preferences tab for turning accounting on or off, choosing a user or a user group, and
 * editing that choice's accounting period and hourly day and night prices. It can also delete
 * accounting records older than a chosen date. The constructor builds the widgets only when
 * Utils.checkInstrumentPwd() returns true. Choosing a radio or a combo entry builds an
 * AccountConfig key and calls updateView, which loads the stored config into the price fields and
 * date pickers, or resets them to defaults. The save and remove handlers read the same widget
 * fields to build an AccountConfig or an AccountingRecord for AutomationDBUtil, so every field
 * must exist before init or any listener runs.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.database.H2.bean.account.AccountConfig;
import com.solrotra.nmr.database.H2.bean.account.AccountingRecord;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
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
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class AccountConfigTablem extends ConfigTabItem{
	private Logger logger = LoggerFactory.getLogger(AccountConfigTablem.class);
	
	/**
	 * Two menu labels, automation then accounting, returned by getConfigTreePath as this same
	 * mutable list, so a caller that changes it changes it for every caller.
	 */
	private static List<String> configTreePath = new ArrayList<String>(Arrays.asList(Messages.AutomationPrefDialogMenu_automation,Messages.AccountConfigTablem_Accounting));
	/**
	 * These widget fields are assigned only in createAccountConfigTablem; if the password check
	 * fails they stay null.
	 */
	public Button userBtn;
	public Combo userCombo;
	public Button groupBtn;
	public Combo userGroupCombo;
	public DateTime startTime;
	public DateTime endTime;
	public Text priceDayText,priceNightText;
 
	
	public static List<String> getConfigTreePath() {
		return configTreePath;
	}

	public AccountConfigTablem(CTabFolder parent, int style) {
		super(parent, style);
		// On a failed check the constructor returns before any widget is built, so setControl is
		// never called and the tab has no content.
		if(Utils.checkInstrumentPwd()==false){
			return;
		}
		createAccountConfigTablem(parent);
	}
	
	private void createAccountConfigTablem(final CTabFolder parent){
		ScrolledComposite scrolledComposite = new ScrolledComposite (parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars (false);
		scrolledComposite.setExpandHorizontal (true);
		scrolledComposite.setExpandVertical (true);
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		GridLayout gropLayout = new GridLayout(1,false);
		gropLayout.marginHeight=5;
		gropLayout.marginWidth=5;
		gropLayout.horizontalSpacing=5;
		gropLayout.verticalSpacing=5;
		comp.setLayout(gropLayout);
		scrolledComposite.setContent(comp);
		
		Group accountGroup = new Group(comp,SWT.NONE);
		accountGroup.setText(Messages.AccountConfigTablem_Accounting);
		GridData gData = new GridData(SWT.FILL, SWT.FILL, true, false,1,1);
		accountGroup.setLayoutData(gData);
		GridLayout expLayout = new GridLayout(2,false);
		expLayout.marginHeight=5;
		expLayout.marginWidth=10;
		expLayout.horizontalSpacing=5;
		expLayout.verticalSpacing=5;
		accountGroup.setLayout(expLayout);
		

		final Button accountBtn=new Button(accountGroup,SWT.CHECK);
		accountBtn.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,2,1));
		accountBtn.setText(Messages.AccountConfigTablem_enable_accounting);
		// The box is ticked only when the cached flag is exactly "1"; any other stored value shows
		// it unticked.
		accountBtn.setSelection(AutomationConfig.GetInstance().getEnableAccount().equals("1"));
		accountBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String enableAccount="0";
				if(accountBtn.getSelection()==true){
					enableAccount="1";
				}
				// The database row is written before the cached AutomationConfig value, so both
				// hold the same "1" or "0" after each click.
				AutomationDBUtil.updateAutomationGlobalConfig("enable_account", enableAccount);
				AutomationConfig.GetInstance().setEnableAccount(enableAccount);
			}
		});
		Label accountForLabel=new Label(accountGroup,SWT.NONE);
		accountForLabel.setText(Messages.AccountConfigTablem_Accounting_for);
		accountForLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2,1));
		
		userBtn=new Button(accountGroup,SWT.RADIO);
		userBtn.setText(Messages.AutomationViewTable_user);
		userBtn.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,1,1));
		// The user radio starts selected, so the first init call loads the config of the first
		// user in the combo.
		userBtn.setSelection(true);
		userBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio being cleared as well as to the one
				// being set; returning on the cleared one stops a second, unwanted reload.
				if(userBtn.getSelection()==false){
					return;
				}
				// The config is looked up by the user name shown in the combo; if no user matches,
				// the fields keep their current values.
				User selectUser=AutomationDBUtil.getUserByName(userCombo.getText());
				if(selectUser==null){
					return;
				}
				AccountConfig config=new AccountConfig();
				config.setAccountFor("User");
				config.setUserId(selectUser.getId());
				updateView(config);
			}
		});
		
		userCombo=new Combo(accountGroup,SWT.BORDER|SWT.SINGLE|SWT.READ_ONLY);
		// The combos start from the group of the logged-in user; with no such group, the user
		// combo stays empty and the group combo has no text.
		UserGroup userGroup = UserUtils.getUserGroupByLoginName();
		if (userGroup!=null){
			updateUserInfo(userGroup.getId());
		}
		userCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,1,1));
		userCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Picking a user reloads that user's stored prices and period straight away, using
				// only the user id as the key.
				User selectUser=AutomationDBUtil.getUserByName(userCombo.getText());
				if(selectUser==null){
					return;
				}
				
				AccountConfig config=new AccountConfig();
				config.setAccountFor("User");
				config.setUserId(selectUser.getId());
				updateView(config);
			}
		});
		
		groupBtn=new Button(accountGroup,SWT.RADIO);
		groupBtn.setText(Messages.AutomationPrefDialogUserManager_group);
		groupBtn.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,1,1));
		groupBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// As with the user radio, only the radio being set reacts.
				if(groupBtn.getSelection()==false){
					return;
				}
				UserGroup selectGroup=UserUtils.getUserGroupByGroupName(userGroupCombo.getText());
				if(selectGroup==null){
					logger.error("Failed to get group information.");
					return;
				}
				
				AccountConfig config=new AccountConfig();
				config.setAccountFor("Group");
				config.setGroupId(selectGroup.getId());
				updateView(config);
			}
		});
		userGroupCombo=new Combo(accountGroup,SWT.BORDER|SWT.SINGLE|SWT.READ_ONLY);
		// The group list is filled once here and is not refreshed while the tab is open.
		userGroupCombo.setItems(AutomationDBUtil.getUserGroups());
		userGroupCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,1,1));
		if (userGroup!=null){
			userGroupCombo.setText(userGroup.getGroupName());
		}
		userGroupCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UserGroup selectGroup=UserUtils.getUserGroupByGroupName(userGroupCombo.getText());
				if(selectGroup==null){
					logger.error("Failed to get group information.");
					return;
				}
				// A new group refills the user combo with its members, then init reloads the view
				// for whichever radio is active, so in user mode the shown config follows the
				// group's first user.
				updateUserInfo(selectGroup.getId());
				init();
			}
		});
		
		Label startLabel = new Label(accountGroup,SWT.NONE);
		startLabel.setText(Messages.AccountConfigTablem_Accounting_startTime);
		startLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,1,1));
		startTime=new DateTime(accountGroup, SWT.BORDER);
		
		Label endLabel = new Label(accountGroup,SWT.NONE);
		endLabel.setText(Messages.AccountConfigTablem_Accounting_endtime);
		endLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,1,1));
		endTime=new DateTime(accountGroup, SWT.BORDER);
		
		
		Label priceDayLabel = new Label(accountGroup,SWT.NONE);
		priceDayLabel.setText(Messages.AccountConfigTablem_price_per_hour_day);
		priceDayLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,1,1));
		priceDayText=new Text(accountGroup, SWT.BORDER);
		priceDayText.setText("25");
	    priceDayText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,1,1));
	    // only digits may be typed into the price field
	    priceDayText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// e.text holds only the text being inserted, and "[\\d]*" also matches the empty
				// string, so deletions pass while a typed or pasted string with any non-digit is
				// rejected whole; typing "3" is accepted, pasting "2.5" is not.
				String regEx="[\\d]*";  
				Pattern pattern = Pattern.compile(regEx);  
				Matcher matcher = pattern.matcher(e.text); 
				if(matcher.matches()){
					e.doit=true;
				}else{ 
					e.doit=false;
				}
			}
		});
		
		Label priceNightLabel = new Label(accountGroup,SWT.NONE);
		priceNightLabel.setText(Messages.AccountConfigTablem_price_per_hour_night);
		priceNightLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,1,1));
		priceNightText=new Text(accountGroup, SWT.BORDER);
		priceNightText.setText("15");
		priceNightText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Same digits-only rule as the day price.
				String regEx="[\\d]*";  
				Pattern pattern = Pattern.compile(regEx);  
				Matcher matcher = pattern.matcher(e.text); 
				if(matcher.matches()){
					e.doit=true;
				}else{ 
					e.doit=false;
				}
			}
		});
	    priceNightText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,1,1));
		
	    Composite compSave = new Composite(accountGroup, SWT.NONE);
	    compSave.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,2,1));
	    GridLayout saveLayout = new GridLayout(1,false);
	    saveLayout.marginHeight=5;
	    saveLayout.marginWidth=5;
	    saveLayout.horizontalSpacing=5;
	    saveLayout.verticalSpacing=5;
	    compSave.setLayout(saveLayout);
	    final Button saveBtn=SWTUtil.createButton(compSave, SWT.NONE, Messages.AccountConfigTablem_save, new GridData(SWT.LEFT, SWT.CENTER,false,false,1,1));
	    saveBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AccountConfig accountConfig =new AccountConfig();
				// Only one key is kept: in user mode the group id is blanked, and in group mode
				// the user id is blanked.
				if(userBtn.getSelection()){
					if(userCombo.getText().isEmpty()){
						logger.error("The user name cannot be empty!");
						MessageDialog.openWarning(null, "Warning", "The user name cannot be empty!");
						return;
					}
					accountConfig.setAccountFor("User");
					// The name is checked for emptiness first so the user sees a warning rather
					// than a lookup error.
					User selectUser=AutomationDBUtil.getUserByName(userCombo.getText());
					if(selectUser==null){
						logger.error("Failed to find user("+userCombo.getText()+").");
						MessageDialog.openError(null, "Error", "Failed to find user("+userCombo.getText()+").");
						return;
					}
					accountConfig.setUserId(selectUser.getId());
					accountConfig.setGroupId("");
				}else if(groupBtn.getSelection()){
					if(userGroupCombo.getText().isEmpty()){
						logger.error("The group of user cannot be empty!");
						MessageDialog.openWarning(null, "Warning", "The group of user cannot be empty!");
						return;
					}
					accountConfig.setAccountFor("Group");
					UserGroup userGroup = UserUtils.getUserGroupByGroupName(userGroupCombo.getText());
					if(userGroup==null){
						logger.error("Failed to get information of group("+userGroupCombo.getText()+")");
						MessageDialog.openError(null, "Error", "Failed to get information of group("+userGroupCombo.getText()+")");
						return;
					}
					accountConfig.setUserId("");
					accountConfig.setGroupId(userGroup.getId());
				}

				// DateTime months are zero-based, hence the +1, and no zero padding is added;
				// month index 2 and day 5 give "-3-5", the format updateView later splits on "-".
				String periodStart=startTime.getYear()+"-"+(startTime.getMonth()+1)+"-"+startTime.getDay();
				String periodEnd=endTime.getYear()+"-"+(endTime.getMonth()+1)+"-"+endTime.getDay();
				String dayPrice=priceDayText.getText();
				String nightPrice=priceNightText.getText();
				// The verify listeners keep the fields to digits, so an empty field is the only
				// case rejected here.
				if(dayPrice.isEmpty()||nightPrice.isEmpty()){
					logger.warn("The accounting price can't be empty.");
					MessageDialog.openWarning(null, "Warning", Messages.AccountConfigTablem_price_cannot_empty);
					return;
				}
				
				// The accounting mode is always saved as "per Experiment"; no widget sets it.
				accountConfig.setAccountMode("per Experiment");
				accountConfig.setPeriodStart(periodStart);
				accountConfig.setPeriodEnd(periodEnd);
				accountConfig.setDayPrice(dayPrice);
				accountConfig.setNightPrice(nightPrice);
				// The save result is not checked, and no message is shown on success.
				AutomationDBUtil.saveAccountConfig(accountConfig);
			}
		});
	    
	    Group removeGroup = new Group(comp,SWT.NONE);
	    removeGroup.setText(Messages.AutomationPopupMenu_delete);
		GridData removeData = new GridData(SWT.FILL, SWT.FILL, true, false,1,1);
		removeGroup.setLayoutData(removeData);
		// Four columns: the label spans two, then the date picker and the button take one each.
		GridLayout removeLayout = new GridLayout(4,false);
		removeLayout.marginHeight=5;
		removeLayout.marginWidth=10;
		removeLayout.horizontalSpacing=5;
		removeLayout.verticalSpacing=5;
		removeGroup.setLayout(removeLayout);
		Label removeLabel = new Label(removeGroup,SWT.NONE);
		removeLabel.setText(Messages.AccountConfigTablem_Remove_record_before);
		removeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,2,1));
		final DateTime removeTime=new DateTime(removeGroup, SWT.BORDER);
		// A new DateTime shows the current date, so this sets the default cutoff to one year
		// earlier.
		removeTime.setDate(removeTime.getYear()-1, removeTime.getMonth(), removeTime.getDay());
		Button removeBtn = new Button(removeGroup,SWT.NONE);
		removeBtn.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,1,1));
		removeBtn.setText("Remove");
		removeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AccountingRecord record=new AccountingRecord();
				if(userBtn.getSelection()){
					if(userCombo.getText().isEmpty()){
						logger.error("The user name cannot be empty!");
						MessageDialog.openWarning(null, "Warning", "The user name cannot be empty!");
						return;
					}
					// In user mode the record holds the user name plus that user's group name, or
					// "" when the user has no group; in group mode only the group name is set.
					record.setUserName(userCombo.getText());
					UserGroup userGroup = AutomationDBUtil.getUserGroupByUser(userCombo.getText());
					record.setGroupName(userGroup==null?"":userGroup.getGroupName());
				}else if(groupBtn.getSelection()){
					if(userGroupCombo.getText().isEmpty()){
						logger.error("The group of user cannot be empty!");
						MessageDialog.openWarning(null, "Warning", "The group of user cannot be empty!");
						return;
					}
					record.setGroupName(userGroupCombo.getText());
				}else{
					MessageDialog.openInformation(null, "Information", "Please select user or group information.");
					return;
				}
				// Records are deleted only after the user confirms, and the outcome is reported
				// from the boolean that removeAccountingRecords returns.
				boolean isYes = MessageDialog.openQuestion(null, "Question", Messages.AccountConfigTablem_sure_remove_record);
				if(isYes){
					// The cutoff uses the same unpadded year-month-day format as the saved period.
					String removeDate=removeTime.getYear()+"-"+(removeTime.getMonth()+1)+"-"+removeTime.getDay();
					if(AutomationDBUtil.removeAccountingRecords(record,removeDate)==false){
						logger.error("Failed to remove records!");
						MessageDialog.openInformation(null, "Infromation", Messages.AccountConfigTablem_failed_remove_records);
					}else{
						MessageDialog.openInformation(null, "Infromation", Messages.AccountConfigTablem_finish_remove_records);
					}
				}
			}
		});
		// The minimum size is computed after every child exists, so scrollbars appear only when
		// the tab is smaller than its full content.
		scrolledComposite.setMinSize(comp.computeSize (SWT.DEFAULT, SWT.DEFAULT));
		this.setControl(scrolledComposite);
		
		// any mouse movement over the tab counts as user activity
		addMouseListenerToAllChildren(parent,new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				// The listener is attached to every control under the parent tab folder at this
				// moment, not just this tab's, and each move stores the current time in
				// milliseconds.
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
		// init must run last, because updateView writes to the price fields and date pickers
		// created above.
		init();
	}
	
	/**
	 * Replaces the user combo's items with the members of the given group and selects the first
	 * one; for an empty group, select(0) has no effect and the combo text stays empty.
	 */
	protected void updateUserInfo(String groupId) {
		userCombo.setItems(new String[0]);

		List<User> userList = AutomationDBUtil.getUserListByGroup(groupId);
		for (User user : userList) {
			userCombo.add(user.getName());
		}
		userCombo.select(0);
	}
	
	/**
	 * Loads the stored config for the current radio choice and combo text; if the user or group
	 * cannot be found, it returns and leaves the fields as they are.
	 */
	private void init(){
		AccountConfig config = new AccountConfig();
		if(userBtn.getSelection()){
			userBtn.getSelection();
			User selectUser=AutomationDBUtil.getUserByName(userCombo.getText());
			
			if(selectUser==null){
				return;
			}
			config.setAccountFor("User");
			config.setUserId(selectUser.getId());
			updateView(config);
		}else if(groupBtn.getSelection()){
			groupBtn.getSelection();
			UserGroup selectGroup=UserUtils.getUserGroupByGroupName(userGroupCombo.getText());
			if(selectGroup==null){
				logger.error("Failed to get group information.");
				return;
			}
			config.setAccountFor("Group");
			config.setGroupId(selectGroup.getId());
			updateView(config);
		}
	}
	
	/**
	 * Looks up the stored config for the key and fills the widgets, or applies defaults when none
	 * exists.
	 */
	private void updateView(AccountConfig config){
		AccountConfig accountConfig =AutomationDBUtil.getAccountConfig(config);
		if(accountConfig!=null){
			priceDayText.setText(accountConfig.getDayPrice());
			priceNightText.setText(accountConfig.getNightPrice());
			
			String periodStart=accountConfig.getPeriodStart();
			// Stored periods must be "year-month-day" with three numeric parts; otherwise parseInt
			// or the array index throws and the widgets are left partly updated.
			String [] periodStartArr = periodStart.split("-");
			String periodEnd=accountConfig.getPeriodEnd();
			String [] periodEndArr = periodEnd.split("-");
			
			// One is subtracted from the stored month to return to DateTime's zero-based months,
			// so a stored "-3-5" sets month index 2 and day 5.
			startTime.setDate(Integer.parseInt(periodStartArr[0]), Integer.parseInt(periodStartArr[1])-1, Integer.parseInt(periodStartArr[2]));
			endTime.setDate(Integer.parseInt(periodEndArr[0]), Integer.parseInt(periodEndArr[1])-1, Integer.parseInt(periodEndArr[2]));
		}else{
			// These defaults match the initial text given to the two price fields when they were
			// created.
			priceDayText.setText("25");
			priceNightText.setText("15");
			startTime.setDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
			// With no stored config, the period runs from today to the same day ten years later.
			endTime.setDate(Calendar.getInstance().get(Calendar.YEAR)+10, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
		}
	}
	
	/**
	 * Walks the tree depth-first and adds the listener to every non-disposed descendant, but not
	 * to the composite passed in; controls created later get no listener.
	 */
	private void addMouseListenerToAllChildren(Composite comp,MouseMoveListener mouseMoveListener){
		
		for(Control child : comp.getChildren()){
			if(!child.isDisposed()){
				child.addMouseMoveListener(mouseMoveListener);
				if(child instanceof Composite){
					addMouseListenerToAllChildren((Composite)child,mouseMoveListener);
				}
			}
		}
	}
}
