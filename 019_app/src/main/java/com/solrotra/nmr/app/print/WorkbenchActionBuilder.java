package com.solrotra.nmr.app.print;

import com.solrotra.nmr.app.MenuConstants;
import com.solrotra.nmr.app.language.Messages;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Action bar advisor of the workbench window: the main menu with the menus of MenuConstants, titled
 * from Messages. Each menu has an "additions" group, where the parts contribute through
 * menu:NMR_MENU_*?after=additions, and the menu bar has its own "additions" group before Help.
 */
public class WorkbenchActionBuilder extends ActionBarAdvisor {

	public WorkbenchActionBuilder(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * Returns the advisor that fills the window's action bars.
	 */
	public ActionBarAdvisor makeWinAction() {
		return this;
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		menuBar.add(createMenu(Messages.WorkbenchActionBuilder_File, MenuConstants.MENU_ID_FILE));
		menuBar.add(createMenu(Messages.WorkbenchActionBuilder_Acqu, MenuConstants.MENU_ID_ACQU));
		menuBar.add(createMenu(Messages.WorkbenchActionBuilder_Process, MenuConstants.MENU_ID_PROCESS));
		menuBar.add(createMenu(Messages.WorkbenchActionBuilder_Analysis, MenuConstants.MENU_ID_ANALYSIS));
		menuBar.add(createMenu(Messages.WorkbenchActionBuilder_View, MenuConstants.MENU_ID_VIEW));
		menuBar.add(createMenu(Messages.WorkbenchActionBuilder_Label, MenuConstants.MENU_ID_LABEL));
		menuBar.add(createMenu(Messages.WorkbenchActionBuilder_Option, MenuConstants.MENU_ID_OPTION));
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(createMenu(Messages.WorkbenchActionBuilder_Help, MenuConstants.MENU_ID_HELP));
	}

	private MenuManager createMenu(String title, String id) {
		MenuManager menu = new MenuManager(title, id);
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		return menu;
	}
}
