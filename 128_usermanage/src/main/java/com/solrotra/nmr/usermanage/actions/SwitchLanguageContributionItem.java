/*
 * Builds the language menu from the configured languages, one action per language, and hands back
 * the same cached items on each later call.
 */
package com.solrotra.nmr.usermanage.actions;

import com.solrotra.nmr.common.system.NmrGlobal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;

public class SwitchLanguageContributionItem extends CompoundContributionItem {
	List<IContributionItem> menuContributionList = new ArrayList<IContributionItem>();
	@Override
	protected IContributionItem[] getContributionItems() {
		// The cache is filled only while empty, so when no languages are configured the list is
		// read again each time the menu is shown.
		if(menuContributionList.isEmpty()){
			List<String> languages = NmrGlobal.getInstance().getLanguages();
			for(int i=0; i<languages.size(); i++){
				menuContributionList.add(new ActionContributionItem(new SwitchLanguageAction(languages.get(i))));
			}
		}
			
		if(!menuContributionList.isEmpty()){
			 return menuContributionList.toArray(
					 new IContributionItem[menuContributionList.size()]);
		}
		// An empty array when no languages are configured.
		return new IContributionItem[0];
	}

}
