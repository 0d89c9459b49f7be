/*
 * An Eclipse workbench view that creates no controls and does nothing on focus.
 */
package com.solrotra.nmr.automation.configview;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ConfigView extends ViewPart {

	public ConfigView() {
	}

	@Override
	public void createPartControl(Composite parent) {
	}

	@Override
	public void setFocus() {

	}
}
