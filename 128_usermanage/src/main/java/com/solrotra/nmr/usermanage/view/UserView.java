/*
 * Builds an Eclipse view that lists users from the shared database and lets a user add, edit and
 * delete entries. createPartControl looks up the INMRDataBase OSGi service through the bundle
 * context and returns before creating any widget if either the reference or the service is
 * missing. It then fills a table of real name and login name from one query and wires each button
 * to a dialog or database call. After each action the handler changes the table rows itself
 * instead of reloading the list. Finally init hides the add and delete buttons for the guest role.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 用户管理的用户面板
 */
public class UserView extends ViewPart {
    
    /**
     * Shared by every instance; here only the two service-lookup failures are logged.
     */
    private static Logger log = LoggerFactory.getLogger(UserView.class);

    /**
     * Identifier of this view, kept equal to the class's fully qualified name.
     */
    public static final String ID = "com.solrotra.nmr.usermanage.view.UserView";
    
    /**
     * Held as fields, unlike the edit and refresh buttons, because init changes their visibility
     * after they are built.
     */
    private Button addButton;
    
    private Button removeButton;
    
    @Override
    public void createPartControl(Composite parent) {
        
        // The lookup runs each time the part is created; a missing service leaves the part with no
        // widgets at all.
        ServiceReference ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
        
        if (ref == null) {
            log.error("dataBase interfice Error !!!");
            return;
        }
        
        INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
        
        if (nmrDataBase == null) {
            log.error("dataBase interfice Error !!!");
            return;
        }
        // 设置总布局
        Composite composite = new Composite(parent, SWT.BORDER);
        
        // Two columns: the table sits on the left, spanning one column and ten rows, and the
        // buttons stack one per row in the second column.
        GridLayout layout = new GridLayout(2, false);
        composite.setLayout(layout);
        
        GridData layoutData = new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1);
        composite.setLayoutData(layoutData);
        
