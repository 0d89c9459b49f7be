/*
 * Contributes a status-bar slot holding one centered label whose text is a single space, inside a
 * composite with a fill layout and 4 pixels of horizontal margin; it displays no status itself.
 */
package com.solrotra.nmr.instrument.status;

import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.slf4j.Logger;

/**
 * 系统状态条容器
 * 
 */
public class NMRStatusItem extends WorkbenchWindowControlContribution {

	/**
	 * 日志对象
	 */
	private Logger logger = LoggerFactory.getLogger(NMRStatusItem.class);

	@Override
	protected Control createControl(Composite parent) {
		
		Composite comp= new Composite(parent, SWT.NONE);
		FillLayout layout = new FillLayout();
		comp.setLayout(layout);
		// Set after setLayout but still applied, because FillLayout reads its margins each time it
		// lays out.
		layout.marginWidth = 4;
	
		Label control= new Label(comp, SWT.CENTER);
		control.setEnabled(true);
		
		control.setText(" ");
		
		return comp;
	}
}
