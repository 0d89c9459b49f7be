/*
 * Builds and runs the automation experiment table in SWT, plus the actions offered from its
 * right-click menus. The table and rowList form one flat list: for each slot, a slot header row
 * (SlotRowItem) is followed by that slot's experiment rows (ExpRowItem). slotRowList holds the
 * headers in slot order. A table index and a rowList index always point at the same row, so every
 * add and remove changes both together. AutoExpManager calls addExp, removeExp and clearTable
 * through IAutomationExpTableListener, and these run their work on the UI thread. Menu clicks
 * reach handleEvent, which picks the action by the clicked item's text; the actions check
 * selection, ownership, status and mode before changing ExpData, SubmitDequeue or the saved
 * records.
 */
package com.solrotra.nmr.automation.view;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.configmanager.AutoUserConfig;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.dialog.ClearDoneDialog;
import com.solrotra.nmr.automation.dialog.ColumnStatusDialog;
import com.solrotra.nmr.automation.dialog.CompositeExpDialog;
import com.solrotra.nmr.automation.dialog.CompositeExpListDialog;
import com.solrotra.nmr.automation.dialog.CopyExpDialog;
import com.solrotra.nmr.automation.dialog.EditParamsDialog;
import com.solrotra.nmr.automation.dialog.LoginDialog;
import com.solrotra.nmr.automation.dialog.ScriptDialog;
import com.solrotra.nmr.automation.dialog.SelectScheduledTimedDialog;
import com.solrotra.nmr.automation.dialog.SetScheduledTimeDialog;
import com.solrotra.nmr.automation.dialog.ShowScriptDialog;
import com.solrotra.nmr.automation.dialog.UserInforDialog;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.AutoExpTimeManager;
import com.solrotra.nmr.automation.expmanager.CalExpTimeThread;
import com.solrotra.nmr.automation.expmanager.CompositeExp;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.expmanager.SubmitDequeue;
import com.solrotra.nmr.automation.expmanager.SubmitExpThread;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.listener.IAutomationExpTableListener;
import com.solrotra.nmr.automation.util.AutoDataProcess;
import com.solrotra.nmr.automation.util.AutoExpDequeUtil;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationExpTimeUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.ExpDataUtil;
import com.solrotra.nmr.automation.util.ExpDefaultOptionUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.automation.Role;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.diagram.handlers.OpenEditorHandler;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Table controller that also acts as the listener for every popup menu item. It receives
 * experiment add, remove and clear callbacks from AutoExpManager.
 */
public class ExpListTable implements Listener,IAutomationExpTableListener{
	
	/**
	 * Diagnostic logger for this class; autoLog below writes to the shared "automation" log, and
	 * many actions write the same message to both.
	 */
	private Logger logger = LoggerFactory.getLogger(ExpListTable.class);
	
	//Automation log
	private Logger autoLog = LoggerFactory.getLogger("automation");
	
	/**
	 * Created in createTable. Every row index used by the methods below is an index into this
	 * table and into rowList at once.
	 */
	Table table = null;
	/**
	 * One header row per slot, in slot order. The position in this list is the zero-based slot
	 * index that AutoExpManager uses.
	 */
	List<SlotRowItem> slotRowList = new ArrayList<SlotRowItem>();
	/**
	 * All rows in display order, slot headers and experiments mixed. Each insert or remove must be
	 * matched by the same change to the table, or the row lookups in every action go wrong.
	 */
	List<IRowItem> rowList = new ArrayList<IRowItem>();
	/**
	 * Menu for selections holding only experiment rows. It is built on the first right click and
	 * reused after that, so items that depend on state keep the state from that first build.
	 */
	Menu propExpMenu = null;
	/**
	 * Menu for selections holding only slot header rows, built lazily like propExpMenu.
	 */
	Menu propSlotMenu = null;
	/**
	 * Menu for selections that mix slot rows and experiment rows, built lazily like the other two.
	 */
	Menu propExpSlotMenu = null;
	/**
	 * Filled by initUserInfo at the end of the constructor, so these are null while the rows are
	 * first built. Ownership checks compare experiment users with username.
	 */
	String userId = null;
	String username = null;
	/**
	 * Only the value "admin" adds the cycle-test item to the experiment menu; the default
	 * "General" never does.
	 */
	String roleName = "General";
	
	/**
	 * Column index to visibility, taken from the local user's config. It stays null when no such
	 * config exists; in that case createTable stops before creating any column.
	 */
	Map<Integer, Boolean> tableColumnStatus = null;
	
	/**
	 * The order of these calls matters. Slot headers must be in place before initExpData, because
	 * getInsertPosition finds the next slot's header to place experiments. The table must exist
	 * before the menu listener is attached to it.
	 */
	public ExpListTable(Composite parent, int style) {
		createTable(parent,style);
		initSlotRow();
	    initExpData();	    
		createPopupMenu();
		AutoExpManager.getInstance().setExpTableListener(this);
		initUserInfo();
	}
	
	/**
	 * Callback from AutoExpManager. syncExec blocks the calling thread until the row is gone from
	 * both rowList and the table.
	 */
	@Override
	public void removeExp(final ExpData expData) {
		Display.getDefault().syncExec(new Runnable(){
			@Override
			public void run() {
				// Finds the row whose ExpRowItem holds this ExpData. If none matches, only an
				// error is logged and the table is left as it is.
				ExpRowItem removeExpRow = getRowItemByExpData(expData);
				if(removeExpRow == null){
					logger.error("Failed to remove experiment.");
					return;
				}
				
				// The index is read before rowList.remove, because it is also the table index of
				// the row; after the list shrinks, that position would belong to the next row.
				int index = rowList.indexOf(removeExpRow);
				removeExpRow.detachToTable();
				removeExpRow.removeFromSlotList();
				rowList.remove(removeExpRow);
				table.remove(index);			
			}
			
		});

	}

	/**
	 * Callback from AutoExpManager. A selectIndex of -1 places the row at the end of its slot's
	 * block; any other value is used as the exact row position.
	 */
	@Override
	public void addExp(final ExpData expData,final int selectIndex) {
		Display.getDefault().syncExec(new Runnable(){
			@Override
			public void run() {
				insertAnExp(expData,selectIndex);
			}
		});
	}

	/**
	 * Refreshes the status display of the row that holds expData.
	 */
	private void updateExpData(ExpData expData) {
		ExpRowItem expRowItem = getRowItemByExpData(expData);
		expRowItem.updateStatus();
	}
	
