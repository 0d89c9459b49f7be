/*
 * Maps GMF notation views and EMF domain elements of the sequence diagram to integer visual IDs,
 * and decides which element kinds may appear inside which containers. A node view's type string
 * holds its visual ID as a decimal number, while the diagram view's type is the name "Sequence".
 * getNodeVisualID picks a child's ID from a containment table keyed by the container's ID.
 * canCreateNode answers the same question for a requested ID, and checkNodeVisualID compares a
 * stored ID with the computed one. Both lookups first resolve the container's model through
 * getModelID and reject anything but "Sequence". TYPED_INSTANCE exposes the static methods through
 * the DiagramStructure interface.
 */
package com.solrotra.nmr.sequence.core.util;

import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.edit.parts.AcquireEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelsEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.CompositePulseEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DecOffEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DecOnEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DecTempEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DecouplingEditPart;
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
import com.solrotra.nmr.sequence.core.edit.parts.HardLoopEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.IfEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.LoopEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.PulseEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.RfDetectEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SequenceEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ShapeGradientEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ShapePulseEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ShimEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SliceEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SlicesEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SweepFreqPulseEditPart;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.gmf.tooling.runtime.structure.DiagramStructure;

/**
 * Maps domain elements and notation views of the sequence diagram to visual IDs.
 */
public class SequenceVisualIDRegistry {

	/**
	 * Diagram views count only when their type is "Sequence", giving
	 * SequenceEditPart.VISUAL_ID, otherwise -1. Every
	 * other view's type string is parsed as a number, so a view of type "3004" gives 3004.
	 */
	public static int getVisualID(View view) {
		// The diagram is tested before any numeric parse because its type is a name, which the
		// String overload would turn into -1.
		if (view instanceof Diagram) {
			if ("Sequence".equals(view.getType())) {
				// A diagram of the expected type gets the fixed root ID from which getNodeVisualID
				// and canCreateNode start their switch.
				return SequenceEditPart.VISUAL_ID;
			} else {
				// A diagram of any other type is not part of this editor's structure, so it gets
				// the same -1 used for unknown IDs.
				return -1;
			}
		}
		return getVisualID(view.getType());
	}

	/**
     * Returns the model ID of a shortcut annotation on the view or its
     * containers, otherwise the type of the enclosing diagram.
     */
	public static String getModelID(View view) {
		// The diagram is captured first so the loop stops when it reaches the diagram; the
		// diagram's own annotations are never read, and its type is the fallback.
		View diagram = view.getDiagram();
		while (view != diagram) {
			// The nearest view, walking up from the given one, that carries a "Shortcut"
			// annotation decides the model ID; views further up are not looked at.
			EAnnotation annotation = view.getEAnnotation("Shortcut"); //$NON-NLS-1$
			if (annotation != null) {
				// The "modelID" detail is returned as stored; if the annotation lacks that key,
				// the map lookup gives null, and null never equals "Sequence" for the callers
				// below.
				return annotation.getDetails().get("modelID"); //$NON-NLS-1$
			}
			// Climbs one containment level; the cast relies on every container between the view
			// and its diagram being a View.
			view = (View) view.eContainer();
		}
		// With no shortcut on the way up, the result is the diagram type, e.g. "Sequence", which
		// is the only value getNodeVisualID and canCreateNode accept.
		return diagram != null ? diagram.getType() : null;
	}

