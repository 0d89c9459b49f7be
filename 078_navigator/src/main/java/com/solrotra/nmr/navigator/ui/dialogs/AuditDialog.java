/*
 * Shows an NMR file's audit trail in a read-only text box, with buttons to add a comment, export
 * the trail as a PDF report, or cancel. The constructor receives the trail text and the file path.
 * createDialogArea builds the text box, createButtonsForButtonBar fills it, and initializeBounds
 * adds the buttons afterwards. A comment is appended to the file itself; the trail is then re-read
 * from the file and shown again.
 */
package com.solrotra.nmr.navigator.ui.dialogs;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.util.PDFUtils;
import com.solrotra.nmr.navigator.util.Messages;

import java.awt.Desktop;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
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
	
	private String log = ""; //the audit trail
	/**
	 * Combined with procFlag by logical AND and passed to the PDF export; it is not used anywhere
	 * else.
	 */
	private boolean acquFlag = false;
	private boolean procFlag = false;
	/**
	 * Path of the NMR file. An empty string makes getnameFromPath return null and makes write
	 * return without touching any file.
	 */
	private String filepath = "";

	private Text desText = null; 
	public final static int AUDIT_ID = 101;	//comment button
	
	public AuditDialog(Shell parentShell, String log, boolean acquFlag, boolean procFlag, String filepath) {
		
		super(parentShell);
		
		setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL | getDefaultOrientation());

		this.log = log;
		this.acquFlag = acquFlag;
		this.procFlag = procFlag;
		this.filepath = filepath;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		parent.getShell().setText(com.solrotra.nmr.navigator.util.Messages.Audit);//set title	

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		desText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Twelve text lines tall in the composite's font; the width is fixed at 800 pixels.
		int height = SWTUtil.convertHeightInCharsToPixels(composite.getFont(), 1) * 12;
		gd.heightHint = height;
		gd.widthHint = 800;
		desText.setLayoutData(gd);

		return super.createDialogArea(parent);
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null means super.createButtonsForButtonBar builds no default OK or Cancel
		// buttons. initializeBounds creates the buttons through super.createButton instead.
		return null;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		super.createButtonsForButtonBar(parent);
		
		// The text is filled here and not in createDialogArea. The dialog builds the button bar
		// after the dialog area, so desText already exists at this point.
		desText.setFocus();
		desText.setText(log);
		
	}

	@Override
	protected void buttonPressed(int buttonId) {
		
		switch (buttonId) {
		// initializeBounds labels OK_ID Show Report.
		case IDialogConstants.OK_ID://show report
		{
			logger.info("start export audit trail report1");
			String reportname = getnameFromPath();
			// The report is flagged only when both acquFlag and procFlag are true.
			String pdfpath = PDFUtils.createAuditpdf(log, ((acquFlag & procFlag) ? true : false), filepath, reportname);
			
			// No PDF viewer is started when the export returns a null or empty path.
			if(pdfpath == null || pdfpath.isEmpty()){
				logger.error("audit trail report path is null");
				break;
			}
			pdfpath = pdfpath.replace("\\", "/");
			showpdf(pdfpath);
			break;	
		}
			
		case AUDIT_ID://comment button
		{
			logger.info("start add a comment to the audit trail");
			
			IInputValidator inputValidator = new IInputValidator() {
				@Override
				public String isValid(final String newText) {
					// Blank or whitespace-only input gets a non-null message, which keeps the
					// input dialog's OK button disabled.
					return newText != null && newText.trim().length() != 0 ? null : " ";
				}
			};
			
			InputDialog inputDialog = new InputDialog(getParentShell(),
					"Add comment to audit",
					"Add a comment to the audit trail: ",
					"", //initial value
					inputValidator);
			
			if(inputDialog.open() == Window.OK){
				String valueStr  = inputDialog.getValue();
				try {
					write("Comment: " + valueStr);				
				} catch (HDFException e) {
					logger.error("add comment to the audit trail failed");
					e.printStackTrace();
					MessageDialog.openError(getShell(), "Add comment to audit",
							"Adding the comment to the audit trail failed.");
				}
			}
			// Shows log again. On success, write has already replaced it with the trail re-read
			// from the file; on cancel or failure the previous text comes back.
			desText.setFocus();
			desText.setText(log);
			break;
		}
		
		default:
			break;
		}
		// Runs for every button. The base dialog closes on OK and Cancel, so the dialog closes
		// after Show Report, while the comment button leaves it open.
		super.buttonPressed(buttonId);
	}

	// open the final pdf report
	private void showpdf(String pdfpath) {
		try {
			// open PDF report with system default application
			Desktop desktop = Desktop.getDesktop();
			// Where opening files is unsupported, nothing happens and nothing is logged.
			if (desktop.isSupported(Desktop.Action.OPEN)) {
				desktop.open(new File(pdfpath));
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("fail to open file：" + pdfpath);
		}
	}

	// get file name for current nmr file
	private String getnameFromPath() {
		if (filepath.isEmpty())
			return null;
		int lastUnixPos = filepath.lastIndexOf('/');
		int lastPoint = filepath.lastIndexOf('.');
		int lastWindowsPos = filepath.lastIndexOf('\\');
		// Takes the later of the last slash or backslash, so both path styles work. A dot at or
		// before that separator is ignored and the name runs to the end: C:\data\sample.nmr gives
		// sample, and /a.b/file gives file.
		int index = Math.max(lastUnixPos, lastWindowsPos);
		if (lastPoint <= index)
			lastPoint = filepath.length();
		return filepath.substring(index + 1, lastPoint);
	}
	
	private void write(String valueStr) throws HDFException {

		if (filepath.isEmpty())
			return;

		// information string that initially saved to the audit trail
		String who = NmrUser.username;
		String version = NmrGlobal.getInstance().getVersion();
		String console = "";
		try {
			console = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			logger.error("failed to get PC-name");
			console = "unknown";
		}
		// The entry joins user name, program version, host name and the text with " , ", ending
		// for example in "Comment: checked".
		String log =  who + " , "
		              + version + " , "
					  + console + " , "
					  + valueStr;

		WnmrOut wo = new WnmrOut();
		wo.appendLog(new File(filepath), "/", log);
		
		WnmrIn wi = new WnmrIn();
	    this.log = wi.readLog(filepath, "");
	    // The whole trail is re-read after appending, so the dialog shows what the file now holds.
	    // NUL characters are removed before display.
	    this.log = this.log.replace("\0", "");   
		
	}
	
	@Override
	protected void initializeBounds() {
		Composite comp = (Composite) getButtonBar();
		Button btn = super.createButton(comp, AUDIT_ID, Messages.AddComment, true);
		
		WnmrIn wi = new WnmrIn();
		// The comment button is still shown but disabled when WnmrIn reports the file as locked.
		if(wi.isFileLocked(filepath)){
			btn.setEnabled(false);
		}
	
		// Buttons are created in the order Add Comment, Show Report, Cancel, which is the order
		// they appear in the bar. All are created before super.initializeBounds sizes the shell.
		super.createButton(comp, IDialogConstants.OK_ID, Messages.ShowReport, true);
		super.createButton(comp, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
		super.initializeBounds();

	}
}
