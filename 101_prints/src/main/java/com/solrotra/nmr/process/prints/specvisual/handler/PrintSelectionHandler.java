/*
 * Toggles the print editor between a selection tool and the edit domain's default tool. The on/off
 * value is kept in a workbench command state so the toggle can show it. A window-dispose
 * notification with old value 2 resets that state to off, and dispose unregisters the listener.
 */
package com.solrotra.nmr.process.prints.specvisual.handler;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.State;
import org.eclipse.gef.EditDomain;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class PrintSelectionHandler extends DPAbstractHandler implements PropertyChangeListener {

	private State state;
	
	public PrintSelectionHandler(){
        ICommandService service = PlatformUI.getWorkbench().getService(
                ICommandService.class);
        Command command = service.getCommand("com.solrotra.nmr.da.commands.print.selection");
        state = command.getState("com.solrotra.nmr.da.commands.states.print.selection");
	}
	@Override
	public void performPrintHandlerExecute(ExecutionEvent event) {
		NmrListeners.getInstance().addPropertyChangeListener(7, this);
		
		IEditorPart part = DPPrintUtils.getActiveEditor();
		if(part instanceof PrintGraphicalEditor){
			PrintGraphicalEditor editor = (PrintGraphicalEditor)part;
			
			// The state must hold a Boolean here, because unboxing a null would throw. Example:
			// false turns on DPSelectionTool and stores true, and the next run restores the
			// default tool and stores false.
			Boolean check = (Boolean) state.getValue();
			
			EditDomain domain = editor.getGraphicalViewer().getEditDomain();
			if(!check){
				domain.setActiveTool(new DPSelectionTool());				
			}else{
				domain.setActiveTool(domain.getDefaultTool());
			}
			
			state.setValue(!check);
			
		}
	}
	
	@Override
	public void dispose() {
		NmrListeners.getInstance().removePropertyChangeListener(7, this);
		super.dispose();
    }
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("disposeWindow") 
				&& evt.getOldValue().equals(2)){
			state.setValue(false);
		}
	}
	
}
