/*
 * Adds "Resistor" and "Current" actions to a context menu on a table of HeN2Record rows. Each
 * action reads the first selected row and opens HeN2ChartDialog on that record's resistance or
 * current samples, passing type 1 or 2 to choose the dialog's titles.
 */
package com.solrotra.nmr.instrument.hen2meter.view;

import com.solrotra.nmr.instrument.hen2meter.language.Messages;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2Record;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

public class HeActionGroup{
	private TableViewer tv;
	public HeActionGroup(TableViewer tv) {
		this.tv = tv;
	}
	public void fillContentMenu(IMenuManager manager) {
		// The cast requires a MenuManager; the menu built from it is set on the viewer's table, so
		// the actions appear when the table is right-clicked.
		MenuManager menuManager = (MenuManager)manager;
		menuManager.add(new OpenResistanceAction());
		menuManager.add(new OpenCurrentAction());
		Table table = tv.getTable();
		Menu menu = menuManager.createContextMenu(table);
		table.setMenu(menu);
	}
	private  class OpenResistanceAction extends Action {
		
		public OpenResistanceAction() {
			super();
			this.setText("Resistor");
		}

		public void run() {
			IStructuredSelection selection = (IStructuredSelection) tv.getSelection();
			HeN2Record heN2Record= (HeN2Record)selection.getFirstElement();
			// With nothing selected getFirstElement returns null and the action does nothing.
			if(heN2Record == null) return;
			if(heN2Record.getResistance() != null) {
				HeN2ChartDialog dialog = new HeN2ChartDialog(Display.getDefault().getActiveShell(), heN2Record.getResistance(), 1);
				dialog.open();
			}else {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Warning", Messages.WarningHeliumResistenceCurve);
			}
		}
	}
	private  class OpenCurrentAction extends Action {
		
		public OpenCurrentAction() {
			super();
			this.setText("Current");
		}

		public void run() {
			IStructuredSelection selection = (IStructuredSelection) tv.getSelection();
			HeN2Record heN2Record= (HeN2Record)selection.getFirstElement();
			if(heN2Record == null) return;
			if(heN2Record.getCurrent() != null) {
				HeN2ChartDialog dialog = new HeN2ChartDialog(Display.getDefault().getActiveShell(), heN2Record.getCurrent(), 2);
				
				dialog.open();
			}else {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Warning", Messages.WarningHeliumCurrentCurve);
			}
		}
	}
}