	/**
	 * Inverse of getType: "3004" gives 3004, while a non-numeric type such as "Sequence", or null,
	 * makes Integer.parseInt throw NumberFormatException and gives -1.
	 */
	public static int getVisualID(String type) {
		try {
			return Integer.parseInt(type);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Produces the type string stored on node views, so getVisualID(getType(3004)) returns 3004
	 * again.
	 */
	public static String getType(int visualID) {
		return Integer.toString(visualID);
	}

	/**
	 * Null gives -1. Any Sequence, including a subtype, maps to SequenceEditPart.VISUAL_ID.
	 */
	public static int getDiagramVisualID(EObject domainElement) {
		if (domainElement == null) {
			return -1;
		}
		// isSuperTypeOf also accepts subclasses of Sequence, and that test guards the cast passed
		// to isDiagram.
		if (SequencePackage.eINSTANCE.getSequence()
				.isSuperTypeOf(domainElement.eClass())
				&& isDiagram((Sequence) domainElement)) {
			return SequenceEditPart.VISUAL_ID;
		}
		return -1;
	}

	/**
	 * Returns the visual ID that domainElement should get as a child of containerView, or -1 when
	 * the element is null, the container is outside a "Sequence" model, or the element's class is
	 * not allowed there.
	 */
	public static int getNodeVisualID(View containerView,
			EObject domainElement) {
		if (domainElement == null) {
			return -1;
		}
		String containerModelID = getModelID(containerView);
		// A container whose model ID, found by getModelID through shortcuts or the diagram type,
		// is anything but "Sequence" gives -1 at once.
		if (!"Sequence".equals(containerModelID)) {
			return -1;
		}
		int containerVisualID;
		if ("Sequence".equals(containerModelID)) {
			// The container's own ID picks the switch case: the diagram gives
			// SequenceEditPart.VISUAL_ID and a node view gives its parsed type, e.g. a Slice view
			// gives SliceEditPart.VISUAL_ID.
			containerVisualID = getVisualID(containerView);
		} else {
			if (containerView instanceof Diagram) {
				containerVisualID = SequenceEditPart.VISUAL_ID;
			} else {
				return -1;
			}
		}
		// Containment table: the diagram holds Channels and Slices, and Channels holds Channel. Slices
		// holds If, Loop, HardLoop, Stage and Slice. Loop, If and HardLoop hold each other and Slice.
		// Slice holds the individual sequence elements. Any other container ID gives -1.
		switch (containerVisualID) {
		// Within each case the isSuperTypeOf tests run in order and the first class that is the
		// element's class or one of its supertypes wins, so reordering tests can change results
		// for elements in an inheritance chain.
		case SequenceEditPart.VISUAL_ID:
			if (SequencePackage.eINSTANCE.getChannels().isSuperTypeOf(domainElement.eClass())) {
				return ChannelsEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getSlices().isSuperTypeOf(domainElement.eClass())) {
				return SlicesEditPart.VISUAL_ID;
			}
			break;
		case ChannelsEditPart.VISUAL_ID:
			if (SequencePackage.eINSTANCE.getChannel().isSuperTypeOf(domainElement.eClass())) {
				return ChannelEditPart.VISUAL_ID;
			}
			break;
		case SlicesEditPart.VISUAL_ID:
			if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(domainElement.eClass())) {
				return IfEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(domainElement.eClass())) {
				return LoopEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(domainElement.eClass())) {
				return HardLoopEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getStage().isSuperTypeOf(domainElement.eClass())) {
				// A Stage element is given DecouplingEditPart's ID; canCreateNode accepts that ID
				// only under Slices, matching this case.
				return DecouplingEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(domainElement.eClass())) {
				return SliceEditPart.VISUAL_ID;
			}
			break;
		// The Loop, If and HardLoop cases test the same four classes in the same order, Slice
		// first, which allows control blocks to nest at any depth.
		case LoopEditPart.VISUAL_ID:
			if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(domainElement.eClass())) {
				return SliceEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(domainElement.eClass())) {
				return LoopEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(domainElement.eClass())) {
				return HardLoopEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(domainElement.eClass())) {
				return IfEditPart.VISUAL_ID;
			}
			break;
		case IfEditPart.VISUAL_ID:
			if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(domainElement.eClass())) {
				return SliceEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(domainElement.eClass())) {
				return LoopEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(domainElement.eClass())) {
				return HardLoopEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(domainElement.eClass())) {
				return IfEditPart.VISUAL_ID;
			}
			break;
		case SliceEditPart.VISUAL_ID:
			// CompositePulse is tested before Pulse; if CompositePulse inherits from Pulse, that
			// order is what keeps composite pulses from being given PulseEditPart's ID.
			if (SequencePackage.eINSTANCE.getCompositePulse().isSuperTypeOf(domainElement.eClass())) {
				return CompositePulseEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getPulse().isSuperTypeOf(domainElement.eClass())) {
				return PulseEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getDelay().isSuperTypeOf(domainElement.eClass())) {
				return DelayEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getGf().isSuperTypeOf(domainElement.eClass())) {
				return GfEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getGp().isSuperTypeOf(domainElement.eClass())) {
				return GpEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getGs().isSuperTypeOf(domainElement.eClass())) {
				return GsEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getGx().isSuperTypeOf(domainElement.eClass())) {
				return GxEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getGy().isSuperTypeOf(domainElement.eClass())) {
				return GyEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getGz().isSuperTypeOf(domainElement.eClass())) {
				return GzEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getAcquire().isSuperTypeOf(domainElement.eClass())) {
				return AcquireEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getGradient().isSuperTypeOf(domainElement.eClass())) {
				return GradientEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getShapePulse().isSuperTypeOf(domainElement.eClass())) {
				return ShapePulseEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getShapeGradient().isSuperTypeOf(domainElement.eClass())) {
				return ShapeGradientEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getShim().isSuperTypeOf(domainElement.eClass())) {
				return ShimEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getDecOn().isSuperTypeOf(domainElement.eClass())) {
				return DecOnEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getRfDetect().isSuperTypeOf(domainElement.eClass())) {
				return RfDetectEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getSweepFreqPulse().isSuperTypeOf(domainElement.eClass())) {
				return SweepFreqPulseEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getGradUnBlank().isSuperTypeOf(domainElement.eClass())) {
				return GradUnBlankEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getGradBlank().isSuperTypeOf(domainElement.eClass())) {
				return GradBlankEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getDecOff().isSuperTypeOf(domainElement.eClass())) {
				return DecOffEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getExternOut().isSuperTypeOf(domainElement.eClass())) {
				return ExternOutEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getDecTemp().isSuperTypeOf(domainElement.eClass())) {
				return DecTempEditPart.VISUAL_ID;
			}
			break;
		case HardLoopEditPart.VISUAL_ID:
			if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(domainElement.eClass())) {
				return SliceEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(domainElement.eClass())) {
				return LoopEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(domainElement.eClass())) {
				return HardLoopEditPart.VISUAL_ID;
			}
			if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(domainElement.eClass())) {
				return IfEditPart.VISUAL_ID;
			}
			break;
		}
		// Reached after a case whose tests all failed, or for a container ID with no case, e.g. a
		// Pulse view as the container, so leaf elements never hold children here.
		return -1;
	}

	/**
	 * Applies the same model and container checks as getNodeVisualID but compares a requested node
	 * ID, so -1 or any ID not listed for the container gives false.
	 */
	public static boolean canCreateNode(View containerView, int nodeVisualID) {
		String containerModelID = getModelID(containerView);
		if (!"Sequence".equals(containerModelID)) {
			return false;
		}
		int containerVisualID;
		if ("Sequence".equals(containerModelID)) {
			containerVisualID = getVisualID(containerView);
		} else {
			if (containerView instanceof Diagram) {
				containerVisualID = SequenceEditPart.VISUAL_ID;
			} else {
				return false;
			}
		}
		// Each case lists the same children as the matching case in getNodeVisualID; a new child
		// kind must be added to both switches or creation and lookup will disagree.
		switch (containerVisualID) {
		case SequenceEditPart.VISUAL_ID:
			if (ChannelsEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (SlicesEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			break;
		case ChannelsEditPart.VISUAL_ID:
			if (ChannelEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			break;
		case SlicesEditPart.VISUAL_ID:
			if (LoopEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (HardLoopEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (SliceEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (IfEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			// Decoupling may be created only directly under Slices, not inside Loop, If or
			// HardLoop.
			if (DecouplingEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			break;
		case LoopEditPart.VISUAL_ID:
			if (SliceEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (LoopEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (HardLoopEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (IfEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			break;
		case IfEditPart.VISUAL_ID:
			if (SliceEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (LoopEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (HardLoopEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (IfEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			break;
		case SliceEditPart.VISUAL_ID:
			// The twenty-two element IDs accepted under a Slice match, in a different order, the
			// classes tested in the Slice case of getNodeVisualID; order does not matter here
			// because only equality is tested.
			if (PulseEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (CompositePulseEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (DelayEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (GfEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (GpEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (GsEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (GxEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (GyEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (GzEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (AcquireEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (GradientEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (ShapePulseEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (ShapeGradientEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (ShimEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (DecOnEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (RfDetectEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (SweepFreqPulseEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (GradUnBlankEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (GradBlankEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (DecOffEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (ExternOutEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (DecTempEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			break;
		case HardLoopEditPart.VISUAL_ID:
			if (SliceEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (LoopEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (HardLoopEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			if (IfEditPart.VISUAL_ID == nodeVisualID) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * No link kind is registered, so null and every other element both give -1.
	 */
	public static int getLinkWithClassVisualID(EObject domainElement) {
		if (domainElement == null) {
			return -1;
		}
		return -1;
	}

	/**
	 * Every sequence element is treated as a diagram.
	 */
	private static boolean isDiagram(Sequence element) {
		return true;
	}

	/**
	 * Checks that the ID stored on a view agrees with the one computed for its element in this
	 * container; e.g. a Pulse under a Slice view passes only with PulseEditPart.VISUAL_ID.
	 */
	public static boolean checkNodeVisualID(View containerView,
			EObject domainElement, int candidate) {
		// Needed because getNodeVisualID also returns -1 for unmatched elements; without this test
		// two failures would compare equal and count as a match.
		if (candidate == -1) {
			//unrecognized id is always bad
			return false;
		}
		// The result depends on both the container and the element, so the same element checked
		// under a different container can fail.
		int basic = getNodeVisualID(containerView, domainElement);
		return basic == candidate;
	}

	/**
	 * Returns false for every ID, including the IDs this class assigns to nodes.
	 */
	public static boolean isCompartmentVisualID(int visualID) {
		return false;
	}

	/**
	 * Every node ID except Sequence, Channels and Slices is a semantic leaf. Channels and Slices
	 * fall through to the default and return false.
	 */
	public static boolean isSemanticLeafVisualID(int visualID) {
		// An unknown ID, including -1 from a failed parse, also falls to the default and gives
		// false.
		switch (visualID) {
		case SequenceEditPart.VISUAL_ID:
			return false;
		case ChannelEditPart.VISUAL_ID:
		case PulseEditPart.VISUAL_ID:
		case CompositePulseEditPart.VISUAL_ID:
		case DelayEditPart.VISUAL_ID:
		case GfEditPart.VISUAL_ID:
		case GpEditPart.VISUAL_ID:
		case GsEditPart.VISUAL_ID:
		case GxEditPart.VISUAL_ID:
		case GyEditPart.VISUAL_ID:
		case GzEditPart.VISUAL_ID:
		case AcquireEditPart.VISUAL_ID:
		case LoopEditPart.VISUAL_ID:
		case IfEditPart.VISUAL_ID:
		case DecouplingEditPart.VISUAL_ID:
		case SliceEditPart.VISUAL_ID:
		case GradientEditPart.VISUAL_ID:
		case ShapePulseEditPart.VISUAL_ID:
		case ShapeGradientEditPart.VISUAL_ID:
		case ShimEditPart.VISUAL_ID:
		case DecOnEditPart.VISUAL_ID:
		case RfDetectEditPart.VISUAL_ID:
		case SweepFreqPulseEditPart.VISUAL_ID:
		case GradUnBlankEditPart.VISUAL_ID:
		case GradBlankEditPart.VISUAL_ID:
		case DecOffEditPart.VISUAL_ID:
		case ExternOutEditPart.VISUAL_ID:
		case DecTempEditPart.VISUAL_ID:
		case HardLoopEditPart.VISUAL_ID:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Stateless adapter for callers that take a DiagramStructure; every override forwards its
	 * arguments unchanged, so behaviour changes belong in the static methods above.
	 */
	public static final DiagramStructure TYPED_INSTANCE = new DiagramStructure() {
		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#getVisualID(View)
		 */
		@Override
		public int getVisualID(View view) {
			// The class-name qualifier is required: an unqualified call inside this anonymous
			// class would resolve to this same override and recurse without end.
			return SequenceVisualIDRegistry.getVisualID(view);
		}

		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#getModelID(View)
		 */
		@Override
		public String getModelID(View view) {
			// Same qualified forwarding as getVisualID, so shortcut annotations are resolved by
			// the static walk up the containers.
			return SequenceVisualIDRegistry.getModelID(view);
		}

		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#getNodeVisualID(org.eclipse.gmf.runtime.notation.View, org.eclipse.emf.ecore.EObject)
		 */
		@Override
		public int getNodeVisualID(View containerView, EObject domainElement) {
			// Forwards to the static containment table, so a new element kind needs no change
			// here.
			return SequenceVisualIDRegistry.getNodeVisualID(containerView,
					domainElement);
		}

		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#checkNodeVisualID(org.eclipse.gmf.runtime.notation.View, org.eclipse.emf.ecore.EObject, int)
		 */
		@Override
		public boolean checkNodeVisualID(View containerView,
				EObject domainElement, int candidate) {
			// The static checkNodeVisualID calls the static getNodeVisualID, not the override
			// above, so overriding one here would not affect the other.
			return SequenceVisualIDRegistry.checkNodeVisualID(containerView,
					domainElement, candidate);
		}

		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#isCompartmentVisualID(int)
		 */
		@Override
		public boolean isCompartmentVisualID(int visualID) {
			// Forwarding keeps the result false for every ID, as in the static method.
			return SequenceVisualIDRegistry
					.isCompartmentVisualID(visualID);
		}

		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#isSemanticLeafVisualID(int)
		 */
		@Override
		public boolean isSemanticLeafVisualID(int visualID) {
			// Forwards to the static leaf switch, so leaf status follows that list, not the
			// containment table.
			return SequenceVisualIDRegistry
					.isSemanticLeafVisualID(visualID);
		}
	};

}
