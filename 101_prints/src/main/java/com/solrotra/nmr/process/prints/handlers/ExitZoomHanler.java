/*
 * Leaves zoom mode by putting a new selection tool into the active print editor's edit domain.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.tools.SelectionTool;

public class ExitZoomHanler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		PrintGraphicalEditor pEditor = DPPrintUtils.getActiveNmrEditor();
		EditDomain editDomain = pEditor.getEditDomain();
		// A selection tool that is already active is kept; any other tool, including either zoom
		// tool, is replaced by a fresh selection tool.
		if (editDomain.getActiveTool().getClass().getName() != SelectionTool.class.getName()) {
            editDomain.setActiveTool(new SelectionTool());
        }
		 
		 
		
		return null;
	}

}
