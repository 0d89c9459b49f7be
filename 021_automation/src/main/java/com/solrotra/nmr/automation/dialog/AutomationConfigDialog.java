/*
 * Builds a settings window with a fixed tree of categories on the left and a folder on the right,
 * both placed with absolute bounds inside a scrollable area. Double-clicking a tree item disposes
 * the current tab and opens a new one titled after that item. The tab item field is the only state
 * shared between the initial setup and the double-click listener.
 */
package com.solrotra.nmr.automation.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AutomationConfigDialog extends Dialog {
	/**
	 * Holds the one tab the folder shows. The listener disposes it before creating the next one,
	 * so at most one tab exists at a time.
	 */
	private CTabItem configTabItem = null;
	
	public AutomationConfigDialog(Shell parent) {
		super(parent);
	}
	

	@Override
	protected Control createDialogArea(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		// With no layout manager, every child must be placed with setBounds. For example, the
		// folder starts at x=231: the tree's x of 5, plus its width of 221, plus a 5-pixel gap.
		comp.setLayout(null);


		final Tree tree = new Tree(comp, SWT.BORDER);
		tree.setBounds(5, 5, 221, 200);

		TreeItem trtmUserManager = new TreeItem(tree, SWT.NONE);
		trtmUserManager.setText("User Manager");

		TreeItem trtmUserSettings = new TreeItem(trtmUserManager, SWT.NONE);
		trtmUserSettings.setText("User Settings");
		trtmUserSettings.setExpanded(true);
		trtmUserManager.setExpanded(true);

		TreeItem trtmUserConfig = new TreeItem(tree, SWT.NONE);
		trtmUserConfig.setText("User Config");

		TreeItem trtmAutomation = new TreeItem(tree, SWT.NONE);
		trtmAutomation.setText("Automation");
		
		final CTabFolder folder = new CTabFolder(comp, SWT.SINGLE);
		folder.setBounds(231, 5, 204, 200);
	
		configTabItem = new CTabItem(folder, SWT.NONE);
		configTabItem.setText("User Manager");
		final Composite tabComp = new Composite(folder, SWT.NONE);
		// Three-column grid for the first tab's content only; tabs created on double-click get a
		// title but no control.
		GridLayout gropLayout = new GridLayout(3, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;
		tabComp.setLayout(gropLayout);
		configTabItem.setControl(tabComp);
		folder.setSelection(configTabItem);
		tree.addListener(SWT.MouseDoubleClick, new Listener() {

			public void handleEvent(Event event) {
				Point point = new Point(event.x, event.y);
				// getItem returns null when the click lands on blank space in the tree, and such
				// clicks are ignored.
				TreeItem item = tree.getItem(point);
				if (item != null) {
					if(configTabItem != null)
					      configTabItem.dispose();
					configTabItem = new CTabItem(folder, SWT.NONE);
					configTabItem.setText(item.getText());
				    folder.setSelection(configTabItem);
					
				}
			}
		});

		scrolledComposite.setContent(comp);
		// The minimum size is the content's preferred size; below it, the scrolled composite shows
		// scroll bars instead of shrinking the content.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return comp;
	}

}
