/*
 * Provides the Edit popup action for text descriptions on a print page. It is enabled only in the
 * print graphical editor when a description edit part is the first selected object. Signature text
 * blocks are passed to the e-signature action, which rebuilds their text from the stored
 * signatures. Any other description is edited in place through a direct-edit manager.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.editparts.DescriptionEditPart;
import com.solrotra.nmr.process.prints.figures.DescriptionFigure;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.utils.DescriptionCellEditorLocator;
import com.solrotra.nmr.process.prints.utils.DescriptionDirectEditManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TextCellEditor;

/**
 * 编辑谱图里的说明文字的action
 *
 *
 */
public class EditTextAction extends DPAbstractAction{
	
	public static final String ID="com.solrotra.nmr.process.prints.popupactions.edittext";

	public EditTextAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText("Edit");
		setLazyEnablementCalculation(false);
	}

	@Override
	protected boolean calculateEnabled() {
		if(getWorkbenchPart()==null)
			return false;
		if(!(getWorkbenchPart() instanceof PrintGraphicalEditor))
			return false;
		List list=getSelectedObjects();
		if(list!=null&&list.size()>0&&list.get(0) instanceof DescriptionEditPart)
			return true;
		return false;
	}

	@Override
	public void run() {
		List list=getSelectedObjects();
		if(list!=null&&list.size()>0&&list.get(0) instanceof DescriptionEditPart){
			DescriptionEditPart des=(DescriptionEditPart) list.get(0);
			DescriptionModel model=(DescriptionModel) des.getModel();
			model.getParent();
			// Signature blocks are not typed by hand: a new EditESignAction runs directly,
			// regardless of its always-false enablement, and works on the active editor rather
			// than on this selection.
			if(model.getTextType()==DescriptionModel.TextType.ESIGN){
				new EditESignAction().run();
			}
			else{
				// The locator places a TextCellEditor over the description figure, so the figure
				// must be a DescriptionFigure or the cast fails.
				DescriptionDirectEditManager manager=new DescriptionDirectEditManager(des, TextCellEditor.class,new DescriptionCellEditorLocator((DescriptionFigure) des.getFigure()));
				manager.show();
			}
		}
	}

	private List<DiagContainer> getIllustrations(int no){
		List<DiagContainer> selectedContainers=new ArrayList<DiagContainer>();
		List list=getSelectedObjects();
		for (Object object : list) {
			if(!(object instanceof DiagContainerEditPart))
				continue;
			DiagContainer container=(DiagContainer) ((DiagContainerEditPart)object).getModel();
			if(container.getNo()==no)
				selectedContainers.add(container);
		}
		return selectedContainers;
	}

}
