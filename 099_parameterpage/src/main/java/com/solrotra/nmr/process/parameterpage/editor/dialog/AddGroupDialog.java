/*
 * Modal, resizable dialog that asks for a new group name in a single text field. On every edit,
 * the name is looked up with uiParameterSet.getNmrDataAllLevel. OK stays disabled while the field
 * is empty or while data with that name is found at any level, and in the second case a red
 * message is shown. Pressing OK copies the text into newGroupName, which getNewGroupName returns
 * after the dialog closes. The name stays null if the dialog is cancelled.
 */
package com.solrotra.nmr.process.parameterpage.editor.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class AddGroupDialog extends Dialog {
	private Logger log = LoggerFactory.getLogger(AddGroupDialog.class);
	private NmrDataSet uiParameterSet = null;
	private String newGroupName; 
	private Text newGroupText = null;
	
	Label messageLabel = null;
	
	public AddGroupDialog(Shell parentShell, NmrDataSet uiParameterSet) {
		super(parentShell);
		log.debug("Constructor");  //$NON-NLS-1$
		// APPLICATION_MODAL blocks input to the other windows of the application while the dialog
		// is open.
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
		this.uiParameterSet = uiParameterSet;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		log.debug("Create dialog area");  //$NON-NLS-1$
		initializeDialogUnits(parent);
		
		Font font = ResourcesBuffer.getFont("Arial", 12, SWT.NORMAL); //$NON-NLS-1$
		
		// dialog Area
		Composite composite = (Composite) super.createDialogArea(parent);
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		
		//************************New Group label*******************************
		Label newGroupLabel = new Label(composite, SWT.NONE);
		newGroupLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		newGroupLabel.setText(Messages.AddGroupDialog_newGroupLabel);
		newGroupLabel.setFont(font);

		//************************New Group text field**************************
		newGroupText = new Text(composite, SWT.BORDER);
		newGroupText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		newGroupText.setFont(font);
		newGroupText.setEnabled(true);
		// The text is set before the modify listener is added, so no check runs before the OK
		// button and messageLabel exist.
		newGroupText.setText(""); //$NON-NLS-1$
		
		newGroupText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// The listener uses messageLabel and the OK button, which are created after it. It
				// runs only on user edits, by which time both exist.
				String name = newGroupText.getText();
				if(name.isEmpty())
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				else{
					List<NmrData> datas = uiParameterSet.getNmrDataAllLevel(name);  
					// A null or empty result counts as no clash, so the name is accepted and any
					// earlier message is cleared.
					if(datas != null && datas.size() > 0 ){
						getButton(IDialogConstants.OK_ID).setEnabled(false);
						messageLabel.setText(Messages.AddGroupDialog_messageLabel);
					}
					else{
						getButton(IDialogConstants.OK_ID).setEnabled(true);
						messageLabel.setText(""); //$NON-NLS-1$
					}
				}
					
			}
		});
		
		//*******************************message label**************************
		
		messageLabel = new Label(composite, SWT.NONE);
		
		// The message label spans both grid columns, so it sits on its own row under the label and
		// field.
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,2,1));
		
		messageLabel.setForeground(ResourcesBuffer.getSystemColor(SWT.COLOR_RED));
		
		//************************end***********************************
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		log.debug("Create buttons for button bar");  //$NON-NLS-1$
		
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		// OK starts disabled because the field starts empty.
		super.getButton(IDialogConstants.OK_ID).setEnabled(false);
	}
	 
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId == IDialogConstants.OK_ID){
			// The text is read before the superclass call, because pressing OK closes the dialog
			// and disposes the Text widget.
			newGroupName = newGroupText.getText();			
		}
			
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.AddGroupDialog_title);
	}
	
	@Override
	protected Point getInitialSize() {
		// Adds margin to the packed size. For example, a computed 300 by 80 becomes 320 by 130.
		Point point = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		point.x += 20;
		point.y += 50;
		return point;
	}
	
	public String getNewGroupName() {
		return newGroupName;
	}
}
