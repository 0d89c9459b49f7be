/*
 * Switches the active print editor to a zoom-in tool when the command runs. A spectrum that is not
 * one-dimensional gets the 2D zoom tool, and every other case gets the 1D tool. The tool is
 * replaced only when the active tool is not already of the wanted type, so running the command
 * again keeps the current tool and its state.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.tool.PrintPartZoomInTool;
import com.solrotra.nmr.process.prints.tool.PrintPartZoomInTool2D;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.EditDomain;

public class EnterZoomHanler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		PrintGraphicalEditor pEditor = DPPrintUtils.getActiveNmrEditor();
		EditDomain editDomain = pEditor.getEditDomain();
		
		
		 CommonStruct.Dimension dimension = pEditor.getDimension();
		 boolean isSpec = pEditor.isSpec();
		 
		 if ((dimension != CommonStruct.Dimension.DIM_1 ) && isSpec){ 
				if (!(editDomain.getActiveTool() instanceof PrintPartZoomInTool2D)) {
	            	editDomain.setActiveTool(new PrintPartZoomInTool2D());
	        }
		 }else{
				if (!(editDomain.getActiveTool() instanceof PrintPartZoomInTool)) {
	            	editDomain.setActiveTool(new PrintPartZoomInTool());
	        }
		 }
		 

		return null;
	}

}