        // 设置总列表
        GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 10);
        // Without SWT.MULTI the table allows only one selected row at a time, so the edit and
        // delete handlers receive at most one index.
        final Table table = new Table(composite, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(gridData);
        
        TableColumn realNameColumn = new TableColumn(table, SWT.NONE);
        realNameColumn.setText(Messages.UserView_tableColumn_name);
        realNameColumn.setWidth(100);
        TableColumn loginNameColumn = new TableColumn(table, SWT.NONE);
        loginNameColumn.setText(Messages.UserView_tableColumn_loginName);
        loginNameColumn.setWidth(100);
        
        // 加载用户列表
        String sql = "select groupId, realName, loginName from User ORDER BY groupId;";
        // Every user is loaded, ordered by groupId, with only the real name and login name filled in.
        List<User> userList = nmrDataBase.selectList(sql, User.class.getName(), "Global");
        TableItem item;
        for (User user : userList) {
            item = new TableItem(table, SWT.NULL);
            // The "" + prefix turns a null real name into the text "null" rather than passing null
            // in the array.
            item.setText(new String[] { "" + user.getRealName(), user.getLoginName() });
        }
        
        // 添加用户
        GridData NewGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        // Every button cell gets the same 100-pixel width hint, so the button column has an even
        // width.
        NewGridData.widthHint = 100;
        
        addButton = new Button(composite, SWT.NONE);
        addButton.setText(Messages.UserView_addButton);
        addButton.setLayoutData(NewGridData);
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Shell shell = Display.getCurrent().getActiveShell();
                // The dialog receives the current time. This handler only appends a table row and
                // issues no database call itself.
                AddUserDialog userDialog = new AddUserDialog(shell, new Date());
                int open = userDialog.open();
                // Only OK goes on; any other way of closing the dialog changes
                // nothing.
                if (open != Window.OK) {
                    return;
                }
                // A failed login-name check warns that the name already exists and adds no row.
                if (!userDialog.isCheckLoginName()) {
                    MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
                    messageBox.setMessage(Messages.UserView_message_existLoginName);
                    messageBox.open();
                    return;
                }
                // A null user after OK is reported as empty input. A non-null user is appended at
                // the end of the table, so the rows stop following the groupId order of the
                // initial load.
                User user = userDialog.getUser();
                if (user == null) {
                    MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
                    messageBox.setMessage(Messages.UserView_message_empty);
                    messageBox.open();
                } else {
                    TableItem item = new TableItem(table, SWT.NULL);
                    item.setText(new String[] { "" + user.getRealName(), user.getLoginName() });
                }
            }
        });
        
        // 编辑用户
        GridData editGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        editGridData.widthHint = 100;
        Button editButton = new Button(composite, SWT.NONE);
        editButton.setText(Messages.UserView_editButton);
        editButton.setLayoutData(editGridData);
        editButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Only the first selected index is read; with single selection that is the
                // selected row.
                int[] sellnices = table.getSelectionIndices();
                if (sellnices == null || sellnices.length <= 0) {
                    return;
                }
                // Starts from the two values shown in the row. If no user returned by
                // getAllGeneralUsers has the same login name, this partial user is handed to the
                // dialog as is.
                User user = new User();
                user.setRealName(table.getItem(sellnices[0]).getText(0));
                user.setLoginName(table.getItem(sellnices[0]).getText(1));
                // The dialog reads all the user's fields, so the stored row of that login name is taken.
                for (User u : UserUtils.getAllGeneralUsers(false, "")) {
                    // The loop does not stop at a match, so if login names repeat, the last match
                    // is used.
                    if (u.getLoginName().equals(user.getLoginName())) {
                        user = u;
                    }
                }
                String roleName = table.getItem(sellnices[0]).getText(2);
                Shell shell = Display.getCurrent().getActiveShell();
                EditUserDialog userDialog = new EditUserDialog(shell, user);
                userDialog.setUser(user);
                userDialog.setRoleName(roleName);
                userDialog.setGroupName(UserUtils.getUserGroupByUser(user));
                int open = userDialog.open();
                if (open != Window.OK) {
                    return;
                }
                // The replacement row takes its text from user, the object handed to the dialog,
                // plus the dialog's role name. It is appended first and the old row removed
                // afterwards; the old index stays valid because the new item lands after it.
                if (userDialog.getUser() == null) {
                    MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
                    messageBox.setMessage(Messages.UserView_message_empty);
                    messageBox.open();
                } else {
                    TableItem item = new TableItem(table, SWT.NULL);
                    item.setText(new String[] { "" + user.getRealName(), user.getLoginName(),
                            userDialog.getRoleName() });
                    table.remove(sellnices);
                }
            }
        });

        // 删除用户
        GridData removeGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        removeGridData.widthHint = 100;
        removeButton = new Button(composite, SWT.NONE);
        removeButton.setText(Messages.UserView_deleteButton);
        removeButton.setLayoutData(removeGridData);
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int[] sellnices = table.getSelectionIndices();
                // Rows are handled in selection order, and each is deleted from the database
                // before the next is read. Reaching the logged-in user (NmrUser.username) stops
                // the loop. Example: indices [2,5,7] with the current user at 5 delete row 2 only,
                // so deleted is 1 and copyOf removes just [2] from the table.
                if (sellnices != null && sellnices.length > 0) {
                    boolean isDelete = true;
                    int deleted = 0;
                    for (int sellnice : sellnices) {
                        String loginname = table.getItem(sellnice).getText(1);
                        String userType = table.getItem(sellnice).getText(3);
                        if (loginname.equals(NmrUser.username)) {
                            isDelete = false;
                            break;
                        }
                        
                        // Single quotes in the login name are doubled inside the SQL literal, so
                        // o'neil is written as 'o''neil'.
                        nmrDataBase.executeSql("delete from user where loginname ='" + loginname.replace("'", "''") + "'",
                                "Global");
                        // An entry whose fourth column reads OS also goes through
                        // UserUtils.delSysUser with the same login name, after its database row is
                        // deleted.
                        if (userType.equals("OS")) {
                            UserUtils.delSysUser(loginname);
                        }
                        deleted++;
                    }
                    if (!isDelete) {
                        table.remove(Arrays.copyOf(sellnices, deleted));
                        MessageBox messageBox = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_WARNING
                                | SWT.OK | SWT.CANCEL);
                        messageBox.setMessage(Messages.UserView_CanNot_Del_Curr_User);
                        messageBox.open();
                        // This return skips removing the remaining table rows.
                        return;
                    }
                }
                // Reached when nothing is selected, so an empty array removes nothing, or when
                // every selected row was deleted from the database.
                table.remove(sellnices);
            }
        });
        
        // 刷新
        GridData refreshGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        refreshGridData.widthHint = 100;
        Button refreshButton = new Button(composite, SWT.NONE);
        refreshButton.setText(Messages.UserView_refreshButton);
        refreshButton.setLayoutData(refreshGridData);
        refreshButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                
            }
        });
        
        init();
    }
    
    /**
     * Runs after both buttons are assigned, so the fields are set here. Only the exact role name
     * "guest" hides add and delete. Edit and refresh stay visible for every role.
     */
    private void init() {
        String roleName = UserUtils.getRoleName();
        if (roleName.equals("guest")) {
            addButton.setVisible(false);
            removeButton.setVisible(false);
        } else {
            addButton.setVisible(true);
            removeButton.setVisible(true);
        }
    }
    
    /**
     * Nothing is given focus when the view is activated.
     */
    @Override
    public void setFocus() {
    }
}
