/*
 * Shows a resizable modal dialog with a read-only text area holding an audit log string. The user
 * can append a comment to the log stored at filepath or export the log as a PDF report.
 * createButton is overridden to return null, so the base button-bar step makes no buttons.
 * initializeBounds builds the Add comment, report and Cancel buttons itself through
 * super.createButton. Adding a comment writes to the file, reads the log back into the log field
 * and refreshes the text, so a later report uses the updated log.
 */
package com.solrotra.nmr.autonavigator.ui.views;

import com.solrotra.nmr.autonavigator.language.Messages;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.util.PDFUtils;

import java.awt.Desktop;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class AuditDialog extends Dialog {
	public Logger logger = LoggerFactory.getLogger(AuditDialog.class);
	/**
	 * Text shown in the text area and passed to the PDF export; write replaces it after each
	 * successful append.
	 */
	private String log = "";
	/**
	 * Only the conjunction of this flag and procFlag is passed to the PDF export.
	 */
	private boolean acquFlag = false;
	private boolean procFlag = false;
	/**
	 * Path of the data file; when it is empty, write does nothing and getnameFromPath returns
	 * null.
	 */
	private String filepath = "";

	/**
	 * @param parentShell
	 */
	public AuditDialog(Shell parentShell, String log,boolean acquFlag,boolean procFlag,String filepath) {
		super(parentShell);
        this.setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE | getDefaultOrientation());
		this.log = log;
		this.acquFlag = acquFlag;
		this.procFlag = procFlag;
		this.filepath = filepath;
	}

	private Text desText = null;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.AuditDialog_title_audit);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		desText = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// One character line's height times twelve, so the text area starts about twelve lines
		// tall; the width hint is fixed at 800 pixels.
		int height = SWTUtil.convertHeightInCharsToPixels(composite.getFont(), 1) * 12;

		gd.heightHint = height;
		gd.widthHint = 800;
		desText.setLayoutData(gd);
		
		
		return super.createDialogArea(parent);
	}
    
   
    
    protected Button createButton(Composite parent, int id, String label,
            boolean defaultButton) {
       // Returning null stops the base class from creating its default OK and Cancel buttons; the
       // real buttons are created via super.createButton in initializeBounds.
       return null;
    }

	// // refresh the Dialog
	protected void createButtonsForButtonBar(Composite parent) {

		super.createButtonsForButtonBar(parent);
		desText.setFocus();
		// The button bar is built after createDialogArea, so desText already exists when the log
		// is loaded here.
		desText.setText(log);

	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case AUDIT_ID:
		
			logger.info("start add a comment to the audit trail");
			IInputValidator inputValidator = new IInputValidator() {
				
				@Override
				public String isValid(String newText) {
					// Any non-blank comment is valid; a blank one returns a single space as the
					// error message, which keeps the InputDialog's OK button disabled.
					return (newText != null && (newText.trim().length() != 0)) ? null : " ";
				}
			};
		
			InputDialog inputDialog = new InputDialog(
					getParentShell(), "Add comment to audit",
					"Add a comment to the audit trail: ", "", inputValidator);
			if (inputDialog.open() == Dialog.OK) {
				String valueStr = inputDialog.getValue();
				// If write throws before its read-back, log keeps its previous content, and the
				// refresh below shows the old text.
				try {
					write("Comment: " + valueStr);
				} catch (HDFException e) {
					logger.error("add comment to the audit trail failed");
					e.printStackTrace();
					MessageDialog.openError(getShell(), "Add comment to audit",
							"Adding the comment to the audit trail failed.");
				}
			}
			desText.setFocus();
			desText.setText(log);
			break;
			
		case IDialogConstants.OK_ID:
			logger.info("start export audit trail report1");
		    // The PDF gets the current log, the combined flag and the data name taken from
		    // filepath, which is null when filepath is empty.
		    String pdfpath = PDFUtils.createAuditpdf(log,acquFlag&&procFlag,filepath,getnameFromPath());
			if(pdfpath!=null&&!pdfpath.isEmpty())
			{    
				pdfpath = pdfpath.replace("\\", "/");
			    showpdf(pdfpath);
			}
			else
			{
				logger.error("audit trail report path is null");
			}
			
			break;
			
		default:
			break;
		}
		// For OK and Cancel the base class closes the dialog; AUDIT_ID is not handled there, so
		// the dialog stays open after a comment is added.
		super.buttonPressed(buttonId);
	}
	
	
	/**
	 * open pdf file by desktop
	 * @param pdfpath
	 */
	private void showpdf(String pdfpath)
	{
		try {
			Desktop desktop = Desktop.getDesktop(); 
			// When opening files is unsupported, nothing is shown and nothing is logged;
			// exceptions from getDesktop or open are only logged.
			if (desktop.isSupported(Desktop.Action.OPEN)) {  
			    desktop.open(new File(pdfpath)); 
			}   
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("fail to open file："+pdfpath);
		}  
		
	}
	
	/**
	 * get data name from path
	 * @return data name
	 */
	private String getnameFromPath()
	{
		if(filepath.isEmpty())return null;
		int lastUnixPos = filepath.lastIndexOf('/');
		int lastPoint = filepath.lastIndexOf('.');
		int lastWindowsPos = filepath.lastIndexOf('\\');
		// The last separator of either kind, or -1 when there is none, in which case the name
		// starts at index 0.
		int index = Math.max(lastUnixPos, lastWindowsPos);
		// Takes the text after the last separator up to any extension, e.g. "C:\\data\\s1.wnmr"
		// gives index 7 and lastPoint 10, so the name is "s1".
		if (lastPoint <= index) lastPoint = filepath.length();
		// A dot at or before the last separator counts as no extension, e.g. "/a.b/c" gives index
		// 4 and lastPoint 2, so the name runs to the end and is "c".
		return filepath.substring(index+1,lastPoint);
	}
	

	
	private void write(final String valueStr) throws HDFException 
    {
		// With no file there is nowhere to append, so the comment is dropped without an error.
		if(filepath.isEmpty())return;
		String who = NmrUser.username;
		String version = NmrGlobal.getInstance().getVersion();
		String console = "";
		try {
		    console = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
		    logger.error("failed to get PC-name");
		    console = "unknown";
		}
		// Each entry joins user, version, console host and comment with " , ".
		String log = who + " , "+ version +" , " + console + " , " + valueStr;
		WnmrOut wnmrOut = new WnmrOut();
		wnmrOut.appendLog(new File(filepath), "/", log);
	    // update log
		WnmrIn wnmrIn = new WnmrIn();
		
		// The log is read back from the file so the field matches what is stored rather than the
		// old in-memory text.
		this.log = wnmrIn.readLog(filepath, "");
		
		// NUL characters are stripped from the read log before it is displayed.
		this.log = this.log.replace("\0", "");
    }

    
 

	 @Override
	 protected void initializeBounds() {
		 Composite comp = (Composite)getButtonBar();
	      
		  // Every button is passed defaultButton true, so each call resets the shell default and
		  // Cancel, created last, ends up as the default button.
		  Button btn = super.createButton(comp, AUDIT_ID, Messages.AuditDialog_btn_add_comment, true);
		  
		  WnmrIn win = new WnmrIn();
		  
          // Comment adding is disabled when WnmrIn reports the file as locked; the report button
          // stays enabled.
          if(win.isFileLocked(filepath))
          {    
        	  btn.setEnabled(false);
          }
          
          super.createButton(comp, IDialogConstants.OK_ID, Messages.AuditDialog_btn_report, true);
		  super.createButton(comp, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, true);

			super.initializeBounds();
		}
	 
	 public static final int AUDIT_ID = 101;
}
