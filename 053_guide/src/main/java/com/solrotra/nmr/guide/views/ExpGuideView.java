/*
 * 1D experiment guide. It builds each step block from the ExtensionConstances EXP tables in the
 * same way as the data-processing guide, but takes processes from the experiment map. The "Sample"
 * step gets a button that opens a pop-up menu with Inject and Eject entries, and each entry runs
 * the process registered under that exact name. Every other button runs its own step's process
 * directly.
 */
package com.solrotra.nmr.guide.views;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.guide.language.Messages;
import com.solrotra.nmr.guide.util.ExtensionConstances;
import com.solrotra.nmr.guide.util.GuideProcessManager;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ExpGuideView extends CommonGuideView {

	public static final String ID = "com.solrotra.nmr.guide.views.ExpGuideView"; //$NON-NLS-1$

	/**
	 * Holds only contributions whose type attribute is exactly "experiment".
	 */
	private Map<String,INMRGuideProcess> expGuideMap = GuideProcessManager.getInstance()
			.getExpGuideMap();

	public ExpGuideView() {
		super();
		// Every named step is drawn, whichever of them are registered. With 7 steps and lineNum 5,
		// steps 5-6 go to the right column and 7-9 are blank.
		int size = ExtensionConstances.EXP_NAME.length;
		this.setSize(size);
		this.setLineNum(5);
	}

	@Override
	protected void createBlock(int index, int totalSize, int lineNum,
			Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 5;
		gridLayout.horizontalSpacing = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		composite.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

		// A filler block for indexes past the last step keeps each column at lineNum rows.
		if (index > totalSize - 1) {
			Label label = SWTUtil.createLabel(composite, "", new GridData(
					GridData.CENTER, SWT.BOTTOM, true, false));
			label.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
			return;
		}

		String arrowsName = "arrows32.png";

		final String name = ExtensionConstances.EXP_NAME[index];

		// Created for every step so the blocks line up; only the image depends on position.
		Label arrowsLabel = SWTUtil.createLabel(
				composite,
				"",
				new GridData(GridData.CENTER, GridData.CENTER,
						true, true));
		// No arrow at the top of either column, that is at index 0 and at index lineNum.
		if (index != 0 && index!=lineNum) {
			Image arrowsImag = ResourcesBuffer.getImage("com.solrotra.nmr.guide",
					"resource/icons/" + arrowsName);
			arrowsLabel.setImage(arrowsImag);
			arrowsLabel.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
		}

		Button button = SWTUtil.creatButton(composite, "", new GridData(
				GridData.CENTER, SWT.TOP, true, false));
		String imagName = ExtensionConstances.EXP_IMAG[index];
		Image imag = ResourcesBuffer.getImage("com.solrotra.nmr.guide",
				"resource/icons/experiment/" + imagName);
		button.setImage(imag);
		// The choice is made by name, not index: any step named like EXP_NAME[0], "Sample", gets
		// the Inject/Eject menu instead of a process lookup.
		if(!name.equals(ExtensionConstances.EXP_NAME[0])){
			// A step with no registered extension gets a button that does nothing.
			final INMRGuideProcess process = expGuideMap.get(name);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(process!=null){
						process.execute();
					}
				}
			});
		} else {
			// Created on the button's shell, made visible by the button's selection listener
			// below, and disposed together with the button.
			final Menu menu = new Menu(button.getShell(), SWT.NONE);

			// This key is not in EXP_NAME; it must match the name attribute of an experiment
			// contribution, as PREPARATION_NAME's entries do.
			final String injectName = "Inject";
			MenuItem injectMenu = new MenuItem(menu, SWT.PUSH);
			String injectText = Messages.ExpGuideView_Inject;
			injectMenu.setText(injectText);
		    injectMenu.addSelectionListener(new SelectionAdapter() {
		        public void widgetSelected(SelectionEvent e) {
		        	// Looked up at click time; like a step, an unregistered Inject or Eject does
		        	// nothing.
		        	final INMRGuideProcess process = expGuideMap.get(injectName);
		        	if(process!=null){
		        		process.execute();
		        	}
		        }
		    });

		    // Same lookup rule as Inject, using the name "Eject".
		    final String ejectName = "Eject";
		    MenuItem ejectMenu = new MenuItem(menu, SWT.PUSH);
		    String ejectText = Messages.ExpGuideView_Eject;
		    ejectMenu.setText(ejectText);
		    ejectMenu.addSelectionListener(new SelectionAdapter() {
		        public void widgetSelected(SelectionEvent e) {
		        	final INMRGuideProcess process = expGuideMap.get(ejectName);
		        	if(process!=null){
		        		process.execute();
		        	}
		        }
		    });

		    // Clicking the Sample button only shows the menu; the chosen item then runs its own
		    // process.
		    button.addSelectionListener(new SelectionAdapter() {
		        public void widgetSelected(SelectionEvent e) {
		        	menu.setVisible(true);
		        }
		    });
		    button.addDisposeListener(new DisposeListener() {
		        public void widgetDisposed(DisposeEvent e) {
		        	menu.dispose();
		        }
		    });
		}

		// The label text comes from EXP_LABEL at the same index and is shown for every real step,
		// Sample included.
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				true, false));
		label.setText(ExtensionConstances.EXP_LABEL[index]);
		label.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

	}

}
