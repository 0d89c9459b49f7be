/*
 * Builds the right-click menu for a table of queued experiments and sends each chosen operation to
 * ExpDequeManage. Each action reads the viewer's selection as ExpInfo rows and passes the
 * experiment number with an operate code to moveOrDelExp: 2 for take priority, -1 for up, 1 for
 * down, 0 for delete. Delete-all calls delAllExp. If the manager reports failure, only an error is
 * logged. Every action first shows an information dialog and stops when nothing is selected.
 * fillContentMenu has to be called to attach the menu to the table.
 */
package com.solrotra.nmr.expmanage.action;

import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.expmanage.exp.ExpDequeManage;
import com.solrotra.nmr.expmanage.language.Messages;

import java.io.File;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MyActionGroup extends ActionGroup {

	/**
	 * Source of the selection for every action and owner of the table that gets the menu.
	 */
	private TableViewer tv;

	public MyActionGroup(TableViewer tv) {
		this.tv = tv;
	}

	public void fillContentMenu(IMenuManager manager) {
		// The cast requires the caller to pass a MenuManager.
		MenuManager menuManager = (MenuManager) manager;
		menuManager.add(new FirstAction());
		menuManager.add(new UpAction());
		menuManager.add(new DownAction());
		menuManager.add(new DelAction());
		menuManager.add(new DelAllAction());

		Table table = tv.getTable();
		// Built after all five actions are added, so the menu holds them in this order.
		Menu menu = menuManager.createContextMenu(table);
		table.setMenu(menu);
	}

	// Take priority
	private class FirstAction extends Action {

		public FirstAction() {
			setText(Messages.MyActionGroup_Take_Priority);
		}

		public void run() {
			IStructuredSelection s = (IStructuredSelection) tv.getSelection();
			if (s.isEmpty()) {
				MessageDialog.openInformation(null, "\u63d0\u793a", "\u8bf7\u5148\u9009\u62e9\u8bb0\u5f55");
				return;
			}
			// Only the first selected row is sent, even when several are selected.
			ExpInfo info = (ExpInfo) s.getFirstElement();
			moveOrDelExp(info.expNo, 2);
		}
	}

	// Move Up
	private class UpAction extends Action {

		public UpAction() {
			setText(Messages.MyActionGroup_Up);
		}

		public void run() {
			IStructuredSelection s = (IStructuredSelection) tv.getSelection();
			if (s.isEmpty()) {
				MessageDialog.openInformation(null, "\u63d0\u793a", "\u8bf7\u5148\u9009\u62e9\u8bb0\u5f55");
				return;
			}
			List elemsToRemove = s.toList();
			// toArray into an ExpInfo array throws ArrayStoreException if the selection holds any
			// other type.
			ExpInfo[] expInfos = (ExpInfo[]) elemsToRemove.toArray(new ExpInfo[0]);
			for (ExpInfo expInfo : expInfos) {
				moveOrDelExp(expInfo.expNo, -1);
			}
		}
	}

	// Move Down
	private class DownAction extends Action {

		public DownAction() {
			setText(Messages.MyActionGroup_Down);
		}

		public void run() {
			IStructuredSelection s = (IStructuredSelection) tv.getSelection();
			if (s.isEmpty()) {
				MessageDialog.openInformation(null, "\u63d0\u793a", "\u8bf7\u5148\u9009\u62e9\u8bb0\u5f55");
				return;
			}
			List elemsToRemove = s.toList();
			ExpInfo[] expInfos = (ExpInfo[]) elemsToRemove.toArray(new ExpInfo[0]);
			// Walks the selection from last to first, the reverse of UpAction: for selected rows
			// [A, B], B is sent before A.
			for (int i = expInfos.length - 1; i >= 0; i--) {
				moveOrDelExp(expInfos[i].expNo, 1);
			}
		}
	}

	// Delete
	private class DelAction extends Action {

		public DelAction() {
			setText(Messages.MyActionGroup_Delete);
		}

		public void run() {
			IStructuredSelection s = (IStructuredSelection) tv.getSelection();
			if (s.isEmpty()) {
				MessageDialog.openInformation(null, "\u63d0\u793a", "\u8bf7\u5148\u9009\u62e9\u8bb0\u5f55");
				return;
			}
			List elemsToRemove = s.toList();
			ExpInfo[] expInfos = (ExpInfo[]) elemsToRemove.toArray(new ExpInfo[0]);
			for (ExpInfo expInfo : expInfos) {
				moveOrDelExp(expInfo.expNo, 0);
			}
		}
	}

	// Clean entire queue
	private class DelAllAction extends Action {

		public DelAllAction() {
			setText(Messages.MyActionGroup_Delete_All);
		}

		public void run() {
			IStructuredSelection s = (IStructuredSelection) tv.getSelection();
			// A selection is required even though delAllExp ignores which rows are selected.
			if (s.isEmpty()) {
				MessageDialog.openInformation(null, "\u63d0\u793a", "\u8bf7\u5148\u9009\u62e9\u8bb0\u5f55");
				return;
			}
			if (!ExpDequeManage.getInstance().delAllExp()) {
				NMRLog.error(Messages.MyActionGroup_Failed_cancelExps);
			}
		}
	}

	public void moveOrDelExp(long expNo, int operate) {
		// Failure is only logged; callers get no result back.
		if (!ExpDequeManage.getInstance().moveOrDelExp(expNo, operate)) {
			NMRLog.error(Messages.MyActionGroup_Failed_moveOrDel_Exp);
		}
	}

	private IContributionItem createContributionItem(IAction action) {
		ActionContributionItem aci = new ActionContributionItem(action);
		// MODE_FORCE_TEXT makes the item show the action's text even when the action has an image.
		aci.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		return aci;
	}

	private ImageDescriptor getImageDesc(String fileName) {
		ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin("com.solrotra.nmr.expmanage",
				"resources/icons/" + File.separator + fileName);
		return image;
	}
}
