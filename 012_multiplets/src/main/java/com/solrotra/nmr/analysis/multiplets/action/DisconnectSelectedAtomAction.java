/*
 * Popup action that removes the link between the selected multiplet and the selected atom. It is
 * enabled only for a DiagEditorPage whose workspace is in the MultipletAttribution state. run
 * passes false to the same connect/disconnect method that ConnectSelectedAtomAction calls with
 * true.
 */
package com.solrotra.nmr.analysis.multiplets.action;

import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.ui.MultipletAttributionUI;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

/**
 * This action is used to disconnect the selected multiplet and the selected atom
 *
 */
public class DisconnectSelectedAtomAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.analysis.multiplets.popupactions.disconnectSelectedAtom";
	
	public DisconnectSelectedAtomAction(){
		super();
		
		//Set ID
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.DisconnectSelectedAtomAction_name);
	}
	
	@Override
	protected boolean calculateEnabled() {
		// The action is disabled by a null part, a non-diagram part, or any process state other
		// than MultipletAttribution.
		if( null == getWorkbenchPart() )
			return false;
		
		if(!(getWorkbenchPart() instanceof DiagEditorPage))
			return false;
		
		DiagEditorPage editor = (DiagEditorPage)getWorkbenchPart();
		
		//check current state,if it is the ProcessState.MultipletAttribution,enabled the action
		if(ProcessState.MultipletAttribution != editor.getWorkSpace().getProcessState()){
			return false;
		}
		
		return true;
	}

	@Override
	public void run() {
		// These casts assume the enablement check held, so the process UI is taken to be a
		// MultipletAttributionUI.
		DiagEditorPage editorPage = (DiagEditorPage)getWorkbenchPart();
		MultipletAttributionUI ui = (MultipletAttributionUI)editorPage.getProcessUI();
		ui.connectOrDisconnectSelectedMultipletAndAtom(false);
	}

}
