/*
 * Collects the settings for importing users: whether to delete redundant users, a role, a password
 * rule and a group. okPressed copies the widget values into fields and turns the role and group
 * names into ids through AutomationDBUtil. The caller reads the results through the getters after
 * the dialog closes. Cancel leaves the fields at their initial values.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.database.H2.bean.automation.Role;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;

public class ImportExtUserInfoDialog extends Dialog{
	private static Logger logger = LoggerFactory.getLogger(ImportExtUserInfoDialog.class);
	private static Logger autoLog = LoggerFactory.getLogger("automation");
	
	Combo pwdComb;
	Button delBtn;
	Combo roleComb;
	Combo groupComb;
	
	/**
	 * Holds the password combo's display text, not an index, so callers must compare against these
	 * exact strings; the default matches the item selected first.
	 */
	String pwdType = "Use email account as user password";
	boolean isDelUser = false;
	/**
	 * Stays empty unless okPressed finds a role with the chosen name; groupId follows the same
	 * rule.
	 */
	String roleId = "";
	String groupName = "";
	String groupId = "";
	public ImportExtUserInfoDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("User settings");
		return createUserPreferenceConfigTableItem(parent);
	}
	
	/**
	 * 用户设置界面
	 */
	private Composite createUserPreferenceConfigTableItem(Composite parentShell) {
		// The content sits in a scrolled composite whose minimum size is the content's preferred
		// size, so scroll bars appear only when the dialog is smaller than that.
		ScrolledComposite scrolledComposite=new ScrolledComposite(parentShell,SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite comp = new Composite(scrolledComposite, SWT.BORDER);
		GridLayout gropLayout = new GridLayout(4, false);
		gropLayout.marginHeight = 5;// 顶端预留边距
		gropLayout.marginWidth = 5;// 左边距预留控件
		gropLayout.horizontalSpacing = 5;// 横向格子之间的水平预留空隙
		gropLayout.verticalSpacing = 3;// 纵向格子之间的垂直预留空隙
		comp.setLayout(gropLayout);
		scrolledComposite.setContent(comp);

		delBtn = new Button(comp,SWT.CHECK);
		delBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		delBtn.setText("Delete redundant users");
		
		Label roLabel = new Label(comp, SWT.NONE);
		roLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1)); 
		roLabel.setText("Role:");
		roLabel.setAlignment(SWT.RIGHT);
		roleComb = new Combo(comp, SWT.READ_ONLY);
		roleComb.setLayoutData(new GridData(SWT.NONE, SWT.FILL, true, false, 3, 1));
		roleComb.setItems(AutomationDBUtil.getAllRolesName());
		
		// On a read-only combo this selects the General item only if the role list contains it;
		// otherwise no role is shown as selected.
		roleComb.setText("General");
		
		Label pwdLabel = new Label(comp,SWT.NONE);
		pwdLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		pwdLabel.setText("Password:");
		pwdComb = new Combo(comp,SWT.READ_ONLY);
		pwdComb.setItems(new String[]{"Use email account as user password","Use default user password(123456)"});
		pwdComb.setLayoutData(new GridData(SWT.NONE, SWT.FILL, true, false, 3, 1));
		pwdComb.select(0);
		
		new Label(comp, SWT.NONE).setText(Messages.AutomationPrefDialogUserManager_group);
		groupComb = new Combo(comp, SWT.READ_ONLY);
		// The combo spans two of the four grid columns, leaving the last cell of this row empty.
		groupComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		String[] userGroups = UserUtils.getUsersGroup();
		groupComb.setItems(userGroups);
		groupComb.setText("Default");
		
		Point size = comp.computeSize(-1, -1);
		scrolledComposite.setMinSize(size);
		return scrolledComposite;
	}
	
	@Override
	protected void okPressed() {
		// Values are copied here because the widgets are disposed once the dialog closes; after
		// that, the getters are the only way to read them.
		pwdType = pwdComb.getText();
		isDelUser = delBtn.getSelection();
		String roleName = roleComb.getText();
		Role role = AutomationDBUtil.getRoleByRoleName(roleName);
		// A role name with no match keeps the earlier roleId; the group lookup below works the
		// same way.
		if(role != null){
			roleId = role.getId();
		}
		groupName = groupComb.getText();
		UserGroup group =AutomationDBUtil.getUserGroupByGroupName(groupName);
		if(group != null){
			groupId = group.getId();
		}
		super.okPressed();
	}
	
	public String getPwdType() {
		return pwdType;
	}

	/**
	 * Setters change only the fields: an OK press overwrites pwdType, isDelUser and groupName, and
	 * overwrites roleId and groupId whenever their lookups succeed.
	 */
	public void setPwdType(String pwdType) {
		this.pwdType = pwdType;
	}

	public boolean isDelUser() {
		return isDelUser;
	}

	public void setDelUser(boolean isDelUser) {
		this.isDelUser = isDelUser;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
}
