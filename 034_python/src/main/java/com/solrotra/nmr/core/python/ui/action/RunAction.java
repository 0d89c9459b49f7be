/*
 * Sends the editor's whole document text to Py4jUtil for asynchronous execution, and refuses to
 * start a second run while Py4jUtil reports one in progress.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.python.Activator;
import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;
import com.solrotra.nmr.core.syslog.NMRLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * RunAction runs the python script asynchronously through Py4j.
 */

public class RunAction extends Action {

	private PythonEditor editor;

	public RunAction(PythonEditor editor) {
		super(Messages.RunAction_Run);
		setImageDescriptor(ImageDescriptor.createFromURL(Activator.class.getResource("/icons/start18.png")));
		this.editor = editor;
	}

	@Override
	public void run() {
		// The result area is cleared before the running check, so even a rejected run empties it.
		editor.clearResult();
		// The full current document text is taken, regardless of any selection.
		String script = editor.getDocument().get();
		if (!Py4jUtil.isRunning()) {
			// The file name is written to the result text before the script is handed off, so it
			// is the first thing written after the clear.
			editor.showFileNameInResultText();
			Py4jUtil.execAsync(script);
		} else {
			NMRLog.warn("The script engine is executing scripts!");
		}
	}

	private List<String> findAddFunctions(String[] funs, String script) {
		List<String> funList = new CopyOnWriteArrayList<String>();
		for (String fun : funs) {
			Pattern p = Pattern.compile("def +" + fun + " *\\( *\\) *:");
			Matcher m = p.matcher(script);
			if (m.find()) {
				funList.add(fun);
				System.out.println(fun);
			}
		}
		return funList;
	}

}
