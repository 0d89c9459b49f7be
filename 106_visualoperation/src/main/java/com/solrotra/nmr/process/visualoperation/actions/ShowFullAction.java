/*
 * Runs a show-full command on every 1D and 2D data element in the visible containers of the active
 * diagram editor, as one undoable step. run accepts only a DiagEditorPage or DiagEditorPage2D
 * part. It builds a ShowFullCommand for each DiagData child and a ShowFullCommand2D for each
 * DiagData2D child, then groups them in one compound command. It executes that command on the
 * editor's command stack, so a single undo reverts every element.
 */
package com.solrotra.nmr.process.visualoperation.actions;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.commands.DPCompoundCammand;
import com.solrotra.nmr.process.diagram.commands.ShowFullCommand;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.visualoperation.commands.ShowFullCommand2D;
import com.solrotra.nmr.process.visualoperation.others.Messages;

import java.util.List;

import org.eclipse.gef.EditDomain;
import org.eclipse.ui.IWorkbenchPart;

/**
 * show full
 *
 */
public class ShowFullAction extends DPAbstractAction {

	public ShowFullAction() {
		String id = "com.solrotra.nmr.process.visualoperation.popupactions.showfull";
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.ShowFullAction_showFullActionName);
	}

	@Override
	protected boolean calculateEnabled() {
		return false;
	}

	public void run() {

		IWorkbenchPart iWorkbenchPart = this.getWorkbenchPart();
		DiagCommonEditor diagEditorPage = null;
		// Any other part type leaves diagEditorPage null, and run then does nothing.
		if(iWorkbenchPart instanceof DiagEditorPage)
			diagEditorPage = (DiagEditorPage)getWorkbenchPart();
		else if (iWorkbenchPart instanceof DiagEditorPage2D) {
			diagEditorPage = (DiagEditorPage2D)getWorkbenchPart();
			
		}
		if (diagEditorPage != null) {
			
			EditDomain editDomain = diagEditorPage.getGraphicalViewer().getEditDomain();
			
            DPCompoundCammand compoundCammand = new DPCompoundCammand();
			List<DiagContainer> diagContainers = diagEditorPage.getDiagContainers();
			// Containers are read through the DPElement type and cast back; hidden containers are
			// skipped entirely.
			for(DPElement container:diagContainers){
				
				if (((DiagContainer)container).isVisible()) {				
					List<DPElement> children = ((Container)container).getChildren();
					for (DPElement e : children) {
						// Children that are neither DiagData nor DiagData2D are ignored.
						if (e instanceof DiagData) {
							ShowFullCommand command = new ShowFullCommand();
							command.setModel((DiagData)e);
							compoundCammand.add(command);
						}else if(e instanceof DiagData2D){
							ShowFullCommand2D command = new ShowFullCommand2D();
							command.setModel((DiagData2D)e);
							compoundCammand.add(command);
							
						}
					}
				}
			}
			
			
			// The compound command goes to the stack even when no element was added to it.
			editDomain.getCommandStack().execute(compoundCammand);
		}
		
	}

}
