/*
 * Lists the directory group names kept in AutomationConfig and lets the user add or remove them.
 * Both edits work the same way. They change the shared group list and store it back in the config.
 * They write the comma-joined string to the global config key "dir_name_groups". Only then do they
 * update the table. The table is filled from the same list when the dialog area is built. The
 * usual dialog buttons are suppressed, and a single OK button is added just before the shell is
 * sized.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Sub group directory, through this function, the automatic experiment directory can be divided into multiple groups
 *
 */
public class SubGroupDialog extends Dialog {

    public SubGroupDialog(Shell parentShell) {
        super(parentShell);

    }


    /**
     * Builds a two-column grid. The single-column table of names spans four rows on the left, and
     * the Add and Delete buttons stack at the top of the right column. The table is filled from
     * the configured list before the area is returned.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText("Subgroup");
        Composite defDirGroup = new Composite(parent, SWT.NONE);
        GridData searchData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        defDirGroup.setLayoutData(searchData);
        GridLayout searchLayout = new GridLayout(2, false);
        searchLayout.marginHeight = 5;
        searchLayout.marginWidth = 5;
        searchLayout.horizontalSpacing = 5;
        searchLayout.verticalSpacing = 5;
        defDirGroup.setLayout(searchLayout);
        // Create a table control to show the records of new group
        Table directoryTable = new Table(defDirGroup,  SWT.BORDER | SWT.V_SCROLL
                | SWT.SINGLE | SWT.FULL_SELECTION);
        directoryTable.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 4));
        directoryTable.setHeaderVisible(true);
        directoryTable.setLinesVisible(true);

        TableColumn nameColumn = new TableColumn(directoryTable, SWT.NONE);
        nameColumn.setText("Name");
        nameColumn.setWidth(250);
        Button addButton = new Button(defDirGroup, SWT.PUSH);
        addButton.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false, false, 1, 1));
        addButton.setText("  Add ");
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Open the add directory group dialog to choose new group of experiment directory
                AddDirGroupDialog dirGroupDialog = new AddDirGroupDialog(Display.getCurrent().getActiveShell());
                int open = dirGroupDialog.open();
                // Only an OK result changes anything. The new name is appended to the configured
                // list, stored back, and written as one comma-joined string, so [A, B] plus C is
                // stored as "A,B,C". No duplicate check is made, so the same name can be added
                // twice.
                if (open == Dialog.OK) {
                    // Update current group list
                    List<String> groupList = AutomationConfig.GetInstance().getGroupList();
                    groupList.add(dirGroupDialog.getDirName());
                    String groupDir = groupList.stream().collect(Collectors.joining(","));
                    AutomationConfig.GetInstance().setGroupList(groupList);
                    // Update group to system global configuration
                    AutomationDBUtil.updateAutomationGlobalConfig("dir_name_groups", groupDir);
                    // The row is added only after both stores are updated, so the table keeps the
                    // same order as the list.
                    TableItem item = new TableItem(directoryTable, SWT.NONE);
                    item.setText(0, dirGroupDialog.getDirName());
                    directoryTable.layout();
                }
            }
        });
        Button deleteButton = new Button(defDirGroup, SWT.PUSH);
        deleteButton.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false, false, 1, 1));
        deleteButton.setText("Delete");
        deleteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int selectIndex = directoryTable.getSelectionIndex();
                // getSelectionIndex gives -1 when no row is selected, so a warning is shown and
                // nothing is removed.
                if (selectIndex == -1) {
                    MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
                            Messages.AutomationLogInfo_seleteanitemtoremove);
                    return;
                }
                String dirString = directoryTable.getItem(selectIndex).getText(0);
                List<String> groupList = AutomationConfig.GetInstance().getGroupList();
                // remove(Object) drops only the first equal entry, so with a duplicated name one
                // copy stays in the list while the selected row goes. If the name is not in the
                // list at all, the row stays and nothing is stored.
                if (groupList.contains(dirString)) {
                    groupList.remove(dirString);
                    AutomationConfig.GetInstance().setGroupList(groupList);
                    // Update group to system global configuration
                    String groupDir = groupList.stream().collect(Collectors.joining(","));
                    AutomationDBUtil.updateAutomationGlobalConfig("dir_name_groups", groupDir);
                    directoryTable.remove(selectIndex);
                    directoryTable.layout();
                }
            }
        });
        updateDirectoryTable(directoryTable);
        return defDirGroup;
    }

    /**
     * Update the subgroup list of experiment directory
     * @param directoryTable
     */
    private void updateDirectoryTable(Table directoryTable) {
        if (directoryTable == null) {
            return;
        }
        directoryTable.removeAll();
        List<String> groupDirs = AutomationConfig.GetInstance().getGroupList();
        if (groupDirs == null) {
            return;
        }
        for (String dir : groupDirs) {
            TableItem item = new TableItem(directoryTable, SWT.NONE);
            item.setText(0, dir);
        }
    }

    /**
     * Returning null stops the base dialog from creating its standard buttons through this method.
     * The only button comes from initializeBounds, which calls the superclass version directly.
     */
    @Override
    protected Button createButton(Composite parent, int id, String label,
                                  boolean defaultButton) {
        return null;
    }

    @Override
    protected void initializeBounds() {
        Composite comp = (Composite) getButtonBar();
        // The button is added before super.initializeBounds so the initial shell size includes it.
        // OK_ID makes the button close the dialog with OK.
        super.createButton(comp, IDialogConstants.OK_ID, "OK", true);
        super.initializeBounds();
    }
}
