/*
 * Shows one experiment record as one row of an SWT table and turns user actions on that row into
 * changes to the record and to the submit queue. The constructor registers the row as the record's
 * change listener, and updateData moves each notification onto the display thread before
 * refreshing the affected cells. attachToTable must run before any display method, because all of
 * them write to the tableItem it creates. createEditors lays combos, text fields and check boxes
 * over columns 3 to 14, and their listeners write edits straight back into the record. Status
 * actions such as submitting, reopening, cancelling and taking priority go through SubmitDequeue,
 * SubmitExpThread or the slot lists, then redraw the row.
 */
package com.solrotra.nmr.automation.view;

import com.solrotra.nmr.automation.configmanager.AutoUserConfig;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.dialog.EditParamsDialog;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.AutoExpTimeManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.expmanager.SubmitDequeue;
import com.solrotra.nmr.automation.expmanager.SubmitExpThread;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.listener.IExpDataChangeListener;
import com.solrotra.nmr.automation.util.AutomationExpTimeUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.ExpDefaultOptionUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * Acts both as the table's row object and as the listener of its own ExpData, so record changes
 * made elsewhere reach the row through updateData.
 */
class ExpRowItem implements IRowItem, IExpDataChangeListener{
	private static Logger logger = LoggerFactory.getLogger(ExpRowItem.class);
	private static Logger autoLog = LoggerFactory.getLogger("automation");
	/**
	 * The record this row displays; contains() compares against it by identity.
	 */
	ExpData expData = null;
	TableItem tableItem = null;
	/**
	 * One TableEditor per editable column, created only while the field is null and reset to null
	 * on disposal, so a non-null field means that column currently has a live widget over it.
	 */
	TableEditor directoryEditor = null;
	TableEditor filenameEditor = null;
	TableEditor fileEditor = null;
	TableEditor solventEditor = null;
	TableEditor experimentEditor = null;
	TableEditor instCtrlEditor = null;
	TableEditor tuneEditor = null;
	TableEditor lockEditor = null;
	TableEditor shimEditor = null; 
	TableEditor gainEditor = null;
	TableEditor paramEditor = null;
	TableEditor titleEditor = null;
	/**
	 * Maps column index to whether that column is shown. Cells 8 to 18 are written only when their
	 * entry is true, and the Boolean is unboxed, so the map needs an entry for every column these
	 * methods check.
	 */
	Map<Integer,Boolean> tableColumnStatus = new HashMap<Integer,Boolean>();

	public ExpRowItem(ExpData exp){
		expData = exp;
		// From here on the record calls updateData on this row; dispose() undoes this
		// registration.
		expData.addExpDataChangeListener(this);
	}
	
	boolean contains(ExpData expData){
		// Compares by reference rather than equals, so a separate record with the same field
		// values does not count as contained.
		if(expData == this.expData){
			return true;
		}else{
			return false;
		}
	}
	
	public void detachToTable() {
		disposeAllEditors();
	}

	public void removeFromSlotList() {
		// Finds the owning slot through the record's own slot index and removes the record from
		// that slot's experiment list.
		int slotIndex = expData.getSlotIndex();
		SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
		logger.info("removeFromSlotList:" + expData.getNmrFilePath()); 
		slotData.removeExp(expData);
	}
	
	/**
	 * Disposes the overlay widget before its TableEditor and then clears the field, so a later
	 * createEditors call builds a fresh editor for that column instead of reusing a disposed one.
	 */
	private void disposeAllEditors(){
		if(directoryEditor != null){
			directoryEditor.getEditor().dispose();
			directoryEditor.dispose();
			directoryEditor = null;
		}
		
		if(filenameEditor != null){
			filenameEditor.getEditor().dispose();
			filenameEditor.dispose();
			filenameEditor = null;
		}
		
		if(fileEditor != null){
			fileEditor.getEditor().dispose();
			fileEditor.dispose();
			fileEditor = null;
		}
		
		if(solventEditor != null){
			solventEditor.getEditor().dispose();
			solventEditor.dispose();
			solventEditor = null;
		}
		
		if(experimentEditor != null){
			experimentEditor.getEditor().dispose();
			experimentEditor.dispose();
			experimentEditor = null;
		}
		
		if(instCtrlEditor != null){
			instCtrlEditor.getEditor().dispose();
			instCtrlEditor.dispose();
			instCtrlEditor = null;
		}
		
		if(tuneEditor != null){
			tuneEditor.getEditor().dispose();
			tuneEditor.dispose();
			tuneEditor = null;
		}
		
		if(lockEditor != null){
			lockEditor.getEditor().dispose();
			lockEditor.dispose();
			lockEditor = null;
		}
		
		if(shimEditor != null){
			shimEditor.getEditor().dispose();
			shimEditor.dispose();
			shimEditor = null;
		}
		
		if(gainEditor != null){
			gainEditor.getEditor().dispose();
			gainEditor.dispose();
			gainEditor = null;
		}
		
		if(paramEditor != null){
			paramEditor.getEditor().dispose();
			paramEditor.dispose();
			paramEditor = null;
		}
		
		if(titleEditor != null){
			titleEditor.getEditor().dispose();
			titleEditor.dispose();
			titleEditor = null;
		}
	}
	
	public void dispose() {	
		// Unregisters first, so no updateData call can reach a row whose editors are being torn
		// down.
		expData.removeExpDataChangeListener();
		disposeAllEditors();
	}

	@Override
	public boolean attachToTable(Table table, int index, Map<Integer,Boolean> tableColumnStatus) {
		// Either null argument leaves the row unattached and returns false without creating a
		// TableItem.
		if(table == null){
			logger.error("table == null");
			return false;
		}
		if(expData == null){
			logger.error("expData == null");
			return false;
		}
		
		// Keeps the caller's map itself, not a copy, so later visibility changes the caller makes
		// to it also apply to this row.
		this.tableColumnStatus = tableColumnStatus;
	
		createStaticTableItem(table,index);
		return true;
	}
	
	private void createStaticTableItem(Table table,int index){
		tableItem = new TableItem(table,SWT.NONE,index);		
		setTableItemContent();
	}
	
