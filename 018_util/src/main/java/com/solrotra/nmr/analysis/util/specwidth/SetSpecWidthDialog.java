/*
 * A modal confirmation dialog that shows a new spectrum width, observe frequency and frequency
 * offset as read-only labels, above the OK and Cancel buttons that the JFace Dialog base supplies.
 * The caller computes the three values and passes them to the constructor. createDialogArea
 * formats them only when the dialog is opened. The caller then checks the return value of open()
 * to decide whether to apply them. Nothing in the dialog can be edited, so OK only confirms the
 * values that were passed in.
 */
package com.solrotra.nmr.analysis.util.specwidth;

import com.solrotra.nmr.analysis.util.others.Messages;

import java.text.DecimalFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 *  set spec width dialog
 */
public class SetSpecWidthDialog extends Dialog {
	
	/**spectrum width*/
	private double swhz = 0.0;
	/**observe frequency*/
	private double sfrq = 0.0;
	/**frequency offset*/
	private double frqo = 0.0;
	
	/**
	 * Constructor
	 * @param parentShell
	 */
	public SetSpecWidthDialog(Shell parentShell, double swhz, double sfrq, double frqo){
		super(parentShell);
		// The dialog is modal for the whole application and has a border, a title bar, and
		// maximize and close buttons, using the default orientation.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | getDefaultOrientation());
		
		//spectrum width
		this.swhz = swhz;
		
		//observe frequency
		this.sfrq = sfrq;
		
		//frequency offset
		this.frqo = frqo;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.SetSpecWidthDialog_title);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// This sets up the font metrics, so that dialog-unit conversions made while building this
		// area use the parent's font.
		initializeDialogUnits(parent);
		
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 15;
		gridLayout.marginHeight = 15;
		gridLayout.verticalSpacing = 15;
		composite.setLayout(gridLayout);
		
		//----------------------------------------
		//Set SW_H Label
		//----------------------------------------
		Label label_sw_h = new Label(composite, SWT.NONE);
		label_sw_h.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// The int cast drops the fraction toward zero, so 1234.9 is shown as "1234".
		String strSwhz = String.valueOf((int)swhz);
		label_sw_h.setText(NLS.bind(Messages.SetSpecWidthDialog_newSpecWidthLabel, strSwhz));
		
		//----------------------------------------
		//Set SFRQ Label
		//----------------------------------------
		Label label_sfrq = new Label(composite, SWT.NONE);
		label_sfrq.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// The format always shows exactly seven decimals and no grouping separators, so 400.13
		// becomes "400.1300000". A no-argument DecimalFormat uses the default locale, so the
		// decimal mark can be a comma.
		DecimalFormat df_sfrq = new DecimalFormat();
		df_sfrq.setMaximumFractionDigits(7);
		df_sfrq.setMinimumFractionDigits(7);
		df_sfrq.setGroupingUsed(false);
		String strSfrq = df_sfrq.format(this.sfrq);
		label_sfrq.setText(NLS.bind(Messages.SetSpecWidthDialog_newObserveFreqLabel, strSfrq));
		
		//----------------------------------------
		//Set O1 Label
		//----------------------------------------
		Label label_o1 = new Label(composite, SWT.NONE);
		label_o1.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// The offset always gets exactly eight decimals, again with no grouping separators.
		DecimalFormat df_o1 = new DecimalFormat();
		df_o1.setMaximumFractionDigits(8);
		df_o1.setMinimumFractionDigits(8);
		df_o1.setGroupingUsed(false);
		// This local String hides the field of the same name, so the number being formatted has to
		// be read as this.frqo.
		String frqo = df_o1.format(this.frqo);
		label_o1.setText(NLS.bind(Messages.SetSpecWidthDialog_newFrqOffsetLabel, frqo));
		
		//----------------------------------------
		//Set split line
		//----------------------------------------
		Label labelSpace = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		// This is a horizontal rule between the value labels and the button bar that the base
		// class adds below the returned area.
		labelSpace.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		
		return composite;
	}
}
