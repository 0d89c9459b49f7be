/*
 * Shows the automation experiment history in an SWT table filled from the database through
 * HistoryManager, and lets the user act on rows. Double-clicking a row opens its workspace file in
 * the NMR editor after ownership, existence and password checks. Right-clicking builds a context
 * menu whose items route through handleEvent to the search, import or upload-history actions. The
 * table registers as HistoryManager's history listener on construction, and updateExpHistory
 * reloads the rows on the UI thread. dispose clears that registration.
 */
package com.solrotra.nmr.automation.view;

import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.dialog.ExpDataUploadHistoryDialog;
import com.solrotra.nmr.automation.dialog.SearchExpHistoryDialog;
import com.solrotra.nmr.automation.expmanager.HistoryManager;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.listener.IExpRecordHistoryListener;
import com.solrotra.nmr.automation.util.AutoDataProcess;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.automation.util.ServerConnManager;
import com.solrotra.nmr.automation.view.tableview.AutomationTableViewerLabelProvider;
import com.solrotra.nmr.automation.view.tableview.AutomationTableViewerProvider;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.database.H2.bean.automation.ExpHistory;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

public class ExpHistoryTable implements Listener, IExpRecordHistoryListener {
    private Logger logger = LoggerFactory.getLogger(ExpHistoryTable.class);
    
    /**
     * The SWT table behind tableViewer. Its context menu is rebuilt on each right-click.
     */
    Table table = null;
    private TableViewer tableViewer = null;
    
    /**
     * Column titles in display order. createTable looks up tableWidths by each header's position,
     * so both arrays must stay the same length (15 now).
     */
    private String [] headers = {Messages.AutomationViewTable_starttime, Messages.AutomationViewTable_endtime,
    		Messages.AutomationViewTable_slot, Messages.AutomationViewTable_status,
    		Messages.AutomationViewTable_directory, Messages.AutomationViewTable_filename,
    		Messages.AutomationViewTable_file, Messages.AutomationViewTable_experiment,
    		Messages.AutomationViewTable_stm, Messages.AutomationViewTable_shim,
    		Messages.AutomationViewTable_lock, Messages.AutomationViewTable_gain,
    		Messages.AutomationViewTable_title, Messages.AutomationViewTable_remark,
            Messages.AutomationViewTable_user};
	/**
	 * Initial pixel width for each column, matched to headers by index.
	 */
	private int[] tableWidths = {150, 150, 60, 80, 150, 100, 100, 100, 50, 50, 50, 50, 80, 250, 60};

	/**
     * Experiment history table
     * @param parent Composite
     */
	public ExpHistoryTable(Composite parent) {
		createTable(parent);
        // Registers for history change callbacks. dispose undoes this by passing null.
        HistoryManager.GetInstance().setExpHistoryListener(this);
	}

