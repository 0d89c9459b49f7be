/*
 * Modal dialog that offers print service names in a read-only combo and records the chosen name
 * when OK is pressed; the caller reads it back with getName after the dialog closes. Names
 * containing "PDF" are offered alone when any exist; otherwise every service is listed.
 */
package com.solrotra.nmr.process.prints.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PrintServicesSelectDialog extends Dialog {

	/**
	 * Stays null unless OK is pressed or setName is called.
	 */
	private String name = null;
	private PrintService[] services = null;
	
	private Combo combo = null;
	
	public PrintServicesSelectDialog(Shell parent, PrintService[] services) {
		super(parent);
		this.services= services;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Please select a print service");
	}

	protected Control createDialogArea(Composite parent) {
		Composite topComp = new Composite(parent, SWT.NONE);
		topComp.setLayout(new GridLayout(2, false));
		
		Label label = new Label(topComp, SWT.NONE);
		label.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.process.prints",
				"/icons/print25.png"));
		
		// prefer PDF services, otherwise list all of them
		List<String> serviceName = new ArrayList<String>();
		if (null != services) {
			for (PrintService printService : services) {
				// The match is a case-sensitive substring test on the service name.
				if (printService.getName().indexOf("PDF") >= 0) {
					serviceName.add(printService.getName());
				}
			}
			
			if (serviceName.size() == 0) {
				for (PrintService printService : services) {
					serviceName.add(printService.getName());
				}
			}
		}
		
		
		combo = new Combo(topComp, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		
		if (serviceName.size() > 0) {
			for (int i = 0; i < serviceName.size(); i++) {
				combo.add(serviceName.get(i));
			}
		}
		
		// With no services the combo stays empty, and OK then records an empty name.
		combo.select(0);
		
		return topComp;
	}

	
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Read before super.buttonPressed, which closes the dialog and disposes the combo.
			name = combo.getText();
		}
		
		super.buttonPressed(buttonId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
