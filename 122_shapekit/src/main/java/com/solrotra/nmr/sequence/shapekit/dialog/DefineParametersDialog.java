/*
 * Lets the user pick, for each line of the text file paramMatchup.txt in the global config
 * directory, which parameter name appears to the left of "=", while the text to the right stays
 * fixed. The constructor reads the file into configFileContents, and createDialogArea builds one
 * read-only combo and one label per line. A listener on each combo rewrites its line in that
 * array, and pressing OK writes the whole array back to the file.
 */
package com.solrotra.nmr.sequence.shapekit.dialog;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.sequence.shapekit.util.ShapekitUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DefineParametersDialog extends Dialog{
	
	/**
	 * Built once in the constructor and used again on OK, so the file that is read is the same
	 * file that is written.
	 */
	private String configPath = null;
	
	/**
	 * Holds one "name=value" entry per file line, in file order; the combo listeners replace
	 * entries in place, and buttonPressed writes them out in this same order.
	 */
	private String[] configFileContents = null;
	
	public DefineParametersDialog(Shell s){
		super(s);
		configPath = SystemPathManager.getGlobalConfigPath().getAbsolutePath()+"/paramMatchup.txt";
		configFileContents = ShapekitUtil.getContentsFromFile(configPath);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("params required");
		GridData data = new GridData();
		group.setLayoutData(data);
		group.setLayout(new GridLayout(1,false));
		
		Composite com1 = new Composite(group, SWT.NONE);
		com1.setLayoutData(new GridData());
		com1.setLayout(new GridLayout(2,false));
		
		Combo combo;
		Label label;
		// Row i of the file offers the choices in items[i]: the first line chooses among sp names,
		// the second among splvl names, the third among pulseshape names.
		String[][] items = new String[][]{{"sp1","sp2","sp3","sp4","sp5","sp6"},
				{"splvl1","splvl2","splvl3","splvl4","splvl5","splvl6"},
				{"pulseshape","pulseshape1","pulseshape2","pulseshape3","pulseshape4","pulseshape5"}};
		
		int index = 0;
		for(String content : configFileContents){
			// For a line "sp1=foo", split("=")[0] gives "sp1" as the combo's text and
			// split("=")[1] gives "foo" as the label's text.
			combo = createParamCombo(com1,SWT.READ_ONLY,content.trim().split("=")[0],items[index]);
			label = createParamLabel(com1,SWT.NONE,200,content.trim().split("=")[1]);
			// The row's index is passed on so the listener writes back into the same slot of
			// configFileContents.
			addModifyListener(combo,index,label);
			index++;
		}
		
		return parent;
	}
	
	private void addModifyListener(final Combo combo, final int index,final Label label){
		combo.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				// The label's text is never changed after it is created, so only the left side
				// changes; choosing "sp3" on the row "sp1=foo" stores "sp3=foo".
				configFileContents[index] = combo.getText()+"="+label.getText();
			}
		});
	}
	
	private Combo createParamCombo(Composite parent,int type, String text, String[] items){
		Combo combo = new Combo(parent,type);
		GridData data = new GridData();
		data.widthHint = 75;
		combo.setLayoutData(data);
		combo.setItems(items);
		combo.setText(text);	
		return combo;
	}
	
	private Label createParamLabel(Composite parent,int type,int width, String text){
		Label label = new Label(parent,type);
		GridData data = new GridData();
		data.widthHint = width;
		data.horizontalIndent = 20;
		label.setLayoutData(data);
		label.setText(text);	
		return label;
	}
	
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Define parameters");
	}

	
	@Override
	protected void buttonPressed(int buttonId) {
		// The file is truncated and rewritten only on OK, with
		// each line ended by "\r\n".
		if (IDialogConstants.OK_ID == buttonId) {
			File configFile = new File(configPath);
			FileWriter fileWriter = null;
			BufferedWriter bufferWriter = null;
			try {
				fileWriter = new FileWriter(configFile);
				for (String line : configFileContents) {
					fileWriter.write(line + "\r\n");
				}
				fileWriter.flush();
			} catch (Exception e) {
				MessageDialog.openError(getShell(), "Define parameters", "Could not save " + configPath + ": " + e.getMessage());
				// Returning here skips super.buttonPressed, so the dialog stays open after a
				// failed save; the finally block still runs first.
				return;
			} finally {
				try {
					// The writer is null if the FileWriter constructor threw, so there is nothing
					// to close.
					if (fileWriter != null) {
						fileWriter.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		// Reached for OK after a successful write and for any other button; the superclass sets
		// the return code and closes the dialog.
		super.buttonPressed(buttonId);
	}

	
}