	private void createTable(Composite parent) {
		// MULTI allows several rows to be selected, but the double-click handler acts only on the
		// first one.
		tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
        table = tableViewer.getTable();
        
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
      
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1)); 
        final int rowHeight = 25;
        
        // Answers every MeasureItem event with 25, fixing each row at 25 pixels high.
        table.addListener (SWT.MeasureItem, new Listener () {
     	    public void handleEvent (Event event) {
     	            event.height = rowHeight;
     	    }
     	});
        
        // index walks tableWidths in step with headers. For example, the fourth header (status)
        // gets 80 pixels.
        int index = 0;
    	for (String headerString : headers) {
		    TableColumn tableColumn = new  TableColumn(table, SWT.NONE);
		    tableColumn.setText(headerString);
		    tableColumn.setWidth(tableWidths[index]);
		    index ++;
        }
      
       
        tableViewer.setContentProvider(new AutomationTableViewerProvider());
        tableViewer.setLabelProvider(new AutomationTableViewerLabelProvider());
        
        //load experiment history from database
        tableViewer.setInput(HistoryManager.GetInstance().getExpHistoryFromDB());
        
        //add listener
        addListener();
    }
	
	/**
     * NMR Automation View, add listener on table view
     *
     */
    private void addListener() {
	    tableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                // Only the first selected record is opened, even when several rows are selected.
                ExpHistory record = (ExpHistory) selection.getFirstElement();
                
                // When opening other users' workspaces is not allowed, a record owned by someone
                // else is refused before any file check.
                if (!AutomationUtil.enableOpenOthersWks()
                        && !record.getUser().equals(UserManager.getInstance().getLocalUsername())) {
                    MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU);
                    return;
                }
                
                String filepath = record.getDirectory() + "/" + record.getName();
                String fileName = record.getFile();
                File nmrFile = new File(filepath, fileName);
                // Rejects a path that does not exist, or one that points to a directory instead of
                // a file, with a warning.
                if (!nmrFile.exists() || nmrFile.isDirectory()) {
                    MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CONFIRM_FILEPATH_NOTEXIT);
                    return;
                }
                // Backslashes become forward slashes so the path matches the "/" separator given
                // to NmrDataID.
                String nmrFilePath = nmrFile.getAbsolutePath().replace("\\", "/");
                NmrDataID nmrDataId = new NmrDataID(nmrFilePath, "/");
                
                // Even when others' workspaces may be opened, a non-owner must pass the password
                // check for this data. A failed check returns without a message here.
                if (!record.getUser().equals(UserManager.getInstance().getLocalUsername())
                        && !Util.verifyPassWord(nmrDataId)) {
                    return;
                }
                
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                DiagEditorInput dei = new DiagEditorInput(nmrFilePath, nmrDataId);
    	        // Show style is 1 when AutomationUtil.wsContainSpec accepts the data ID, otherwise
    	        // 0.
    	        int showStyle = (AutomationUtil.wsContainSpec(nmrDataId) ? 1 : 0);
                dei.setShowStyle(showStyle);
    	        try {
                    // The editor opens only if the data initializes; otherwise the handler returns
                    // and nothing is shown.
                    if (!OpenNmrEditorHelper.initData(dei.getNmrDataId())) {
                        return;
                    }
                    NMREditor editor = (NMREditor) page.openEditor(dei, "com.solrotra.nmr.process.workspace.nmreditor");
                    // After opening, the editor starts on its first page, takes the file name as
                    // its title and gets parameter page editing enabled. The data is then added to
                    // the recent history.
                    if (editor != null) {
                        editor.setActiveEditorPage(0);
                        editor.setEditorTitle(nmrFile.getName());
                        
                        AutoDataProcess dataProcess = new AutoDataProcess();
                        dataProcess.enableParaPageEdit("com.solrotra.nmr.process.parameterpage", "com.solrotra.nmr.process.parameterpage.editor.helper.ParaPageEditManager", editor);
                        
                        NmrHistory.getInstance().addPath(nmrDataId.toShowString(), true);
                    }
                } catch (Exception e) {
                    MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_CONFIRM_FAILED_OPEN_WKS);
                }
    	        
            }
        });
	    
	    table.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                // Every mouse press hides an open context menu, so a left click closes it.
                if (table.getMenu() != null) {
                    table.getMenu().setVisible( false );
                }
                
                // Button 3 is the right button. A new menu is built on each right-click, so the
                // upload item follows the current server settings.
                if (e.button == 3) {
                    Menu oldMenu = table.getMenu();
                    Menu propExpMenu = new Menu(table);
                    
                    MenuItem menuItem = new MenuItem(propExpMenu, SWT.PUSH);
                    menuItem.setText("Search Experiment History");
                    addManueListener(menuItem);
                    
                    menuItem = new MenuItem(propExpMenu, SWT.PUSH);
                    menuItem.setText("Import Experiment History");
                    addManueListener(menuItem);
                    
                    // The upload history item appears only when the GxP server or the remote
                    // monitor server is enabled.
                    if (ServerConnManager.getInstance().checkGxPServerConn() || ServerConnManager.getInstance().checkMonitorServerConn()){
                        menuItem = new MenuItem(propExpMenu, SWT.PUSH);
                        menuItem.setText("Experiment Data Upload History");
                        addManueListener(menuItem);
                    }
                    
                    table.setMenu( propExpMenu );
                    // The old menu is disposed only after the new one is attached, so the table is
                    // not left holding a disposed menu.
                    if (oldMenu != null && !oldMenu.isDisposed()) {
                        oldMenu.dispose();
                    }
                    propExpMenu.setVisible( true );
                }
            }
	    });
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    @Override
    public void handleEvent(Event event) {
        // Only menu item selections are handled. The action is chosen by the item's text, so these
        // strings must match the labels set in the mouse listener exactly.
        if (!(event.widget instanceof MenuItem)) {
            return;
        }
        
        MenuItem menuItem = (MenuItem) event.widget;
        if (menuItem.getText().equals("Search Experiment History")) {
            SearchExpHistoryDialog historyDialog = new SearchExpHistoryDialog(null);
            historyDialog.open();
            
        } else if (menuItem.getText().equals("Import Experiment History")) {
            FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell());
            // Only files named SpinStudioJ.exe are offered. The history database is then looked
            // for under system/data/automation/database beside the chosen file.
            String[] filterExt = { "SpinStudioJ.exe" };
            fileDialog.setFilterExtensions(filterExt);
            
            String dir = fileDialog.open();
            // Cancelling the dialog returns null and ends the import.
            if (dir == null) {
                return;
            }
            
            File ssjFile = new File(dir);
            File dbFile = new File(ssjFile.getParent() + "/system/data/automation/database");
            if (!dbFile.exists()) {
                logger.error("Selected directory is invalid!");
                UILogs.error("Selected directory is invalid!");
                return;
            }
            
            boolean saveResult = AutomationDBUtil.insetExtExpHistory2DB(dbFile.getAbsolutePath());
            // The table reloads only after a successful import. A false result is neither logged
            // nor shown here.
            if (saveResult) {
                logger.info("Experiment history imported successfully.");
                UILogs.info("Experiment history imported successfully.");
                
                updateExpHistory();
            }
        }else if(menuItem.getText().equals("Experiment Data Upload History")){
            ExpDataUploadHistoryDialog syncDialog = new ExpDataUploadHistoryDialog(null);
            syncDialog.open();
            
        }
    }
    
    /**
     * Registers this table as the selection listener of a context menu item.
     * @param menuItem
     */
    protected void addManueListener(final MenuItem menuItem) {
        // Every menu item shares this object as its selection listener, which is why handleEvent
        // picks the action by item text.
        menuItem.addListener(SWT.Selection, this);
    }
    
    
    public void dispose() {
        // Detaches from HistoryManager so that no further refresh callbacks reach this table.
        HistoryManager.GetInstance().setExpHistoryListener(null);
    }

    @Override
    public void updateExpHistory() {
        // asyncExec runs the reload on the SWT UI thread, so callers on any thread can trigger it.
        // The runnable returns without doing anything if the table was disposed in the meantime.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (table == null || table.isDisposed()) {
                    return;
                }
                tableViewer.setInput(HistoryManager.GetInstance().getExpHistoryFromDB());
            }
            
        });
        
    }

}
