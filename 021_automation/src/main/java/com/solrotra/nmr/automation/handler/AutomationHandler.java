/*
 * Opens the automation view from an Eclipse command. If the database has no admin-group automation
 * user, it first creates a default admin and refreshes that role's permissions, and aborts if
 * creation fails. It then shows a login dialog. A confirmed login is written to the local log, the
 * system log and the audit log. Outside GxP mode an open automation view is closed, the logged-in
 * user and group are stored in UserManager, and the view is shown.
 */
package com.solrotra.nmr.automation.handler;

import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.dialog.LoginDialog;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.view.AutomationView;
import com.solrotra.nmr.automation.view.ViewsUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

public class AutomationHandler extends AbstractHandler {
	private static Logger autoLog = LoggerFactory.getLogger("automation");

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		autoLog.info("Start to open Automation view");
		autoLog.info("Is gxp mode :" + NmrGlobal.getInstance().isGxPMode());

		if (!AutomationDBUtil.checkAutomationUserForUserGroup("admin")) { // add default user if there is no admin user in database
			autoLog.error("Start to add default automation use!");
			// The admin role's permissions are refreshed only right after a default user has been
			// created, not on every open.
			if (!AutomationDBUtil.addDefaultUser("admin")) {
				autoLog.error("Failed to create default user!");
				// A null parent shell is passed, so the error box has no owning window. Returning
				// here skips the login dialog altogether.
				MessageDialog.openError(null, "Error", "Failed to create default user!");
				return null;
			}
			autoLog.info("Start to update admin role permissions!");
			AutomationDBUtil.updateAdminRolePermissions();
			autoLog.info("End to update admin role permissions!");
		}

		LoginDialog loginDialog = new LoginDialog(null);
		int rc = loginDialog.open();

		// Only Window.OK from the login dialog continues. Any other code returns null and
		// changes nothing.
		if (rc == Window.OK) {
			autoLog.info("Login Automation GUI :" + loginDialog.getLoginUser().getName() + ".");
			NMRLog.info(NLS.bind(Messages.AutomationHandler_Login_Automation, loginDialog.getLoginUser().getName()));
			// The audit entry's user field pairs the console user with the automation user,
			// separated by a slash.
			AuditsysLog.audit(NLS.bind(Messages.AutomationHandler_Login_Automation, loginDialog.getLoginUser().getName()),
					NmrUser.username + "/" + loginDialog.getLoginUser().getName());

			// outside GxP mode an already open automation view is closed before it is shown again
			if (!NmrGlobal.getInstance().isGxPMode()) {
				AutomationView view = ViewsUtil.getAutomationView();

				if (view != null) {
					ViewsUtil.closeAutomationView();
				}
			}

			// The third argument is true here. This runs after any close and before the view is
			// shown again.
			UserManager.getInstance().updateLoginInfo(loginDialog.getLoginUser(), loginDialog.getLoginUserGroup(), true);
			autoLog.info("start to show automation view.");
			ViewsUtil.showAutomationView();
			autoLog.info("End to show automation view.");
		}
		// Every path returns null, including success.
		return null;
	}

}
