/*
 * Paste action under the workbench Paste id. It turns the first object on the GEF clipboard into a
 * shape-creation request at the mouse position. The element type comes from SequenceElementTypes
 * for that object's runtime class, and the object itself is put in the request's extended data
 * under the key clone. Enablement needs a non-empty clipboard list and an executable command from
 * the base class for that request. updateTargetRequest rebuilds the request so it reflects the
 * current clipboard and mouse location.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import java.util.ArrayList;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequestFactory;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

public class PasteElementAction extends DiagramAction implements UpdateAction {
	public PasteElementAction(IWorkbenchPart workbenchpart){
		super(workbenchpart);
	}
	public PasteElementAction(IWorkbenchPage workbenchPage){
		super(workbenchPage);
	}
	@Override
	public void init() {
		super.init();
		setText(Messages.PasteElementAction_paste);
		setId(ActionFactory.PASTE.getId());
		setImageDescriptor(SequenceDiagramEditorUtil.PASTE);
		setHoverImageDescriptor(SequenceDiagramEditorUtil.PASTE);
	}
	@Override
	protected Request createTargetRequest() {
		  @SuppressWarnings("unchecked")
		  ArrayList<EObject> bList = ((ArrayList<EObject>)clipboardContents());
		  if(bList==null){
			  return null;
		  }
		  // Only the first entry is pasted, matching CopyCommand's one-object limit.
		  EObject elementToClone = bList.get(0);		  
		  CreateViewRequest createShapeRequest = CreateViewRequestFactory.getCreateShapeRequest(
				  SequenceElementTypes.getElementType(elementToClone.getClass()), PreferencesHint.USE_DEFAULTS);
		  if(null==createShapeRequest)return null;
		  ((CreateRequest) createShapeRequest).getExtendedData().put("clone", elementToClone);
		  ((CreateRequest) createShapeRequest).setLocation(getMouseLocation());
		  return createShapeRequest;
	}
	/**
	 * GEF 3.2's clipboard transfer fails on contents from outside (text, a file list) with a
	 * NullPointerException: there is nothing of ours to paste then.
	 */
	private static Object clipboardContents() {
		try {
			return Clipboard.getDefault().getContents();
		} catch (NullPointerException e) {
			return null;
		}
	}
	@Override
	protected boolean calculateEnabled() {
		  @SuppressWarnings("unchecked")
		ArrayList<EObject> bList = ((ArrayList<EObject>)clipboardContents());
		  // The clipboard is checked before getCommand, so an empty or foreign clipboard never
		  // builds a request.
		  if (bList == null || bList.isEmpty()){return false;}
		  
		  // The base class builds this command from the target request created above.
		  if(getCommand().canExecute()){
			  return true;
		  }
		   return false;
	  }
	   protected void updateTargetRequest() {
		   // Rebuilds the request on each update so the pasted object and location stay current.
		   // If no request exists yet, nothing happens.
		   if (getTargetRequest() != null)
		   setTargetRequest(createTargetRequest());
		  }
	protected boolean isSelectionListener() {
		return true;
	}
	public void update() {
		refresh();
	}
}
