package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.core.edit.commands.SliceAcquireCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceCompositePulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceDecOffCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceDecOnCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceDecTempCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceDelayCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceExternOutCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceGfCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceGpCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceGradBlankCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceGradUnBlankCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceGradientCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceGsCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceGxCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceGyCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceGzCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicePulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceRfDetectCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceShapeGradientCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceShapePulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceShimCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceSweepFreqPulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.parts.AcquireEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.CompositePulseEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DecOffEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DecOnEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DecTempEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DelayEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ExternOutEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GfEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GpEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GradBlankEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GradUnBlankEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GradientEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GsEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GxEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GyEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GzEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.PulseEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.RfDetectEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ShapeGradientEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ShapePulseEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ShimEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SweepFreqPulseEditPart;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry;

import java.util.Iterator;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.ICompositeCommand;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.commands.DestroyElementCommand;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

/**
 * @generated
 */
public class SliceItemSemanticEditPolicy extends SequenceBaseItemSemanticEditPolicy {

	/**
	 * @generated
	 */
	public SliceItemSemanticEditPolicy() {
		super(SequenceElementTypes.Slice_3004);
	}

	/**
	 * @generated
	 */
	protected Command getCreateCommand(CreateElementRequest req) {
		if (SequenceElementTypes.Pulse_3005 == req.getElementType()) {
			return getGEFWrapper(new SlicePulseCreateCommand(req));
		}
		if (SequenceElementTypes.Delay_3006 == req.getElementType()) {
			return getGEFWrapper(new SliceDelayCreateCommand(req));
		}
		if (SequenceElementTypes.Gf_3007 == req.getElementType()) {
			return getGEFWrapper(new SliceGfCreateCommand(req));
		}
		if (SequenceElementTypes.Gp_3008 == req.getElementType()) {
			return getGEFWrapper(new SliceGpCreateCommand(req));
		}
		if (SequenceElementTypes.Gs_3009 == req.getElementType()) {
			return getGEFWrapper(new SliceGsCreateCommand(req));
		}
		if (SequenceElementTypes.Gx_3010 == req.getElementType()) {
			return getGEFWrapper(new SliceGxCreateCommand(req));
		}
		if (SequenceElementTypes.Gy_3011 == req.getElementType()) {
			return getGEFWrapper(new SliceGyCreateCommand(req));
		}
		if (SequenceElementTypes.Gz_3012 == req.getElementType()) {
			return getGEFWrapper(new SliceGzCreateCommand(req));
		}
		if (SequenceElementTypes.Acquire_3013 == req.getElementType()) {
			return getGEFWrapper(new SliceAcquireCreateCommand(req));
		}
		if (SequenceElementTypes.CompositePulse_3014 == req.getElementType()) {
			return getGEFWrapper(new SliceCompositePulseCreateCommand(req));
		}
		if (SequenceElementTypes.Gradient_3017 == req.getElementType()) {
			return getGEFWrapper(new SliceGradientCreateCommand(req));
		}
		if (SequenceElementTypes.ShapePulse_3018 == req.getElementType()) {
			return getGEFWrapper(new SliceShapePulseCreateCommand(req));
		}
		if (SequenceElementTypes.ShapeGradient_3019 == req.getElementType()) {
			return getGEFWrapper(new SliceShapeGradientCreateCommand(req));
		}
		if (SequenceElementTypes.Shim_3020 == req.getElementType()) {
			return getGEFWrapper(new SliceShimCreateCommand(req));
		}
		if (SequenceElementTypes.RfDetect_3022 == req.getElementType()) {
			return getGEFWrapper(new SliceRfDetectCreateCommand(req));
		}
		if (SequenceElementTypes.SweepFreqPulse_3023 == req.getElementType()) {
			return getGEFWrapper(new SliceSweepFreqPulseCreateCommand(req));
		}
		if (SequenceElementTypes.GradUnBlank_3024 == req.getElementType()) {
			return getGEFWrapper(new SliceGradUnBlankCreateCommand(req));
		}
		if (SequenceElementTypes.GradBlank_3025 == req.getElementType()) {
			return getGEFWrapper(new SliceGradBlankCreateCommand(req));
		}
		if (SequenceElementTypes.DecOn_3021 == req.getElementType()) {
			return getGEFWrapper(new SliceDecOnCreateCommand(req));
		}
		if (SequenceElementTypes.DecOff_3026 == req.getElementType()) {
			return getGEFWrapper(new SliceDecOffCreateCommand(req));
		}
		if (SequenceElementTypes.ExternOut_3027 == req.getElementType()) {
			return getGEFWrapper(new SliceExternOutCreateCommand(req));
		}
		if (SequenceElementTypes.DecTemp_3028 == req.getElementType()) {
			return getGEFWrapper(new SliceDecTempCreateCommand(req));
		}
		return super.getCreateCommand(req);
	}

	/**
	 * @generated
	 */
	protected Command getDestroyElementCommand(DestroyElementRequest req) {
		View view = (View) getHost().getModel();
		CompositeTransactionalCommand cmd = new CompositeTransactionalCommand(getEditingDomain(), null);
		cmd.setTransactionNestingEnabled(false);
		EAnnotation annotation = view.getEAnnotation("Shortcut"); //$NON-NLS-1$
		if (annotation == null) {
			addDestroyChildNodesCommand(cmd);
			addDestroyShortcutsCommand(cmd, view);
			// delete host element
			cmd.add(new DestroyElementCommand(req));
		} else {
			cmd.add(new DeleteCommand(getEditingDomain(), view));
		}
		return getGEFWrapper(cmd.reduce());
	}

	/**
	 * @generated
	 */
	private void addDestroyChildNodesCommand(ICompositeCommand cmd) {
		View view = (View) getHost().getModel();
		for (Iterator<?> nit = view.getChildren().iterator(); nit.hasNext();) {
			Node node = (Node) nit.next();
			// the slice's child element kinds
			switch (SequenceVisualIDRegistry.getVisualID(node)) {
			case PulseEditPart.VISUAL_ID:
			case DelayEditPart.VISUAL_ID:
			case GfEditPart.VISUAL_ID:
			case GpEditPart.VISUAL_ID:
			case GsEditPart.VISUAL_ID:
			case GxEditPart.VISUAL_ID:
			case GyEditPart.VISUAL_ID:
			case GzEditPart.VISUAL_ID:
			case AcquireEditPart.VISUAL_ID:
			case CompositePulseEditPart.VISUAL_ID:
			case GradientEditPart.VISUAL_ID:
			case ShapePulseEditPart.VISUAL_ID:
			case ShapeGradientEditPart.VISUAL_ID:
			case ShimEditPart.VISUAL_ID:
			case RfDetectEditPart.VISUAL_ID:
			case SweepFreqPulseEditPart.VISUAL_ID:
			case GradUnBlankEditPart.VISUAL_ID:
			case GradBlankEditPart.VISUAL_ID:
			case DecOnEditPart.VISUAL_ID:
			case DecOffEditPart.VISUAL_ID:
			case ExternOutEditPart.VISUAL_ID:
			case DecTempEditPart.VISUAL_ID:
				cmd.add(new DestroyElementCommand(new DestroyElementRequest(getEditingDomain(), node.getElement(), false)));
				break;
			}
		}
	}

}
