/*
 * Data-processing guide. It fills each block of the two-column layout with an arrow, an icon
 * button and a label for one step from the ExtensionConstances DATAPROCESS tables. A button click
 * runs the INMRGuideProcess registered under that step's name in the data-processing map, if there
 * is one.
 */
package com.solrotra.nmr.guide.views;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.guide.util.ExtensionConstances;
import com.solrotra.nmr.guide.util.GuideProcessManager;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DataProcessGuideView extends CommonGuideView {

	public static final String ID = "com.solrotra.nmr.guide.views.DPGuideView"; //$NON-NLS-1$

	/**
	 * Fetching the map here creates the manager, and so loads the extensions, if nothing has
	 * called getInstance yet.
	 */
	private Map<String,INMRGuideProcess> dataprocessGuideMap = GuideProcessManager.getInstance()
			.getDPGuideMap();

	public DataProcessGuideView() {
		super();
		// Sizing by the name count keeps createBlock inside the arrays. With 7 steps and lineNum
		// 5, blocks 0-4 fill the left column, 5-6 the right, and 7-9 stay blank. Every named step
		// is drawn, whichever of them are registered.
		int size = ExtensionConstances.DATAPROCESS_NAME.length;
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

		// For indexes past the last step, an empty label fills the slot so the column still has
		// lineNum rows.
		if (index > totalSize - 1) {
			Label label = SWTUtil.createLabel(composite, "", new GridData(
					GridData.CENTER, SWT.BOTTOM, true, false));
			label.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
			return;
		}

		String arrowsName = "arrows32.png";

		String name = ExtensionConstances.DATAPROCESS_NAME[index];
       
		// The arrow label is created for every step so all blocks keep the same layout; only its
		// image depends on position.
		Label arrowsLabel = SWTUtil.createLabel(
				composite,
				"",
				new GridData(GridData.CENTER, GridData.CENTER,
						true, true));
		// Index 0 and index lineNum are the tops of the left and right columns, so they get no
		// arrow; for example, with lineNum 5, index 5 starts the right column.
		if (index != 0 && index!=lineNum) {
			Image arrowsImag = ResourcesBuffer.getImage(
					"com.solrotra.nmr.guide", "resource/icons/" + arrowsName);
			arrowsLabel.setImage(arrowsImag);
			arrowsLabel.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
		}

		Button button = SWTUtil.creatButton(composite, "", new GridData(
				GridData.CENTER, GridData.CENTER, true, false));
		String imagName = ExtensionConstances.DATAPROCESS_IMAG[index];
		Image imag = ResourcesBuffer.getImage("com.solrotra.nmr.guide",
				"resource/icons/dataprocess/" + imagName);
		button.setImage(imag);
		button.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

		// Looked up once while the block is built, so a process registered later is not picked up
		// by this button.
		final INMRGuideProcess process = dataprocessGuideMap.get(name);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(process!=null){
					process.execute();
				}
			}
		});

		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				true, false));
		// The label text comes from the same index in the localized label table.
		label.setText(ExtensionConstances.DATAPROCESS_Label[index]);
		label.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

	}

}
