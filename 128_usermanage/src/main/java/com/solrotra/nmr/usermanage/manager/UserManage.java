/*
 * User-management service behind IUserManageInterf that gates sensitive actions with an instrument
 * password prompt and exposes automation accounts. Storage lookups are delegated to UserUtils.
 * Only the password check shows UI, and because it opens an SWT dialog it has to be called on the
 * UI thread.
 */
package com.solrotra.nmr.usermanage.manager;

import com.solrotra.nmr.common.interfaces.IUserManageInterf;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserSecurity;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;
import com.solrotra.nmr.usermanage.view.PWDDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.slf4j.Logger;

public class UserManage implements IUserManageInterf {
	private Logger logger = LoggerFactory.getLogger(UserManage.class);

	public UserManage() {
		
	}
	
    /**
     * 校验仪器密码，无密码管理员直接通过，否则弹出密码框
     * 
     * @return true: 校验通过
     */
    public boolean checkInstrumentPwd() {
        // Administrators skip the prompt only when security settings exist and have
        // passwordless-for-admin set; null settings are logged and fall through to the prompt.
        UserSecurity security = UserUtils.getUserSecurities();
        if (null == security) {
        	logger.warn("null == security");
        }
        if (null != security 
        		&& UserUtils.isAdministratorRole(NmrUser.userId)
        		&& security.isPasswordless4Admin()) {
        	logger.warn("isAdminValidInstPwd: " + security.isPasswordless4Admin());
            return true;
        }

        PWDDialog pwdDialog = new PWDDialog(null);
        // Any close other than OK, such as cancel, counts as a failed check.
        if (pwdDialog.open() != IDialogConstants.OK_ID) {
            return false;
        }
        return true;
    }

    /**
     * 获取所有automation账户名称
     * 
     * @return 账户名称
     */
	public List<String> getAllAutomationUserNames() {
		// The names keep the order of the user list that UserUtils returns.
		List<User> users = UserUtils.getAllAutomationUsers(false, null);
		return users.stream().map(User::getName).collect(Collectors.toList());
	}

	/**
	 *  检验automation用户和密码
	 * @param username
	 * @param password
	 * return true: check ok
	 */
	public boolean checkAutomationUser(String username, String password) {
		return UserUtils.checkAutomationUser(username, password);
	}

}
