/*
 * Builds a GxP settings tab with two label-and-button rows, for synchronous solvent and
 * synchronous template, in a two-column grid. It registers the composite as the tab's control,
 * then attaches a mouse-move listener to every control under the folder; that listener stamps the
 * last operator activity time.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;

public class GxPConfig extends ConfigTabItem {
	private Logger logger = LoggerFactory.getLogger(AccountConfigTablem.class);
	private Logger autoLog = LoggerFactory.getLogger("automation");

	/**
	 * Fixed menu path to this tab. The getter returns this same static list, so changes made
	 * through it are shared.
	 */
	private static List<String> configTreePath = new ArrayList<>(Arrays.asList("GxP Settings","GxP"));

	public static List<String> getConfigTreePath() {
		return configTreePath;
	}

	public GxPConfig(CTabFolder parent, int style) {
		super(parent, style);
		createAutoSamleChangerTableItem(parent);
	}

	private void createAutoSamleChangerTableItem(CTabFolder folder) {
		Composite comp = new Composite(folder, SWT.NONE);
		// Two columns: labels fill the left column, and each Update button sits left-aligned in
		// the right column.
		GridLayout gropLayout = new GridLayout(2, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;
		comp.setLayout(gropLayout);

		// synchronous solvent
		Label syncSolventLabel = new Label(comp, SWT.NONE);
		syncSolventLabel.setText("Synchronous Solvent:");
		syncSolventLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		final Button syncSolventBtn = new Button(comp, SWT.NONE);
		syncSolventBtn.setText("Update");
		syncSolventBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		syncSolventBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		// synchronous template
		Label syncTempLabel = new Label(comp, SWT.NONE);
		syncTempLabel.setText("Synchronous Template:");
		syncTempLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		final Button syncTemplateBtn = new Button(comp, SWT.NONE);
		syncTemplateBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		syncTemplateBtn.setText("Update");
		syncTemplateBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		this.setControl(comp);
		// Walks the entire folder, so controls of other tabs already present also get this
		// listener. Each mouse move records the current time.
		addMouseListenerToAllChildren(folder, new MouseMoveListener(){

			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());	
			}
		});
	}

	/**
	 * Recursive depth-first walk that skips disposed controls and their children and descends only
	 * into Composites.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener){
		for (Control child : comp.getChildren()) {
			if(!child.isDisposed()) {
				child.addMouseMoveListener(mouseMoveListener);
				if(child instanceof Composite) {
					addMouseListenerToAllChildren((Composite)child,mouseMoveListener);
				}
			}
		}
	}
 

}
