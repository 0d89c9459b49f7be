package com.solrotra.nmr.sequence.core.util;

import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequencePackage;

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
	 * Diagram views count only when their type is "Sequence", giving 1000, otherwise -1. Every
	 * other view's type string is parsed as a number, so a view of type "3004" gives 3004.
	 */
	public static int getVisualID(View view) {
		if (view instanceof Diagram) {
			if ("Sequence".equals(view.getType())) {
				return 1000;
			} else {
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
		View diagram = view.getDiagram();
		// The first "Shortcut" annotation found while walking up from the view wins. The diagram
		// itself is never checked for one.
		while (view != diagram) {
			EAnnotation annotation = view.getEAnnotation("Shortcut"); //$NON-NLS-1$
			if (annotation != null) {
				return annotation.getDetails().get("modelID"); //$NON-NLS-1$
			}
			view = (View) view.eContainer();
		}
		return diagram != null ? diagram.getType() : null;
	}

	/**
	 * A null or non-numeric type, such as "abc", gives -1 because both throw
	 * NumberFormatException.
	 */
	public static int getVisualID(String type) {
		try {
			return Integer.parseInt(type);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * This is the inverse of getVisualID(String): 3004 becomes "3004", which parses back to 3004.
	 */
	public static String getType(int visualID) {
		return Integer.toString(visualID);
	}

	/**
	 * Null gives -1. Any Sequence, including a subtype, maps to 1000.
	 */
	public static int getDiagramVisualID(EObject domainElement) {
		if (domainElement == null) {
			return -1;
		}
		if (SequencePackage.eINSTANCE.getSequence()
				.isSuperTypeOf(domainElement.eClass())
				&& isDiagram((Sequence) domainElement)) {
			return 1000;
		}
		return -1;
	}

	/**
	 * Picks the visual ID for a domain element inside the given container view. Within each
	 * container case the first matching type check decides. If an element's class derives from
	 * more than one listed type, reordering the checks changes its ID, for example CompositePulse
	 * being tested before Pulse.
	 */
	public static int getNodeVisualID(View containerView,
			EObject domainElement) {
		if (domainElement == null) {
			return -1;
		}
		String containerModelID = getModelID(containerView);
		// Views whose model ID is not "Sequence", such as shortcuts into another model, get -1.
		if (!"Sequence".equals(containerModelID)) {
			return -1;
		}
		int containerVisualID;
		if ("Sequence".equals(containerModelID)) {
			containerVisualID = getVisualID(containerView);
		} else {
			if (containerView instanceof Diagram) {
				containerVisualID = 1000;
			} else {
				return -1;
			}
		}
		// Containment table: the diagram 1000 holds 2001 and 3002, and 2001 holds 3001. 3002 holds
		// If, Loop, HardLoop, Stage and Slice. 3003, 3015 and 3029 hold each other and 3004. 3004
		// holds the individual sequence elements. Any other container ID gives -1.
		switch (containerVisualID) {
		case 1000:
			if (SequencePackage.eINSTANCE.getChannels().isSuperTypeOf(domainElement.eClass())) {
				return 2001;
			}
			if (SequencePackage.eINSTANCE.getSlices().isSuperTypeOf(domainElement.eClass())) {
				return 3002;
			}
			break;
		case 2001:
			if (SequencePackage.eINSTANCE.getChannel().isSuperTypeOf(domainElement.eClass())) {
				return 3001;
			}
			break;
		case 3002:
			if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(domainElement.eClass())) {
				return 3015;
			}
			if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(domainElement.eClass())) {
				return 3003;
			}
			if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(domainElement.eClass())) {
				return 3029;
			}
			if (SequencePackage.eINSTANCE.getStage().isSuperTypeOf(domainElement.eClass())) {
				return 3016;
			}
			if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(domainElement.eClass())) {
				return 3004;
			}
			break;
		case 3003:
			if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(domainElement.eClass())) {
				return 3004;
			}
			if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(domainElement.eClass())) {
				return 3003;
			}
			if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(domainElement.eClass())) {
				return 3029;
			}
			if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(domainElement.eClass())) {
				return 3015;
			}
			break;
		case 3015:
			if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(domainElement.eClass())) {
				return 3004;
			}
			if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(domainElement.eClass())) {
				return 3003;
			}
			if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(domainElement.eClass())) {
				return 3029;
			}
			if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(domainElement.eClass())) {
				return 3015;
			}
			break;
		// Slice contents: every ID returned here must also be listed as a leaf in
		// isSemanticLeafVisualID.
		case 3004:
			if (SequencePackage.eINSTANCE.getCompositePulse().isSuperTypeOf(domainElement.eClass())) {
				return 3014;
			}
			if (SequencePackage.eINSTANCE.getPulse().isSuperTypeOf(domainElement.eClass())) {
				return 3005;
			}
			if (SequencePackage.eINSTANCE.getDelay().isSuperTypeOf(domainElement.eClass())) {
				return 3006;
			}
			if (SequencePackage.eINSTANCE.getGf().isSuperTypeOf(domainElement.eClass())) {
				return 3007;
			}
			if (SequencePackage.eINSTANCE.getGp().isSuperTypeOf(domainElement.eClass())) {
				return 3008;
			}
			if (SequencePackage.eINSTANCE.getGs().isSuperTypeOf(domainElement.eClass())) {
				return 3009;
			}
			if (SequencePackage.eINSTANCE.getGx().isSuperTypeOf(domainElement.eClass())) {
				return 3010;
			}
			if (SequencePackage.eINSTANCE.getGy().isSuperTypeOf(domainElement.eClass())) {
				return 3011;
			}
			if (SequencePackage.eINSTANCE.getGz().isSuperTypeOf(domainElement.eClass())) {
				return 3012;
			}
			if (SequencePackage.eINSTANCE.getAcquire().isSuperTypeOf(domainElement.eClass())) {
				return 3013;
			}
			if (SequencePackage.eINSTANCE.getGradient().isSuperTypeOf(domainElement.eClass())) {
				return 3017;
			}
			if (SequencePackage.eINSTANCE.getShapePulse().isSuperTypeOf(domainElement.eClass())) {
				return 3018;
			}
			if (SequencePackage.eINSTANCE.getShapeGradient().isSuperTypeOf(domainElement.eClass())) {
				return 3019;
			}
			if (SequencePackage.eINSTANCE.getShim().isSuperTypeOf(domainElement.eClass())) {
				return 3020;
			}
			if (SequencePackage.eINSTANCE.getDecOn().isSuperTypeOf(domainElement.eClass())) {
				return 3021;
			}
			if (SequencePackage.eINSTANCE.getRfDetect().isSuperTypeOf(domainElement.eClass())) {
				return 3022;
			}
			if (SequencePackage.eINSTANCE.getSweepFreqPulse().isSuperTypeOf(domainElement.eClass())) {
				return 3023;
			}
			if (SequencePackage.eINSTANCE.getGradUnBlank().isSuperTypeOf(domainElement.eClass())) {
				return 3024;
			}
			if (SequencePackage.eINSTANCE.getGradBlank().isSuperTypeOf(domainElement.eClass())) {
				return 3025;
			}
			if (SequencePackage.eINSTANCE.getDecOff().isSuperTypeOf(domainElement.eClass())) {
				return 3026;
			}
			if (SequencePackage.eINSTANCE.getExternOut().isSuperTypeOf(domainElement.eClass())) {
				return 3027;
			}
			if (SequencePackage.eINSTANCE.getDecTemp().isSuperTypeOf(domainElement.eClass())) {
				return 3028;
			}
			break;
		case 3029:
			if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(domainElement.eClass())) {
				return 3004;
			}
			if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(domainElement.eClass())) {
				return 3003;
			}
			if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(domainElement.eClass())) {
				return 3029;
			}
			if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(domainElement.eClass())) {
				return 3015;
			}
			break;
		}
		return -1;
	}

	/**
	 * Answers by visual ID alone. It must list the same child IDs per container as
	 * getNodeVisualID, so a new child type needs both tables updated.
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
				containerVisualID = 1000;
			} else {
				return false;
			}
		}
		switch (containerVisualID) {
		case 1000:
			if (2001 == nodeVisualID) {
				return true;
			}
			if (3002 == nodeVisualID) {
				return true;
			}
			break;
		case 2001:
			if (3001 == nodeVisualID) {
				return true;
			}
			break;
		case 3002:
			if (3003 == nodeVisualID) {
				return true;
			}
			if (3029 == nodeVisualID) {
				return true;
			}
			if (3004 == nodeVisualID) {
				return true;
			}
			if (3015 == nodeVisualID) {
				return true;
			}
			if (3016 == nodeVisualID) {
				return true;
			}
			break;
		case 3003:
			if (3004 == nodeVisualID) {
				return true;
			}
			if (3003 == nodeVisualID) {
				return true;
			}
			if (3029 == nodeVisualID) {
				return true;
			}
			if (3015 == nodeVisualID) {
				return true;
			}
			break;
		case 3015:
			if (3004 == nodeVisualID) {
				return true;
			}
			if (3003 == nodeVisualID) {
				return true;
			}
			if (3029 == nodeVisualID) {
				return true;
			}
			if (3015 == nodeVisualID) {
				return true;
			}
			break;
		case 3004:
			if (3005 == nodeVisualID) {
				return true;
			}
			if (3014 == nodeVisualID) {
				return true;
			}
			if (3006 == nodeVisualID) {
				return true;
			}
			if (3007 == nodeVisualID) {
				return true;
			}
			if (3008 == nodeVisualID) {
				return true;
			}
			if (3009 == nodeVisualID) {
				return true;
			}
			if (3010 == nodeVisualID) {
				return true;
			}
			if (3011 == nodeVisualID) {
				return true;
			}
			if (3012 == nodeVisualID) {
				return true;
			}
			if (3013 == nodeVisualID) {
				return true;
			}
			if (3017 == nodeVisualID) {
				return true;
			}
			if (3018 == nodeVisualID) {
				return true;
			}
			if (3019 == nodeVisualID) {
				return true;
			}
			if (3020 == nodeVisualID) {
				return true;
			}
			if (3021 == nodeVisualID) {
				return true;
			}
			if (3022 == nodeVisualID) {
				return true;
			}
			if (3023 == nodeVisualID) {
				return true;
			}
			if (3024 == nodeVisualID) {
				return true;
			}
			if (3025 == nodeVisualID) {
				return true;
			}
			if (3026 == nodeVisualID) {
				return true;
			}
			if (3027 == nodeVisualID) {
				return true;
			}
			if (3028 == nodeVisualID) {
				return true;
			}
			break;
		case 3029:
			if (3004 == nodeVisualID) {
				return true;
			}
			if (3003 == nodeVisualID) {
				return true;
			}
			if (3029 == nodeVisualID) {
				return true;
			}
			if (3015 == nodeVisualID) {
				return true;
			}
			break;
		}
		return false;
	}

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
	 * A candidate of -1 is rejected first, so an element with no mapping never matches even though
	 * getNodeVisualID would also return -1.
	 */
	public static boolean checkNodeVisualID(View containerView,
			EObject domainElement, int candidate) {
		if (candidate == -1) {
			//unrecognized id is always bad
			return false;
		}
		int basic = getNodeVisualID(containerView, domainElement);
		return basic == candidate;
	}

	/**
	 * This diagram defines no compartment IDs.
	 */
	public static boolean isCompartmentVisualID(int visualID) {
		return false;
	}

	/**
	 * Every node ID except 1000, 2001 and 3002 is a semantic leaf. 2001 and 3002 fall through to
	 * the default and return false.
	 */
	public static boolean isSemanticLeafVisualID(int visualID) {
		switch (visualID) {
		case 1000:
			return false;
		case 3001:
		case 3005:
		case 3014:
		case 3006:
		case 3007:
		case 3008:
		case 3009:
		case 3010:
		case 3011:
		case 3012:
		case 3013:
		case 3003:
		case 3015:
		case 3016:
		case 3004:
		case 3017:
		case 3018:
		case 3019:
		case 3020:
		case 3021:
		case 3022:
		case 3023:
		case 3024:
		case 3025:
		case 3026:
		case 3027:
		case 3028:
		case 3029:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Adapter that exposes the static lookups through the DiagramStructure interface, so the
	 * tooling runtime can use this registry as an object.
	 */
	public static final DiagramStructure TYPED_INSTANCE = new DiagramStructure() {
		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#getVisualID(View)
		 */
		@Override
		public int getVisualID(View view) {
			return SequenceVisualIDRegistry.getVisualID(view);
		}

		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#getModelID(View)
		 */
		@Override
		public String getModelID(View view) {
			return SequenceVisualIDRegistry.getModelID(view);
		}

		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#getNodeVisualID(org.eclipse.gmf.runtime.notation.View, org.eclipse.emf.ecore.EObject)
		 */
		@Override
		public int getNodeVisualID(View containerView, EObject domainElement) {
			return SequenceVisualIDRegistry.getNodeVisualID(containerView,
					domainElement);
		}

		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#checkNodeVisualID(org.eclipse.gmf.runtime.notation.View, org.eclipse.emf.ecore.EObject, int)
		 */
		@Override
		public boolean checkNodeVisualID(View containerView,
				EObject domainElement, int candidate) {
			return SequenceVisualIDRegistry.checkNodeVisualID(containerView,
					domainElement, candidate);
		}

		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#isCompartmentVisualID(int)
		 */
		@Override
		public boolean isCompartmentVisualID(int visualID) {
			return SequenceVisualIDRegistry
					.isCompartmentVisualID(visualID);
		}

		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#isSemanticLeafVisualID(int)
		 */
		@Override
		public boolean isSemanticLeafVisualID(int visualID) {
			return SequenceVisualIDRegistry
					.isSemanticLeafVisualID(visualID);
		}
	};

}
