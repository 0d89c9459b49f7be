/*
 * Gives the user-and-role step a single tab whose four buttons each open a separate management
 * dialog. The tab is built on the first time the page is shown, through the base class setVisible.
 * The page keeps no values of its own and does not override saveUIParamToFile, so it adds nothing
 * to what the wizard saves on finish.
 */
package com.solrotra.nmr.instrument.sysconfig.wizard;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.usermanage.permission.PermsManagementDialog;
import com.solrotra.nmr.usermanage.permission.RoleManagementDialog;
import com.solrotra.nmr.usermanage.view.UseConfigDialog;
import com.solrotra.nmr.usermanage.view.UserSecurityDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * @Description system configuration layout page of User and Role
 * 
 */
public class UserAndRolePage extends SysConfigPage {

	protected UserAndRolePage(String pageName) {
		super(pageName);
		setTitle(Messages.SYSWIZARD_User);
	}
	@Override
	protected void createTabFolderPart() {
		// Calls the empty base hook before adding the tab.
		super.createTabFolderPart();		
		createUserConfigItem();
	}
	
	private void createUserConfigItem() {
		Composite userCompisite = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_User, new GridLayout(1, false));
		Button userBt = SWTUtil.creatButton(userCompisite, Messages.SYSWIZARD_UserManagement, SWTUtil.getGridData(1));
		userBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new dialog is created on each click, parented to the shell that is active at
				// that moment.
				UseConfigDialog configDialog = new UseConfigDialog(Display.getCurrent().getActiveShell());
				configDialog.open();
			}
		});
		Button roleBt = SWTUtil.creatButton(userCompisite, Messages.SYSWIZARD_RoleManagement, SWTUtil.getGridData(1));
		roleBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				RoleManagementDialog roleDialog = new RoleManagementDialog(Display.getCurrent().getActiveShell());
				roleDialog.open();
			}
		});
		Button permBt = SWTUtil.creatButton(userCompisite, Messages.SYSWIZARD_PermissionManagement, SWTUtil.getGridData(1));
		permBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PermsManagementDialog roleDialog = new PermsManagementDialog(Display.getCurrent().getActiveShell());
				roleDialog.open();
			}
		});
		Button securityBt = SWTUtil.creatButton(userCompisite, Messages.SYSWIZARD_UserSecurity, SWTUtil.getGridData(1));
		securityBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike the other three dialogs, this one is created with a null parent.
				UserSecurityDialog dialog = new UserSecurityDialog(null);
				dialog.open();
			}
		});
	}
}
