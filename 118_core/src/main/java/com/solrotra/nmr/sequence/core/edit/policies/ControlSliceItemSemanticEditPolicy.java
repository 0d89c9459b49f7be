/*
 * Supplies the semantic commands for a control slice container in the sequence diagram. Creation
 * requests are dispatched on the element type stored under the "real_element_type" request
 * parameter. Each supported type gets its own slice-specific create command wrapped for GEF, and
 * unmatched types go to the base policy. Destruction builds one composite transaction. For a
 * normal view it destroys the structural child elements, then shortcuts, then the slice element
 * itself, while a view marked as a shortcut only loses its notation view. The element type given
 * to the constructor is passed straight to the base policy.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceAcquireCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceCompositePulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceDecOffCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceDecOnCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceDecTempCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceDelayCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceExternOutCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceGfCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceGpCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceGradBlankCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceGradUnBlankCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceGradientCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceGsCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceGxCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceGyCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceGzCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceHardLoopCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceIfCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceLoopCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSlicePulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceRfDetectCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceShapeGradientCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceShapePulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceShimCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceSliceCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.ControlSliceSweepFreqPulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.parts.HardLoopEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.IfEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.LoopEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SliceEditPart;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry;

import java.util.Iterator;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.ICompositeCommand;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.commands.DestroyElementCommand;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

/**
 * 提供采集切片元素的编辑策略类
 */
public class ControlSliceItemSemanticEditPolicy extends SequenceBaseItemSemanticEditPolicy {

	public ControlSliceItemSemanticEditPolicy(IElementType elementType) {
		super(elementType);
	}

	/**
	 * 提供了对采集切片下各种元素的创建命令
	 */
	@Override
	@SuppressWarnings("rawtypes")
	protected Command getCreateCommand(CreateElementRequest req) {
		// The dispatch key is read from a request parameter rather than from req.getElementType().
		// If the parameter is absent it is null, no branch matches, and the request falls through
		// to the base class. A value that is not an IElementType throws ClassCastException.
		IElementType realElementType =(IElementType)req.getParameter("real_element_type");
		// Comparisons use ==, so a branch matches only the exact shared instance held in
		// SequenceElementTypes; an equal but distinct object would not match.
		if (SequenceElementTypes.Loop_3003 == realElementType){
			return getGEFWrapper(new ControlSliceLoopCreateCommand(req));	
		}else if (SequenceElementTypes.HardLoop_3029 == realElementType){
			return getGEFWrapper(new ControlSliceHardLoopCreateCommand(req));	
		}else if (SequenceElementTypes.Slice_3004 == realElementType){
			return getGEFWrapper(new ControlSliceSliceCreateCommand(req));	
		}else if (SequenceElementTypes.Pulse_3005 == realElementType){
			return getGEFWrapper(new ControlSlicePulseCreateCommand(req));	
		}else if (SequenceElementTypes.Delay_3006 == realElementType){
			return getGEFWrapper(new ControlSliceDelayCreateCommand(req));	
		}else if (SequenceElementTypes.Gf_3007 == realElementType){
			return getGEFWrapper(new ControlSliceGfCreateCommand(req));	
		}else if (SequenceElementTypes.Gp_3008 == realElementType){
			return getGEFWrapper(new ControlSliceGpCreateCommand(req));	
		}else if (SequenceElementTypes.Gs_3009 == realElementType){
			return getGEFWrapper(new ControlSliceGsCreateCommand(req));	
		}else if (SequenceElementTypes.Gx_3010 == realElementType){
			return getGEFWrapper(new ControlSliceGxCreateCommand(req));	
		}else if (SequenceElementTypes.Gy_3011 == realElementType){
			return getGEFWrapper(new ControlSliceGyCreateCommand(req));	
		}else if (SequenceElementTypes.Gz_3012 == realElementType){
			return getGEFWrapper(new ControlSliceGzCreateCommand(req));	
		}else if (SequenceElementTypes.Acquire_3013 == realElementType){
			return getGEFWrapper(new ControlSliceAcquireCreateCommand(req));	
		}else if (SequenceElementTypes.CompositePulse_3014 == realElementType){
			return getGEFWrapper(new ControlSliceCompositePulseCreateCommand(req));	
		}else if (SequenceElementTypes.If_3015 == realElementType){
			return getGEFWrapper(new ControlSliceIfCreateCommand(req));	
		}else if (SequenceElementTypes.Gradient_3017 == realElementType){
			return getGEFWrapper(new ControlSliceGradientCreateCommand(req));	
		}else if (SequenceElementTypes.ShapePulse_3018 == realElementType){
			return getGEFWrapper(new ControlSliceShapePulseCreateCommand(req));	
		}else if (SequenceElementTypes.ShapeGradient_3019 == realElementType){
			return getGEFWrapper(new ControlSliceShapeGradientCreateCommand(req));	
		}else if (SequenceElementTypes.Shim_3020 == realElementType){
			return getGEFWrapper(new ControlSliceShimCreateCommand(req));	
		}else if (SequenceElementTypes.DecOn_3021 == realElementType){
			return getGEFWrapper(new ControlSliceDecOnCreateCommand(req));	
		}else if (SequenceElementTypes.RfDetect_3022 == realElementType){
			return getGEFWrapper(new ControlSliceRfDetectCreateCommand(req));
		}else if (SequenceElementTypes.SweepFreqPulse_3023 == realElementType){
			// SweepFreqPulse_3023 is the type whose diagram part carries VISUAL_ID 3023.
			return getGEFWrapper(new ControlSliceSweepFreqPulseCreateCommand(req));
		}else if (SequenceElementTypes.GradUnBlank_3024 == realElementType){
			return getGEFWrapper(new ControlSliceGradUnBlankCreateCommand(req));
		}else if (SequenceElementTypes.GradBlank_3025 == realElementType){
			return getGEFWrapper(new ControlSliceGradBlankCreateCommand(req));
		}else if (SequenceElementTypes.DecOff_3026 == realElementType){
			return getGEFWrapper(new ControlSliceDecOffCreateCommand(req));	
		}else if (SequenceElementTypes.ExternOut_3027 == realElementType){
			return getGEFWrapper(new ControlSliceExternOutCreateCommand(req));	
		}else if (SequenceElementTypes.DecTemp_3028 == realElementType){
			return getGEFWrapper(new ControlSliceDecTempCreateCommand(req));
		}
		// Unlisted types, including Channel_3001, which the channel pane policy handles, are left
		// to the superclass.
		return super.getCreateCommand(req);
	}

