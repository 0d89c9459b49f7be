/*
 * Builds the switch-workspace menu: up to four saved workspace paths other than the last-used one,
 * a separator if any were added, then an Other... entry that opens the picker.
 */
package com.solrotra.nmr.usermanage.actions;

import com.solrotra.nmr.database.H2.bean.login.WsLastUrl;
import com.solrotra.nmr.database.H2.bean.login.WsUrl;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.view.PickWorkspaceDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.CompoundContributionItem;

public class SwitchWorkspaceContributionItem extends CompoundContributionItem {
	List<IContributionItem> menuContributionList = new ArrayList<IContributionItem>();
	@Override
	protected IContributionItem[] getContributionItems() {
		// Other... is always added, so after the first call the list is never empty and later
		// workspace changes are not read again by this instance.
		if(menuContributionList.isEmpty()){
			PickWorkspaceDialog pd = new PickWorkspaceDialog(true);
			List<WsUrl> workSpaces = pd.getUserWorkSpaces();
			WsLastUrl lastWorkSpace = pd.getLastWorkSpace();
			// Releases the database service the dialog took when it was built; it is not opened.
			pd.close();
			// With no saved workspaces, the menu holds only Other....
			if(workSpaces==null||workSpaces.size()<=0) {}
			else{
				int count=0;
				for(WsUrl w: workSpaces){
					// The last-used workspace is skipped and does not count toward the limit, so
					// five entries with the current one first still give four items.
					if(lastWorkSpace.getWorkSpaceLastUrl().equals(w.getWorkSpaseUrl())){
						continue;
					}
					String text = w.getWorkSpaseUrl();
					SwitchAction act = new SwitchAction(text);
					menuContributionList.add(new ActionContributionItem(act));					
					// Pre-increment stops the loop right after the fourth added action.
					if(++count==4) break;
				}
			}
			
			if(menuContributionList.size()>0){
				Separator separator = new Separator();
				separator.setVisible(true);
				menuContributionList.add(separator);
			}
			menuContributionList.add(new ActionContributionItem(new SwitchAction(Messages.SwitchAction_other)));
		}
		
		return menuContributionList.toArray(new IContributionItem[menuContributionList.size()]);
	}

}
