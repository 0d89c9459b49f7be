/*
 * Fills the recent-files submenu each time it is shown. The history list from NmrHistory is capped
 * at the preference count, and each kept entry becomes a numbered push item bound to the
 * openeditor2 command.
 */
package com.solrotra.nmr.process.diagram.actions;

import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * Dynamically fills in a menu submenu with the recently-visited entries.
 */ 
public class RecentContributionItem extends CompoundContributionItem {

	protected IContributionItem[] getContributionItems() {
		List<String> recent = NmrHistory.getInstance().getRecentHistory();
		// An empty history yields an empty array, so the submenu shows no entries.
		if (recent.isEmpty())
			return new IContributionItem[0];

		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		List<IContributionItem> menuContributionList = new ArrayList<IContributionItem>();

		CommandContributionItemParameter parameter = null;
		CommandContributionItem item = null;
		// Takes the smaller of history size and preference limit; with 12 entries and a limit of
		// 8, items for indices 0 to 7 are built.
		int length = recent.size() < NmrEditorPrefUtil.getRecentOpenedNum() ? recent.size() : NmrEditorPrefUtil.getRecentOpenedNum();
		for (int i = 0; i < length; i++) {
			// Each item gets the distinct id menu.file.recent.i, and its label counts from 1, so
			// index 0 holding path p reads "1 p".
			parameter = new CommandContributionItemParameter(window,
					"menu.file.recent." + i,
					"com.solrotra.nmr.process.diagram.commands.openeditor2",
					CommandContributionItem.STYLE_PUSH);
	        
			parameter.label = (i + 1) + " " + recent.get(i);
			item = new CommandContributionItem(parameter);
			menuContributionList.add(item);
		}
		
		return menuContributionList.toArray(new IContributionItem[menuContributionList.size()]);
	}
}
