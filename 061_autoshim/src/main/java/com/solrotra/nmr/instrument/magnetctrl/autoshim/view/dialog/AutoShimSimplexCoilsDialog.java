/*
 * A dialog for picking shim coils and an iteration count. As in the coils dialog, check boxes add
 * or remove their names in a read-only "_"-joined text, and the iteration text only accepts digits
 * and starts at "30". On OK the dialog stays open with a warning if either text is empty.
 * Otherwise both texts are copied into fields and logged, and then the dialog closes so the
 * getters can read them.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.view.dialog;

import com.solrotra.nmr.instrument.magnetctrl.autoshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.param.AutoShimParamUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class AutoShimSimplexCoilsDialog extends Dialog {
	
	private static Logger log = LoggerFactory.getLogger(AutoShimSimplexCoilsDialog.class);
	
	private String[] shimCoilsArray = AutoShimParamUtil.getShimCoils();

	private Text shimCoilsSimplexText = null;

	private Text iterationSimplexText = null;

	/**
	 * Both results start as "" and are set only when OK passes the empty check, so after Cancel
	 * the getters return "".
	 */
	private String shimCoils = "";

	private String iterations = "";

	public AutoShimSimplexCoilsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		// Eight columns: the first row holds the coils label (1), the coils text (5), the
		// iteration label (1) and the iteration text (1), and then the check boxes fill eight per
		// row.
		layout.numColumns = 8;
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.AutoShimSimplexCoilsDialog_Title_Add_ShimCoils);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 9, 1));
		
		Label shimCoilsSimplexLabel = new Label(comp, SWT.NONE);
		shimCoilsSimplexLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		shimCoilsSimplexLabel.setText("ShimCoils");

		shimCoilsSimplexText = new Text(comp, SWT.READ_ONLY | SWT.BORDER);
		shimCoilsSimplexText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));

		Label iterationSimplexLabel = new Label(comp, SWT.NONE);
		iterationSimplexLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		iterationSimplexLabel.setText("Iteration");

		iterationSimplexText = new Text(comp, SWT.BORDER);
		iterationSimplexText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		iterationSimplexText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// e.text is only the text being inserted. "[\\d]*" also matches the empty string,
				// so deletions pass, while a paste with any non-digit is refused as a whole.
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});

		for (int i = 0; i < shimCoilsArray.length; i++) {
			final Button button = new Button(comp, SWT.CHECK);
			button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			button.setText(shimCoilsArray[i]);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The box's selection is already its new state here, so a tick appends the
					// name and an untick removes it.
					shimCoilsSimplexText.setText(changeShimCoils(shimCoilsSimplexText.getText(), button.getText(), button.getSelection()));
				}
			});
		}

		init();
		return comp;
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected void buttonPressed(int buttonId) {

		if (buttonId == IDialogConstants.OK_ID) {
			// Returning before super.buttonPressed keeps the dialog open, so the user can fill the
			// missing value and press OK again.
			if (shimCoilsSimplexText.getText().equals("") || iterationSimplexText.getText().equals("")) {
				MessageDialog.openWarning(null, "Warning", Messages.AutoShimSimplexCoilsDialog_Warn_Value_CanNotNull);
				return;
			}

			shimCoils = shimCoilsSimplexText.getText();
			iterations = iterationSimplexText.getText();
			
			log.debug("shimCoils " + shimCoils + " iterations " + iterations);
		}

		super.buttonPressed(buttonId);
	}

	/**
	 * Adds or removes one name: tag true appends "_name" and drops a leading "_", for example ""
	 * plus A gives "A". Tag false removes the whole name, for example B from "A_B_C" gives "A_C".
	 */
	private String changeShimCoils(String shimCoils, String changeShimCoil, boolean tag) {
		if (!tag) {
			return ("_" + shimCoils + "_").replace("_" + changeShimCoil + "_", "_").replace("_", " ").trim().replace(" ", "_");
		} else {
			return shimCoils.concat("_").concat(changeShimCoil).replace("_", " ").trim().replace(" ", "_");
		}
	}

	private void init() {
		shimCoilsSimplexText.setText("");
		// The default count is 30, and it is also what OK returns if the user leaves it as it is.
		iterationSimplexText.setText("30");
	}

	public String getShimCoils() {
		return shimCoils;
	}

	/**
	 * Returns the digits typed for the iteration count as text; parsing is left to the caller.
	 */
	public String getIterations() {
		return iterations;
	}
	
}
