/*
 * Asks for the instrument password and closes with OK only when a database service is registered
 * and UserUtils.checkInstrumentPwd accepts the typed text. In every other case okPressed returns
 * without closing, so the dialog stays open. Callers check the result of open() to learn whether
 * the password was accepted.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class PWDDialog extends Dialog {
	public Logger log = LoggerFactory.getLogger(PWDDialog.class);
	
	private Text pwdText = null;
	
	public PWDDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.getShell().setText("Instrument Password");
		GridLayout layout = new GridLayout(2, true);
	    layout.marginTop = 10;
	    comp.setLayout(layout);
	    GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
	    comp.setLayoutData(layoutData);
	    
		new Label(comp, SWT.NONE).setText("Instrument Password:");  
		
		// SWT.PASSWORD masks the typed characters.
		pwdText = new Text(comp, SWT.BORDER | SWT.PASSWORD);
	    pwdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    pwdText.setFocus();
		
	    return comp;
	}
	
	@Override
	protected void okPressed() {
		final BundleContext context=Activator.getContext();
		ServiceReference ref = context.getServiceReference(INMRDataBase.class.getName());
		// With no registered service, the dialog only logs and stays open, and the user sees no
		// message.
		if(ref == null) {
			log.error("dataBase interfice Error !!!"); 
			return;
		}
		INMRDataBase nmrDataBase = (INMRDataBase)context.getService(ref);
        if (nmrDataBase == null) {
        	log.error("dataBase interfice Error !!!");
        	// The reference is released before leaving, so the service use count is balanced on
        	// this path.
        	context.ungetService(ref);
        	return;
        }
        
        // The service is released before the password is checked.
        context.ungetService(ref);
        String pwd = pwdText.getText();
        boolean success = UserUtils.checkInstrumentPwd(pwd);
        if(!success) {
        	// Wrong password: a warning is shown, focus goes back to the field for retyping, and
        	// the dialog stays open.
        	MessageDialog.openWarning(null, "Warning", "Instrument password is invalid!");
        	pwdText.setFocus();
        	return;
        }
        
		super.okPressed();
	}
}
