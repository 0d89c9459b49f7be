/*
 * An "Add Script" dialog for picking one of the Python automation scripts listed by Py4jUtil,
 * viewing and editing its text, and choosing the step after which it runs. The map from script
 * name to path is loaded once when the name combo is filled. That map is shared by the combo's
 * modify listener and createDocument, which rebuilds the viewer's document whenever the selection
 * changes. On OK the three choices are copied into fields, so the getters return empty strings
 * until an OK with non-empty script text succeeds.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.common.util.Py4jUtil;

import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ScriptDialog extends Dialog {

	SourceViewer viewer;
	private Combo nameComb;
	/**
	 * Maps script name to file path and is null if the listing failed; it is set by
	 * getAutoPyScriptFiles, which must run before createDocument.
	 */
	private Map<String, String> files;
	private Combo executeComb;

	/**
	 * All three results keep these empty defaults unless okPressed gets past its check.
	 */
	private String name = "";
	private String exeScriptAfter = "";
	private String script = "";

	public ScriptDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Add Script");
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 20;
		layout.marginWidth = 20;
		GridData gridData = new GridData(SWT.FILL);
		gridData.heightHint = 100;
		composite.setLayout(layout);
		composite.setLayoutData(gridData);

		Label lblName = new Label(composite, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblName.setText("Name");

		nameComb = new Combo(composite, SWT.READ_ONLY);
		nameComb.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The item order follows the map's key-set iteration order, and select(0) on an empty list
		// leaves the text empty.
		nameComb.setItems(getAutoPyScriptFiles());
		nameComb.select(0);
		// The listener is added after select(0), so the initial selection does not fire it. It
		// uses viewer, which is created further down, but user changes only happen after this
		// method returns.
		nameComb.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String currText = nameComb.getText();
				// With no map the combo is empty, so the viewer's document is left as it is.
				if (files != null) {
					viewer.setDocument(createDocument(currText));
				}
			}
		});

		Label textExeScriptAfter = new Label(composite, SWT.NONE);
		textExeScriptAfter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		textExeScriptAfter.setText("Execute Script After");

		executeComb = new Combo(composite, SWT.READ_ONLY);
		executeComb.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		executeComb.setItems(new String[] { "Tune", "Shim", "Lock", "Gain", "Acquire" });
		// On a read-only combo, setText selects the matching item, so "Acquire" starts selected.
		executeComb.setText("Acquire");

		// The script area is a second composite placed directly on parent below the form, and it
		// takes the spare space in both directions.
		Composite composite1 = new Composite(parent, SWT.NONE);
		GridLayout layout1 = new GridLayout();
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite1.setLayout(layout1);
		composite1.setLayoutData(gridData1);

		Group scriptGroup = new Group(composite1, SWT.NONE);
		scriptGroup.setText("Script");
		scriptGroup.setLayout(new FillLayout());
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		grid.minimumWidth = 600;
		grid.minimumHeight = 300;
		scriptGroup.setLayoutData(grid);
		viewer = new SourceViewer(scriptGroup, new VerticalRuler(10), SWT.V_SCROLL | SWT.H_SCROLL);
		// Loads the document for whatever select(0) chose; with no names, createDocument warns and
		// the viewer starts empty.
		viewer.setDocument(createDocument(nameComb.getText()));

		return parent;
	}

	@Override
	protected void okPressed() {
		// The current viewer text is checked, so an edited or cleared script is what counts, not
		// the file on disk.
		if (viewer.getDocument().get() == null || viewer.getDocument().get().isEmpty()) {
			MessageDialog.openWarning(null, "Warning", "The value of script is empty!");
			return;
		}
		name = nameComb.getText();
		exeScriptAfter = executeComb.getText();
		// The stored script is the edited text, which may differ from the file's content.
		script = viewer.getDocument().get();
		super.okPressed();
	}

	private String[] getAutoPyScriptFiles() {
		files = Py4jUtil.getAutoPyScriptFiles();
		// If listing fails, the user is warned and this empty array is returned, leaving the combo
		// with no items.
		String[] fileNames = new String[0];
		if (files == null) {
			MessageDialog.openWarning(null, "Warning",
					"Unable to get the system/data/automation/script/python files in the directory!");
			return fileNames;
		}
		Set<String> keyset = files.keySet();
		fileNames = new String[keyset.size()];
		keyset.toArray(fileNames);
		return fileNames;
	}

	private Document createDocument(String name) {
		// An unknown name or a missing map gives a warning; a null read result gives a warning
		// that shows the path. Either way the document is empty, so okPressed will reject it.
		String path = files == null ? null : files.get(name);
		String scriptContent = null;
		if (path == null) {
			MessageDialog.openWarning(null, "Warning", "The file does not exist in the current directory!");
		} else {
			scriptContent = Py4jUtil.readScriptContents(path);
			if (scriptContent == null) {
				MessageDialog.openWarning(null, "Warning", path + "\r\nThe contents of the file are empty!");
			}
		}
		return new Document(scriptContent == null ? "" : scriptContent);
	}

	public String getName() {
		return name;
	}

	public String getExeScriptAfter() {
		return exeScriptAfter;
	}

	public String getScript() {
		return script;
	}

}
