/*
 * Context menu provider that builds the menu each time it is requested. It first adds the standard
 * GEF action groups, then adds the popup actions contributed for the current category. Each
 * contribution names an action ID, which is looked up in the ActionRegistry and shown only when it
 * exists and is enabled. Contributions with a menu name go into a submenu created once per name
 * and build; all others go into the root menu. setSubMenuChecked can mark a top-level submenu with
 * a check icon.
 */
package com.solrotra.nmr.process.common.editor.actions.helper;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * 
 * 右键菜单项
 */
public class DPContexMenuProvider extends ContextMenuProvider {

    /**
     * Registry from the editor; contributed action IDs are resolved against it.
     */
    private ActionRegistry actionRegistry;
	private String category = "category.main";
	
    public DPContexMenuProvider(EditPartViewer viewer, ActionRegistry registry) {
        super(viewer);
        setActionRegistry(registry);
    }
    
	public void buildContextMenu(IMenuManager menu) 
	{
		// Standard groups come first so that the later insertBefore calls can find their group
		// markers.
		GEFActionConstants.addStandardActionGroups(menu);
		loadPopupActionExtension(menu);
	}
	
	private void loadPopupActionExtension(IMenuManager menu) 
	{
		// Extensions are loaded for the current category, "category.main" unless setCategory was
		// called before the menu is built. The provider gives null when nothing is contributed.
		List<PopupActionBean> actionBeans = PopupActionProvider.getInstance().loadExtensions(category);
		// The map lasts for one build, so submenus are matched by name only within the same build.
		Map<String, MenuManager> menuManagers = new HashMap<String, MenuManager>();
		if (actionBeans == null || actionBeans.isEmpty()) 
		{
			return;
		}
		for (PopupActionBean bean : actionBeans) 
		{
			// The menu name is trimmed, and a null or blank name sends the action to the root
			// menu.
			String menuStr = bean.getMenu() == null ? null : bean.getMenu().trim();
			String group = bean.getGroup();
			IMenuManager mm;
			// 可能存在多个菜单名称相同。
			if (menuStr != null && !menuStr.isEmpty() && !menuManagers.keySet().contains(menuStr)) 
			{
				mm = addContextSubMenu(menu, menuStr, group);
				menuManagers.put(menuStr, (MenuManager) mm);
			}
			// A null or blank name finds nothing in the map, so mm falls back to the root menu.
			mm = menuManagers.get(menuStr) == null ? menu : menuManagers.get(menuStr);

			if (group == null || group.isEmpty()) 
			{
				// A contribution without a group goes before the edit group.
				group = GEFActionConstants.GROUP_EDIT;
			}
			addContextMenuItem(mm, bean.getId(), group);
		}
	}

	/**
	 * 新建子菜单
	 * 
	 * @param menu
	 * @param menuStr
	 * @param groupId
	 * @return
	 */
	private MenuManager addContextSubMenu(IMenuManager menu, String menuStr, String groupId) 
	{
		if (groupId == null || groupId.isEmpty()) 
		{
			// A submenu without a group goes before the undo group.
			groupId = GEFActionConstants.GROUP_UNDO;
		}
		MenuManager subMenu = new MenuManager(menuStr);
		try 
		{
			menu.insertBefore(groupId, subMenu);
		} catch (IllegalArgumentException e) 
		{
			// insertBefore throws IllegalArgumentException when the group ID is not in the menu;
			// the undo group added by addStandardActionGroups is the fallback.
			menu.insertBefore(GEFActionConstants.GROUP_UNDO, subMenu);
		}
		return subMenu;
	}

	/**
	 * 右键菜单单个模型
	 * 
	 * @param menu
	 * @param actionId
	 * @param groupId
	 */
	private void addContextMenuItem(IMenuManager menu, String actionId, String groupId) 
    {
        IAction newAction = getActionRegistry().getAction(actionId);
        // Unknown or disabled actions are left out, so the menu lists only actions that can run
        // now.
        if (newAction != null && newAction.isEnabled()) 
        {
            IContributionManager parent = null;
            if (menu != null && menu instanceof MenuManager) 
            {
                parent = ((MenuManager) menu).getParent();
            }
            // The root menu has no parent, so the action goes before its group marker. A submenu
            // has a parent but no group markers, so the action is appended to it.
            if (parent == null) 
            {
                try 
                {
                    menu.insertBefore(groupId, newAction);
                } 
                catch (IllegalArgumentException e) 
                {
                    // An unknown group falls back to the standard edit group.
                    menu.insertBefore(GEFActionConstants.GROUP_EDIT, newAction);

                }
            }
            else 
            {
                menu.add(newAction);
            }
        }
    }

	private void setActionRegistry(ActionRegistry registry ) {
    	this.actionRegistry = registry;
    }

    public ActionRegistry getActionRegistry() {
    	return this.actionRegistry;
    }

    public void setCategory(String category) {
    	this.category = category;
    }

    public void setSubMenuChecked(String subMenuStr, boolean checked) 
    {
    	IContributionItem[] items = getItems();
    	MenuManager menu = null;
    	// Searches only the top-level items and takes the first MenuManager whose text matches.
    	for (IContributionItem item : items) 
    	{
			if (item instanceof MenuManager && 
				((MenuManager)item).getMenuText().equals(subMenuStr)) 
			{
				menu = (MenuManager) item;
				break;
			}
		}
    	// Passing false, or a name that matches nothing, leaves the menu unchanged.
    	if (menu != null && checked) 
    	{
			ImageDescriptor descriptor = ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.process.common.editor",
					"/resource/icons/checked.png");
			// If the icon cannot be loaded, the submenu is left without an image.
			if (descriptor != null) 
			{
				menu.setImageDescriptor(descriptor);
			}
		}
    	
    }
}
