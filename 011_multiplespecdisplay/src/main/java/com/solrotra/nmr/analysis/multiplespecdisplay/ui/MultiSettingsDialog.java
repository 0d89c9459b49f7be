/*
 * Modal JFace dialog with two positive-integer fields: entries per page and current page. The
 * constructor takes a zero-based current page and shows it one-based. okPressed parses both
 * fields, shows a warning and keeps the dialog open if either fails, and otherwise closes. Callers
 * read the results through the getters after open() returns, and getCurrPage stays one-based.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.ui;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

//Dialog for the paging settings of the multiple spectrum display
public class MultiSettingsDialog extends Dialog {
	
	
    private Text perPageText=null;
    private Text currPageText=null;
	private int perPage=0;
	private int currPage=0;
	private int allPageNum=0;
	
	public MultiSettingsDialog(Shell parentShell,int numPerPage,int currPage,int allPage) {
		super(parentShell);
		this.perPage=numPerPage;
		// Converts to one-based for display, so a caller passing 0 sees "1"; whatever getCurrPage
		// returns must have 1 subtracted to get back to zero-based.
		this.currPage=currPage+1;
		this.allPageNum=allPage;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Settings"); //$NON-NLS-1$
    }
	
 
	@Override
	protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(2, true));
        
        SWTUtil.createLabel(composite, "Display Number Per Page ", new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
        perPageText = SWTUtil.createText(composite, SWT.BORDER, String.valueOf(perPage), new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // The listener filters typed input, but okPressed still parses the text and handles
        // failure.
        perPageText.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());//Only support positive and nature int, no floats
        
        SWTUtil.createLabel(composite, "Current Page ", new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
        currPageText = SWTUtil.createText(composite, SWT.BORDER, String.valueOf(currPage), new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        currPageText.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());//Only support positive and nature int, no floats
        
        return composite;
    }	

	@Override
	protected void okPressed() {
		try{
			// Integer.valueOf throws on empty text or values beyond int range, such as
			// "99999999999"; the return keeps the dialog open.
			this.perPage=Integer.valueOf(this.perPageText.getText());
		}catch(Exception e){
			MessageDialog.openWarning(getShell(), getShell().getText(), "Display Number Per Page is invalid!");
			return;
		}
		
		try{
			// If this parse fails, perPage has already been updated from its field even though the
			// dialog stays open.
			this.currPage=Integer.valueOf(this.currPageText.getText());
		}catch(Exception e){
			MessageDialog.openWarning(getShell(), getShell().getText(), "Current page is invalid!");
			return;
		}
		// Reached only when both fields parse; the superclass sets the OK return code and closes.
		super.okPressed();
	}

	/**
	 * Holds the constructor's value unless OK succeeded, so a cancelled dialog returns the
	 * original count.
	 */
	public int getNumPerPage(){
		return this.perPage;
	}
	
	public int getCurrPage(){
		return this.currPage;
	}
}
