/*
 * Shows one checkbox for each name in the supplied list and lets the user tick at most three,
 * recording the ticked names in the order they were ticked. Each checkbox's listener updates the
 * shared selectedCount and the text list together, and a fourth tick is undone at once. After the
 * dialog closes, callers read getText for the names and getI for their count.
 */
package com.solrotra.nmr.process.prints.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.prints.language.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ESignatureDialog extends Dialog {
	private String title;
	private List<String> signature;
	
	public ESignatureDialog(Shell parentShell,String dialogTitle,List<String> signature) {
		super(parentShell);
		setShellStyle(SWT.CLOSE | SWT.RESIZE | SWT.TITLE | SWT.BORDER
				| SWT.APPLICATION_MODAL | getDefaultOrientation());
		this.title = dialogTitle;
		this.signature=signature;
	}

	protected ESignatureDialog(IShellProvider parentShell) {
		super(parentShell);
		setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.TITLE | SWT.BORDER
				| SWT.APPLICATION_MODAL | getDefaultOrientation());
	}
	
	/**
	 * buttons holds every checkbox that is created, while button holds only the most recent one.
	 */
	private List<Button> buttons = new ArrayList<Button>();
	private Button button=null;
	private List<String> text = new ArrayList<String>();
	
	/**
	 * Package-visible counter that the listener keeps in step with the size of text.
	 */
	int selectedCount = 0;
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(composite, SWT.NULL);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		
		SWTUtil.createLabel(container, Messages.ESignatureDialog_mostchoice, new GridData(GridData.FILL_HORIZONTAL));
		
		Iterator<String> it = signature.iterator();
		while(it.hasNext()){
			String name = it.next();
			button = new Button(container, SWT.CHECK);
			button.setText(name);
			
			// at most three signatures can be selected
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					Button button = (Button) e.widget;
					// Ticking appends the name, and unticking removes its first occurrence if it
					// is present.
					if(button.getSelection()){
						selectedCount++;
						text.add(button.getText());
					}else{
						selectedCount--;
						if(text.contains(button.getText())){
							text.remove(button.getText());
						}
					}
					// SWT's setSelection fires no selection event, so the listener fixes the count
					// and list itself. For example, with three boxes ticked, a fourth tick raises
					// the count to 4; the box is then unticked, its name removed and the count set
					// back to 3.
					if(selectedCount>3){
						button.setSelection(false);
						text.remove(button.getText());
						selectedCount=3;
					}
				}
			});
			buttons.add(button);
		}
		
		return composite;
	}
	
	/**
	 * Returns the live list the listener edits, not a copy.
	 */
	public List<String> getText(){
		return text;
	}
	public	 int getI(){
		return selectedCount;
	}
}
