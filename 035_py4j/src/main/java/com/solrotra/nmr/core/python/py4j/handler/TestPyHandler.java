/*
 * Command handler that opens a TestPy4jEditor window each time the command executes. It waits
 * until that window is closed and then returns null.
 */
package com.solrotra.nmr.core.python.py4j.handler;

import com.solrotra.nmr.common.interfaces.py.IPy4jManager;
import com.solrotra.nmr.core.python.py4j.manager.Py4jManager;
import com.solrotra.nmr.core.python.py4j.ui.TestPy4jEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class TestPyHandler extends AbstractHandler
		implements IHandler {

	public TestPyHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		TestPy4jEditor pythonEditor = new TestPy4jEditor();
		// Blocking has to be switched on before open(), so that open() runs the event loop until
		// the window closes.
		pythonEditor.setBlockOnOpen(true);
		pythonEditor.open();
	
		return null;
	}

	/**
	 * 获取Py4j管理器
	 * @return
	 */
	private IPy4jManager getPy4jManager() {
		return Py4jManager.getInstance();
	}

}
