package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.sequence.Loop;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.edit.policies.ControlSliceCanonicalEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.ControlSliceItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.CustomCreationEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.CustomFlowLayoutLayoutEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SequenceElementDragDropEditPolicy;
import com.solrotra.nmr.sequence.core.figures.LoopFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.EditPolicyRoles;
import org.eclipse.gmf.runtime.notation.View;

public class LoopEditPart extends AbstractControlEditPart {

	public static final int VISUAL_ID = 3003;

	public LoopEditPart(View view) {
		super(view);
	}

	public LoopEditPart(View view, boolean editAble) {
		super(view, editAble);
	}

	@Override
	protected void createEditAbleEditPolicies() {
		installEditPolicy(EditPolicyRoles.CREATION_ROLE, new CustomCreationEditPolicy());
		installEditPolicy(EditPolicyRoles.SEMANTIC_ROLE, new ControlSliceItemSemanticEditPolicy(
				SequenceElementTypes.Loop_3003));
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
		return new LoopFigure();
	}

	@Override
	public String getPropertyValue() {
		String result = "Loop: ";
		View modelView = (View) this.getModel();
		Loop loop = (Loop) modelView.getElement();
		if (loop != null) {
			result += loop.getCount() + " = " + MathUtil.DoubleFromLittle(String.valueOf(calculateExpre(loop.getCount()))) + " Index = " + loop.getIndex();
		}
		return result;
	}
}