	/**
	 * Returns command to destroy the model object, or only its view if it is a shortcut
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unused" })
	protected Command getDestroyElementCommand(DestroyElementRequest req) {
		// The host's model is the slice's notation View. It is used here for the shortcut check
		// and again in addDestroyChildNodesCommand for its children.
		View view = (View) getHost().getModel();
		CompositeTransactionalCommand cmd = new CompositeTransactionalCommand(getEditingDomain(), null);
		cmd.setTransactionNestingEnabled(false);
		// A view with the "Shortcut" annotation is removed on its own with DeleteCommand, and its
		// semantic element stays in the model. Without the annotation the element is destroyed as
		// well.
		EAnnotation annotation = view.getEAnnotation("Shortcut");
		if (annotation == null) {
			// Commands run in the order they are added. Child Loop, Slice, If and HardLoop
			// elements are therefore destroyed before the shortcut views and before the slice
			// element itself.
			addDestroyChildNodesCommand(cmd);
			addDestroyShortcutsCommand(cmd, view);
			cmd.add(new DestroyElementCommand(req));
		} else {
			cmd.add(new DeleteCommand(getEditingDomain(), view));
		}
		// reduce collapses the composite, for instance to its single DeleteCommand in the shortcut
		// case, before it is wrapped for GEF.
		return getGEFWrapper(cmd.reduce());
	}

	/**
	 * Called only for non-shortcut views. It adds commands to the composite but executes nothing
	 * itself.
	 */
	private void addDestroyChildNodesCommand(ICompositeCommand cmd) {
		View view = (View) getHost().getModel();
		// Only Loop, Slice, If and HardLoop children get an explicit destroy command, matching the
		// create dispatch; other child nodes
		// are left to the element's own destroy. Every child is cast to Node, so any other child
		// type throws ClassCastException.
		for (Iterator<?> nit = view.getChildren().iterator(); nit.hasNext();) {
			Node node = (Node) nit.next();
			// Dispatch uses the visual ID recorded on each child node, compared against the edit
			// parts' VISUAL_ID constants.
			switch (SequenceVisualIDRegistry.getVisualID(node)) {
			case LoopEditPart.VISUAL_ID:
				// The request's final false asks for the element to be destroyed without a
				// confirmation step.
				cmd.add(new DestroyElementCommand(new DestroyElementRequest(getEditingDomain(), node.getElement(), false)));
				// continue only moves on to the next child, and a child with no matching case adds
				// nothing to the composite.
				continue;
			case SliceEditPart.VISUAL_ID:
				cmd.add(new DestroyElementCommand(new DestroyElementRequest(getEditingDomain(), node.getElement(), false)));
				continue;
			case IfEditPart.VISUAL_ID:
				cmd.add(new DestroyElementCommand(new DestroyElementRequest(getEditingDomain(), node.getElement(), false)));
				continue;
			case HardLoopEditPart.VISUAL_ID:
				cmd.add(new DestroyElementCommand(new DestroyElementRequest(getEditingDomain(), node.getElement(), false)));
				continue;
			}
		}
	}

}
