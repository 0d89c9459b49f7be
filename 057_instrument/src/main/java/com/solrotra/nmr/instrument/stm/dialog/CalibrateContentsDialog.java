/*
 * Shows a plain, button-less list of strings in a scrolling area. The caller must call setMapList
 * before opening, because createDialogArea calls init, which reads mapList.
 */
package com.solrotra.nmr.instrument.stm.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class CalibrateContentsDialog extends Dialog {
	
	/**
	 * SWT list widget (not java.util.List) that shows one row per entry in mapList.
	 */
	private List list;
	private String[] mapList;

	public CalibrateContentsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Existing contents");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(composite, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(false);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 400;
		gd.widthHint = 300;
		scrolledComposite.setLayoutData(gd);

		Composite comp = new Composite(scrolledComposite, SWT.SMOOTH);
		comp.setLayout(new FillLayout());
		scrolledComposite.setContent(comp);
		// The content composite is sized and set as the scroller's minimum before the list widget
		// is created inside it.
		Point point = comp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		comp.setSize(point);
		scrolledComposite.setMinSize(point);

		list = new List(comp, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		init();
		
		return container;
	}
	
	/**
	 * Clears the list first, so calling it again does not add the entries twice.
	 */
	private void init() {
		list.removeAll();
		for (int i = 0; i < mapList.length; i++) {
			String str = mapList[i];
			list.add(str);
		}
	}

	public String[] getMapList() {
		return mapList;
	}

	/**
	 * A null argument is stored as one empty string, so init has an array to loop over and shows a
	 * single blank row.
	 */
	public void setMapList(String[] mapList) {
		this.mapList = mapList == null ? new String[] { "" } : mapList;
	}
	
	/**
	 * Returning null for every button leaves the button bar empty; the dialog is closed only from
	 * the window itself.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label,
            boolean defaultButton) {
        return null;
    }

}