	/**
	 * Creates the table with DPI-scaled row height and column widths, hides the columns the user
	 * turned off, and adds the double-click listener that opens an inline editor for the clicked
	 * cell. The style argument is not used; the table style is fixed here.
	 */
	private void createTable(Composite parent, int style) {
		table = new Table(parent,SWT.BORDER|SWT.MULTI|SWT.FULL_SELECTION|SWT.H_SCROLL|SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Sizes are given for 96 DPI and multiplied by scale. At 144 DPI, scale is 1.5 and rows
		// are Math.round(27*1.5) = 41 pixels high; a 200 pixel column becomes 300.
		int baseWidth = 96;
		int dpiX = parent.getDisplay().getDPI().x;
		float scale = (float)dpiX/baseWidth;
		final int rowHeight = Math.round(27*scale);
		// MeasureItem fires for every row as it is measured. Setting event.height here forces the
		// same scaled height on every row.
		table.addListener(SWT.MeasureItem,new Listener(){
			@Override
			public void handleEvent(Event event) {
				event.height = rowHeight;
			}
		});
		
		// The column visibility map comes from the config of the local automation user. Without
		// that config, createTable returns here, so no column headers or double-click editor are
		// set up.
		AutoUserConfig userConfig = AutomationConfig.GetInstance().getAutoUserConfigById(UserManager.getInstance().getLocalUserId());
		
		if(userConfig == null)
			return;
		
		tableColumnStatus = userConfig.getTableColumnStatus();
		
		// An empty or missing map is filled with 19 defaults, which is one entry for each header
		// below.
		if(tableColumnStatus == null || tableColumnStatus.isEmpty()){
			if(tableColumnStatus == null)
				tableColumnStatus = new HashMap<Integer, Boolean>();

			// all columns visible except the scheduled time column
			for(int i = 0;i < 19;i++){
				if(i == 18){
					tableColumnStatus.put(i, false);
				}else{
					tableColumnStatus.put(i, true);
				}
			}
		}
		
		// The position of each header is the column index used by tableColumnStatus, tableWidths
		// and ExpRowItem.attachToTable, so these three must stay in the same order.
		String[] tableHeaders = new String[]{
				Messages.AutomationViewTable_slot,
				Messages.AutomationViewTable_status,
				Messages.AutomationViewTable_user,
				Messages.AutomationViewTable_directory,
				Messages.AutomationViewTable_filename,
				Messages.AutomationViewTable_file,
				Messages.AutomationViewTable_solvent,
				Messages.AutomationViewTable_experiment, 
				Messages.ExpListTable_tempspin,
				Messages.AutomationViewTable_stm,
				Messages.AutomationViewTable_shim,
				Messages.AutomationViewTable_lock,
				Messages.AutomationViewTable_gain,
				Messages.AutomationViewTable_param,
				Messages.AutomationViewTable_title,
				Messages.AutomationViewTable_starttime,
				Messages.AutomationViewTable_endtime,
				Messages.AutomationViewTable_Estimated_time,
				Messages.AutomationViewTable_Scheduled_Time
		};

				
		// Widths in pixels at 96 DPI, in the same order as tableHeaders. Each is scaled by the DPI
		// factor when its column is visible.
		int[] tableWidths=new int[]{
			50,
			90,
			80,
			200,
			90,
			80,
			90,
			90,
			70,
			40,
			40,
			40,
			40,
			50,
			60,
			80,
			80,
			80,
			150
			};
		

	    // A hidden column is still created so later column indices do not shift. It gets empty
	    // text and zero width and cannot be resized by the user.
	    for (int index = 0; index < tableHeaders.length; index++){
	    	String headerString = tableHeaders[index];
	        TableColumn tableColumn = new TableColumn(table, SWT.NONE);
	        
	        // A column shows only when the map has an entry for its index and that entry is true;
	        // a missing entry counts as hidden.
	        if(tableColumnStatus.containsKey(index) && tableColumnStatus.get(index)){
        		tableColumn.setText(headerString);
	        	tableColumn.setWidth(Math.round(tableWidths[index]*scale));
	        }else{
        		tableColumn.setText("");
                tableColumn.setWidth(0);
                tableColumn.setResizable(false);
	        }
	    }		
	    
	    // This listener keeps editColumnIndex and expData as fields, so the editor callbacks
	    // created inside it read the values from the double click that created them, until the
	    // next double click replaces them.
	    table.addListener(SWT.MouseDoubleClick, new Listener() {
			
	    	int editColumnIndex = -1;
	    	
	    	ExpData expData = null;
	    	
			@Override
			public void handleEvent(Event e) {
				// The clicked row is found from the mouse position. A click below the last row
				// hits no item and is ignored.
				Point point = new Point(e.x, e.y);
				final TableItem tableItem = table.getItem(point);
				if(tableItem == null)
					return;
				
				// Because the table and rowList share indices, the clicked row's model object is
				// read straight from rowList.
				int index = table.indexOf(tableItem);
				IRowItem iRowItem = rowList.get(index); 
				if(iRowItem instanceof SlotRowItem)
					return;
				else if(iRowItem instanceof ExpRowItem){
					ExpRowItem expRowItem = (ExpRowItem) iRowItem;
					expData = expRowItem.expData;
					// Editing is allowed only on the local user's own experiments, and only when
					// the status text is the editable status message.
					if(!expData.getUser().equals(username))
						return;
					else if(expData.getStatusString() != Messages.AutomationExpStatus_editable)
						return;
				}
				
				// Column 0 is the slot column and is skipped. The clicked column is the first one
				// whose cell bounds contain the click point.
				for(int i = 1; i < table.getColumns().length; i++){
					Rectangle r = tableItem.getBounds(i);
					if(r.contains(point)){
						editColumnIndex = i;
						
						// The column is identified by its header text, not its index. A hidden
						// column has empty text, matches none of the branches below, and so cannot
						// be edited.
						final String attr = table.getColumn(editColumnIndex).getText(); 
						
						// Slot, status, user, start time and end time are shown only and get no
						// editor.
						if(attr.equals(Messages.AutomationViewTable_slot)
								||attr.equals(Messages.AutomationViewTable_status)
								||attr.equals(Messages.AutomationViewTable_user)
								||attr.equals(Messages.AutomationViewTable_starttime)
								||attr.equals(Messages.AutomationViewTable_endtime)
						){
							return;
						}else{
							// A new TableEditor is built for each double click. Every editor
							// control below disposes itself when it loses focus, so only one stays
							// open at a time.
							final TableEditor editor = new TableEditor(table);
							Control oldEditor = editor.getEditor();
							if(oldEditor != null) 
								oldEditor.dispose();
							
							// The directory list comes from the config for this user and
							// experiment. If the experiment has no directory yet, the first entry
							// becomes its directory before the combo selects anything.
							if(attr.equals(Messages.AutomationViewTable_directory)){
								final Combo directoryCombo = new Combo(table, SWT.READ_ONLY);
								List<String> directoryList = AutomationConfig.GetInstance().getDirectoryList(userId,expData);
								directoryCombo.setItems(directoryList.stream().toArray(String[]::new));
								
								if(expData.getDir().isEmpty()){
									if(directoryCombo.getItemCount() > 0)
										expData.setDir(directoryCombo.getItem(0));
								}
								
								// A directory that is not in the configured list is added to the
								// combo, so the current value still shows rather than a blank.
								int dirSelectionIndex = directoryCombo.indexOf(expData.getDir());
								if(dirSelectionIndex >= 0){
									directoryCombo.select(dirSelectionIndex);						
								}else{
									directoryCombo.add(expData.getDir());
									directoryCombo.setText(expData.getDir());                           
								}
								directoryCombo.computeSize(SWT.DEFAULT, table.getItemHeight());
								directoryCombo.forceFocus();
								directoryCombo.setToolTipText(directoryCombo.getText());
								
								editor.grabHorizontal = true;
								editor.minimumHeight = directoryCombo.getSize().y;
								editor.minimumWidth = directoryCombo.getSize().x;
								
								editor.setEditor(directoryCombo, tableItem, editColumnIndex);
																						
								// Each change is written to the ExpData and to the cell right
								// away, so losing focus only has to dispose the combo.
								directoryCombo.addModifyListener(new ModifyListener() {
									@Override
									public void modifyText(ModifyEvent e) {
										expData.setDir(directoryCombo.getText(),false);
										editor.getItem().setText(editColumnIndex, directoryCombo.getText());
									}
								});
								
								directoryCombo.addFocusListener(new FocusAdapter() {
									public void focusLost(FocusEvent e) {
										directoryCombo.dispose();
									}
								});
							}else 	if(attr.equals(Messages.AutomationViewTable_filename) 
											||attr.equals(Messages.AutomationViewTable_file) 
											||attr.equals(Messages.AutomationViewTable_title)){
								// A free-text editor, used for name, file number and title. The
								// value is read and applied only when the text field loses focus.
								final Text text = new Text(table, SWT.BORDER);
								editor.grabHorizontal = true;
								editor.minimumHeight = text.getSize().y;
								editor.minimumWidth = text.getSize().x;
								
								editor.setEditor(text, tableItem, editColumnIndex);
								text.forceFocus();
								text.setText(tableItem.getText(editColumnIndex));
								// On focus loss, the trimmed text is checked. Names and file
								// numbers must pass AutomationUtil.validateName; a failing value
								// restores the old cell text, closes the editor and shows the
								// reason, and nothing is written.
								text.addFocusListener(new FocusAdapter() {
									@Override
									public void focusLost(FocusEvent e) {
										String value = text.getText().trim();
										if(attr.equals(Messages.AutomationViewTable_filename) 
												||attr.equals(Messages.AutomationViewTable_file)){
											IStatus status = AutomationUtil.validateName(value); 
											if(!status.isOK()){
												logger.warn(status.getMessage());
												autoLog.warn(status.getMessage());
												UILogs.warn(status.getMessage());
												text.setToolTipText(status.getMessage());
												text.setText(tableItem.getText(editColumnIndex));
												text.dispose();
												MessageDialog.openWarning(null, "Warn", status.getMessage());
										        return;
											}
										}
										
										// The header text selects which ExpData field gets the
										// value; the cell text is then updated to match.
										if(attr.equals(Messages.AutomationViewTable_filename)){
											expData.setName(value,false);									
										}else if(attr.equals(Messages.AutomationViewTable_file)){
											expData.setExpno(value);											
										}else if(attr.equals(Messages.AutomationViewTable_title)){
											expData.setTitle(value);
										}
										
										editor.getItem().setText(editColumnIndex, value);				
										text.dispose();
									}
								});
							}else if(attr.equals(Messages.AutomationViewTable_solvent)){
								// A solvent that is not in the loaded list is replaced by the
								// list's first entry, and that entry is written to the experiment
								// at once.
								final Combo solventCombo = new Combo(table, SWT.READ_ONLY);
								List<String> solventList = AutomationConfig.GetInstance().loadSolventList();
								for(String solvent:solventList){
									solventCombo.add(solvent);
								}
								int solventIndex = solventCombo.indexOf(expData.getSolvent());
								if(solventIndex < 0){
									solventCombo.select(0);
									expData.setSolvent(solventCombo.getText());
								}else
									solventCombo.select(solventIndex);
								
								solventCombo.computeSize(SWT.DEFAULT, table.getItemHeight());
				
								editor.grabHorizontal = true;
								editor.minimumHeight = solventCombo.getSize().y;
								editor.minimumWidth = solventCombo.getSize().x;
								
								editor.setEditor(solventCombo, tableItem, editColumnIndex);
				
								solventCombo.forceFocus();
									
	
								// Choosing a solvent writes it to this experiment. The special
								// value "none" also sets tune, shim and lock from the config flags
								// for runs without a solvent.
								solventCombo.addSelectionListener(new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent e) {
										if(solventCombo.getText() != null && expData != null){
											expData.setSolvent(solventCombo.getText(),false);
											if(solventCombo.getText().equals("none")){
												boolean isStm = AutomationConfig.GetInstance().isStm4NoneSolvent();
												boolean isShim = AutomationConfig.GetInstance().isShim4NoneSolvent();
												boolean isLock = AutomationConfig.GetInstance().isLock4NoneSolvent();
												
												expData.setTune(isStm,true);
												expData.setShim(isShim,true);
												expData.setLock(isLock,true);
											}
											
											editor.getItem().setText(editColumnIndex, solventCombo.getText());
											
											// The chosen solvent is copied to every other
											// experiment in the same slot that is still editable,
											// so one sample tube keeps one solvent.
											SlotData slotData = AutoExpManager.getInstance().getSlot(expData.getSlotIndex());
											for(int i = 0;i<slotData.getExpCount();i++){
												ExpData exp = slotData.getExp(i);
												if(exp != expData && exp.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE){
													exp.setSolvent(solventCombo.getText());
													
													boolean isStm = AutomationConfig.GetInstance().isStm4NoneSolvent();
													boolean isShim = AutomationConfig.GetInstance().isShim4NoneSolvent();
													boolean isLock = AutomationConfig.GetInstance().isLock4NoneSolvent();
													
													expData.setTune(isStm,true);
													expData.setShim(isShim,true);
													expData.setLock(isLock,true);
												}
											}
											
											// When file numbers are not plain numbers and the
											// custom naming rule contains "solvent", the file
											// number is recomputed for this experiment and for
											// each other editable experiment in the slot, because
											// the new solvent changes the result.
											if(!AutomationConfig.GetInstance().isUseNum4ExpFile()){
												String customRole4ExpNo = AutomationConfig.GetInstance().getCustomRole4ExpFile();
												if(customRole4ExpNo.contains("solvent")){
													expData.setExpno(AutomationUtil.getNewExpNo(expData, slotData, expData.getDir() + "/" +expData.getName()));
													
													for(int i = 0;i<slotData.getExpCount();i++){
														ExpData exp = slotData.getExp(i);
														if(exp != expData && exp.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE){
															String expNo = AutomationUtil.getNewExpNo(exp, slotData, exp.getDir() + "/" +exp.getName());
															exp.setExpno(expNo);
														}
													}
												}
											}
										}
									}
								});
								
								solventCombo.addFocusListener(new FocusAdapter() {
									public void focusLost(FocusEvent e) {
										solventCombo.dispose();
									}
								});
							}else if(attr.equals(Messages.AutomationViewTable_experiment)){
								// Templates are reloaded before the combo is filled. Each entry
								// reads "experiment --- description" and only lists experiments
								// the owner is allowed to run; allowed names with no template are
								// logged and left out.
								final Combo experimentCombo = new Combo(table, SWT.READ_ONLY);
								AutomationConfig.GetInstance().loadTemplates();
							
								AutomationConfig.GetInstance().getExperimentList();
								Map<String,String> tempMap = AutomationConfig.GetInstance().getTemplateMap();
								
								List<String> allowExps = AutomationConfig.GetInstance().getAllowExps(expData.getUser());
								for(String experiment : allowExps){
									if(tempMap.containsKey(experiment)){
										experimentCombo.add(experiment + " --- " + tempMap.get(experiment));
									}else{
										logger.warn("The experiment(" + experiment + ") is not existed! ");
									}
								}
								
								// The current experiment is looked up with the same "name ---
								// description" format. If it is not found, the first entry is
								// selected and written to the experiment.
								int experimentIndex = experimentCombo.indexOf(expData.getExperiment() + " --- " + tempMap.get(expData.getExperiment()));
								if(experimentIndex < 0){
									experimentCombo.select(0);
									expData.setExperiment(experimentCombo.getText());
								}else
									experimentCombo.select(experimentIndex);
								
								experimentCombo.computeSize(SWT.DEFAULT, table.getItemHeight());

								editor.grabHorizontal = true;
								editor.minimumHeight = experimentCombo.getSize().y;
								editor.minimumWidth = experimentCombo.getSize().x;
								
								editor.setEditor(experimentCombo, tableItem, editColumnIndex);
								experimentCombo.forceFocus();
								// Splits the choice on " --- " to get the template name. It then
								// reloads the probe and acquisition parameters, sets NUS
								// reconstruction flags when the experiment is non-uniform, and
								// recomputes the estimated time.
								experimentCombo.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {
										if(experimentCombo.getText() != null && expData != null){
											String tempExp = experimentCombo.getText();
											experimentCombo.setToolTipText(tempExp);
											String[] tempArr = tempExp.split(" --- ");
											String currTempExp = tempArr[0].toString();
											expData.setExperiment(currTempExp,false);											
											Map<String,String> probMap = AutomationUtil.getProbeParamMap(currTempExp);		
											expData.setProbeParamMap(probMap);
											
											Map<String,String> paramSet = AutomationConfig.GetInstance().getParamsAfterSetProbe(currTempExp, probMap, null, expData.getSolvent());
											expData.setParam(paramSet);
											
											boolean isNUS = AutoExpManager.getInstance().isNonUniform(expData);
											if(isNUS){
												AutoUserConfig userConfig = AutomationConfig.GetInstance().getAutoUserConfigByName(expData.getUser());
												if(userConfig == null){
													logger.error("Failed to get user configure");
													return;
												}
												// The NUS flag string is "autoreconstruct|ist" when
												// the reconstruct type is "1", and
												// "autoreconstruct|deeplearning" for any other
												// value.
												StringBuilder nusFlags = new StringBuilder();
												nusFlags.append("autoreconstruct").append("|");
												if(AutomationConfig.GetInstance().getReconstructType().equals("1")){
													nusFlags.append("ist");
												}else{
													nusFlags.append("deeplearning");
												}
												
												expData.setNusFlags(nusFlags.toString());
											}
										
											int acquireTime = AutomationExpTimeUtil.getExpAcquireEstimateTime(expData);
											expData.setEstimateTime(acquireTime);
																						
											// Under a custom file-number rule that contains
											// "experiment", the file number depends on the
											// experiment, so it is recomputed for this experiment
											// only.
											if(!AutomationConfig.GetInstance().isUseNum4ExpFile()){
												String customRole4ExpNo = AutomationConfig.GetInstance().getCustomRole4ExpFile();
												if(customRole4ExpNo.contains("experiment")){
													SlotData slotData = AutoExpManager.getInstance().getSlot(expData.getSlotIndex());
													expData.setExpno(AutomationUtil.getNewExpNo(expData, slotData, expData.getDir() + "/" +expData.getName()));
												}
											}
										}
									}
								});
								
								// The cell shows only the template name, the text before " --- ",
								// not the description the combo displays.
								experimentCombo.addFocusListener(new FocusAdapter() {
									public void focusLost(FocusEvent e) {
										String tempExp = experimentCombo.getText();
										String[] tempArr = tempExp.split(" --- ");						
										tempExp = tempArr[0].toString();
										editor.getItem().setText(editColumnIndex, tempExp);

										experimentCombo.dispose();
										
									}
								});
							}else if(attr.equals(Messages.AutomationViewTable_stm)
									||attr.equals(Messages.AutomationViewTable_shim)
									||attr.equals(Messages.AutomationViewTable_lock)
									||attr.equals(Messages.AutomationViewTable_gain)
									||attr.equals(Messages.ExpListTable_tempspin)){
								final Button button = new Button(table, SWT.CHECK);
								button.pack();
								button.setSelection(tableItem.getText(editColumnIndex).equals("\u221a"));
								button.forceFocus();
								editor.grabHorizontal = true;
								editor.minimumHeight = button.getSize().y;
								editor.minimumWidth = button.getSize().x;
								
								editor.setEditor(button, tableItem, editColumnIndex);
								
								button.addSelectionListener(new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent e) {
										if(button.getSelection()){
											
											// Turning on temperature/spin control also makes sure
											// its flag string is usable. An empty string, or one
											// that does not split on "|" into exactly 7 fields, is
											// replaced by the default. For example,
											// "false|false|25.0" splits into 3 fields and is
											// reset.
											if(attr.equals(Messages.ExpListTable_tempspin)){
												expData.setInstCtrl(true);
												String instCtrlFlags = expData.getInstCtrlFlags();
												if(instCtrlFlags.isEmpty())
													expData.setInstCtrlFlags("false|false|25.0|300|40|false|false");
												else{
													//format:false|false|25.0|300|40|false|false
													String[] flags = instCtrlFlags.split("\\|");
													if(flags.length != 7)
														expData.setInstCtrlFlags("false|false|25.0|300|40|false|false");
												}
											}
											
											else if(attr.equals(Messages.AutomationViewTable_stm)){
												// Switching a flag on uses the four-argument
												// setters; switching it off uses the two-argument
												// ones. Either way the cell text is updated to
												// match.
												expData.setTune(true,false,true,true);
											}else if(attr.equals(Messages.AutomationViewTable_shim)){
												expData.setShim(true,false,true,true);
											}else if(attr.equals(Messages.AutomationViewTable_lock)){
												expData.setLock(true,false,true,true);
											}else if(attr.equals(Messages.AutomationViewTable_gain)){
												expData.setGain(true,false);
											}
											editor.getItem().setText(editColumnIndex, "\u221a");
										}else{
											if(attr.equals(Messages.ExpListTable_tempspin)){
												expData.setInstCtrl(false);
											}else if(attr.equals(Messages.AutomationViewTable_stm)){
												expData.setTune(false,false);
											}else if(attr.equals(Messages.AutomationViewTable_shim)){
												expData.setShim(false,false);
											}else if(attr.equals(Messages.AutomationViewTable_lock)){
												expData.setLock(false,false);
											}else if(attr.equals(Messages.AutomationViewTable_gain)){
												expData.setGain(false,false);
											}
											editor.getItem().setText(editColumnIndex, "");
										}
									}
								});
								
								button.addFocusListener(new FocusAdapter() {
									public void focusLost(FocusEvent e) {
										button.dispose();
									}
								});						
							}else if(attr.equals(Messages.AutomationViewTable_param)){
								// Parameters cannot be edited inline, so a modal dialog edits them
								// on the ExpData directly.
								EditParamsDialog dialog = new EditParamsDialog(Display.getCurrent().getActiveShell(),expData);
								
								dialog.open();
							} else if(attr.equals(Messages.AutomationViewTable_Scheduled_Time)){
								// Day-night mode is on when the setting equals "1". In that mode
								// scheduled times are refused, matching the check made when
								// scheduled experiments are submitted.
								boolean isDayNightMode = AutomationConfig.GetInstance().getEnableDayNightMode().equals("1");
								if(isDayNightMode){
									logger.warn("Current system is day-night mode, can't set scheduled time!");
									autoLog.warn("Current system is day-night mode, can't set scheduled time!");
									MessageDialog.openWarning(null, "Warning", "Current system is day-night mode, can't set scheduled time!");
									return;
								}
								
								SelectScheduledTimedDialog scheduledTimedDialog = new SelectScheduledTimedDialog(Display.getDefault().getActiveShell(), expData);
								scheduledTimedDialog.open();
							}
						}
					}					
				}							
			}
		});
	}

	/**
	 * Adds one row for each experiment AutoExpManager holds, slot by slot. Each row goes just
	 * before the next slot's header, so a slot's experiments keep their order. Example: with rows
	 * [S1, S2], the two experiments of slot 0 go in at index 1 and then index 2.
	 */
	void initExpData(){

		int slotCount = AutoExpManager.getInstance().getSlotCount();		
		for(int slotIndex = 0; slotIndex < slotCount; slotIndex++){
			int expCount = AutoExpManager.getInstance().getExpCount(slotIndex);
			for(int expIndex = 0; expIndex < expCount; expIndex++){
				ExpData expData = AutoExpManager.getInstance().getExp(slotIndex, expIndex);
				ExpRowItem expRowItem = new ExpRowItem(expData);
				
				int insertPosition = getInsertPosition(slotIndex);
				
				expRowItem.attachToTable(table,insertPosition,tableColumnStatus);
				rowList.add(insertPosition, expRowItem);
			}
		}
        
    	// A layout pass on the parent so the new rows are shown.
    	table.getParent().layout();
	}
	
	/**
	 * Puts one header row per slot at indices 0 to n-1. initExpData and insertAnExp rely on these
	 * headers being present before any experiment row is added.
	 */
	void initSlotRow(){
		AutoExpManager manager = AutoExpManager.getInstance();
		
		int slotCount = manager.getSlotCount();
		for(int i = 0;i < slotCount;i++){
			SlotData slot = manager.getSlot(i);
			SlotRowItem item = new SlotRowItem(slot);
			slotRowList.add(item);
			rowList.add(item);
			item.attachToTable(table, i,tableColumnStatus);			
		}

	}
	
	/**
	 * Adds one new experiment to each distinct slot the selection touches, whether a slot header
	 * or an experiment row was selected. The row limit counts experiment rows only, which is
	 * rowList minus one row per slot.
	 */
	public boolean addExp(){
		boolean isExceed = AutomationUtil.isExceededMaxShowExpNum(rowList.size() - AutoExpManager.getInstance().getSlotCount());
		if(isExceed){
			MessageDialog.openWarning(null, "Warning", "Exceeds the maximum number(" + AutomationConfig.GetInstance().getMaxExpSize() + ") of experiments!");
			return false;
		}
		
		int[] selectIndexs = table.getSelectionIndices();
		if(selectIndexs.length <= 0){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_SELECT_AITEM_ITEM);
			return false;
		}
		
		// Slot indices are collected without duplicates, so selecting three rows of one slot still
		// adds one experiment. If any touched slot is not addable for this user, the action stops
		// before anything is created.
		List<Integer> slotIndexs = new LinkedList<Integer>();
		for(int selectIndex : selectIndexs){
			int slotIndex = getSelectItemSlot(selectIndex);
			if(slotIndex >= 0 && !slotIndexs.contains(slotIndex)){
				slotIndexs.add(slotIndex);				
				SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
				if(!slotData.isAddable(username)){
					MessageDialog.openWarning(null, "Warning", Messages.ExpListTable_Warn_resetandAddExp);
				    return false;
				}
			}
		}
		
		for(int slotIndex : slotIndexs){
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			ExpData lastExp = slotData.getLastExpData();
			
			// ExpData takes the 1-based slot number, so the zero-based index gets +1 here.
			ExpData expData = new ExpData(slotIndex + 1);
			expData.setUser(username);			
			
			// Solvent is chosen in this order: the slot's running solvent, then the user's default
			// solvent, then "CDCl3".
			String solvent = expData.getSolvent();
			if(solvent.isEmpty()){
				String slotSolvent = slotData.getRunSolvent();
				if(!slotSolvent.isEmpty()){
					solvent = slotSolvent;
				}else{					
					solvent = AutomationConfig.GetInstance().getDefaultSolvent(userId);
					if(solvent.isEmpty())
						solvent = "CDCl3";
				}	
				
				expData.setSolvent(solvent);
			}
			
			// A new experiment copies the title of the slot's last experiment. When the
			// default-directory setting is "2", it also gets a directory derived from that
			// experiment's directory; an empty result leaves the directory unchanged.
			if(lastExp != null){
				expData.setTitle(lastExp.getTitle());
				
				String expDefDir =  AutomationConfig.GetInstance().getExpDefaultDir();						
				if(expDefDir.equals("2")){
					String lastExpDir = lastExp.getDir();
					String newDir = AutomationUtil.getNewExpDir(lastExpDir);
					if(!newDir.isEmpty()){
						expData.setDir(newDir);
					}
				}
			}
			
			
			expData.setUserGroupId(UserManager.getInstance().getGroupId());
			
			// createExpData fills in the remaining fields; createNewExp then adds the experiment
			// to the slot. The two -1 arguments ask for no specific position.
			expData = ExpDataUtil.createExpData(slotData, expData,null, userId);
			
			ExpDataUtil.createNewExp(slotData,expData,null,-1, userId, -1);
			String nmrFilePath = expData.getNmrFilePath();
			logger.info("add automation experiment(" + nmrFilePath + ").");
		}
							
		// Slot states are recomputed once, after all slots have new experiments.
		AutoExpManager.getInstance().updateSlotStatus();
		return true;
	}

	
	/**
	 * Puts one experiment row into the table and rowList at the same index. By default that is the
	 * end of the slot's block; a selectIndex other than -1 overrides it. The slot number on
	 * ExpData is 1-based, so 1 is subtracted.
	 */
	public void insertAnExp(ExpData expData,int selectIndex ) {

		int slotIndex = expData.getSlot() - 1;		
		ExpRowItem expRowItem = new ExpRowItem(expData);
		
		int insertPosition = getInsertPosition(slotIndex);
		if(selectIndex != -1)
			insertPosition = selectIndex;
			
		expRowItem.attachToTable(table, insertPosition,tableColumnStatus);
		rowList.add(insertPosition, expRowItem);
		
		// The KeyDown notification is posted with asyncExec. It runs after the current UI work
		// finishes, so KeyDown listeners see the row already in place.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				table.notifyListeners(SWT.KeyDown, null);
			}
		});
    	
    	table.getParent().layout();
	}
	
	/**
	 * Submits every editable experiment the user may start: all of them when start-all is enabled,
	 * otherwise only the user's own. In day-night mode, any scheduled experiment among them
	 * cancels the whole submission before anything is submitted.
	 */
	public boolean submitAllExp(){
		List<ExpRowItem> editExpList = new ArrayList<ExpRowItem>();
		List<ExpData> scheduledExps = new ArrayList<>();
		
		boolean isSubmitAll = AutomationUtil.enableStartAllExps();
		
		boolean isDayNightMode = AutomationConfig.GetInstance().getEnableDayNightMode().equals("1");
		
		for(IRowItem item:rowList){
			if(item instanceof ExpRowItem){
				ExpRowItem expRowItem = (ExpRowItem) item; 
				if(isSubmitAll||expRowItem.isBelongToUser(username)){
					if(expRowItem.isEditableExp()){
						if(expRowItem.expData.getScheduledTime() != null){
							if(isDayNightMode){
								logger.warn("The current system is in day and night mode, cannot submit scheduled experiments!");
								autoLog.warn("The current system is in day and night mode, cannot submit scheduled experiments!");
								NMRLog.warn("The current system is in day and night mode, cannot submit scheduled experiments!");
								MessageDialog.openWarning(null, "Warning", "The current system is in day and night mode, cannot submit scheduled experiments!");
								return false;
							}else{
								scheduledExps.add(expRowItem.expData);
							}
						}
						
						editExpList.add(expRowItem);
					}
				}		
			}
		}
		
		if(editExpList.isEmpty()){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_NOEXPS_SUBMIT);
			return false;
		}	
		
		// The user-wide checks for valid paths and conflicting full paths run after collecting,
		// and either failure stops the action before any experiment is submitted.
		if(!AutoExpDequeUtil.checkAllExpValidation(username)){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
			return false;
		}	
		
		if(!AutoExpDequeUtil.checkAllExpFullPathConflict(username)){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_DATA_CONFLICT);
			return false;
		}
		
		// If the user declines the scheduled-time question, scheduled experiments are skipped and
		// unscheduled ones are still submitted.
		boolean submitScheduledExps = false;
		if(scheduledExps != null && !scheduledExps.isEmpty()){
			boolean isOK = MessageDialog.openQuestion(null, "Question", "There are scheduled experiments in the submitted experimental queue. Are you sure to submit the experiments according to the scheduled time?");
			if(isOK){
				submitScheduledExps = true;
			}
		}
		
		for(int i=0;i<editExpList.size();i++){
			ExpRowItem selectExpItem = editExpList.get(i);
			if(selectExpItem.expData.getScheduledTime() != null && !submitScheduledExps){
				continue;
			}
			selectExpItem.setExpSubmitted();
		}
		
		// The records are saved once after the loop rather than once per experiment.
		AutoExpManager.getInstance().saveAutomationRecords();
		
		return true;
	}
	
	/**
	 * Calls setExpEdited with the local username on every experiment row, whatever its status or
	 * owner, and always returns true.
	 */
	public boolean stopAllExp(){
		autoLog.info("Stop all experiments!");
		
		for(IRowItem item:rowList){
			if(item instanceof ExpRowItem){
				((ExpRowItem) item).setExpEdited(username);
			}
		}
		return true;
	}
	
	/**
	 * Submits the selected editable or cancelled experiments. With no selection the loop adds
	 * nothing, and the method returns false at the empty-list check below.
	 */
	public boolean submitSelectedExp(){
		int selectCount = table.getSelectionCount();
		if(selectCount < 0){
			MessageDialog.openWarning(null, "Warning", Messages.ExpListTable_No_exp_submit);
			autoLog.warn(Messages.ExpListTable_No_exp_submit);
			return false;
		}
		
		if(!SubmitExpThread.GetInst().isSuitableForAutomation()){
			autoLog.error(Messages.ExpRowItem_CurrentStatus_Notsuitable_Submit);
			NMRLog.error(Messages.ExpRowItem_CurrentStatus_Notsuitable_Submit);
			return false;
		}
		
		int[] select = table.getSelectionIndices();
		List<ExpData> expList = new LinkedList<ExpData>();
		List<ExpData> scheduledExps = new LinkedList<>();
		List<ExpRowItem> submitExps = new LinkedList<>();
		// Non-experiment rows in the selection are skipped. Rows that fail the owner or status
		// check get a warning and are left out, while the other rows still go ahead.
		for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem){
				if(((ExpRowItem) item).isBelongToUser(username)||AutomationUtil.enableStartAllExps()){
					if(((ExpRowItem) item).expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE || ((ExpRowItem) item).expData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED){
						ExpData exp = ((ExpRowItem) item).expData;
						// A row whose full path fails checkSingleFullPath is dropped without a
						// dialog here. A row whose NMR file path equals one already collected is
						// logged as a duplicate and dropped, so the first selected row with a
						// given path wins.
						if(AutoExpDequeUtil.checkSingleFullPath(exp)){
							boolean isExist = false;						
							for(ExpData tempExp : expList) {
								if(expList.contains(exp)){
					    			isExist = true;
					    			break;
					    		}else if(tempExp.getNmrFilePath().equals(exp.getNmrFilePath())){
					    			isExist = true;
					    			break;
					    		}
							}
							
							if(isExist){
								logger.info("The NMR File path:" + exp.getNmrFilePath()+" in slot {" + exp.getSlot() + "} already exists!");
								autoLog.info("The NMR File path:" + exp.getNmrFilePath()+" in slot {" + exp.getSlot() + "} already exists!");											
								NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFilePath_Existed, exp.getNmrFilePath(),exp.getSlot()));
							}else{
								// In day-night mode, a scheduled experiment is warned about and
								// skipped on its own, unlike submitAllExp, which cancels the whole
								// batch.
								if(exp.getScheduledTime() != null){
									boolean isDayNightMode = AutomationConfig.GetInstance().getEnableDayNightMode().equals("1");
									if(isDayNightMode){
										logger.warn("The current system is in day and night mode, cannot submit scheduled experiments!");
										autoLog.warn("The current system is in day and night mode, cannot submit scheduled experiments!");
										NMRLog.warn("The current system is in day and night mode, cannot submit scheduled experiments!");
										MessageDialog.openWarning(null, "Warning", "The current system is in day and night mode, cannot submit scheduled experiments!");
										continue;
									}else{
										scheduledExps.add(exp);										
									}
								}
								
								expList.add(exp);
								submitExps.add(((ExpRowItem) item));
							}
						}
					}else{
						MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.ExpListTable_Warn_submitExp_editable_status);
					}
				}else{
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
				}
			}   
		}

		if(expList.isEmpty()){
			logger.error(Messages.ExpListTable_No_exp_submit);
			return false;
		}
		
		boolean submitScheduledExps = false;
		
		if(scheduledExps != null && !scheduledExps.isEmpty()){
			boolean isOK = MessageDialog.openQuestion(null, "Question", "There are scheduled experiments in the submitted experimental queue. Are you sure to submit the experiments according to the scheduled time?");
			if(isOK){
				submitScheduledExps = true;
			}
		}
		

		// Path validation runs on the collected list as a whole; one invalid experiment cancels
		// the submission before anything is submitted.
		if(!AutoExpDequeUtil.checkExpValidation(expList)){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
			return false;
		}		  
		
		// As in submitAllExp, declining the scheduled-time question skips only the scheduled
		// experiments.
		for(int i=0;i<submitExps.size();i++){
			ExpRowItem selectExpItem = submitExps.get(i);
			ExpData selectExp = selectExpItem.expData;
			
			if(selectExp.getScheduledTime() != null&&!submitScheduledExps){
				continue;
			}
			
			selectExpItem.setExpSubmitted();
		}
		
		if(select.length > 0)
			AutoExpManager.getInstance().saveAutomationRecords();
		
		return true;
	}
	
	/**
	 * Returns finished, failed or cancelled experiments to the editable state. The first pass
	 * checks ownership of every selected row before any status changes, so a row owned by another
	 * user (without start-all permission) stops the action with nothing changed.
	 */
	void setEditStatus() {
		int selectCount = table.getSelectionCount();
		
		if(selectCount <= 0){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE);
			return;
		}
		
		int[] select = table.getSelectionIndices();	
		for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem){
				if(!((ExpRowItem) item).isBelongToUser(username)&&!AutomationUtil.enableStartAllExps()){
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
					return;
				}
			}
		}
		
		for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem){
				int status = ((ExpRowItem) item).getExpStatus();

				// Only done, error and cancelled can go back to editable. In GxP mode each such
				// row only gets a warning; otherwise records are saved after each change.
				if(status == IAutomationConstants.EXP_STATUS_DONE
						||status == IAutomationConstants.EXP_STATUS_ERROR
						||status == IAutomationConstants.EXP_STATUS_CANCELLED){
					if(NmrGlobal.getInstance().isGxPMode()){
						MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "Modification of experimental status is not permitted under GxP regulations.\u200c");
					}else{ 
						((ExpRowItem) item).setExpEditable(table);
						AutoExpManager.getInstance().saveAutomationRecords();
					}						
				}else{
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_SET_EXP_TO_EDITABLE);
				}
			}
		}
	}

	/**
	 * Copies every experiment of the source slot into each target slot. The source is the slot of
	 * the first selected row; selectedSlot holds 1-based slot numbers, hence the -1 when looking
	 * them up.
	 */
	private boolean copySlot(List<Integer> selectedSlot){
		int nameCopyType = AutomationConfig.GetInstance().getNameCopyType();
		int numberCopyType = AutomationConfig.GetInstance().getNumberCopyType();
		
		int selectIndex = table.getSelectionIndex();
		if(selectIndex < 0){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CONFIRM_TO_SELECT_EXPORSLOT);
			return false;
		}
		
		int slotIndex = getSelectItemSlot(selectIndex);

		AutoExpManager manager = AutoExpManager.getInstance();
		int expCount = manager.getExpCount(slotIndex);
		if(expCount == 0){
			logger.error("expCount == 0");
			return false;
		}
		
		// The source experiments are listed before any copy is made. When a target is the source
		// slot, the new copies are then not copied again.
		List<ExpData> slotExps = new LinkedList<ExpData>();
		
		for (int expIndex = 0; expIndex < expCount; expIndex++) {
			ExpData expData = manager.getExp(slotIndex, expIndex);	
			slotExps.add(expData);
		}
		
		for (int i = 0; i < selectedSlot.size(); i++) {
			SlotData slotData = manager.getSlot(selectedSlot.get(i)-1);
			String solvent = slotData.getRunSolvent();
		
			// The last experiment is read once for each target, before copying into it, so every
			// copy in that target takes its title and derived directory from the same experiment.
			ExpData lastExp = slotData.getLastExpData();
			
			for(ExpData expData:slotExps){				
				// The row limit is checked before each copy; hitting it stops the copy, and copies
				// already made stay.
				boolean isExceed = AutomationUtil.isExceededMaxShowExpNum(rowList.size() - AutoExpManager.getInstance().getSlotCount());
				if(isExceed){
					MessageDialog.openWarning(null, "Warning", "Exceeds the maximum number(" + AutomationConfig.GetInstance().getMaxExpSize() + ") of experiments!");
					logger.warn("Exceeds the maximum number of experiments!");
					return false;
				}
				
				ExpData newExpData = new ExpData(selectedSlot.get(i));
				newExpData.setUser(username);
				// Copy overwrites the new ExpData from the source. The user and group fields are
				// set around it, so the copy belongs to the local user.
				newExpData.Copy(expData);	
				newExpData.setUserGroupId(UserManager.getInstance().getGroupId());

				// The target slot's running solvent replaces the copied one. If it is empty, the
				// user default or "CDCl3" is used. The variable keeps the fallback for the next
				// copies into the same target.
				if(solvent.isEmpty()){
					solvent = AutomationConfig.GetInstance().getDefaultSolvent(userId);
					if(solvent.isEmpty())
						solvent = "CDCl3";
				}					
				newExpData.setSolvent(solvent);				
				
				if(lastExp != null){
					newExpData.setTitle(lastExp.getTitle());
										
					String expDefDir =  AutomationConfig.GetInstance().getExpDefaultDir();						
					// With default-directory setting "2", the directory is derived from the last
					// experiment. Otherwise, or when the slot is empty, the user's default
					// directory is used and created on disk if missing. An empty default directory
					// stops the copy.
					if(expDefDir.equals("2")){
						String lastExpDir =lastExp.getDir();
						String newDir = AutomationUtil.getNewExpDir(lastExpDir);
						if(!newDir.isEmpty()){
							newExpData.setDir(newDir);
						}
					}else{
						String userDir = AutomationConfig.GetInstance().getUserDefaultDir(userId,newExpData);
						if(userDir.isEmpty()){
							NMRLog.warn("Failed to get the default path of experiment for user '"+expData.getUser()+"' !");
							return false;
						}
						newExpData.setDir(userDir);
						
						File dirFile = new File(userDir);
						if(!dirFile.exists())
							dirFile.mkdirs();
					}																			
				}else{
					String userDir = AutomationConfig.GetInstance().getUserDefaultDir(userId,newExpData);
					if(userDir.isEmpty()){
						NMRLog.warn("Failed to get the default path of experiment for user '"+expData.getUser()+"' !");
						return false;
					}
					newExpData.setDir(userDir);																			
					File dirFile = new File(userDir);
					if(!dirFile.exists())
						dirFile.mkdirs();
				}
				
				// Name copy type 1 makes a name that is incremented against the chosen directory.
				// Number copy type 2 resets the file number to "1"; any other value computes a new
				// number for the slot and the dir/name path.
				if(nameCopyType == 1){
					newExpData.setName(AutomationUtil.getIncrementName(newExpData.getName(),newExpData.getDir()),true);
				}		
				
				if(numberCopyType == 2){
					newExpData.setExpno("1");
				}else{
					newExpData.setExpno(AutomationUtil.getNewExpNo(newExpData,slotData,newExpData.getDir() + "/" +newExpData.getName()));
				}
				
				// The new experiment is added to the zero-based slot with -1 positions, which
				// means no specific position is requested.
				manager.addExpToSlot(selectedSlot.get(i)-1, newExpData, -1,-1);
			}
		}
		
		return true;
	}
	
	/**
	 * Entry point for Copy. It needs exactly one selected row. An experiment row copies that
	 * experiment; a slot header copies all of the slot's experiments and is refused if the slot is
	 * empty. Target slots come from CopyExpDialog.
	 */
	public boolean copyExp(){
		int selectIndex = table.getSelectionIndex();
		if(selectIndex < 0){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_SELECT_AITEM_ITEM);
			return false;
		}
		
		if(table.getSelectionCount() != 1){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_SELECT_AITEM_ITEM);
			return false;
		}
		
		boolean isExceed = AutomationUtil.isExceededMaxShowExpNum(rowList.size() - AutoExpManager.getInstance().getSlotCount());
		if(isExceed){
			MessageDialog.openWarning(null, "Warning", "Exceeds the maximum number(" + AutomationConfig.GetInstance().getMaxExpSize() + ") of experiments!");
			logger.warn("Exceeds the maximum number of experiments!");
			return false;
		}
		
		IRowItem item = rowList.get(selectIndex);
		boolean isExpRowItem = false;
		
		if(item instanceof ExpRowItem){
			isExpRowItem = true;
		}else if(item instanceof SlotRowItem){
			if(!((SlotRowItem)item).hasExps()){
				MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CONFIRM_NO_EXPERIMENT_IN_SLOT);
				return false;
			}
			
			isExpRowItem = false;
		}else{
			return false;
		}			
		
		CopyExpDialog dialog = new CopyExpDialog(Display.getCurrent().getActiveShell(),username);		
		int open = dialog.open();
		if(open == Window.OK){
			List<Integer> selectedSlot = dialog.getSelectedSlot();
			if(isExpRowItem)
				copySingleExp((ExpRowItem)item, selectedSlot);
			else
				copySlot(selectedSlot);
		}
		
		return true;
	}
	
	/**
	 * Copies one experiment into each chosen slot, re-checking the row limit before each one.
	 * Unlike copySlot, the copied solvent is kept unless it is empty, and the title is not
	 * replaced with the target's last title.
	 */
	private void copySingleExp(ExpRowItem item,List<Integer> selectedSlot){
		AutoExpManager manager = AutoExpManager.getInstance(); 		
		int nameCopyType = AutomationConfig.GetInstance().getNameCopyType();
		int numberCopyType = AutomationConfig.GetInstance().getNumberCopyType();

		for (int i = 0; i < selectedSlot.size(); i++) {
			boolean isExceed = AutomationUtil.isExceededMaxShowExpNum(rowList.size() - AutoExpManager.getInstance().getSlotCount());
			if(isExceed){
				MessageDialog.openWarning(null, "Warning", "Exceeds the maximum number(" + AutomationConfig.GetInstance().getMaxExpSize() + ") of experiments!");
				logger.warn("Exceeds the maximum number of experiments!");
				return;
			}
			
			ExpData expData = item.expData;
			SlotData slotData = manager.getSlot(selectedSlot.get(i)-1);
			String solvent = slotData.getRunSolvent();
				
			ExpData newExpData = new ExpData(selectedSlot.get(i)); 
			newExpData.setUser(username);				
			newExpData.Copy(expData);	
			newExpData.setUserGroupId(UserManager.getInstance().getGroupId());
			
			// Only an empty solvent falls back, first to the user default and then to "CDCl3"; the
			// target slot's running solvent is read but not applied here.
			if(newExpData.getSolvent().isEmpty()){
				solvent = AutomationConfig.GetInstance().getDefaultSolvent(userId);
				if(solvent.isEmpty())
					solvent = "CDCl3";
				newExpData.setSolvent(solvent);
			}			

			// The directory and naming rules are the same as in copySlot. An empty user default
			// directory stops copying into this and any later target.
			ExpData lastExp = slotData.getLastExpData();				
			if(lastExp != null){
				String expDefDir =  AutomationConfig.GetInstance().getExpDefaultDir();						
				if(expDefDir.equals("2")){
					String lastExpDir =lastExp.getDir();
					String newDir = AutomationUtil.getNewExpDir(lastExpDir);
					if(!newDir.isEmpty()){
						newExpData.setDir(newDir);
					}
				}else{
					String userDir = AutomationConfig.GetInstance().getUserDefaultDir(userId,newExpData);
					if(userDir.isEmpty()){
						NMRLog.warn("Failed to get the default path of experiment for user '"+expData.getUser()+"' !");
						return;
					}
					newExpData.setDir(userDir);
					File dirFile = new File(userDir);
					if(!dirFile.exists())
						dirFile.mkdirs();
				}																		
			}else{
				String userDir = AutomationConfig.GetInstance().getUserDefaultDir(userId,newExpData);
				if(userDir.isEmpty()){
					NMRLog.warn("Failed to get the default path of experiment for user '"+expData.getUser()+"' !");
					return;
				}
				newExpData.setDir(userDir);
				File dirFile = new File(userDir);
				if(!dirFile.exists())
					dirFile.mkdirs();
			}
			
			if(nameCopyType == 1){
				newExpData.setName(AutomationUtil.getIncrementName(newExpData.getName(),newExpData.getDir()),true);
			}			
			
			if(numberCopyType == 2){
				newExpData.setExpno("1");
			}else{
				newExpData.setExpno(AutomationUtil.getNewExpNo(newExpData,slotData,newExpData.getDir()+"/"+newExpData.getName()));
			}
			
			manager.addExpToSlot(selectedSlot.get(i)-1, newExpData, -1,-1);	
		}
		
	}
	
	/**
	 * Deletes the selected rows. The selection must be all slot headers or all experiment rows; a
	 * mixed selection makes isSlotItem throw, which ends in the warning at the bottom.
	 */
	public boolean deleteExp() {
		int selectCount = table.getSelectionCount();
		
		if(selectCount <= 0){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_SELECT_AITEM_ITEM);
			return false;
		}
		
		try{
			if(isSlotItem()){
				logger.info("Start to delete automatic experiment.");
				autoLog.info("Start to delete automatic experiment.");
				NMRLog.info(Messages.ExpListTable_start_del_auto_exp);
				deleteSlotExps();

			}else if(isExpItem()){
				logger.info("Start to delete automatic experiment.");
				autoLog.info("Start to delete automatic experiment.");
				NMRLog.info(Messages.ExpListTable_start_del_auto_exp);
				// First pass: every selected experiment is checked before anything is removed.
				// Another user's row (without delete-all permission), a submitted row, or a
				// running or queued row stops the whole deletion.
				int[] select = table.getSelectionIndices();
				for(int index : select){
					IRowItem item = rowList.get(index);
					if(item instanceof ExpRowItem){
						if(!((ExpRowItem) item).isBelongToUser(username)&&!AutomationUtil.enableDelAllExps()){
							MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
							return false;
						}else{
							if(((ExpRowItem) item).expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED){
								MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "The experiment cannot be deleted, please stop the selected experiment first!");
								return false;
							}
							
							if(AutoExpDequeUtil.isExpRunning(((ExpRowItem) item).expData)||((ExpRowItem) item).expData.getStatus() == IAutomationConstants.EXP_STATUS_QUEUED){
								MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CONFIRM_EXP_ISRUNNING);
								return false;
							}								
						}
					}												
				}
				
				// Second pass: collects the rows to remove. Experiments whose status lies in the
				// range from SUBMITTED to ACQUIRING are skipped; the code relies on those status
				// constants being ordered so that QUEUED falls inside that range.
				List<ExpRowItem> removeExpRowList = new ArrayList<ExpRowItem>();
				List<Integer> removeIndexList = new ArrayList<Integer>();
				for(int index : select){
					IRowItem item = rowList.get(index);
					if(item instanceof ExpRowItem){
						ExpData expData = ((ExpRowItem) item).expData;
						int status = expData.getStatus();
						
						if(status <= IAutomationConstants.EXP_STATUS_ACQUIRING&&status >= IAutomationConstants.EXP_STATUS_SUBMITTED)
							continue;

						int slotIndex = getSelectItemSlot(index);
						SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
						List<ExpData> compositeExps = null;
						// An experiment with an empty target is a possible parent of composite
						// experiments. If the slot holds composite experiments for it, the user
						// must agree to delete them too, or the whole deletion stops.
						if(expData.getTarget().isEmpty()){
							if(slotData.hasComposizeExps(expData)){									
								boolean isOk = MessageDialog.openQuestion(null, "Question", Messages.ExpListTable_Que_compExp_deleteRelate);
								if(isOk){
									compositeExps = slotData.getCompositeExps(expData);
								}else
									return false;
							}
						}
						
						removeExpRowList.add((ExpRowItem)item);
						
						// Queued rows are not put in the index list, so this pass does not remove
						// their table rows.
						if(status != IAutomationConstants.EXP_STATUS_QUEUED)	{						
							removeIndexList.add(index);
						}
						
						// Composite children are matched by NMR file path against every experiment
						// row. Each is added once to both lists, and its table index is added only
						// when its status is outside the submitted-to-acquiring range.
						if(compositeExps != null && !compositeExps.isEmpty()){
							for(int rowIndex = 0;rowIndex < rowList.size();rowIndex++){
								IRowItem rowItem = rowList.get(rowIndex);
								if(rowItem instanceof ExpRowItem){
									for(ExpData eData:compositeExps){
										ExpRowItem expRowItem = (ExpRowItem)rowItem;
										if(expRowItem.expData.getNmrFilePath().equals(eData.getNmrFilePath())){
											if(!removeExpRowList.contains(expRowItem))
												removeExpRowList.add(expRowItem);
											if((eData.getStatus() < IAutomationConstants.EXP_STATUS_SUBMITTED || eData.getStatus() > IAutomationConstants.EXP_STATUS_ACQUIRING)&&!removeIndexList.contains(rowIndex))
												removeIndexList.add(rowIndex);
										}	
									}
								}
							}
						}
					}
				}

				// All table rows are removed in one call while rowList still has its old layout,
				// so the collected indices still point at the intended rows.
				int size = removeIndexList.size();
				int[] removeIndices = new int[size];
				for(int i = 0; i < size; i++) {
					removeIndices[i] = removeIndexList.get(i);
				}
				
				table.remove(removeIndices);
				logger.info("remove index size:" + size);
				
				for(ExpRowItem rowItem : removeExpRowList){
					int status = rowItem.getExpStatus();
					
					// Rows that are not in the run queue only need to leave the table, the slot
					// list and rowList.
					if(status == IAutomationConstants.EXP_STATUS_EDITABLE
							|| status == IAutomationConstants.EXP_STATUS_CANCELLED
							|| status == IAutomationConstants.EXP_STATUS_DONE
							|| status == IAutomationConstants.EXP_STATUS_ERROR){
						rowItem.detachToTable();
						rowItem.removeFromSlotList();
						rowList.remove(rowItem);
						
						logger.info("Remove experiment:" + rowItem.expData.getNmrFilePath());
						NMRLog.info("Remove experiment:" + rowItem.expData.getNmrFilePath());
					}else if(status == IAutomationConstants.EXP_STATUS_SUBMITTED){
						ExpData expData = rowItem.expData;
						logger.info("Remove experiment:" + rowItem.expData.getNmrFilePath());
						NMRLog.info("Remove experiment:" + rowItem.expData.getNmrFilePath());
							SubmitDequeue.getInst().removeExpData(expData);
							rowItem.detachToTable();
							rowItem.removeFromSlotList();
							rowList.remove(rowItem);
							CalExpTimeThread.getInst().removeExp(expData);
							AutoExpManager.getInstance().saveAutomationRecords();
							if(SubmitDequeue.getInst().getDequeueSize() > 0){
								ExpData expDataFirst = SubmitDequeue.getInst().getExpDataByIndex(0);
								expDataFirst.setCalTime(true);
								ExpDefaultOptionUtil.setDefaultSTM(expDataFirst,3);
								ExpDefaultOptionUtil.setLockShim(expDataFirst,3);
								expDataFirst.setCalTime(false);
								SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());	
							}							
					}else if(status >= IAutomationConstants.EXP_STATUS_QUEUED&&status <= IAutomationConstants.EXP_STATUS_ACQUIRING){
						if(!(SubmitExpThread.GetInst().isStopExpListEmpty())){
							logger.warn("Please wait for the experiment to stop completely!");
							MessageDialog.openWarning(null, "Warning", "Please wait for the experiment to stop completely!");
							return false;
						}
						
						rowItem.expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
						rowItem.removeFromQueuedDeque(1);
						CalExpTimeThread.getInst().removeExp(rowItem.expData);
						logger.info("Remove experiment:" + rowItem.expData.getNmrFilePath());
						NMRLog.info("Remove experiment:" + rowItem.expData.getNmrFilePath());
						AutoExpManager.getInstance().saveAutomationRecords();
						if(SubmitDequeue.getInst().getDequeueSize() > 0){
							ExpData expData = SubmitDequeue.getInst().getExpDataByIndex(0);
							expData.setCalTime(true);
							ExpDefaultOptionUtil.setDefaultSTM(expData,3);
							ExpDefaultOptionUtil.setLockShim(expData,3);
							expData.setCalTime(false);
							SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
						}							
					}else{
						MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_REMOVE_RUNNING_EXP);
					}			
				}							
			}
		}catch(Exception e){
			logger.error(e.getMessage());
			MessageDialog.openWarning(null, "Warn", "You can only select experimental rows or slot rows!");
			return false;
		}
		
		// The KeyDown notification and layout run once after all removals.
		table.notifyListeners(SWT.KeyDown, null);
		table.getParent().layout();
		
		return true;
	}

	/**
	 * Removes only done or error experiments from the selection. Others are logged and kept; rows
	 * owned by another user (without delete-all permission) are logged and skipped rather than
	 * stopping the rest.
	 */
	private boolean deleteSelectedFinishedExps(){
		int selectCount = table.getSelectionCount();
		
		if(selectCount <= 0){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE);
			return false;
		}
		
		logger.info("Start to delete finished automatic experiment.");
		NMRLog.info(Messages.ExpListTable_start_del_auto_exp);
		
		try{		
			int[] select = table.getSelectionIndices();
			for(int index : select){
				IRowItem item = rowList.get(index);
				
				if(item instanceof ExpRowItem){
					ExpRowItem expRowItem = ((ExpRowItem) item);
					
					if(expRowItem.isBelongToUser(username)||AutomationUtil.enableDelAllExps()){
						if(expRowItem.expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE ||expRowItem.expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR){
							expRowItem.detachToTable();
							expRowItem.removeFromSlotList();
							rowList.remove(expRowItem);
							
							logger.info("Remove experiment:" + expRowItem.expData.getNmrFilePath());
							NMRLog.info("Remove experiment:" + expRowItem.expData.getNmrFilePath());
						}else{
							logger.warn("Only delete finished experiments!");
						}
					}else{
						logger.warn(IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
						NMRLog.warn(IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
						continue;
					}
				}							
			}
			
			AutoExpManager.getInstance().saveAutomationRecords();
		}catch(Exception e){
			logger.error(e.getMessage());
			return false;
		}
		
		table.notifyListeners(SWT.KeyDown, null);
		table.getParent().layout();
		
		return true;
	}
	
	/**
	 * Returns true when every selected row belongs to one slot; a single selection always passes
	 * and an empty one fails. Each row is mapped to its slot with getSelectItemSlot.
	 */
	public boolean checkSingleSlotSelection(){
		int selectCount = table.getSelectionCount();
		if(selectCount <= 0){
			logger.error("selectCount <= 0");
			return false;
		}else if(selectCount == 1){
			return true;
		}else{
			int[] select = table.getSelectionIndices();
			
			int firstSelectSlot = getSelectItemSlot(select[0]);
			
			for(int selectIndex:select){
				int selectSlot = getSelectItemSlot(selectIndex);
				if(firstSelectSlot != selectSlot){
					logger.error("firstSelectSlot != selectSlot");
					return false;
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Maps a row index to the zero-based slot it belongs to: the slot whose header is the last one
	 * at or before the index. Example: rows [S0, e, e, S1, e, S2]; for index 4, S2 at position 5
	 * is the first header after 4, so the slot is 2 - 1 = 1.
	 */
	private int getSelectItemSlot(int index){
		if(index < 0){
			logger.error("index < 0");
			return -1;
		}
		
		for(SlotRowItem slotItem : slotRowList){			
			int slotIndex = rowList.indexOf(slotItem);
			// The first header that lies after the row marks the end of the row's slot, so the
			// slot just before that header is returned.
			if(slotIndex > index){
				return slotRowList.indexOf(slotItem) - 1;
			}
		}

		// If no header lies after the index, the row is in the last slot. A negative index returns
		// -1 before this point.
		return slotRowList.size() - 1;
	}
	
	/**
	 * Gives the index where a new experiment of this slot goes: the position of the next slot's
	 * header, or the end of rowList for the last slot. Example: with rows [S0, e, S1], slot 0
	 * gives 2, which is just after its last experiment.
	 */
	private int getInsertPosition(int slotIndex) {
		if(slotIndex == slotRowList.size() - 1){
			return rowList.size();
		}else{
			return rowList.indexOf(slotRowList.get(slotIndex+1));
		}
	}
	
	/**
	 * Linear search for the first experiment row that holds expData; returns null if none does.
	 */
	private ExpRowItem getRowItemByExpData(ExpData expData){	
		for(IRowItem rowItem : rowList){		
			if(rowItem instanceof ExpRowItem){
				if(((ExpRowItem) rowItem).contains(expData))
					return (ExpRowItem) rowItem;
			}
		}
		return null;		
	}

	/**
	 * On a right click, shows the menu that matches the selection: experiment rows only, slot rows
	 * only, or a mix. Each menu is built once and then reused, so the cycle check, the
	 * public-script check and the day-night items reflect the state at the first right click.
	 */
	public void createPopupMenu() {
		if(table == null){
			logger.error("table == null");
			return;
		}
		
		table.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Any open table menu is hidden on every mouse press, whichever button was used.
				if(table.getMenu() != null)
					table.getMenu().setVisible(false);
								    	
				// Button 3 is the right button. getSelectedItemType returns 0 for an empty
				// selection, and then no menu is shown.
				if(e.button == 3){					
					try{
						int selType = getSelectedItemType();
						if(selType == 1){
							if(propExpMenu == null) {
								propExpMenu = new Menu(table);
						        
						        MenuItem menuItem = new MenuItem(propExpMenu, SWT.PUSH);
						        menuItem.setText(Messages.AutomationPopupMenu_submit);
						        
						        // Every item is routed to this class's handleEvent, which finds
						        // the action by the item's text. An item's text and the string
						        // compared in handleEvent must stay identical.
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.PUSH);
						        menuItem.setText("Submit Scheduled Experiments");
						        
								addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.AutomationPopupMenu_stop);
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.ExpListTable_halt);
						        // In GxP mode the halt item is disabled, so it cannot be chosen.
						        if(NmrGlobal.getInstance().isGxPMode()){
						        	menuItem.setEnabled(false);
						        }
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.AutomationPopupMenu_edit);
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.AutomationPopupMenu_cancelled);
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.AutomationPopupMenu_delete);
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.AutomationView_auto_copy);
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.AutomationPopupMenu_openWKS);
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.AutomationPopupMenu_takepriority);
						        
						        addManueListener(menuItem);
						        
						        // The cycle-test item is added only for the "admin" role outside
						        // GxP mode. It starts checked according to the current config.
						        if(roleName.equals("admin")&&!NmrGlobal.getInstance().isGxPMode()){
									menuItem = new MenuItem(propExpMenu, SWT.CHECK);
									menuItem.setText(Messages.AutomationPopupMenu_cycle);
									
									//Set default
									boolean cycleTest = AutomationConfig.GetInstance().isCycleExperiment();
									menuItem.setSelection(cycleTest);
								
									addManueListener(menuItem);
						        }
								
										        								      
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.ExpListTable_Add_CompExp);
	
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CHECK);
						        menuItem.setText("Execute the public script");
						        
						        // The public-script check state is read from the selected
						        // experiment when the menu is first built. Later right clicks on
						        // other experiments reuse this menu, so the same state is shown.
						        int selectIndex = table.getSelectionIndex();
								IRowItem item = rowList.get(selectIndex);
								ExpData expData = ((ExpRowItem) item).expData;
								boolean usePublicScript = expData.isExecutePublicScript();
								menuItem.setSelection(usePublicScript);
								
								addManueListener(menuItem);
								
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.ExpListTable_Add_Script);
								
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.ExpListTable_Show_Script);
								
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText(Messages.ExpListTable_Del_Script);
								
						        addManueListener(menuItem);
								
						        
						        String isDayNightMode = AutomationConfig.GetInstance().getEnableDayNightMode();
								boolean isDayNightModeBool = isDayNightMode.equals("1");
						        // The day and night move items exist only when day-night mode was
						        // on at the time the menu was built.
						        if(isDayNightModeBool){
							        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
							        menuItem.setText("Move experiment to daytime");
									
							        addManueListener(menuItem);
							         
							        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
							        menuItem.setText("Move experiment to nighttime");
									
							        addManueListener(menuItem);
						        }
						      						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText("Table Columns Setting");
								
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpMenu, SWT.CASCADE);
						        menuItem.setText("Show User Information");
								
						        addManueListener(menuItem);
							    
							    // setMenu runs only when a menu is first built, so the menu
							    // attached to the table is the one built most recently. This
							    // handler shows the matching menu directly with setVisible.
							    table.setMenu(propExpMenu);
							}
							
							propExpMenu.setVisible(true);
						}else if(selType == 2){
							if(propSlotMenu == null) {
								propSlotMenu = new Menu(table);
						        
						        MenuItem menuItem = new MenuItem(propSlotMenu, SWT.PUSH);
						        menuItem.setText(Messages.ExpListTable_submit_slot_exps);
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propSlotMenu, SWT.CASCADE);
						        menuItem.setText(Messages.AutomationPopupMenu_addExp);
						                       
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propSlotMenu, SWT.CASCADE);
						        menuItem.setText(Messages.AutomationPopupMenu_clearslot);
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propSlotMenu, SWT.CASCADE);
						        menuItem.setText(Messages.AutomationView_auto_copy);
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propSlotMenu, SWT.CASCADE);
						        menuItem.setText(Messages.ExpListTable_take_priority_slot);
						        
						        addManueListener(menuItem);
						        
					        	table.setMenu(propSlotMenu);
							}
							
							propSlotMenu.setVisible(true);
						}else if(selType == 3){
							if(propExpSlotMenu == null) {
								propExpSlotMenu = new Menu(table);
						        
						        MenuItem menuItem = new MenuItem(propExpSlotMenu, SWT.PUSH);
						        menuItem.setText("Submit selected experiments");
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpSlotMenu, SWT.PUSH);
						        menuItem.setText("Submit Scheduled Experiments");
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpSlotMenu, SWT.CASCADE);
						        menuItem.setText("Clear selected experiments");
						        
						        addManueListener(menuItem);
						        
						        menuItem = new MenuItem(propExpSlotMenu, SWT.CASCADE);
						        menuItem.setText("Clear finished experiments");
						        
						        addManueListener(menuItem);
						        
					        	table.setMenu(propExpSlotMenu);
							}
							
							propExpSlotMenu.setVisible(true);
						}
					}catch(Exception e1){
						MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CONFIRM_TO_SELECT_EXPORSLOT);
					}					
				}	
			}
		});
	}
	
	/**
	 * Registers this object as the Selection listener of a menu item, so handleEvent receives the
	 * click.
	 */
	protected void addManueListener(MenuItem menuItem){
		menuItem.addListener(SWT.Selection, this);
	}
	
	/**
	 * Runs the action for the clicked menu item, chosen by comparing the item's text with each
	 * label. "Submit Scheduled Experiments" appears in both the experiment menu and the mixed
	 * menu, and both reach submitScheduledExps.
	 */
	@Override
	public void handleEvent(Event event) {
		if(!(event.widget instanceof MenuItem))
			return;
		
		MenuItem menuItem = (MenuItem)event.widget;
		// Submitting from the experiment menu first checks the license and that no stop is
		// pending. submitSelectedExp's result is not checked; the submit thread is marked
		// available in every case.
		if(menuItem.getText().equals(Messages.AutomationPopupMenu_submit)){
			if(!AutoExpManager.getInstance().checkLicense())
				return;
			
			if(!(SubmitExpThread.GetInst().isStopExpListEmpty())){
				logger.warn("Failed to submit the experiment! Please wait for the experiment to stop completely!");
				autoLog.warn("Failed to submit the experiment! Please wait for the experiment to stop completely!");
				MessageDialog.openWarning(null, "Warning", Messages.AutomationView_Failed_submit_wait_stop_finished);
				return;
			}
			
			submitSelectedExp();
			SubmitExpThread.GetInst().setAvailable(true);
		}else if(menuItem.getText().equals(Messages.AutomationPopupMenu_submitall)){
			if(!AutoExpManager.getInstance().checkLicense())
				return;

			if(!(SubmitExpThread.GetInst().isStopExpListEmpty())){
				logger.warn("Failed to submit the experiment! Please wait for the experiment to stop completely!");
				autoLog.warn("Failed to submit the experiment! Please wait for the experiment to stop completely!");
				MessageDialog.openWarning(null, "Warning", Messages.AutomationView_Failed_submit_wait_stop_finished);
				return;
			}
			
			autoLog.info("Submited all experiments!");
			submitAllExp();
			SubmitExpThread.GetInst().setAvailable(true);
		}else if(menuItem.getText().equals(Messages.AutomationPopupMenu_edit)){
			setEditStatus();
		}else if(menuItem.getText().equals(Messages.AutomationPopupMenu_cancelled)){
			setCancelledStatus();
		}else if(menuItem.getText().equals(Messages.AutomationPopupMenu_stop)){
			stopSelectExp();
		}else if(menuItem.getText().equals(Messages.ExpListTable_halt)){
			haltExp();
		}else if(menuItem.getText().equals(Messages.AutomationPopupMenu_delete)){
			deleteExp();
		}else if(menuItem.getText().equals(Messages.AutomationView_auto_copy)){
			copyExp();
		}else if(menuItem.getText().equals(Messages.AutomationPopupMenu_openWKS)){
			openWks();
		}else if(menuItem.getText().equals(Messages.AutomationPopupMenu_takepriority)){
			takePriority();
		}else if(menuItem.getText().equals(Messages.AutomationPopupMenu_clearslot)){
			clearSampleStatus();
		}else if(menuItem.getText().equals(Messages.AutomationPopupMenu_cycle)){
			setCycleTest(event);
		}else if(menuItem.getText().equals(Messages.AutomationPopupMenu_addExp)){	
			addExp();
		}else if(menuItem.getText().equals(Messages.ExpListTable_Add_CompExp)){
			addCompositeExp();
		}else if(menuItem.getText().equals(Messages.ExpListTable_Add_Script)){
			addScript();
		}else if(menuItem.getText().equals(Messages.ExpListTable_Show_Script)){
			showScript();
		}else if(menuItem.getText().equals(Messages.ExpListTable_Del_Script)){
			deleteScript();
		}else if(menuItem.getText().equals(Messages.ExpListTable_submit_slot_exps)){
			if(!AutoExpManager.getInstance().checkLicense())
				return;
			
			if(!(SubmitExpThread.GetInst().isStopExpListEmpty())){
				logger.warn("Failed to submit the experiment! Please wait for the experiment to stop completely!");
				MessageDialog.openWarning(null, "Warning", Messages.AutomationView_Failed_submit_wait_stop_finished);
				return;
			}
			
			submitSlotExps();
		}else if(menuItem.getText().equals(Messages.ExpListTable_take_priority_slot)){
			prioritySlot();
		}else if(menuItem.getText().equals(Messages.ExpListTable_super_priority)){
			takeSuperPriority();
		}else if(menuItem.getText().equals("Move experiment to daytime")){
			moveExp2DayOrNightTime("daytime");
		}else if(menuItem.getText().equals("Move experiment to nighttime")){
			moveExp2DayOrNightTime("nighttime");
		}else if(menuItem.getText().equals("Check Memleak")){
			// no action
		}else if(menuItem.getText().equals("Submit selected experiments")){
			submitSelectedExp();
		}else if(menuItem.getText().equals("Clear selected experiments")){
			clearAllSelectedExps();
		} else if(menuItem.getText().equals("Clear finished experiments")){
			clearSelectedFinishedExps();
		} else if(menuItem.getText().equals("Submit Scheduled Experiments")){
			submitScheduledExps();
		} else if(menuItem.getText().equals("Table Columns Setting")){
			columnsSetting();
		}else if(menuItem.getText().equals("Show User Information")){
			showUserInfo();
		}else if(menuItem.getText().equals("Execute the public script")){
			setUsePublicScript(event);
		} 

	}
	
	/**
	 * Moves one selected experiment between the day and night queues in day-night mode. The mode
	 * argument is "daytime" or "nighttime"; choosing the mode the experiment is already in only
	 * gets a warning.
	 */
	private void moveExp2DayOrNightTime(String expMode){
		int selectIndex = table.getSelectionIndex();
		if(selectIndex < 0){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "Please select an experiment!");
			return;
		}
		
		if(table.getSelectionCount() != 1){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "Please select an experiment!");
			return;
		}
		
		boolean isDayNightMode = AutomationConfig.GetInstance().getEnableDayNightMode().equals("1");
		if(!isDayNightMode){
			MessageDialog.openWarning(null, "Warning", "It's not day and night mode!");
			return;
		}
		
		IRowItem item = rowList.get(selectIndex);
		ExpData expData = null;
		if(item instanceof ExpRowItem){
			expData = ((ExpRowItem) item).expData;
			
			if(expMode.equals("daytime")){
				if(expData.isDayTimeExp()){
					MessageDialog.openWarning(null, "Warning", "The experiment(" + expData.getNmrFilePath() + ") is daytime experiment!");
					return;
				}
				
				// The daytime quota check passes true; the general duration check further down
				// passes false. A failing check shows its warning and stops the move.
				if(SubmitDequeue.getInst().checkUserExpsTimesExceeded(expData, true)){
					MessageDialog.openWarning(null, "Warning", "The available time for the user's daytime experiment is insufficient");
					return;
				}
				
				SubmitDequeue.getInst().moveExp2DayOrNight(expData,expMode);
			}else if(expMode.equals("nighttime")){
				if(!expData.isDayTimeExp()){
					MessageDialog.openWarning(null, "Warning", "The experiment(" + expData.getNmrFilePath() + ") is nighttime experiment!");
					return;
				}
			}
			
			if(SubmitDequeue.getInst().checkUserExpsTimesExceeded(expData, false)){
				MessageDialog.openWarning(null, "Warning", "The total duration of the experiment that the user can do exceeds the set value!");
				return;
			}
			
			SubmitDequeue.getInst().moveExp2DayOrNight(expData,expMode);	
		}
	}

	/**
	 * Removes the attached script from one selected experiment after the user confirms. The row is
	 * cast to ExpRowItem, which depends on this item existing only in the experiment-only menu.
	 */
	private void deleteScript() {
		int[] selections = table.getSelectionIndices();
		if(selections.length != 1){
			MessageDialog.openWarning(null, "Warning", Messages.ExpListTable_chose_oneExp_delScript);
			return;
		}
		
		int selectIndex = table.getSelectionIndex();	
		IRowItem item = rowList.get(selectIndex);
		ExpData expData = ((ExpRowItem) item).expData;
		
		// A script counts as present only when both the script text and the run-after setting are
		// non-empty.
		if(expData.getScript().isEmpty()||expData.getExeScripAfter().isEmpty()){
			MessageDialog.openWarning(null, "Warning", Messages.ExpListTable_No_script);
			return;
		}
		
		boolean isDel = MessageDialog.openQuestion(null,"Question", Messages.ExpListTable_Sure_delete_script);
		if(isDel){
			expData.setScriptName("");
			expData.setExeScripAfter("");
			expData.setScript("");
		}
	}

	/**
	 * Shows the attached script of one selected experiment, using the same presence rule as
	 * deleteScript.
	 */
	private void showScript() {
		int[] selections = table.getSelectionIndices();
		if(selections.length != 1){
			MessageDialog.openWarning(null, "Warning", Messages.ExpListTable_oneExp_ShowScript);
			return;
		}
		
		int selectIndex = table.getSelectionIndex();	
		IRowItem item = rowList.get(selectIndex);
		ExpData expData = ((ExpRowItem) item).expData;
		
		if(expData.getScript().isEmpty()||expData.getExeScripAfter().isEmpty()){
			MessageDialog.openWarning(null, "Warning", Messages.ExpListTable_No_script);
			return;
		}
		
		ShowScriptDialog dialog = new ShowScriptDialog(Display.getCurrent().getActiveShell(),expData);
		dialog.open();
	}

	/**
	 * Attaches a script chosen in ScriptDialog to one editable or cancelled experiment. An
	 * existing script is replaced only after the user confirms.
	 */
	private void addScript() {
		int[] selections = table.getSelectionIndices();
		if(selections.length != 1){
			MessageDialog.openWarning(null, "Warning", Messages.ExpListTable_oneExp_addScript);
			return;
		}
		
    	int selectIndex = table.getSelectionIndex();	
		IRowItem item = rowList.get(selectIndex);
		ExpData expData = ((ExpRowItem) item).expData;
		
		if(expData.getStatus()!=IAutomationConstants.EXP_STATUS_EDITABLE && expData.getStatus()!=IAutomationConstants.EXP_STATUS_CANCELLED){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.ExpListTable_Editable_status_addScript);
			return;
		}
			
		if(!expData.getScript().isEmpty()&&!expData.getExeScripAfter().isEmpty()){
			boolean isOverride = MessageDialog.openQuestion(null,"Question", Messages.ExpListTable_Script_existd_Remove);
			if(!isOverride){
				return;
			}
		}
		
		ScriptDialog scriptDialog = new ScriptDialog(Display.getCurrent().getActiveShell());			
		int open = scriptDialog.open();
		
		if(open ==Window.OK){
			expData.setScriptName(scriptDialog.getName());
			expData.setExeScripAfter(scriptDialog.getExeScriptAfter());
			expData.setScript(scriptDialog.getScript());
		}		
	}

    /**
     * Adds composite child experiments to the selected experiment, which must be the user's own,
     * named and numbered, and editable or cancelled. Each child records the parent's NMR file path
     * as its target; deleteExp and takeSuperPriority use that field to find related experiments.
     */
    private void addCompositeExp(){
    	int[] selections = table.getSelectionIndices();
    	if(selections.length != 1){
    		MessageDialog.openWarning(null, "Warning", Messages.ExpListTable_OneExp_addCompExp);
    		return;
    	}
    	int selectIndex = table.getSelectionIndex();	
    	int slotIndex = getSelectItemSlot(selectIndex);
		IRowItem item = rowList.get(selectIndex);
		ExpData expData = ((ExpRowItem) item).expData;
		
		if(!expData.getUser().equals(username)){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
			return;
		}

		if(expData.getName().isEmpty()||expData.getExpno().isEmpty()){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.ExpListTable_Empty_name_No);
			return;
		}
		
		if(expData.getStatus()!=IAutomationConstants.EXP_STATUS_EDITABLE && expData.getStatus()!=IAutomationConstants.EXP_STATUS_CANCELLED){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.ExpListTable_Editable_status_addCompExp);
			return;
		}
		
		String targetpath = expData.getNmrFilePath();
		SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);		
		// The parent's position in its slot and its row index are passed to createNewExp, so the
		// children are placed relative to the parent rather than at the end of the slot.
		int selectedExpInSlot = slotData.getExpIndex(expData);
		File automationFile = SystemPathManager.getAutomationPath();
		if(automationFile == null){
			logger.error("Failed to get automation path.");
			return;
		}
		
		// The composite choices are the Python scripts found by Py4jUtil. The first dialog gets
		// the full map; the list dialog then returns the ones to use.
		Map<String, CompositeExp> compositeExp = getCompositeExps();
		
		CompositeExpDialog dialog = new CompositeExpDialog(Display.getCurrent().getActiveShell(),compositeExp);		
		int open = dialog.open();
		
		if(open == Window.OK){
			CompositeExpListDialog listDialog = new CompositeExpListDialog(Display.getCurrent().getActiveShell(),compositeExp);
			int openList = listDialog.open();
			if(openList==Window.OK){
				List<CompositeExp> useExps = listDialog.getUseExp();
				for(CompositeExp compExp : useExps){
					// Each child shares the parent's name, solvent and directory and takes its
					// script and reference flags from the chosen composite entry; createExpData
					// then fills the rest.
					ExpData data = new ExpData(slotIndex+1);
		
					data.setScriptName(compExp.getName());
					data.setTarget(targetpath);
					data.setReference1(compExp.isReference1());
					data.setReference2(compExp.isReference2());
					data.setExeScripAfter(compExp.getExecutScriptAfter());
					data.setScript(compExp.getScript());
					
					data.setUser(username);
					data.setName(expData.getName(),false);
					data.setSolvent(expData.getSolvent());
					data.setDir(expData.getDir());
					
					data.setUserGroupId(UserManager.getInstance().getGroupId());

					data = ExpDataUtil.createExpData(slotData,data,compExp,userId);
					
					ExpDataUtil.createNewExp(slotData,data,compExp, selectedExpInSlot, userId, selectIndex);			
				}					
			}	
		}
    }

    /**
     * Opens the selected experiment's data file in the NMR editor. The file is dir/name/expno and
     * must exist as a regular file. Viewing another user's data needs either the open-others
     * permission or, after that check, a password check for the data.
     */
    private void openWks(){
    	int selected = table.getSelectionIndex();
    	IRowItem item = rowList.get(selected);
    	
    	if(item instanceof ExpRowItem){
    		ExpRowItem expRowItem = ((ExpRowItem) item);
    		if(!AutomationUtil.enableOpenOthersWks()&&!expRowItem.isBelongToUser(username)){
    			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
    			return;
    		}
    		
			String filepath = expRowItem.expData.getDir();
			String name = expRowItem.expData.getName();
			String fileName = expRowItem.expData.getExpno();
	    	File nmrFile = new File(filepath+"/"+name,fileName);
			if(!nmrFile.exists() || nmrFile.isDirectory()){
				MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CONFIRM_FILEPATH_NOTEXIT);
				return;
			}
						
			// Backslashes are turned into forward slashes so the data ID, which uses "/" as its
			// separator, gets one path form on every platform.
			String nmrFilePath = nmrFile.getAbsolutePath().replace("\\", "/");
	    	NmrDataID nmrDataId=new NmrDataID(nmrFilePath,"/");
			if(!expRowItem.isBelongToUser(username)&&!Util.verifyPassWord(nmrDataId))
				return;
			
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			DiagEditorInput dei = new DiagEditorInput(nmrFilePath,nmrDataId);
			
			boolean wsContainSpec = AutomationUtil.wsContainSpec(nmrDataId);
			// The editor's show style is 1 when the workspace already holds a spectrum and 0
			// otherwise.
			int styleStatus = !wsContainSpec ? 0 : 1;
			dei.setShowStyle(styleStatus);
			
			try{
				// The editor opens only when the open-workspace limit allows it and the data
				// loads. The page is set to 0, parameter editing is enabled, and the path is added
				// to the history.
				if(new OpenEditorHandler().verifyOpenedWorkSpaceNum() && OpenNmrEditorHelper.initData(dei.getNmrDataId())){
					NMREditor editor = (NMREditor) page.openEditor(dei, "com.solrotra.nmr.process.workspace.nmreditor");
					if(editor != null) {
						editor.setActiveEditorPage(0);
						editor.setEditorTitle(nmrFile.getName());
						
						AutoDataProcess dataProcess = new AutoDataProcess();
						dataProcess.enableParaPageEdit("com.solrotra.nmr.process.parameterpage",
								"com.solrotra.nmr.process.parameterpage.editor.helper.ParaPageEditManager", editor);

						NmrHistory.getInstance().addPath(nmrDataId.toShowString(), true);
					}
				}
			}catch(Exception e){
				MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CONFIRM_FAILED_OPEN_WKS);
			}
    	}
	}

	/**
	 * True when only experiment rows are selected, false when only other rows are. A mixed or
	 * empty selection throws, which the callers treat as an invalid selection.
	 */
	public boolean isExpItem() throws Exception{
    	int[] select = table.getSelectionIndices();
    	
    	int i = 0;
    	int j = 0;
    	for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem)
				i++;
			else
				j++;
    	}
    	if(i > 0 && j == 0)
    		return true;
    	else if(j > 0 && i== 0)
    		return false;
    	else{
    		throw new Exception();
    	}
    }
	
    /**
     * Classifies the selection for the popup menu: 0 empty, 1 experiment rows only, 2 slot rows
     * only, 3 mixed.
     */
    public int getSelectedItemType() {
    	int[] select = table.getSelectionIndices();
    	if(select.length == 0)
    		return 0;
    	
    	int i = 0;
    	int j = 0;
    	for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem)
				i++;
			else
				j++;
    	}
    	if(i > 0 && j == 0)
    		return 1;
    	else if(j > 0 && i== 0)
    		return 2;
    	else{
    		return 3;
    	}
    }
    
    /**
     * True when only slot rows are selected, false when only experiment rows are. A mixed or empty
     * selection throws, like isExpItem.
     */
    public boolean isSlotItem() throws Exception{
    	int[] select = table.getSelectionIndices();
    	
    	int i = 0;
    	int j = 0;
    	for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem)
				i++;
			else if(item instanceof SlotRowItem)
				j++;
    	}
    	if(i > 0 && j == 0)
    		return false;
    	else if(j > 0 && i== 0)
    		return true;
    	else{
    		throw new Exception();
    	}
    }
    
	/**
	 * Releases every experiment row and unregisters from AutoExpManager, so no callback reaches
	 * this table after it is disposed.
	 */
	void dispose() {
		for(IRowItem rowItem : rowList){
			if(rowItem instanceof ExpRowItem){
				((ExpRowItem) rowItem).dispose();
			}
		}
		
		AutoExpManager.getInstance().removeExpTableListener();
	}
		
	/**
	 * Callback that empties the table. Experiment rows are detached from their slots, both lists
	 * and the table are cleared, and only the slot headers are rebuilt; experiment rows come back
	 * through refreshTable or later addExp callbacks.
	 */
	@Override
	public void clearTable(){
		for(IRowItem rowItem : rowList){
			if(rowItem instanceof ExpRowItem){
				((ExpRowItem) rowItem).detachToTable();
				((ExpRowItem) rowItem).removeFromSlotList();
			}
		}
		
		table.pack();
    	table.getParent().layout();
		
		rowList.clear();
		slotRowList.clear();
		table.removeAll();		
		
		initSlotRow();
	}

	/**
	 * Re-adds a row for every experiment AutoExpManager holds, using the same slot-ordered
	 * insertion as at startup.
	 */
	public void refreshTable(){
		initExpData();
	}
	
	/**
	 * Asks AutoExpManager to stop each selected experiment. The start-stop time and the monitor
	 * timer are set once before the loop. A row owned by another user (without stop-all
	 * permission) ends the loop, and rows before it have already been stopped.
	 */
	void stopSelectExp() {
		int selectCount = table.getSelectionCount();
		if(selectCount < 0){
			logger.error("selectCount < 0");
			return;
		}
		
		if(!SubmitExpThread.GetInst().isSuitableForStopAutomation()){
			NMRLog.error(Messages.AutomationView_Error_Invalid_StopAutoExps_IncurrStatus);
			return;
		}
		
		if(!(SubmitExpThread.GetInst().isStopExpListEmpty())){
			logger.warn("Failed to stop the experiment! Please wait for the experiment to stop completely!");
			MessageDialog.openWarning(null, "Warning", "Failed to stop the experiment! Please wait for the experiment to stop completely!");
			return;
		}
		
		int[] select = table.getSelectionIndices();
		AutoExpManager.getInstance().setStartStopAndLock(new Date()); 
		AutoExpManager.getInstance().setMonitorTimer(true);
		for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem){
				ExpRowItem expRowItem = (ExpRowItem) item;
				if(!expRowItem.isBelongToUser(username)&&!AutomationUtil.enableStopAllExps()){
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
					return;
				}
				
				ExpData expData = expRowItem.expData;
				logger.info("Start to stop experiment:" + expData.getNmrFilePath());
				NMRLog.info(Messages.ExpListTable_start_stop_exp + expData.getNmrFilePath());
				AutoExpManager.getInstance().stopOneExp(expData, false); 
				expRowItem.cancelTakepriority();
			}
		}
	}

	/**
	 * Returns the local username loaded by initUserInfo.
	 */
	private String getUserName() {
		return username;
	}

	/**
	 * Loads the local user's id, name and role from UserManager. The constructor calls it last,
	 * after rows and menus are built.
	 */
	private void initUserInfo(){
		userId = UserManager.getInstance().getLocalUserId();
		username = UserManager.getInstance().getLocalUsername();
		roleName = UserManager.getInstance().getRoleName();
	}
	
	/**
	 * Gives priority to one selected experiment. Slot rows are refused, the user needs the
	 * priority permission, and only submitted experiments qualify.
	 */
	private void takePriority(){
    	int selectCount = table.getSelectionCount();
    	if(selectCount < 0||selectCount > 1){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE);
    		return;
    	}
    	
    	int select = table.getSelectionIndex();
    	
    	IRowItem item = rowList.get(select);
    	if(item instanceof SlotRowItem){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_EXPERIMENT);
    		return;
    	}else if(item instanceof ExpRowItem){
    		ExpRowItem expRowItem = (ExpRowItem)item;
    		
    		if(!AutomationUtil.enablePriority()){
				logger.warn("You don't hava permission to take priority!");
				autoLog.warn("You don't hava permission to take priority");
				UILogs.warn("You don't hava permission to take priority!");
				MessageDialog.openWarning(null, "Warning", "You don't hava permission to take priority!");
        		return;
    		}
    		
    		if(expRowItem.getExpStatus() != IAutomationConstants.EXP_STATUS_SUBMITTED){
    			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_ONLY_SUBMITTED_EXPERIMENT_CAN_TAKE_PRIORITY);
        		return;
    		}
    		
    		expRowItem.takePriority();
    	}
	}

	/**
	 * Deletes every experiment in the selected slots after one confirmation. A selection holding
	 * any experiment row returns with nothing done. Each slot needs permission and must have no
	 * submitted, queued or running experiment.
	 */
	private void deleteSlotExps(){
		int selectCount = table.getSelectionCount();
		
		if(selectCount <= 0){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE);
			return;
		}
		
		int[] select = table.getSelectionIndices();
		// A set, so each slot is cleared only once and records are saved only when at least one
		// slot was chosen.
		HashSet<Integer> resetSampleIndices = new HashSet<Integer>();
		for(int index:select){
			IRowItem rowItem = rowList.get(index);
			if(rowItem instanceof ExpRowItem){
				return;
			}else if(rowItem instanceof SlotRowItem){
				SlotRowItem slotRowItem = (SlotRowItem)rowItem;
				if(!AutomationUtil.enableDelAllExps() && !slotRowItem.isSlotAvailable(username)){
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
					return;
				}
				if(slotRowItem.hasSubmittedAndQueuedAndRunningExps()) {
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "Submitted experiments cannot be deleted!");
					return;
				}
				resetSampleIndices.add(slotRowList.indexOf(rowItem));
			}
		}		
		
		boolean isOk  = MessageDialog.openQuestion(null, "Question", Messages.ExpListTable_Question_del_exps_slot);
		if(!isOk)
			return;
		
		for(int slotIndex :resetSampleIndices){
			removeExpBySlot(slotIndex); 
		}
		
		if(!resetSampleIndices.isEmpty()){
			AutoExpManager.getInstance().saveAutomationRecords();	
		}
		
		table.notifyListeners(SWT.KeyDown, null);				
		table.getParent().layout();
	}
	
	/**
	 * Clears the sample status of the slots touched by the selection by removing all their
	 * experiments. Selected experiments must be done or failed, and each touched slot must be
	 * resettable. One failing row stops the action before anything is removed.
	 */
	private void clearSampleStatus() {
    	int selectCount = table.getSelectionCount();
    	if(selectCount <= 0){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE);
    		return;
    	}
		
		int[] select = table.getSelectionIndices();
		HashSet<Integer> resetSampleIndices = new HashSet<Integer>();
		for(int index:select){
			IRowItem rowItem = rowList.get(index);
			if(rowItem instanceof ExpRowItem){
				ExpRowItem expRowItem = (ExpRowItem)rowItem;
				if(expRowItem.getExpStatus() != IAutomationConstants.EXP_STATUS_DONE && expRowItem.getExpStatus() != IAutomationConstants.EXP_STATUS_ERROR){
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_RESET_SAMPLE_STATUS);
					return;
				}
				
				// ExpRowItem reports a 1-based slot number, so 1 is subtracted to get the index
				// used by AutoExpManager and by this set.
				int resetSlotIndex = expRowItem.getSlotIndex() - 1;
				if(!AutoExpManager.getInstance().getSlot(resetSlotIndex).isResetAble()){
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_RESET_SAMPLE_STATUS);
					return;
				}
				
				resetSampleIndices.add(expRowItem.getSlotIndex() - 1);
			}else if(rowItem instanceof SlotRowItem){
				SlotRowItem slotRowItem = (SlotRowItem)rowItem;
				if(!slotRowItem.isResetable()){
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_RESET_SAMPLE_STATUS);
					return;
				}
				
				resetSampleIndices.add(slotRowList.indexOf(rowItem));
			}
		}		
		
		boolean isOk  = MessageDialog.openQuestion(null, "Question", "Are you sure you want to delete the selected experiment?");
		if(!isOk)
			return;
		
		for(int slotIndex :resetSampleIndices){
			removeExpBySlot(slotIndex); 
		}
		
		if(!resetSampleIndices.isEmpty()){
			AutoExpManager.getInstance().saveAutomationRecords();	
		}
		
		table.notifyListeners(SWT.KeyDown, null);				
		table.getParent().layout();
	}
	
	/**
	 * Removes every experiment row of one slot and keeps the header. The range starts at the
	 * slot's header and ends at the row before the next header, or at the last row for the last
	 * slot. Example: rows [S0, e1, e2, S1]; slot 0 gives start 0 and end 2, so e1 and e2 go.
	 */
	public void removeExpBySlot(int slotIndex){
		logger.info("remove exp under the slot..");
		if(slotIndex >= slotRowList.size()){
			logger.error("slotIndex >= slotRowList.size() :" + slotRowList.size());
			return;
		}
		
		int expCount = AutoExpManager.getInstance().getExpCount(slotIndex);
		// An empty slot returns here, so the range below always contains at least one experiment
		// row.
		if(expCount == 0){
			logger.error("expCount == 0");
			return;
		}
		
		SlotRowItem slotRowItem = slotRowList.get(slotIndex);
		int startIndex = rowList.indexOf(slotRowItem);
		
		int endIndex = startIndex + 1;  
		if(slotIndex == slotRowList.size() - 1){
			endIndex = rowList.size() - 1;
		}else{
			SlotRowItem nextSlotRowItem = slotRowList.get(slotIndex + 1);
			endIndex = rowList.indexOf(nextSlotRowItem) - 1;
		}

		List<ExpRowItem> removeExpRowList = new ArrayList<ExpRowItem>();
		for(int i = startIndex;i <= endIndex;i++){
			IRowItem rowItem = rowList.get(i);
			if(rowItem instanceof ExpRowItem){
				ExpRowItem expRowItem = (ExpRowItem) rowItem;				
				removeExpRowList.add(expRowItem);         
			}
		}
		
		for(ExpRowItem rowItem : removeExpRowList){
			rowItem.detachToTable();
			rowItem.removeFromSlotList();
			rowList.remove(rowItem);
		}
		
		// Table rows are removed after rowList changes, using indices computed before that change;
		// the table still has the old layout at this point. The header at startIndex is left in
		// place.
		table.remove(startIndex+1,endIndex);
	}

	/**
	 * True when the global system status is 1.
	 */
	private boolean checkSysStatus(){
		if(NmrGlobal.getInstance().getSysStatus() == 1)
			return true;
		else	
			return false;
	}
	
	/**
	 * For a SWT.CHECK item, the selection already shows the new toggled state when this runs, and
	 * that state is stored in the config.
	 */
	private void setCycleTest(Event event){
		if(!(event.widget instanceof MenuItem))
			return;
			
		MenuItem menuItem = (MenuItem)event.widget;
		boolean selected = menuItem.getSelection();
		
		AutomationConfig.GetInstance().setCycleExperimenet(selected);
	}

	/**
	 * Removes the priority mark from every experiment row.
	 */
	public void cancelTakepriority(){
		for(IRowItem rowItem : rowList){
			if(rowItem instanceof ExpRowItem){
				((ExpRowItem) rowItem).cancelTakepriority();
			}
		}
	}

	/**
	 * Stores the check state for the experiment at the primary selection index only, even when
	 * several rows are selected.
	 */
	private void setUsePublicScript(Event event){
		if(!(event.widget instanceof MenuItem))
			return;
			
		MenuItem menuItem = (MenuItem)event.widget;
		boolean selected = menuItem.getSelection();
		
		int selectIndex = table.getSelectionIndex();
		IRowItem item = rowList.get(selectIndex);
		ExpData expData = ((ExpRowItem) item).expData;
		expData.setExecutePublicScript(selected);
	}
	
	/**
	 * Like cancelTakepriority, but only for experiments owned by the given user.
	 */
	public void cancelTakepriorityForUser(String username){
		for(IRowItem rowItem : rowList){
			if(rowItem instanceof ExpRowItem && ((ExpRowItem)rowItem).expData.isBelongToUser(username)){
				((ExpRowItem) rowItem).cancelTakepriority();
			}
		}
	}

    /**
     * Builds the composite experiment choices from Py4jUtil's script map, name to path, with each
     * script's contents read in. A LinkedHashMap keeps the order in which the source map returns
     * its keys. If no scripts are found, a warning is shown and null is returned.
     */
    private Map<String,CompositeExp> getCompositeExps(){	
		Map<String, String> files = Py4jUtil.getAutoPyScriptFiles();
		if(files == null || files.isEmpty()){
			MessageDialog.openWarning(null, "Warning", "Unable to get the system/data/automation/script/python files in the directory!");
			return null;
		}
		
		Map<String,CompositeExp> coMap = new LinkedHashMap<String,CompositeExp>();
		
		CompositeExp compositeExp = null;
		for(String key :files.keySet()){
			compositeExp = new CompositeExp();
			compositeExp.setName(key);
			compositeExp.setPath(files.get(key));
					
			String script = AutomationFileUtil.readScriptContents(files.get(key));
			compositeExp.setScript(script);
					
			coMap.put(key, compositeExp);
		}
		
		return coMap;
	}

	/**
	 * Moves all submitted experiments of the selected slot ahead in the queue. The user's roles
	 * are read from the database and any role with the priority flag grants permission. The action
	 * is refused in day-night mode, and only a slot header row is acted on.
	 */
	private void prioritySlot(){
		boolean enablePriority = false;
		
		List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
		if(userRoles != null && !userRoles.isEmpty()) {
			for(Role currRole : userRoles){
				if(currRole.isEnablePriority()) {
					enablePriority = true;
					break;
				}
			}
		}
		
		if(!enablePriority){
			logger.warn("You don't hava permission to take priority!");
			autoLog.warn("You don't hava permission to take priority!");
			UILogs.warn("You don't hava permission to take priority!");
			MessageDialog.openWarning(null, "Warning", "You don't hava permission to take priority!");
        		return;
		}
		
    	int selectCount = table.getSelectionCount();
    	if(selectCount < 0 || selectCount > 1){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE);
    		return;
    	}
		
		String isDayNightMode = AutomationConfig.GetInstance().getEnableDayNightMode();
		boolean isDayNightModeBool = isDayNightMode.equals("1");
	    if(isDayNightModeBool){
	    	logger.warn("Samples cannot be prioritized in day-night mode!");
			autoLog.warn("Samples cannot be prioritized in day-night mode!");
			MessageDialog.openWarning(null, "Warning", "Samples cannot be prioritized in day-night mode!");
			return;
	    }
    	  	
    	int selectIndex = table.getSelectionIndex();	
		IRowItem item = rowList.get(selectIndex);
		
		if(item instanceof SlotRowItem){
			int slotIndex = getSelectItemSlot(selectIndex);
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			List<ExpData> slotExps = SubmitDequeue.getInst().getSubmittedExpsInSlot(slotData.getSlotNumber());
			
			if(slotExps.isEmpty()){
				logger.warn("No experiments can be prioritized!");
				NMRLog.warn("No experiments can be prioritized!");
				return;
			}
			
			// Any scheduled experiment in the slot blocks the slot priority, because it must run
			// at its own time.
			boolean hasScheduledTime = false;
			for(ExpData expData : slotExps) {
				if(expData.getScheduledTime() != null) {
					hasScheduledTime = true;
					break;
				}
			}
			
			if(hasScheduledTime) {
				MessageDialog.openConfirm(null, "Confirm", "Scheduled experiments cannot be taken priority!");
				return;
			}
			
			ExpData firstExp = slotExps.get(0);
			
			if(!AutomationUtil.enablePriority()){
				MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
				return;
			}
			
			// hasPriority stays true only when every submitted experiment is already prioritized;
			// the first one that is not clears it and ends the loop.
			boolean hasPriority = false;
			for(ExpData expData : slotExps){
				if(expData.isPriority()){
					hasPriority = true;
				}else{
					hasPriority = false;
					break;
				}
			}
			
			if(hasPriority){
				MessageDialog.openInformation(null, "Confirm", "The slot has been token priority!");
				return;
			}

			// Default priority "1" waits for the slot that is running to finish; any other value
			// takes the front position at once.
			String defaultPriority = AutomationConfig.GetInstance().getDefaultPriority();
			boolean isPriorityFinished = false;
			if(defaultPriority.equals("1")){
				isPriorityFinished = SubmitDequeue.getInst().takePriorityWaitSlotCompleted(slotExps);
			}else{
				isPriorityFinished = SubmitDequeue.getInst().takePriorityImmediately(slotExps);
			}
			
			// After a successful move, the first experiment's default tune, lock and shim are
			// recomputed in mode 2 with time calculation briefly on. The queue is refreshed when
			// scheduled experiments exist, then the times are updated.
			if(isPriorityFinished){
				firstExp.setCalTime(true);				
				ExpDefaultOptionUtil.setDefaultSTM(firstExp,2);
				ExpDefaultOptionUtil.setLockShim(firstExp,2);
				firstExp.setCalTime(false);
				if(SubmitDequeue.getInst().hasScheduledExps()){
					SubmitDequeue.getInst().refreshExpDequeue();
				}
				
				SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());	
			}
		}
	}
	
    /**
     * Submits each editable experiment in the selected slot. A selection of 0 or 1 rows passes the
     * count check; only a slot header row then leads to a submission.
     */
    private void submitSlotExps() {
		int selectCount = table.getSelectionCount();
		if(selectCount >= 0 && selectCount <= 1){
			if(!SubmitExpThread.GetInst().isSuitableForAutomation()){
				logger.error(Messages.ExpRowItem_CurrentStatus_Notsuitable_Submit);
				NMRLog.error(Messages.ExpRowItem_CurrentStatus_Notsuitable_Submit);
				return;
			}
		}else{
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE);
			return;
		}
		
    	int selectIndex = table.getSelectionIndex();	
		IRowItem item = rowList.get(selectIndex);
		
		if(item instanceof SlotRowItem){
			int slotIndex = getSelectItemSlot(selectIndex);
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			List<ExpData> expDatas = slotData.getEditableExps();
			if(expDatas.isEmpty()){
				logger.warn("There is no suitable experiments in slot " + slotData.getSlotNumber());
				UILogs.warn("There is no experiments in slot " + slotData.getSlotNumber());
				return;
			}

			logger.info("Start to submit experiments of slot(" + slotData.getSlotNumber() + ")");
			NMRLog.info("Start to submit experiments of slot(" + slotData.getSlotNumber() + ")");
			
			// Ownership is checked against the slot's first editable experiment; further below,
			// each experiment is also filtered by owner or start-all permission.
			if(!expDatas.get(0).getUser().equals(username)&&!AutomationUtil.enableStartAllExps()){
				MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
				return;
			}
			
			boolean hasScheduledExps = false;
			for(ExpData expData : expDatas) {
				if(expData.getScheduledTime() != null) {
					hasScheduledExps = true;
					break;
				}
			}
			
			boolean submitScheduledExps = false;
			if(hasScheduledExps) {
				boolean isOK = MessageDialog.openQuestion(null, "Question", "There are scheduled experiments in the submitted experimental queue. Are you sure to submit the experiments according to the scheduled time?");
				if(isOK){
					submitScheduledExps = true;
				}
			}
			
			// Experiments are submitted one at a time. A failed validity check, a path check, a
			// declined overwrite or a queue error stops the loop, and experiments already
			// submitted stay submitted and saved.
			for(ExpData expData : expDatas){
				
				if(expData.getScheduledTime() != null && !submitScheduledExps){
					continue;
				}
				
				if(AutomationUtil.enableStartAllExps() || expData.isBelongToUser(username)){									
					if(AutoExpDequeUtil.checkExpValid(expData) != AutoExpDequeUtil.EXP_VALIDATION_VALID_EXP){
						MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
						return;
					}
					
					if(!AutoExpDequeUtil.checkSingleFullPath(expData)){
						return;
					}
					
					String expFilePath = expData.getNmrFilePath();
					File nmrFile = new File(expFilePath);
					// Existing data at the target path is overwritten only after the user confirms
					// for that experiment.
					if(nmrFile.exists()){
						logger.info("The data of experiment(" + expFilePath + ") is exist.");
						boolean isOverwrite = MessageDialog.openQuestion(null, "Question", NLS.bind(Messages.ExpListTable_exp_exist_and_overwrite, "(" + expFilePath + ")"));
						if(!isOverwrite)
							return;
					}
						
					boolean isSubmitted = SubmitDequeue.getInst().addExpData(expData);
					if(!isSubmitted){
						logger.error("Failed to submit experiment of " + expFilePath);
						return;
					}
					
					AutoExpManager.getInstance().saveAutomationRecords();	
				}
				
			}
		}
	}
    
    /**
     * Clears done experiments after ClearDoneDialog: those of all users when the dialog says so,
     * otherwise only the login user's. Error experiments are kept. Returns false when the dialog
     * is cancelled or nothing matches.
     */
    public boolean clearDoneExp(){
    	ClearDoneDialog clearDoneDialog = new ClearDoneDialog(Display.getDefault().getActiveShell());
    	
    	int open = clearDoneDialog.open();
    	if(open != Window.OK)
    		return false;
    	
    	List<ExpRowItem> removeExpRowList = new ArrayList<ExpRowItem>(); 
    	boolean isClearAll = clearDoneDialog.isClearAll();
    	if(isClearAll){
	    	for(IRowItem rowItem:rowList){
	    		if (rowItem instanceof ExpRowItem) {
	    			ExpRowItem expRowItem = (ExpRowItem) rowItem;
	    			ExpData expData =expRowItem.expData;
					if(expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE){
						removeExpRowList.add(expRowItem);
		    		}
				} 
	    	}
    	}else{
    		String loginName = UserManager.getInstance().getLocalUsername();
    		
	    	for(IRowItem rowItem:rowList){
	    		if (rowItem instanceof ExpRowItem) {
	    			ExpRowItem expRowItem = (ExpRowItem) rowItem;
	    			ExpData expData =expRowItem.expData;
					if(expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE&&expData.getUser().equals(loginName)){
						removeExpRowList.add(expRowItem);
		    		}
				} 
	    	}
    	}
    	
    	if(removeExpRowList.isEmpty())
        	return false;
    	
    	// Each row's index is looked up just before it is removed. Earlier removals shift later
    	// rows, so a saved index would be wrong by the time it is used.
    	for(ExpRowItem expRowItem : removeExpRowList){
    		int index = rowList.indexOf(expRowItem);
    		expRowItem.detachToTable();
			expRowItem.removeFromSlotList();
			rowList.remove(expRowItem);
			table.remove(index);
    	}
    	
    	table.notifyListeners(SWT.KeyDown, null);				
		table.getParent().layout();
		
    	return true;
    }

	/**
	 * Puts experiments at the very front of the queue. A slot header selects the slot's submitted
	 * experiments; an experiment row selects itself, or its whole composite group after the user
	 * confirms. Every experiment in a group must be no further along than SUBMITTED.
	 */
	public boolean takeSuperPriority(){
		int selectCount = table.getSelectionCount();
		if(selectCount < 0 || selectCount > 1){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE);
			return false;
		}
		
    	int selectIndex = table.getSelectionIndex();	
		IRowItem item = rowList.get(selectIndex);
		
		List<ExpData> slotExps = new LinkedList<ExpData>();
		if(item instanceof SlotRowItem){
			int slotIndex = getSelectItemSlot(selectIndex);
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			slotExps = SubmitDequeue.getInst().getSubmittedExpsInSlot(slotData.getSlotNumber());
		}else if(item instanceof ExpRowItem){
			ExpData expData = ((ExpRowItem) item).expData;
			
			int slotIndex = AutoExpManager.getInstance().getSlotIndex(expData);
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			// An empty target marks a possible composite parent. A non-empty target marks a child,
			// and a child always brings its group in.
			if(expData.getTarget().isEmpty()){
				if(!slotData.hasComposizeExps(expData)){
					slotExps.add(expData);
				}else{
					boolean isOk = MessageDialog.openQuestion(null, "Question", Messages.ExpListTable_composite_exp_and_takepriority_relateexp);
					if(isOk){
						slotExps = slotData.getCompositeExps2(expData);
					}else{
						return false;
					}
				}
			}else{
				boolean isOk = MessageDialog.openQuestion(null, "Question", Messages.ExpListTable_composite_exp_and_takepriority_relateexp);
				if(isOk){
					slotExps = slotData.getCompositeExps2(expData);
				}else{
					return false;
				}
			}
			
			for(ExpData eData : slotExps) {
				if(eData.getStatus() > IAutomationConstants.EXP_STATUS_SUBMITTED) {
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_ONLY_SUBMITTED_EXPERIMENT_CAN_TAKE_PRIORITY);
					return false;
				}
			}
		}else{
			return false;
		}
		
		if(slotExps.isEmpty()){
			logger.info("There is no experiment need to take priority.");
			return false;
		}
		
		boolean hasScheduledTime = false;
		for(ExpData expData : slotExps) {
			if(expData.getScheduledTime() != null) {
				hasScheduledTime = true;
				break;
			}
		}
		
		// Any scheduled experiment blocks super priority, as in prioritySlot.
		if(hasScheduledTime) {
			MessageDialog.openConfirm(null, "Confirm", "Scheduled experiments cannot be taken priority!");
			return false;
		}
		
		boolean isPriorityFinished = false;
		isPriorityFinished = SubmitDequeue.getInst().takeSuperPriority(slotExps);
		
		// On success the first experiment's tune, lock and shim defaults are recomputed in mode 2,
		// the queue is refreshed if it has scheduled experiments, and times are updated.
		if(isPriorityFinished){
			ExpData firstExp = slotExps.get(0);
			firstExp.setCalTime(true);				
			ExpDefaultOptionUtil.setDefaultSTM(firstExp,2);
			ExpDefaultOptionUtil.setLockShim(firstExp,2);
			firstExp.setCalTime(false);
			
			if(SubmitDequeue.getInst().hasScheduledExps()){
				SubmitDequeue.getInst().refreshExpDequeue();
			}
			
			SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());	
		}	
		
		 return true;
	}

	/**
	 * Marks selected editable experiments as cancelled. Unlike setEditStatus there is no
	 * permission override: every selected experiment must belong to the local user, or nothing
	 * changes.
	 */
	private void setCancelledStatus() {
		int selectCount = table.getSelectionCount();
		
		if(selectCount <= 0){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE);
			return;
		}
		
		int[] select = table.getSelectionIndices();	
		for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem){
				if(!((ExpRowItem) item).isBelongToUser(username)){
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
					return;
				}
			}
		}
		
		for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem){
				ExpRowItem expRowItem = ((ExpRowItem) item);
				int status = expRowItem.getExpStatus();
				// Only editable experiments can be cancelled. In GxP mode each gets a warning
				// instead; otherwise records are saved after each change.
				if(status == IAutomationConstants.EXP_STATUS_EDITABLE){
					if(NmrGlobal.getInstance().isGxPMode()){
						MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "\u200cModification of experimental status is not permitted under GxP regulations.\u200c");
					}else{
						((ExpRowItem) item).setExpCancelled();
						AutoExpManager.getInstance().saveAutomationRecords();
					}			
				}
				else MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "Only experiments with a status of 'Editable' can be changed to status of 'Cancelled'!");
			}
		}
	}

	/**
	 * Halts one selected experiment, handling three status ranges: submitted (still waiting),
	 * between submitted and acquiring, and acquiring. Any other status is only logged. The owner,
	 * or a user with stop-all permission, may halt.
	 */
	private void haltExp() {
		int selectCount = table.getSelectionCount();
    	if(selectCount < 0||selectCount > 1){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE);
    		return;
    	}
    	
    	int selectIndex = table.getSelectionIndex();
    	IRowItem item = rowList.get(selectIndex);
    	if(item instanceof ExpRowItem){
			ExpData expData = ((ExpRowItem) item).expData;
			if(!expData.isBelongToUser(username)&&!AutomationUtil.enableStopAllExps()){
				MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
				return;
			}
			
			logger.info("Start to stop experiment:" + expData.getNmrFilePath());
			if(expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED){
				// The position in the queue is read before removal. After removal, the experiment
				// that moves into that position is the next one, and time estimates are
				// recalculated from it onward.
				int expIndex = SubmitDequeue.getInst().getExpIndex(expData);
				if(expIndex == -1)
					return;
				
				if(!(SubmitExpThread.GetInst().isStopExpListEmpty())){
					logger.warn("Failed to halt! Please wait for the experiment to stop completely!");
					MessageDialog.openWarning(null, "Warning", "Please wait for the experiment to stop completely!");
					return;
				}
				AutoExpManager.getInstance().setStartStopAndLock(new Date()); 
				AutoExpManager.getInstance().setMonitorTimer(true);
				
				if(expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED){
					expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
					SubmitDequeue.getInst().removeExpData(expData);
				}
				expData.setExpTime(-1);
				expData.setAcquringTime(-1);
				
				CalExpTimeThread.getInst().removeExp(expData);
				SubmitExpThread.GetInst().stopOneExp(expData, 0);
				
				// The next experiment gets mode 4 tune, lock and shim defaults. It and every later
				// entry of the queue list are then passed to CalExpTimeThread for new time
				// estimates.
				ExpData nextExp = SubmitDequeue.getInst().getExpDataByIndex(expIndex);
				if(nextExp == null){
					logger.error("nextExp == null");
					return;
				}
				
				nextExp.setCalTime(false);
				ExpDefaultOptionUtil.setDefaultSTM(nextExp,4);
				ExpDefaultOptionUtil.setLockShim(nextExp,4);
				nextExp.setCalTime(true);
				
				List<ExpData> submittedList = AutoExpManager.getInstance().getExpDequeueList();				
				if(!submittedList.contains(nextExp)){
					logger.error("submittedList not contains nextExp");
					return;
				}
				
				List<ExpData> afterExpList = submittedList.subList(submittedList.indexOf(nextExp), submittedList.size());			
				CalExpTimeThread.getInst().addExp(afterExpList);
				
			}else if(expData.getStatus()>IAutomationConstants.EXP_STATUS_SUBMITTED&&expData.getStatus()<IAutomationConstants.EXP_STATUS_ACQUIRING){
				if(!(SubmitExpThread.GetInst().isStopExpListEmpty())){
					logger.warn("Failed to halt! Please wait for the experiment to stop completely!");
					MessageDialog.openWarning(null, "Warning", "Please wait for the experiment to stop completely!");
					return;
				}
				AutoExpManager.getInstance().setStartStopAndLock(new Date()); 
				AutoExpManager.getInstance().setMonitorTimer(true);		
				
				// A queued or preparing experiment returns to editable and leaves the queue. If
				// the queue is not empty, its new head is recalculated in mode 4 before the stop
				// request is sent.
				expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE,true);
				
				CalExpTimeThread.getInst().removeExp(expData);
				SubmitDequeue.getInst().removeExpData(expData);			
				if(SubmitDequeue.getInst().getDequeueSize() > 0){
					ExpData expData2 = SubmitDequeue.getInst().getExpDataByIndex(0);
					expData2.setCalTime(true);
					ExpDefaultOptionUtil.setDefaultSTM(expData2,4);
					ExpDefaultOptionUtil.setLockShim(expData2,4);
					
					if(SubmitDequeue.getInst().hasScheduledExps())
						SubmitDequeue.getInst().refreshExpDequeue();
					
					SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
					
					expData2.setCalTime(false);
				}			
				
				SubmitExpThread.GetInst().stopOneExp(expData, 0);
				expData.setExpTime(-1);
				expData.setAcquringTime(-1);
			}else if(expData.getStatus() == IAutomationConstants.EXP_STATUS_ACQUIRING){
				// An acquiring experiment is halted through the IExpCommand OSGi service. The stop
				// time and the monitor are set only after the service has been obtained.
				if(Activator.getOsgiContext() == null){
					logger.error("Failed to get osgi context.");
					return;
				}
				
				ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCommand.class.getName()); 
				if(ref==null) {
					logger.error("Failed to get service reference");
					return;
				}
									
				IExpCommand expService = (IExpCommand) Activator.getOsgiContext().getService(ref);
				if(expService==null) {
					Activator.getOsgiContext().ungetService(ref);
					logger.error("Failed to get service");
					return;
				}
				
				AutoExpManager.getInstance().setStartStopAndLock(new Date()); 
				AutoExpManager.getInstance().setMonitorTimer(true);		
				
				expService.halt();
			}else{
				logger.warn("Command halt is not valid in current status of experiment!");
				NMRLog.warn("Command halt is not valid in current status of experiment!");
			}
    	}
	}
	
	/**
	 * Submits the selected editable or cancelled experiments that pass the owner and
	 * duplicate-path checks, with no scheduled-time or day-night handling. The final loop calls
	 * setExpSubmitted on the selected experiment rows.
	 */
	private boolean submitSelectedExps(){
		int selectCount = table.getSelectionCount();
		if(selectCount < 0){
			MessageDialog.openWarning(null, "Warning", Messages.ExpListTable_No_exp_submit);
			return false;
		}
		
		if(!SubmitExpThread.GetInst().isSuitableForAutomation()){
			NMRLog.error(Messages.ExpRowItem_CurrentStatus_Notsuitable_Submit);
			return false;
		}
		
		int[] select = table.getSelectionIndices();
		List<ExpData> expList = new LinkedList<ExpData>();

		for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem){  
				ExpData exp = ((ExpRowItem) item).expData;
				if(((ExpRowItem) item).isBelongToUser(username)||AutomationUtil.enableStartAllExps()){
					if(exp.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE || ((ExpRowItem) item).expData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED){
						boolean isExist = false;						
						// A later selection with the same NMR file path as one already collected
						// is logged and dropped, so the first one wins.
						for(ExpData tempExp : expList) {
							if(expList.contains(exp)){
								isExist = true;
								break;
							}else if(tempExp.getNmrFilePath().equals(exp.getNmrFilePath())){
								isExist = true;
								break;
							}
						}
						
						if(isExist){
							logger.info("The NMR File path:" + exp.getNmrFilePath()+" in slot {" + exp.getSlot() + "} already exists!");
							NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFilePath_Existed, exp.getNmrFilePath(),exp.getSlot()));
							continue;
						}
						
						expList.add(exp);
					}else{
						MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.ExpListTable_Warn_submitExp_editable_status);
					}
				}else {
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
				}
			}   
		}
		
		if(expList.isEmpty()){
			logger.error(Messages.ExpListTable_No_exp_submit);
			return false;
		}

		if(!AutoExpDequeUtil.checkExpValidation(expList)){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
			return false;
		}		
		for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem)
				((ExpRowItem) item).setExpSubmitted();
		}
		
		if(select.length > 0)
			AutoExpManager.getInstance().saveAutomationRecords();
		
		return true;
	}
	
	/**
	 * Removes the selected done or error experiments from the table without ownership checks or
	 * confirmation. Each index is looked up just before removal, because every removal shifts the
	 * rows after it.
	 */
	private void clearSelectedFinishedExps(){
		int selectCount = table.getSelectionCount();
		if(selectCount < 0){
			MessageDialog.openWarning(null, "Warning", "Please select the experiment items to delete!");
			return;
		}
		
		logger.info("Clear all finished experiments!");
		NMRLog.info("Clear all finished experiments!");
		
		List<ExpRowItem> removeExpRowList = new ArrayList<ExpRowItem>();
		
		int[] select = table.getSelectionIndices();
		for(int index:select){
			IRowItem item = rowList.get(index);    
			
			if(item instanceof ExpRowItem) {    				
				ExpRowItem expRowItem = ((ExpRowItem) item);    		
				ExpData expData = expRowItem.expData;
				
				if(expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE
						||expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR){
					removeExpRowList.add(expRowItem);
				}											
			}
		}
		
		if(removeExpRowList.isEmpty()){
			logger.info("There are no experiments need to be cleared!");
			NMRLog.info("There are no experiments need to be cleared!");
			return;
		}
		
		for(ExpRowItem expRowItem : removeExpRowList){
			int index = rowList.indexOf(expRowItem);
			
			expRowItem.detachToTable();
			expRowItem.removeFromSlotList();
			rowList.remove(expRowItem);
			
			table.remove(index);
		}
		

		table.notifyListeners(SWT.KeyDown, null);				
		table.getParent().layout();
	}
	
	
	/**
	 * Removes every selected experiment whose status lies outside the SUBMITTED to ACQUIRING
	 * range, so editable, cancelled, done and error rows all go. Each index is looked up just
	 * before its removal.
	 */
	private void clearAllSelectedExps(){	
		int selectCount = table.getSelectionCount();
		if(selectCount < 0){
			MessageDialog.openWarning(null, "Warning", "Please select the experiment items to delete");
			return;	
		}
		
		logger.info("Clear all selected experiments!");
		NMRLog.info("Clear all selected experiments!");
		
		List<ExpRowItem> removeExpRowList = new ArrayList<ExpRowItem>();
		
		int[] select = table.getSelectionIndices();
		for(int index:select){
			IRowItem item = rowList.get(index);    
			
			if(item instanceof ExpRowItem) {    				
				ExpRowItem expRowItem = ((ExpRowItem) item);    		
				ExpData expData = expRowItem.expData;
				
				if(!(expData.getStatus() >= IAutomationConstants.EXP_STATUS_SUBMITTED 
						&&expData.getStatus() <= IAutomationConstants.EXP_STATUS_ACQUIRING)){
					removeExpRowList.add(expRowItem);
				}											
			}
		}
		
		if(removeExpRowList.isEmpty()){
			logger.info("There are no experiments need to be cleared!");
			NMRLog.info("There are no experiments need to be cleared!");
			return;
		}
		
		for(ExpRowItem expRowItem : removeExpRowList){
			int index = rowList.indexOf(expRowItem);
			
			expRowItem.detachToTable();
			expRowItem.removeFromSlotList();
			rowList.remove(expRowItem);
			
			table.remove(index);
		}
		

		table.notifyListeners(SWT.KeyDown, null);				
		table.getParent().layout();
	}

	/**
	 * Submits the selected editable or cancelled experiments with a start time from
	 * SetScheduledTimeDialog. The action is refused in day-night mode. Duplicate NMR paths are
	 * dropped, and path validation must pass before the dialog opens.
	 */
	public boolean submitScheduledExps(){
		int selectCount = table.getSelectionCount();
		if(selectCount < 0){
			MessageDialog.openWarning(null, "Warning", "Please select at least one experimental item!");
			return false;
		}
		
		autoLog.info("Start to submit scheduled experiments.");
		
		if(!SubmitExpThread.GetInst().isSuitableForAutomation()){
			NMRLog.error(Messages.ExpRowItem_CurrentStatus_Notsuitable_Submit);
			return false;
		}
				
		
		boolean isDayNightMode = AutomationConfig.GetInstance().getEnableDayNightMode().equals("1");
		if(isDayNightMode){
			logger.warn("The current system is in day and night mode, cannot submit scheduled experiments!");
			autoLog.warn("The current system is in day and night mode, cannot submit scheduled experiments!");
			NMRLog.warn("The current system is in day and night mode, cannot submit scheduled experiments!");
			MessageDialog.openWarning(null, "Warning", "The current system is in day and night mode, cannot submit scheduled experiments!");
			return false;
		}
		
		int[] select = table.getSelectionIndices();
		List<ExpData> expList = new LinkedList<ExpData>();
		List<ExpRowItem> submitExps = new LinkedList<>();
		
		for(int index:select){
			IRowItem item = rowList.get(index);
			if(item instanceof ExpRowItem){	
				if(((ExpRowItem) item).isBelongToUser(username)||AutomationUtil.enableStartAllExps()){
					if(((ExpRowItem) item).expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE || ((ExpRowItem) item).expData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED){
						ExpData exp = ((ExpRowItem) item).expData;
						boolean isExist = false;				
						for(ExpData tempExp : expList) {
							if(expList.contains(exp)){
				    			isExist = true;
				    			break;
				    		}else if(tempExp.getNmrFilePath().equals(exp.getNmrFilePath())){
				    			isExist = true;
				    			break;
				    		}
						}
						
						if(isExist){
							logger.info("The NMR File path:" + exp.getNmrFilePath()+" in slot {" + exp.getSlot() + "} already exists!");
							NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFilePath_Existed, exp.getNmrFilePath(),exp.getSlot()));
							continue;
						}
						
						expList.add(exp);
						submitExps.add(((ExpRowItem) item));
					}else{
						MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.ExpListTable_Warn_submitExp_editable_status);
					}
				}else {
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
				}
			}   
		}
		
		if(expList.isEmpty()){
			logger.error(Messages.ExpListTable_No_exp_submit);
			autoLog.error(Messages.ExpListTable_No_exp_submit);
			UILogs.error(Messages.ExpListTable_No_exp_submit);
			return false;
		}

		if(!AutoExpDequeUtil.checkExpValidation(expList)){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
			return false;
		}	
		
		SetScheduledTimeDialog scheduledTimedDialog = new SetScheduledTimeDialog(Display.getDefault().getActiveShell(),expList);
		
		int open = scheduledTimedDialog.open();
		if(open != Window.OK)
			return false;
		
		// When the dialog's current-time option is chosen it needs a time, and every experiment
		// gets it. Otherwise experiments that already have a scheduled time keep it and the rest
		// get the dialog time.
		boolean useCurrSettingTime = scheduledTimedDialog.isUseCurrSettingTime();
		Date scheduledTime = scheduledTimedDialog.getScheduledTime();
		
		if(useCurrSettingTime&&scheduledTime == null){
			MessageDialog.openWarning(null, "Warning", "The scheduled time can not be null!");
			return false;
		}
		
		for(int i=0;i<submitExps.size();i++){
			ExpRowItem selectExpItem = submitExps.get(i);
			ExpData selectExp = selectExpItem.expData;
			
			// keep the experiment's own scheduled time
			if(!useCurrSettingTime && selectExp.getScheduledTime()!=null){
				selectExpItem.setExpSubmitted();
				continue;
			}
			
			// Times are staggered by 10 ms so no two experiments share one. With time T and three
			// experiments that take the dialog time, they get T, T+10 ms and T+20 ms. Each later
			// one adds 10 ms to the time last assigned.
			if(i==0){
				selectExp.setScheduledTime(scheduledTime);		
			}else{
				scheduledTime = new Date(scheduledTime.getTime() + 10);	 
				selectExp.setScheduledTime(scheduledTime);
			}
			selectExpItem.setExpSubmitted();
		}
		
		if(select.length > 0)
			AutoExpManager.getInstance().saveAutomationRecords();
		
		
		return true;
	}
	
	/**
	 * After the column visibility dialog is confirmed, the user must log in again. The change is
	 * logged and audited, the automation view is closed if open, the login info is updated, and
	 * the view is shown again.
	 */
	private void columnsSetting(){
		ColumnStatusDialog statusDialog = new ColumnStatusDialog(null);
		int open = statusDialog.open();
		if(open == Window.OK){
			LoginDialog loginDialog = new LoginDialog(null);
			int rc = loginDialog.open();
			if(rc == Window.OK){
				logger.info("Change automation user to '"+loginDialog.getLoginUser().getName()+"'.");
				autoLog.info("Change automation user to '"+loginDialog.getLoginUser().getName()+"'.");
				NMRLog.info(NLS.bind(Messages.AutomationView_change_automation_user, loginDialog.getLoginUser().getName()));
				AuditsysLog.audit(NLS.bind(Messages.AutomationView_change_automation_user, loginDialog.getLoginUser().getName()), NmrUser.username+"/"+loginDialog.getLoginUser().getName());

				AutomationView view = ViewsUtil.getAutomationView();
				if(view != null)
					ViewsUtil.closeAutomationView();
				
				UserManager.getInstance().updateLoginInfo(loginDialog.getLoginUser(),loginDialog.getLoginUserGroup(), true);

				ViewsUtil.showAutomationView();
			}
		}
	}
	
	/**
	 * Shows the owner details of one selected experiment. The user record is read from the
	 * database, and the dialog opens only when that user allows public information.
	 */
	private void showUserInfo(){
		int selectIndex = table.getSelectionIndex();
		if(selectIndex < 0){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "Please select an experiment!");
			return;
		}
		
		if(table.getSelectionCount() != 1){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "Please select an experiment!");
			return;
		}
		
		IRowItem item = rowList.get(selectIndex);
		ExpData expData = null;
		if(item instanceof ExpRowItem){
			expData = ((ExpRowItem) item).expData;
			String userName = expData.getUser();
			
			User selectUser = AutomationDBUtil.getUserByName(userName);
			if(selectUser == null){
				MessageDialog.openWarning(null, "Warning", "Failed to get selected user information!");
				return;
			}
			
			if(!selectUser.isPublicInformation()){
				MessageDialog.openInformation(null, "Information", "The selected user information is not publicly available!");
				return;
			}
			
			UserInforDialog userInforDialog = new UserInforDialog(null, selectUser);
			userInforDialog.open();
		}
	}
}
