/*
 * Supplies the cell text and the status icon for a JFace table of User records, chosen by column
 * index. Column 6 shows both a locked-or-active icon and matching text, depending on whether
 * getIsLocked equals "1". Columns 0 to 5 are text only, and indices above 6 return null. The
 * listener and disposal callbacks do nothing.
 */
package com.solrotra.nmr.automation.view.tableview;

import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class UserTableViewerLabelProvider implements ITableLabelProvider {

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
			
		if(columnIndex == 6){
			
			User user = (User)element;
			// Any value other than "1" counts as active. getIsLocked must not be null, since
			// equals is called on it.
			if(user.getIsLocked().equals("1")){
				return UserUtils.getIconInfo("locked.png");
			}
			else{
				return UserUtils.getIconInfo("activity.png");
			}
			
		}
		
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		User user = (User)element;
		
		if(columnIndex == 0){
			return user.getId();
		}
		else if(columnIndex == 1){
			return user.getRealName();
		}
		else if(columnIndex == 2){
			return user.getName();
		}
		else if(columnIndex == 3){
			// The role name is looked up by role id, and a null or empty result is shown as
			// "guest".
			String roleName = AutomationDBUtil.
					getUserRole(user.getRoleid());
			
			if(roleName != null && !roleName.isEmpty()){
				return roleName;
			}
			else {
				return "guest";
			}
		}
		else if(columnIndex == 4){			
			// The group returned for the user's group id is dereferenced directly, so a group must
			// exist for each listed user's id.
			UserGroup userGroup = UserUtils.getUserGroupByGroupId(user.getGroupId());
			return userGroup.getGroupName();
		}
		else if(columnIndex == 5){
			return user.getPhoneNum();
		}
		else if(columnIndex == 6){
			// The text matches the icon rule above: "1" gives "Locked", and anything else gives
			// "Active".
			return user.getIsLocked().equals("1") ? "Locked" : "Active" ;
		}
		
		return null;
	}

}
