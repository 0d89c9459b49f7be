package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.sequence.If;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.edit.policies.ControlSliceCanonicalEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.ControlSliceItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.CustomCreationEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.CustomFlowLayoutLayoutEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SequenceElementDragDropEditPolicy;
import com.solrotra.nmr.sequence.core.figures.IfFigure;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.EditPolicyRoles;
import org.eclipse.gmf.runtime.notation.View;

/**
 * @generated NOT
 */
public class IfEditPart extends AbstractControlEditPart {

	
	/**
	 * @generated NOT
	 */
	public IfEditPart(View view) {
		super(view);
	}
	
	/**
	 * @generated NOT
	 */
	public IfEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		super(view, editAble);
		this.nmrDataId = nmrDataID;
	}

	/**
	 * @generated
	 */
	public static final int VISUAL_ID = 3015;

	

	/**
	 * @generated NOT
	 */
	protected void createEditAbleEditPolicies() {
		installEditPolicy(EditPolicyRoles.CREATION_ROLE, new CustomCreationEditPolicy());
		installEditPolicy(EditPolicyRoles.SEMANTIC_ROLE, new ControlSliceItemSemanticEditPolicy(
				SequenceElementTypes.If_3015));
		installEditPolicy(EditPolicyRoles.DRAG_DROP_ROLE, new SequenceElementDragDropEditPolicy());
		installEditPolicy(EditPolicyRoles.CANONICAL_ROLE, new ControlSliceCanonicalEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new CustomFlowLayoutLayoutEditPolicy(SequencePackage.Literals.CONTROL_SLICE__SLICES));
	}
	
	@Override
	protected void createCannotBeEditedEditPolicies() {
		super.createCannotBeEditedEditPolicies();
		installEditPolicy(EditPolicyRoles.CANONICAL_ROLE, new ControlSliceCanonicalEditPolicy());
	}


	

	/**
	 * @generated NOT
	 */
	protected IFigure createFigure() {
		View modelView = (View) this.getModel();
		If ifElement = (If) modelView.getElement();
		if(ifElement == null){
			return null;
		}
		Object value = calculateExpre(ifElement.getCondition());
		IfFigure ifFigure = new IfFigure();
		if(value != null && value instanceof Boolean){
			ifFigure.setCondition(((Boolean)value).booleanValue());
		}
		return ifFigure;
	}

	public void refreshCondition(){
		View modelView = (View) this.getModel();
		If ifElement = (If) modelView.getElement();
		if(ifElement == null){
			return;
		}
		Object value = calculateExpre(ifElement.getCondition());
		IfFigure ifFigure = (IfFigure) this.getFigure();
		if(value != null && value instanceof Boolean){
			ifFigure.setCondition(((Boolean)value).booleanValue());
		}
	}

	@Override
	public String getPropertyValue() {
		String result = "If: ";
		View modelView = (View) this.getModel();
		If ifControl = (If) modelView.getElement();
		if (ifControl != null) {
			result += "Condition = " + ifControl.getCondition();
		}
		return result;
	}

	public boolean containPara(String paraName) {
		View modelView = (View) this.getModel();
		If ifElement = (If) modelView.getElement();
		if(ifElement == null){
			return false;
		}
		return ifElement.getCondition().contains(paraName);
	}
	
	/**
	 * add OnChannelChangeListener
	 * @generated NOT
	 */
	public void addChannelChangeListener(){
		super.addChannelChangeListener();
		EditPartViewer fragmentViewer = getViewer();
		if(fragmentViewer instanceof SequenceDiagramGraphicalViewer){
			((SequenceDiagramGraphicalViewer)fragmentViewer).getParameterListener().addIfEditPart(this);
		}
		
	}
	
	
}