	/**
	 * Writes the read-only view of every column: columns 0 to 7 always, and the optional columns
	 * only when tableColumnStatus enables them. It creates no editors.
	 */
	private void setTableItemContent(){
		// Column 0 carries both the priority star text and the day or night image; night.png is
		// used for any day-night experiment that is not a daytime one.
		tableItem.setText(0,expData.isPriority()?"*":"");
		//set the day-night mode image
		if(expData.isDayNightModeExp()) {
			if(expData.isDayTimeExp()) {
				tableItem.setImage(0,AutomationUtil.getPictureInfo("day.png"));
			}else {
				tableItem.setImage(0,AutomationUtil.getPictureInfo("night.png"));
			}

		}
		
		tableItem.setImage(1, getStatusImage(expData));
		tableItem.setText(1,expData.getStatusString());
		tableItem.setText(2,expData.getUser());
		tableItem.setText(3,expData.getDir());
		tableItem.setText(4,expData.getName());
		tableItem.setText(5,expData.getExpno());	
		tableItem.setText(6,expData.getSolvent());
		tableItem.setText(7,expData.getExperiment());
		
		//Temp Spin
		String spinTemp = (expData.isInstCtrl()? "√" : "");
		// Boolean options show a check mark when set and an empty cell otherwise.
		if(tableColumnStatus.get(8)){
			tableItem.setText(8,spinTemp);
		}
		
		//tune
		String stm = (expData.isTune()? "√" : "");
		if(tableColumnStatus.get(9)){
			tableItem.setText(9,stm);
		}
		
		//shim
		String shim = (expData.isShim()? "√" : "");
		if(tableColumnStatus.get(10)){
			tableItem.setText(10,shim);
		}

		//lock
		String alock = (expData.isLock()? "√" : "");
		if(tableColumnStatus.get(11)){
			tableItem.setText(11,alock);
		}
		
		//gain
		String gain = (expData.isGain()? "√" : "");
		if(tableColumnStatus.get(12)){
			tableItem.setText(12,gain);
		}
		
		if(tableColumnStatus.get(13)){
			// The Edit label appears only when the status text matches the localized editable
			// string.
			if(expData.getStatusString().equals(Messages.AutomationExpStatus_editable)){
				tableItem.setText(13,"Edit");
			}else{
				tableItem.setText(13,"");
			}
		}
		
		if(tableColumnStatus.get(14)){
			tableItem.setText(14,expData.getTitle());	
		}
		
		// The four time columns each check their own visibility and whether the item is disposed.
		setStartTime();
		setEndTime();
		setEstimatedTime();
		setRegularTime();
	}
	
	/**
	 * Refreshes only the status icon and text, leaving all other cells and editors as they are.
	 */
	public void updateStatus(){
		tableItem.setImage(1, getStatusImage(expData));
		tableItem.setText(1,expData.getStatusString());
	}
	
	/**
	 * Runs in a fixed order: the system suitability check, then the instrument-control
	 * confirmation, then the status gate, then the overwrite prompt, and only then queueing.
	 * Returning at any step leaves the record unqueued.
	 */
	public void setExpSubmitted(){
		if(SubmitExpThread.GetInst().isSuitableForAutomation() == false){
			NMRLog.error(Messages.ExpRowItem_CurrentStatus_Notsuitable_Submit);
			return ;
		}
		
		if(expData.getInstCtrl()) {
			String instCtrlFlag = expData.getInstCtrlFlags();

			// The flag string is split on "|"; the check below runs only when it has exactly seven
			// fields, the count the instrument-control check box writes.
			String[] instCtrlParams =  instCtrlFlag.split("\\|");
			
			if(instCtrlParams.length == 7) {
				
				String isStartTemp = instCtrlParams[0];
				String isStartSpin = instCtrlParams[1];

				String isStopTemp = instCtrlParams[5];
				String isStopSpin = instCtrlParams[6];

				// Asks for confirmation only when none of fields 0, 1, 5 and 6 is the string
				// "true"; refusing turns instrument control off and abandons the submit.
				if(!isStartTemp.equals("true") && !isStartSpin.equals("true") && !isStopTemp.equals("true") && !isStopSpin.equals("true")) {		

					boolean ok = MessageDialog.openQuestion(null, "Warning",
							"Temperature control or rotation unconfigured. Continue to submit the experiment?\u200c ");
					if(!ok) {
						expData.setInstCtrl(false, true);
						return;
					}
				}
			}
		}

		// Only editable or cancelled experiments can be submitted; for any other status this
		// method does nothing further.
		if(expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE || expData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED ){
			File nmrFile = new File(expData.getNmrFilePath());
			if(nmrFile.exists()){
				logger.info("The data of experiment(" + expData.getNmrFilePath() + ") already exists.");
				autoLog.info("The data of experiment(" + expData.getNmrFilePath() + ") already exists.");
				boolean isOverwrite = MessageDialog.openQuestion(null,"Question",
						NLS.bind(Messages.ExpListTable_exp_exist_and_overwrite, "(" + expData.getNmrFilePath() + ")"));
				if(isOverwrite == false){
					logger.info("stop to submit experiment.");
					autoLog.info("stop to submit experiment.");
					return;
				}
			}
			
			// The editors are removed and the row redrawn read-only only when the deque accepts
			// the record; if it refuses, the row stays editable.
			if(SubmitDequeue.getInst().addExpData(expData)){
				disposeAllEditors();
				setTableItemContent();	
			}
		}
	}
	
