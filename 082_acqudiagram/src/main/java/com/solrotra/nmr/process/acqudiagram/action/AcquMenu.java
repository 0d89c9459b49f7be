/*
 * Builds the acquisition editor's context menu with two submenus, FID and spectrum, each filled
 * with display-mode actions looked up by id in the action registry. Two flags record which submenu
 * holds the current mode, and that one gets a checked icon. The FID and spectrum actions set these
 * flags after switching mode, and the flags are read each time the menu is built.
 */
package com.solrotra.nmr.process.acqudiagram.action;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.acqudiagram.Activator;
import com.solrotra.nmr.process.acqudiagram.others.Messages;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * AcquMenu is derived from ContextMenuProvider
 */
public class AcquMenu extends ContextMenuProvider {

	/**
	 * Must be set before buildContextMenu runs, because every menu entry is fetched from it.
	 */
	private ActionRegistry actionRegistry;
	
	/**
	 * The setters keep exactly one of these two flags true; the menu starts with FID marked.
	 */
	private boolean checkedFid = true;
	private boolean checkedSpec = false;
	
	public AcquMenu(EditPartViewer viewer, ActionRegistry registry) {
		super(viewer);
		setActionRegistry(registry);
	}
	
	@Override
	public void buildContextMenu(IMenuManager menu) {
		GEFActionConstants.addStandardActionGroups(menu);
		
		// If the icon cannot be loaded the descriptor is null, and neither submenu shows a mark.
		ImageDescriptor descriptor = ResourcesBuffer.getImageDescriptor(Activator.PLUGIN_ID, "/resource/icons/checked.png");
		
		MenuManager fidPopupMenu = new MenuManager(Messages.fid,
				"com.solrotra.nmr.process.acqupage.fid");
		if(checkedFid&&descriptor!=null)fidPopupMenu.setImageDescriptor(descriptor);
		fidPopupMenu.add(getActionRegistry().getAction(FidRealAction.FidReal));
		fidPopupMenu.add(getActionRegistry().getAction(FidImageAction.FidImage));
		fidPopupMenu.add(getActionRegistry().getAction(FidAbsoluteAction.FidAbsolute));

		MenuManager specPopupMenu = new MenuManager(Messages.spec,
				"com.solrotra.nmr.process.acqupage.sec");
		if(checkedSpec&&descriptor!=null)specPopupMenu.setImageDescriptor(descriptor);
		// These literal ids must match the ids the spectrum actions register under.
		specPopupMenu.add(getActionRegistry().getAction("com.solrotra.nmr.dp.commands.secReal"));
		specPopupMenu.add(getActionRegistry().getAction("com.solrotra.nmr.dp.commands.secImage"));
		specPopupMenu.add(getActionRegistry().getAction("com.solrotra.nmr.dp.commands.secPower"));
		specPopupMenu.add(getActionRegistry().getAction(SecAbsoluteAction.SecAbsolute));
		
		menu.add(fidPopupMenu);
		menu.add(specPopupMenu);
	}
	
	public ActionRegistry getActionRegistry() {
		return actionRegistry;
	}
	
	public void setActionRegistry(ActionRegistry actionRegistry) {
		this.actionRegistry = actionRegistry;
	}

	public boolean isCheckedFid() {
		return checkedFid;
	}

	/**
	 * The flags are set as a pair, so setCheckedFid(false) leaves the spectrum submenu marked.
	 */
	public void setCheckedFid(boolean checkedFid) {
		this.checkedFid = checkedFid;
		this.checkedSpec = !checkedFid;
	}

	public boolean isCheckedSpec() {
		return checkedSpec;
	}

	public void setCheckedSpec(boolean checkedSpec) {
		this.checkedSpec = checkedSpec;
		this.checkedFid = !checkedSpec;
	}

}