	/**
	 * Reopens an experiment that is queued or in any listed run phase, but only for its owner; for
	 * other statuses nothing happens and no dialog appears.
	 */
	public void setExpEdited(String username) {
		int status = expData.getStatus();
		if (status == IAutomationConstants.EXP_STATUS_SUBMITTED
				|| status == IAutomationConstants.EXP_STATUS_QUEUED
				|| status == IAutomationConstants.EXP_STATUS_TEMP
				|| status == IAutomationConstants.EXP_STATUS_SPIN
				|| status == IAutomationConstants.EXP_STATUS_TUNING
				|| status == IAutomationConstants.EXP_STATUS_LOCKING
				|| status == IAutomationConstants.EXP_STATUS_SHIMMING
				|| status == IAutomationConstants.EXP_STATUS_GAINING
				|| status == IAutomationConstants.EXP_STATUS_ACQUIRING) {
			if (expData.isBelongToUser(username)) {
				// Priority is cleared before the status goes back to editable, so the reopened
				// experiment no longer carries its priority mark.
				cancelTakepriority();
				expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
				tableItem.setText(13, "Edit");
				autoLog.info("Set experiment(" + expData.getNmrFilePath() + ") status from '"
						+ status + "' to '0'.");
			} else {
				MessageDialog.openWarning(null,
						IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
						IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
				autoLog.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
			}
		}
	}
		
	public void setExpEditable(Table table) {
		// The status text is captured before the change so the log line can show the old value.
		String status = expData.getStatusString();
		if (expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR
				|| expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE
				|| expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED 
				|| expData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED) {
			// Error, done, submitted and cancelled records become editable again, and their
			// recorded experiment and acquisition times are reset to -1.
			expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
			expData.setExpTime(-1);
			expData.setAcquringTime(-1);
			tableItem.setText(13, "Edit");
			autoLog.info("Set experiment(" + expData.getNmrFilePath() + ") status from '" + status
					+ "' to '0'");
		}
	}
	
	/**
	 * Builds the widget for each editable column whose editor is still null, so calling it again
	 * only fills in missing columns. Every widget reads its start value from expData and pushes
	 * user changes back into it.
	 */
	private void createEditors(TableItem tableItem){
		Table table = tableItem.getParent();
		String userId = UserManager.getInstance().getLocalUserId();
		
		if(directoryEditor == null){
			final Combo directoryCombo = new Combo(table,SWT.READ_ONLY);
			List<String> directoryList = AutomationConfig.GetInstance().getDirectoryList(userId,expData);
			directoryCombo.setItems(directoryList.stream().toArray(String[]::new));

			// An empty directory takes the first configured directory; if none are configured it
			// stays empty.
			if (expData.getDir().isEmpty()){					 
				if (directoryCombo.getItemCount() > 0) {
					expData.setDir(directoryCombo.getItem(0));
				}	
			}
			
			// A directory missing from the configured list is appended, so the combo can still
			// show the record's value.
			int dirSelectionIndex = directoryCombo.indexOf(expData.getDir());
			if(dirSelectionIndex >= 0){
				directoryCombo.select(dirSelectionIndex);
			}else{
				directoryCombo.add(expData.getDir());	
				directoryCombo.setText(expData.getDir());
			}
			directoryCombo.computeSize(SWT.DEFAULT, table.getItemHeight());
			directoryCombo.setToolTipText(directoryCombo.getText());
			// Added after the initial selection, so setting up the combo does not fire it. Each
			// directory change reloads the file combo, so fileEditor must exist by the time the
			// user changes the directory.
			directoryCombo.addModifyListener(new ModifyListener() {				
				public void modifyText(ModifyEvent e) {		
					expData.setDir(directoryCombo.getText(),false);	
					updateFileNameSelection(directoryCombo.getText());
				}
			});
			// ignore mouse wheel events on the combo
			directoryCombo.addListener(SWT.MouseWheel,new Listener(){
				@Override
				public void handleEvent(Event event) {
					event.doit=false;
				}
			});
			directoryEditor = new TableEditor(table);
			directoryEditor.grabHorizontal = true;
			directoryEditor.grabVertical = true;
			directoryEditor.setEditor(directoryCombo, tableItem, 3);
		}
		
		if(filenameEditor == null){
			final Text text = new Text(table,SWT.NONE);
			text.setText(expData.getName().isEmpty()?"":expData.getName());
			// matches() needs the whole inserted text to be one forbidden character, so this
			// blocks single typed characters, while pasted text containing one is caught by the
			// modify listener below.
			final Pattern pattern =  Pattern.compile("[\\\\/?:\"*<>|&]");
			text.setTextLimit(20);
			text.addVerifyListener(new VerifyListener(){
				public void verifyText(VerifyEvent e) {
					Matcher matcher = pattern.matcher(e.text);
					if(matcher.matches()){
						text.setToolTipText("The name can't contain characters:\\ / ? : \" * < > | &");
						e.doit = false;
					}else{
						e.doit = true;
					}
				}
			});
			text.addModifyListener(new ModifyListener() {			
				public void modifyText(ModifyEvent e) {
					// The trimmed text is checked against the same characters; on a hit the user
					// is warned and the field cleared, and the name is not written to the record.
					String fileName = text.getText().trim();
					String[] charsArr = {"\\","/","?",":","\"","*","<",">","|","&"};
					for(String chars : charsArr){
						if(fileName.contains(chars)){
							MessageDialog.openWarning(null, "Warning", "The name can't contain characters:\\ / ? : \" * < > | &");
							text.setText("");
							return;
						}
					}

					expData.setName(fileName,false);	
				}
			});
	
			filenameEditor = new TableEditor(table);
			filenameEditor.grabHorizontal = true;
			filenameEditor.setEditor(text, tableItem, 4);
		}
		
		if(fileEditor == null){
			// An editable combo whose list holds the .nmr entries of the record's directory, while
			// the typed text is the experiment number.
			final Combo fileCombo = new Combo(table,SWT.FLAT);
			List<String> fileNameList = getFileNameList(expData.getDir());
			
			for(String fileName : fileNameList){
				fileCombo.add(fileName);
			}
			
			// A record without a number gets a new one from AutomationUtil, computed from the slot
			// and the directory/name path, before the combo shows it.
			if(expData.getExpno().isEmpty()){
				String fileNo = AutomationUtil.getNewExpNo(expData, 
						AutoExpManager.getInstance().getSlot(expData.getSlotIndex()), 
						expData.getDir() + "/" + expData.getName());
				expData.setExpno(fileNo);
			}

			// With no .nmr entries in the directory, the record's number becomes the only item, so
			// the list is never empty.
			if(fileCombo.getItemCount()==0){
				fileCombo.setText(expData.getExpno());
				fileCombo.add(expData.getExpno());
			}
			
			// A number that is not in the list is shown as free text instead of a selection.
			int fileSelectionIndex = fileCombo.indexOf(expData.getExpno());
			if(fileSelectionIndex >= 0){
				fileCombo.select(fileSelectionIndex);
			}else{
				fileCombo.setText(expData.getExpno());
			}
			fileCombo.setTextLimit(20);
			final Pattern pattern = Pattern.compile("[\\\\/?:\"*<>|&]");
			
		
			fileCombo.addVerifyListener(new VerifyListener(){
				public void verifyText(VerifyEvent e) {
					Matcher matcher = pattern.matcher(e.text);
					if(matcher.matches()){
						e.doit = false;
						fileCombo.setToolTipText("The experiment no can't contain characters:\\ / ? : \" * < > | &");
					}else{
						e.doit = true;
					}
				}
			});
		
			// Writes the trimmed text to the record only after the same forbidden-character check
			// as the name field; on a hit the combo is cleared instead.
			fileCombo.addModifyListener(new ModifyListener() {				
				public void modifyText(ModifyEvent e) {
		
					String fileName = fileCombo.getText().trim();
					String[] charsArr = {"\\","/","?",":","\"","*","<",">","|","&"};
					for(String chars : charsArr){
						if(fileName.contains(chars)){
							MessageDialog.openWarning(null, "Warning", "The experiment no can't contain characters:\\ / ? : \" * < > | &");
							fileCombo.setText("");
							return;
						}
					}
					expData.setExpno(fileName,false);
				}
			});
			
			fileCombo.addListener(SWT.MouseWheel,new Listener(){
				@Override
				public void handleEvent(Event event) {
					event.doit=false;
				}
			});			
			fileEditor = new TableEditor(table);
			fileEditor.grabHorizontal = true;
			fileEditor.setEditor(fileCombo, tableItem, 5);
		}
		
		if(solventEditor == null){
			final Combo solventCombo = new Combo(table,SWT.READ_ONLY);
			List<String> solventList = AutomationConfig.GetInstance().loadSolventList();
			
			for(String solvent : solventList){
				solventCombo.add(solvent);
			}

			// A solvent not found in the loaded list is replaced with the first entry, and that
			// choice is written back to the record.
			int solventIndex = solventCombo.indexOf(expData.getSolvent());
			if(solventIndex < 0){
				solventCombo.select(0);
				expData.setSolvent(solventCombo.getText());
			}else{
				solventCombo.select(solventIndex);
			}
			solventCombo.computeSize(SWT.DEFAULT, table.getItemHeight());
			solventCombo.addSelectionListener(new SelectionAdapter(){@Override public void widgetSelected(SelectionEvent e) {
				if(solventCombo.getText() == null
						|| ExpRowItem.this.expData == null){
					return;
				}
				// Sets this record's solvent, then copies it to every other editable experiment in
				// the same slot; queued, running and finished ones keep their solvent.
				ExpRowItem.this.expData.setSolvent(solventCombo.getText(),false);
				
				// The solvent changed, all editable experiments under the same slot should modify the solvent accordingly
				SlotData slotData = AutoExpManager.getInstance().getSlot(ExpRowItem.this.expData.getSlotIndex());
				for(int i = 0; i < slotData.getExpCount(); i++){
					ExpData exp = slotData.getExp(i);
					if(exp != ExpRowItem.this.expData
							&& exp.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE){
						exp.setSolvent(solventCombo.getText());
					}
				}
			}});
			
			solventCombo.addListener(SWT.MouseWheel,new Listener(){
				@Override
				public void handleEvent(Event event) {
					event.doit=false;
				}
			});
			solventEditor = new TableEditor(table);
			solventEditor.grabHorizontal = true;
			solventEditor.grabVertical = true;
			solventEditor.setEditor(solventCombo, tableItem, 6);
		}
		
		if(experimentEditor == null){
			final Combo experimentCombo = new Combo(table,SWT.READ_ONLY);			
			// Templates are reloaded before the per-user experiment list is read, so the combo
			// reflects the current templates.
			AutomationConfig.GetInstance().loadTemplates();			
			List<String> experimentList = AutomationConfig.GetInstance().getExperimentList(userId);
			for(String experiment : experimentList){
				experimentCombo.add(experiment);
			}
			int experimentIndex = experimentCombo.indexOf(expData.getExperiment());
			// As with the solvent, an unknown experiment falls back to the first entry and is
			// written back to the record.
			if(experimentIndex < 0){
				experimentCombo.select(0);
				expData.setExperiment(experimentCombo.getText());
			}else{
				experimentCombo.select(experimentIndex);
			}
			experimentCombo.computeSize(SWT.DEFAULT, table.getItemHeight());
			experimentCombo.addSelectionListener(new SelectionAdapter(){@Override public void widgetSelected(SelectionEvent e) {
				if(experimentCombo.getText()!=null && expData!=null)
				{
					// A new experiment replaces the record's probe parameter map and then its
					// parameter set, which is derived from the experiment, that probe map and the
					// current solvent.
					expData.setExperiment(experimentCombo.getText(),false);
					
					// update probe and nonuniform info
					Map<String, String> probMap = AutomationUtil.getProbeParamMap(experimentCombo.getText());
					expData.setProbeParamMap(probMap);
					 Map<String, String> paramSet = AutomationConfig.GetInstance().getParamsAfterSetProbe(experimentCombo.getText(),probMap,null,expData.getSolvent()); 
					 expData.setParam(paramSet);
					 
					 
					// For non-uniform experiments the flags become "autoreconstruct|ist" when the
					// reconstruct type is "1", and "autoreconstruct|deeplearning" otherwise;
					// missing user configuration stops the handler at this point.
					if(AutoExpManager.getInstance().isNonUniform(expData)){
						AutoUserConfig userConfig = AutomationConfig.GetInstance().getAutoUserConfigByName(ExpRowItem.this.expData.getUser());
						if(userConfig==null){
							logger.error("Failed to get user configure");
							return;
						}
						StringBuilder nusFlags = new StringBuilder();
						nusFlags.append("autoreconstruct").append("|");
						if(AutomationConfig.GetInstance().getReconstructType().equals("1")){
							nusFlags.append("ist");
						}else{
							nusFlags.append("deeplearning");
						}	
						ExpRowItem.this.expData.setNusFlags(nusFlags.toString());
					}
					
					// Checks for existing data at directory/name/expno. If the user agrees to
					// overwrite, the file is deleted and any open NMR editor on that data is
					// closed without saving.
					File nmrFile = new File(expData.getDir() + "/" + expData.getName(),expData.getExpno());
					if(nmrFile.exists()){
						boolean del = MessageDialog.openQuestion(null,"Question",
								"The NMR file(" + nmrFile.getAbsolutePath() + ") already exists, do you want to overwrite it?");
						if(del == false){
							experimentCombo.setText(expData.getExperiment());
							return;
						}
						nmrFile.delete();
						NmrDataID nmrDataID = new NmrDataID(expData.getNmrFilePath(),"/");
						if(NmrDataCenter.getInstance().contains(nmrDataID)){
							NMREditor editor = DPUtils.getNmrEditor(nmrDataID);
							if(editor != null){
								editor.getSite().getPage().closeEditor(editor, false);
							}
						}
						logger.info("delete nmr file(" + nmrFile.getAbsolutePath() + ").");						
					}
					
				}
				}});			
			experimentCombo.addListener(SWT.MouseWheel,new Listener(){
				@Override
				public void handleEvent(Event event) {
					event.doit=false;
				}
			});
			experimentEditor = new TableEditor(table);
			experimentEditor.grabHorizontal = true;
			experimentEditor.setEditor(experimentCombo, tableItem, 7);	
		}

		if(instCtrlEditor == null){
			final Button instCtrlButton = new Button(table, SWT.CHECK );
			instCtrlButton.addSelectionListener(new SelectionAdapter(){@Override public void widgetSelected(SelectionEvent e) {
				// Checking the box sets a default seven-field flag string when the current one is
				// empty or has a different number of fields, so setExpSubmitted can always split
				// it into seven parts.
				if(instCtrlButton.getSelection()){
					expData.setInstCtrl(true);
					String instCtrlFlags = expData.getInstCtrlFlags();
					if ( instCtrlFlags.isEmpty()) {
						expData.setInstCtrlFlags("false|false|25.0|300|40|false|false");
					} else {
						String[] flags = instCtrlFlags.split("\\|");
						if(flags.length != 7) {
							expData.setInstCtrlFlags("false|false|25.0|300|40|false|false");
						}
					}					
				}else{
					expData.setInstCtrl(false);
				}
			}});
			instCtrlButton.pack();
			instCtrlButton.setSelection(expData.isInstCtrl());
			instCtrlEditor = new TableEditor(table);
			instCtrlEditor.grabHorizontal = true;	  
			// Each check box column has its image cleared first, so only the widget shows in that
			// cell.
			tableItem.setImage(8, null);
			instCtrlEditor.setEditor(instCtrlButton, tableItem, 8);
		}
		
		if(tuneEditor == null){
			final Button tuneButton = new Button(table, SWT.CHECK );
			tuneButton.addSelectionListener(new SelectionListener(){public void widgetSelected(SelectionEvent e) {
				if(tuneButton.getSelection()){
					expData.setTune(true,false,true,false);
				}else{
					expData.setTune(false,false,true,false);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}});
			tuneButton.pack();
			tuneButton.setSelection(expData.isTune());
			tuneEditor = new TableEditor(table);
			tuneEditor.grabHorizontal = true;
			tableItem.setImage(9, null);
			tuneEditor.setEditor(tuneButton, tableItem, 9);
		}
		
		if(shimEditor == null){
			final Button shimButton = new Button(table, SWT.CHECK);
			shimButton.addSelectionListener(new SelectionListener(){public void widgetSelected(SelectionEvent e) {
	
				if(shimButton.getSelection()){
					expData.setShim(true,false);
				}else{
					expData.setShim(false,false);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}});
			shimButton.pack();
			shimButton.setSelection(expData.isShim());
			shimEditor = new TableEditor(table);
			shimEditor.grabHorizontal = true;
			tableItem.setImage(10, null);
			shimEditor.setEditor(shimButton, tableItem, 10);	
		}
		
		if(lockEditor == null){
			final Button lockButton = new Button(table, SWT.CHECK );
			lockButton.addSelectionListener(new SelectionListener(){public void widgetSelected(SelectionEvent e) {
				
				if(lockButton.getSelection()){
					expData.setLock(true,false);
				}else{
					expData.setLock(false,false);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}});
			lockButton.pack();
			lockButton.setSelection(expData.isLock());
			lockEditor = new TableEditor(table);
			lockEditor.grabHorizontal = true;
			tableItem.setImage(11, null);
			lockEditor.setEditor(lockButton, tableItem, 11);
		}
		
		if(gainEditor == null){
			final Button gainButton = new Button(table,SWT.CHECK);
			gainButton.addSelectionListener(new SelectionListener(){public void widgetSelected(SelectionEvent e) {

				if(gainButton.getSelection()){
					expData.setGain(true,false);
				}else{
					expData.setGain(false,false);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}});
			gainButton.pack();
			gainButton.setSelection(expData.isGain());
			gainEditor = new TableEditor(table);
			gainEditor.grabHorizontal = true;
			tableItem.setImage(12, null);
			gainEditor.setEditor(gainButton, tableItem, 12);	
		}
	
		if(paramEditor == null){
			// Opens the parameter dialog for this record on the active shell; the dialog edits
			// expData directly.
			Button paramButton = new Button(table,-1);
			paramButton.setText(Messages.AutomationViewTable_edit);
			paramEditor = new TableEditor(table);
			paramEditor.grabHorizontal = true;
			paramEditor.setEditor(paramButton, tableItem, 13);	
			paramButton.addSelectionListener(
					
					new SelectionAdapter(){
							@Override
							public void widgetSelected(SelectionEvent e) {
								EditParamsDialog dialog = new EditParamsDialog(Display.getCurrent()
										.getActiveShell(), expData);
								dialog.open();
							}   	
				
			});
		}
		if(titleEditor == null){
			// Every keystroke in the title field is written to the record at once.
			final Text titleText = new Text(table,SWT.LEFT);
			titleText.setText(expData.getTitle());
			titleText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					expData.setTitle(titleText.getText(),false);	
				}
			});
			
			titleEditor = new TableEditor(table);
			titleEditor.grabHorizontal = true;
			titleEditor.setEditor(titleText, tableItem, 14);	
		}
	}
	
	/**
	 * Creates a new TableItem at the given position, fills the status and user columns, adds all
	 * editors, and scrolls the table to make the row visible.
	 */
	private void createEditableTableItem(Table table, int index) {
		tableItem = new TableItem(table,SWT.NONE, index);
		tableItem.setImage(1, getStatusImage(expData));	
		tableItem.setText(1,expData.getStatusString());		
		tableItem.setText(2,expData.getUser());		
		createEditors(tableItem);
		setStartTime();
		setEndTime();
		table.showItem(tableItem);		
	}
	
	/**
	 * Same as the overload above but reuses the existing tableItem, and does nothing once that
	 * item has been disposed.
	 */
	private void createEditableTableItem() {
		if (!tableItem.isDisposed()) {
			tableItem.setImage(1, getStatusImage(expData));	
			tableItem.setText(1,expData.getStatusString());		
			tableItem.setText(2,expData.getUser());		
			createEditors(tableItem);
			setStartTime();
			setEndTime();
		}
	}
	
	@Override
	public void updateData(String attrName, Object value) {
	// Runs the refresh asynchronously on the default display, so widgets are touched on the UI
	// thread whichever thread fired the change. An unknown attribute name, or "path", does
	// nothing.
	Display.getDefault().asyncExec(new Runnable() {		
		@Override
		public void run() {
			if(attrName.equals("status")){ 
				updateExpStatusDisplay();			
			}else if(attrName.equals("directory")){ 
				updateExpDirectoryDisplay();
			}else if(attrName.equals("file")){
				updateExpFileDisplay();
			}else if(attrName.equals("path")){
				// nothing to display for the path
			}else if(attrName.equals("solvent")){
				updateExpSolventDisplay();
			}else if(attrName.equals("experiment")){
				updateExpExperimentDisplay();
			}else if(attrName.equals("title")){
				updateExpTitleDisplay();
			}else if(attrName.equals("tune")){
				updateExpTuneDisplay();
			}else if(attrName.equals("shim")){
				updateExpShimDisplay();
			}else if(attrName.equals("lock")){
				updateExpLockDisplay();	
			}else if(attrName.equals("gain")){
				updateExpGainDisplay();
			}else if(attrName.equals("starttime")){
				updateExpStartTimeDisplay();
			}else if(attrName.equals("endtime")){
				updateExpEndTimeDisplay();
			}else if(attrName.equals("ispriority")){
				updatePriorityDisplay();	
			}else if(attrName.equals("scheduled time")){
				setRegularTime();	
			}else if(attrName.equals("day-night mode")){
				updateDayNightModeDisplay();	
			}else if(attrName.equals("estimatetime")){
				setEstimatedTime();	
			}else if(attrName.equals("instctrl")){
				updateTempSpinCtrlDisplay();
			}
		}
	});
	}

	/**
	 * Spin and Temp column data update
	 */
	protected void updateTempSpinCtrlDisplay() {
		// Reads getInstCtrl rather than isInstCtrl, the getter setTableItemContent uses for the
		// same column.
		String isTempSpin = (expData.getInstCtrl() ? "√" : "");			
		if (tableColumnStatus.get(8)) {
			tableItem.setText(8, isTempSpin);
		}		
	}

	/**
	 *update priority column of table
	 */
	protected void updatePriorityDisplay() {
		if(expData.isPriority()){
			tableItem.setText(0,"*");
		}else{
			tableItem.setText(0,"");			
		}
	}
	
	/**
	 * An editable record updates both the cell text and the text editor. Any other status disposes
	 * the TableEditor, clears the field and shows the name as plain text.
	 */
	protected void updateFilenameDisplay() {
		if(expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE){
			tableItem.setText(4, expData.getName());
			if(filenameEditor != null){
				Control editor = filenameEditor.getEditor();	
				if(editor instanceof Text){
					Text fileCombo = (Text)editor;
					fileCombo.setText(expData.getName());	
				}
			}
		}else{
			if(filenameEditor != null){
				filenameEditor.dispose();
				filenameEditor = null;
			}

			tableItem.setText(4, expData.getName());
		}

	}

	/**
	 * update status column of table
	 */
	private void updateExpStatusDisplay() {
		// A change arriving after the row's item is disposed is ignored.
		if(tableItem.isDisposed()){
			return;
		}
		// Returning to editable redraws the row and clears the start time, end time and error flag
		// on the record.
		if(expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE){
			tableItem.setText(0, "");	
			setTableItemContent();
			
			tableItem.setImage(1, getStatusImage(expData));	
			tableItem.setText(1,expData.getStatusString());
			expData.setStartTime(null);
			expData.setEndTime(null);
			
			expData.setError(false);
		}else{
			// Other statuses clear the column-0 text unless the status is submitted, then remove
			// every editor and redraw read-only.
			if(expData.getStatus()!=IAutomationConstants.EXP_STATUS_SUBMITTED)
				tableItem.setText(0, "");

			disposeAllEditors();
			setTableItemContent();			
		}
	}

	/**
	 * update directory column of table
	 */
	void updateExpDirectoryDisplay() {
		tableItem.setText(3,expData.getDir());	
	}
	
	/**
	 * update file column of table
	 */
	void updateExpFileDisplay() {
		tableItem.setText(5,expData.getExpno());
	}

	/**
	 * update solvent column of table
	 */
	void updateExpSolventDisplay() {	
		tableItem.setText(6,expData.getSolvent());
	}

	/**
	 * update experiment column of table
	 */
	void updateExpExperimentDisplay() {
		tableItem.setText(7,expData.getExperiment());	
	}
	
	/**
	 * update title column of table
	 */
	void updateExpTitleDisplay() {
		if(tableColumnStatus.get(14)){
			tableItem.setText(14,expData.getTitle());
		}	
	}

	/**
	 * update tune column of table
	 */
	void updateExpTuneDisplay() {
		String isTune = (expData.isTune()? "√" : "");		
		if(tableColumnStatus.get(9)){
			tableItem.setText(9, isTune);
		}
	}
	
	/**
	 * update lock column of table
	 */
	void updateExpLockDisplay() {
		String isLock = (expData.isLock()? "√" : "");
		if(tableColumnStatus.get(11)){
			tableItem.setText(11, isLock);
		}
	}
	
	/**
	 * update shim column of table
	 */
	void updateExpShimDisplay() {
		String isShim = (expData.isShim()? "√" : "");
		if(tableColumnStatus.get(10)){
			tableItem.setText(10, isShim);
		}
	}
	
	/**
	 * update gain column of table
	 */
	void updateExpGainDisplay() {
		String isGain = (expData.isGain()? "√" : "");
		if(tableColumnStatus.get(12)){
			tableItem.setText(12, isGain);
		}
	}
	
	/**
	 * update startTime column of table
	 */
	void updateExpStartTimeDisplay() {
		setStartTime();
	}
		
	/**
	 * update endTime column of table
	 */
	void updateExpEndTimeDisplay() {
		setEndTime();
	}
	
	/**
	 * update the file name selection of a directory
	 */
	private void updateFileNameSelection(String path){
		// Replaces the file combo's items with the .nmr entries of the new directory, then puts
		// back the record's current number as the combo text.
		Combo fileCombo = (Combo)fileEditor.getEditor();
		fileCombo.removeAll();
		List<String> fileNameList = getFileNameList(path);
		for(String fileName : fileNameList){
			fileCombo.add(fileName);
		}

		fileCombo.setText(expData.getExpno());
	}
	
	/**
	 * get all file name of a directory
	 */
	private List<String> getFileNameList(String path){
		// A path that is not an existing directory yields an empty list. Otherwise the names come
		// in the order File.list returns them, filtered to those ending in ".nmr".
		List<String> fileList = new ArrayList<String>();
		
		File filePath = new File(path);
		if(filePath.isDirectory()){
			String[] nmrFileList = filePath.list(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".nmr");
				}});
			for(String nmrFileName: nmrFileList){
				fileList.add(nmrFileName);		
			}
		}else{
			return fileList;
		}
		return fileList;
	}

	void removeFromQueuedDeque(int operation){
		// Hands the record and operation code to SubmitExpThread, which does the actual removal
		// from the run queue.
		SubmitExpThread.GetInst().stopOneExp(expData,operation);
	}
	
	/**
	 * Removes the experiment from submitted list if its status is Submitted. If successful,
	 * return true, otherwise, return false.
	 * 
	 * @return if successful, return true, otherwise, return false.
	 */
	boolean removeFromSubmittedDeque(){
		// Only the plain submitted status qualifies; a queued or running experiment gets false and
		// stays where it is.
		if(expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED){
			expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
			SubmitDequeue.getInst().removeExpData(expData);
			
			return true;
		}else{
			return false;
		}
	}
	
	void setStartTime(){
		if(tableItem.isDisposed()){
			return;
		}	
		// Columns 15, 16, 17 and 18 hold start, end, estimated and scheduled time. Each setter
		// returns early if its column is hidden or the item is disposed.
		if(tableColumnStatus.get(15)==false){
			return;
		}
		
		if(expData.getStartTime() == null){
			// A missing time shows the placeholder "--:--:--"; a set time shows hours, minutes and
			// seconds followed by day, month and year.
			tableItem.setText(15,"--:--:--");
		}else{
			Date startTime = expData.getStartTime();
			SimpleDateFormat formatter  =  new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
			String startTimeString  =  formatter.format(startTime);		
			tableItem.setText(15,startTimeString);	
		}
	}
	
	void setEndTime(){
		if(tableItem.isDisposed()){
			return;
		}
		if(tableColumnStatus.get(16)==false){
			return;
		}		
		
		if(expData.getEndTime() == null){
			tableItem.setText(16,"--:--:--");
		}else{
			Date endTime = expData.getEndTime();
			SimpleDateFormat formatter  =  new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
			String endTimeString  =  formatter.format(endTime);
					
			tableItem.setText(16,endTimeString);	
		}
	}	

	void setRegularTime(){
		if(tableItem.isDisposed()){
			return;
		}
		if(tableColumnStatus.get(18)==false){
			return;
		}	
		
		// The scheduled icon appears only while a scheduled time is set and is removed when it is
		// cleared.
		if(expData.getScheduledTime() == null){
			tableItem.setImage(18,null);
			tableItem.setText(18,"--:--:--");
		}else{ 
			tableItem.setImage(18,AutomationUtil.getPictureInfo("scheduled.png"));
			Date regularTime = expData.getScheduledTime();
			SimpleDateFormat formatter  =  new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
			String regularString  =  formatter.format(regularTime);

			tableItem.setText(18, regularString);	
		}
	}

	public int getExpStatus() {
		return expData.getStatus();
	}

	public boolean isBelongToUser(String username) {
		return expData.isBelongToUser(username);
	}
	
	public boolean takePriority() {	
		// Scheduled experiments and those that already have priority are refused with a dialog
		// before any queue work starts.
		if (expData.getScheduledTime() != null) {
			MessageDialog.openConfirm(null, "Confirm", "Scheduled experiments cannot be taken priority!");
			return false;
		}
		if (expData.isPriority()) {
			MessageDialog.openConfirm(null, "Confirm", Messages.ExpRowItem_exp_has_take_priority);
			return false;
		}
		int slotIndex = AutoExpManager.getInstance().getSlotIndex(expData);
		SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
		List<ExpData> compositeExps = new LinkedList<ExpData>();
		//composite exp take priority for other experiment
		if (expData.getTarget().isEmpty() && !slotData.hasComposizeExps(expData)) {
			compositeExps.add(expData);
            
		} else {
			boolean isOk = MessageDialog.openQuestion(null, "Question",
					Messages.ExpListTable_composite_exp_and_takepriority_relateexp);
			if (isOk == false) {
				return false;
			}
			compositeExps = slotData.getCompositeExps2(expData);
		}

		if (compositeExps.isEmpty()) {
			logger.info("No experiment under the current slot can be prioritized!");
			NMRLog.info("No experiment under the current slot can be prioritized!");
			return false;
		}
		
		//check status, experiments past the queued state cannot take priority
		for (ExpData eData : compositeExps) {
			// Depends on every status past submitted having a larger value; one such experiment
			// anywhere in the group blocks the whole group.
			if (eData.getStatus() > IAutomationConstants.EXP_STATUS_SUBMITTED) {
				MessageDialog.openWarning(null,
						IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
						IAutomationConstants.DIALOG_WARNING_MESSAGE_ONLY_SUBMITTED_EXPERIMENT_CAN_TAKE_PRIORITY);
				return false;
			}
		}
		
		String defaultPriority = AutomationConfig.GetInstance().getDefaultPriority();
		boolean isPriority = false;
		// A default priority of "1" waits for the current slot to finish; any other value takes
		// priority immediately.
		if(defaultPriority.equals("1")){
			isPriority = SubmitDequeue.getInst().takePriorityWaitSlotCompleted(compositeExps);
		}else{		
			isPriority = SubmitDequeue.getInst().takePriorityImmediately(compositeExps);
		}
		
		if(isPriority) {
			logger.info("Priority experiment:" + expData.getNmrFilePath());
			AuditsysLog.audit("Priority experiment:" + expData.getNmrFilePath(),
					             NmrUser.username + "/" + UserManager.getInstance().getLocalUsername());
			
			expData.setPriority(true);
			
			// The calculation flag is set only around the default STM and lock/shim updates with
			// argument 2, then cleared again.
			expData.setCalTime(true);
			ExpDefaultOptionUtil.setDefaultSTM(expData, 2);
			ExpDefaultOptionUtil.setLockShim(expData, 2);
			expData.setCalTime(false);
			// The deque is refreshed only when scheduled experiments exist, and the time estimates
			// are then synced through AutoExpTimeManager.
			if (SubmitDequeue.getInst().hasScheduledExps()) {
				SubmitDequeue.getInst().refreshExpDequeue();
			}

			SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
		} 

		return isPriority;
	}
	
	public int getSlotIndex(){
		return expData.getSlot();
	}

	private void checkDataExist(List<String> pathList){
		String nmrFilePath = expData.getDir();
		String fileName = expData.getExpno();			
		// Asks AutomationFileUtil which of the given paths already hold data for this directory
		// and experiment number.
		Set<String> existInFilePathList = AutomationFileUtil.isExpsDataExist(nmrFilePath, fileName, pathList);		
		for(String path : pathList){
			if(existInFilePathList.contains(path)){
				path = "[*]" + path;
				
			}else{
				path = "[ ]" + path;
			}
		}
	}
	
	
	
	/**
	 * Maps statuses to icons: editable and cancelled share one, submitted and queued share one,
	 * error and done have their own, and every other status counts as running.
	 */
	private Image getStatusImage(ExpData expData) {
		if(expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE || expData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED){			
			return AutomationUtil.getIconInfo("status_editable.png");
		}else if(expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR){
			return AutomationUtil.getIconInfo("status_error.png");
		}else if(expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE){
			return AutomationUtil.getIconInfo("status_done.png");
		}else if(expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED||expData.getStatus() == IAutomationConstants.EXP_STATUS_QUEUED){
			return AutomationUtil.getIconInfo("status_queued.png");
		}else{
			return AutomationUtil.getIconInfo("status_running.png");
		}
	}

	public boolean isEditableExp() {
		// Cancelled counts as editable here, matching the submit and icon rules; a null record
		// returns false.
		if(expData!=null && (expData.getStatus()==IAutomationConstants.EXP_STATUS_EDITABLE||expData.getStatus()==IAutomationConstants.EXP_STATUS_CANCELLED)){
			return true; 
		}
		return false;
	}

	public void cancelTakepriority() {
		// Clears priority when either the record flag is set or column 0 still shows the star, so
		// a stale star alone is enough to trigger it.
		if (expData.isPriority() || tableItem.getText(0).equals("*")) {

			expData.setPriority(false);
			
		}
	}

	public void cancelPublicScript() {
		// Also triggers on a check mark in column 0, not only on the record flag.
		if (expData.isExecutePublicScript() || tableItem.getText(0).equals("√")) {
			
			expData.setExecutePublicScript(false);
		}

	}

	public void setExpCancelled() {
		// Only editable experiments become cancelled; every other status is left unchanged.
		if (expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE) {
			expData.setStatus(IAutomationConstants.EXP_STATUS_CANCELLED);
		}
		
	}
	
	/**
	 * Update the daytime day-night mode status column of table
	 */
	protected void updateDayNightModeDisplay() {
		if(expData.isDayNightModeExp()) {
			if(expData.isDayTimeExp()) {
				tableItem.setImage(0,AutomationUtil.getPictureInfo("day.png"));
			}else {
				tableItem.setImage(0,AutomationUtil.getPictureInfo("night.png"));
			}
		}else {
			// Unlike setTableItemContent, this clears the column-0 image when the record is not a
			// day-night experiment.
			tableItem.setImage(0, null);
		}
		
		
	}
	
	/**
	 * set the estimated time of column, estimated <-> actual
	 */
	private void setEstimatedTime(){
		if (tableItem.isDisposed()) {
			return;
		}
		if (tableColumnStatus.get(17) == false) {
			return;
		}
		int status = expData.getStatus();
		// Editable rows show the remaining acquisition estimate, while cancelled and error rows
		// show the full calculated experiment time.
		if (status == IAutomationConstants.EXP_STATUS_EDITABLE) {
			//left estimated time
			int acquireTime = AutomationExpTimeUtil.getExpAcquireEstimateTime(expData);
			String estimatedTime = AutomationUtil.changeSecond2String(acquireTime);
			tableItem.setText(17, estimatedTime);
		} else if (status == IAutomationConstants.EXP_STATUS_CANCELLED || status == IAutomationConstants.EXP_STATUS_ERROR) {
			//calculated experiment time
			int estTime = AutomationExpTimeUtil.calExpTime(expData);
			String estimatedTime = AutomationUtil.changeSecond2String(estTime);
			tableItem.setText(17, estimatedTime);
			
		} else {
			Date endTime = expData.getEndTime();
			Date startTime = expData.getStartTime();
			// Other statuses fall back to the estimate until both timestamps exist. After that the
			// cell shows the actual duration, for example an end 90,000 ms after the start gives
			// 90 seconds, passed to changeSecond2String.
			if (endTime == null || startTime == null) {
				// left estimated time
				int acquireTime = AutomationExpTimeUtil.getExpAcquireEstimateTime(expData);
				String estimatedTime = AutomationUtil.changeSecond2String(acquireTime);
				tableItem.setText(17, estimatedTime);
			} else {
				String estimatedTime = AutomationUtil.changeSecond2String((endTime.getTime() - startTime.getTime()) / 1000L);
				tableItem.setText(17, estimatedTime);
			}

		}

	}
}
