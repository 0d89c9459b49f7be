package com.solrotra.nmr.sequence.diagram.part;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.gmf.tooling.runtime.structure.DiagramStructure;
import org.slf4j.Logger;

/**
 * This registry is used to determine which type of visual object should be created for the corresponding Diagram, Node,
 * ChildNode or Link represented by a domain model object.
 * 
 */
public class SequenceVisualIDRegistry {

	/**
	 * Logger of the sequence diagram.
	 */
	static Logger logger = LoggerFactory
		.getLogger("sequence");
	/**
	 * @generated
	 */
	private static final String DEBUG_KEY = "edu.xmu.mri.sequence.diagram/debug/visualID"; //$NON-NLS-1$
	
	/**
	 * @generated
	 */
	public static int getVisualID(View view) {
		if (view instanceof Diagram) {
			if ("Sequence".equals(view.getType())) { //$NON-NLS-1$
				return 1000;
			} else {
				return -1;
			}
		}
		return com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry
			.getVisualID(view.getType());
	}
	
	/**
	 * @generated
	 */
	public static String getModelID(View view) {
		View diagram = view.getDiagram();
		while (view != diagram) {
			EAnnotation typeAnnotation = view.getEAnnotation("Shortcut"); //$NON-NLS-1$
			if (typeAnnotation != null) {
				return typeAnnotation.getDetails().get("modelID"); //$NON-NLS-1$
			}
			view = (View) view.eContainer();
		}
		return diagram != null ? diagram.getType() : null;
	}
	
	/**
	 * @generated
	 */
	public static int getVisualID(String type) {
		try {
			return Integer.parseInt(type);
		} catch (NumberFormatException e) {
			if (Boolean.TRUE.toString().equalsIgnoreCase(
				Platform.getDebugOption(DEBUG_KEY)))
				logger.error("Unable to parse view type as a visualID number: " + type);
		}
		return -1;
	}
	
	/**
	 * @generated
	 */
	public static String getType(int visualID) {
		return Integer.toString(visualID);
	}
	
	/**
	 * @generated
	 */
	public static int getDiagramVisualID(EObject domainElement) {
		if (domainElement == null) {
			return -1;
		}
		if (SequencePackage.eINSTANCE.getSequence().isSuperTypeOf(
			domainElement.eClass())
			&& isDiagram((Sequence) domainElement)) {
			return 1000;
		}
		return -1;
	}
	
	/**
	 * @generated
	 */
	public static int getNodeVisualID(View containerView, EObject domainElement) {
		if (domainElement == null) {
			return -1;
		}
		String containerModelID = com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry
			.getModelID(containerView);
		if (!"Sequence".equals(containerModelID)) { //$NON-NLS-1$
			return -1;
		}
		int containerVisualID;
		if ("Sequence".equals(containerModelID)) { //$NON-NLS-1$
			containerVisualID = com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry
				.getVisualID(containerView);
		} else {
			if (containerView instanceof Diagram) {
				containerVisualID = 1000;
			} else {
				return -1;
			}
		}
		switch (containerVisualID) {
			case 1000: // sequence diagram
				if (SequencePackage.eINSTANCE.getChannels().isSuperTypeOf(
					domainElement.eClass())) {
					return 2001;
				}
				if (SequencePackage.eINSTANCE.getSlices().isSuperTypeOf(
					domainElement.eClass())) {
					return 3002;
				}
				break;
			case 2001: // channels
				if (SequencePackage.eINSTANCE.getChannel().isSuperTypeOf(
					domainElement.eClass())) {
					return 3001;
				}
				break;
			case 3002: // slices
				if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(
					domainElement.eClass())) {
					return 3015;
				}
				if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(
					domainElement.eClass())) {
					return 3003;
				}
				if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(
					domainElement.eClass())) {
					return 3029;
				}
				if (SequencePackage.eINSTANCE.getStage().isSuperTypeOf(
					domainElement.eClass())) {
					return 3016;
				}
				if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(
					domainElement.eClass())) {
					return 3004;
				}
				break;
			case 3003: // loop
				if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(
					domainElement.eClass())) {
					return 3004;
				}
				if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(
					domainElement.eClass())) {
					return 3003;
				}
				if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(
					domainElement.eClass())) {
					return 3029;
				}
				if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(
					domainElement.eClass())) {
					return 3015;
				}
				break;
			case 3015: // if
				if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(
					domainElement.eClass())) {
					return 3004;
				}
				if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(
					domainElement.eClass())) {
					return 3003;
				}
				if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(
					domainElement.eClass())) {
					return 3029;
				}
				if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(
					domainElement.eClass())) {
					return 3015;
				}
				break;
			case 3029: // hard loop
				if (SequencePackage.eINSTANCE.getSlice().isSuperTypeOf(
					domainElement.eClass())) {
					return 3004;
				}
				if (SequencePackage.eINSTANCE.getLoop().isSuperTypeOf(
					domainElement.eClass())) {
					return 3003;
				}
				if (SequencePackage.eINSTANCE.getHardLoop().isSuperTypeOf(
					domainElement.eClass())) {
					return 3029;
				}
				if (SequencePackage.eINSTANCE.getIf().isSuperTypeOf(
					domainElement.eClass())) {
					return 3015;
				}
				break;
			case 3004: // slice
				if (SequencePackage.eINSTANCE.getCompositePulse().isSuperTypeOf(
					domainElement.eClass())) {
					return 3014;
				}
				if (SequencePackage.eINSTANCE.getPulse().isSuperTypeOf(
					domainElement.eClass())) {
					return 3005;
				}
				if (SequencePackage.eINSTANCE.getDelay().isSuperTypeOf(
					domainElement.eClass())) {
					return 3006;
				}
				if (SequencePackage.eINSTANCE.getGf().isSuperTypeOf(
					domainElement.eClass())) {
					return 3007;
				}
				if (SequencePackage.eINSTANCE.getGp().isSuperTypeOf(
					domainElement.eClass())) {
					return 3008;
				}
				if (SequencePackage.eINSTANCE.getGs().isSuperTypeOf(
					domainElement.eClass())) {
					return 3009;
				}
				if (SequencePackage.eINSTANCE.getGx().isSuperTypeOf(
					domainElement.eClass())) {
					return 3010;
				}
				if (SequencePackage.eINSTANCE.getGy().isSuperTypeOf(
					domainElement.eClass())) {
					return 3011;
				}
				if (SequencePackage.eINSTANCE.getGz().isSuperTypeOf(
					domainElement.eClass())) {
					return 3012;
				}
				if (SequencePackage.eINSTANCE.getAcquire().isSuperTypeOf(
					domainElement.eClass())) {
					return 3013;
				}
				if (SequencePackage.eINSTANCE.getGradient().isSuperTypeOf(
					domainElement.eClass())) {
					return 3017;
				}
				if (SequencePackage.eINSTANCE.getShapePulse().isSuperTypeOf(
					domainElement.eClass())) {
					return 3018;
				}
				if (SequencePackage.eINSTANCE.getShapeGradient().isSuperTypeOf(
					domainElement.eClass())) {
					return 3019;
				}
				if (SequencePackage.eINSTANCE.getShim().isSuperTypeOf(
					domainElement.eClass())) {
					return 3020;
				}
				if (SequencePackage.eINSTANCE.getDecOn().isSuperTypeOf(
					domainElement.eClass())) {
					return 3021;
				}
				if (SequencePackage.eINSTANCE.getRfDetect().isSuperTypeOf(
					domainElement.eClass())) {
					return 3022;
				}
				if (SequencePackage.eINSTANCE.getSweepFreqPulse().isSuperTypeOf(
					domainElement.eClass())) {
					return 3023;
				}
				if (SequencePackage.eINSTANCE.getGradUnBlank().isSuperTypeOf(
					domainElement.eClass())) {
					return 3024;
				}
				if (SequencePackage.eINSTANCE.getGradBlank().isSuperTypeOf(
					domainElement.eClass())) {
					return 3025;
				}
				if (SequencePackage.eINSTANCE.getDecOff().isSuperTypeOf(
					domainElement.eClass())) {
					return 3026;
				}
				if (SequencePackage.eINSTANCE.getExternOut().isSuperTypeOf(
					domainElement.eClass())) {
					return 3027;
				}
				if (SequencePackage.eINSTANCE.getDecTemp().isSuperTypeOf(
					domainElement.eClass())) {
					return 3028;
				}
				break;
		}
		return -1;
	}
	
	/**
	 * @generated
	 */
	public static boolean canCreateNode(View containerView, int nodeVisualID) {
		String containerModelID = com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry
			.getModelID(containerView);
		if (!"Sequence".equals(containerModelID)) { //$NON-NLS-1$
			return false;
		}
		int containerVisualID;
		if ("Sequence".equals(containerModelID)) { //$NON-NLS-1$
			containerVisualID = com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry
				.getVisualID(containerView);
		} else {
			if (containerView instanceof Diagram) {
				containerVisualID = 1000;
			} else {
				return false;
			}
		}
		switch (containerVisualID) {
			case 1000: // sequence diagram
				if (2001 == nodeVisualID) {
					return true;
				}
				if (3002 == nodeVisualID) {
					return true;
				}
				break;
			case 2001: // channels
				if (3001 == nodeVisualID) {
					return true;
				}
				break;
			case 3002: // slices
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
			case 3003: // loop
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
			case 3015: // if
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
			case 3029: // hard loop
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
			case 3004: // slice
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
		}
		return false;
	}
	
	/**
	 * @generated
	 */
	public static int getLinkWithClassVisualID(EObject domainElement) {
		if (domainElement == null) {
			return -1;
		}
		return -1;
	}
	
	/**
	 * Every Sequence element is treated as a diagram.
	 * 
	 * @generated
	 */
	private static boolean isDiagram(Sequence element) {
		return true;
	}
	
	/**
	 * @generated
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
	 * @generated
	 */
	public static boolean isCompartmentVisualID(int visualID) {
		return false;
	}
	
	/**
	 * @generated
	 */
	public static boolean isSemanticLeafVisualID(int visualID) {
		switch (visualID) {
			case 1000:
			case 2001:
				return false;
			case 3003:
			case 3016:
			case 3029:
			case 3004:
			case 3015:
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
				return true;
		}
		return false;
	}
	
	/**
	 * @generated
	 */
	public final static DiagramStructure TYPED_INSTANCE = new DiagramStructure() {
		
		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#getVisualID(View)
		 */
		@Override
		public int getVisualID(View view) {
			return com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry
				.getVisualID(view);
		}
		
		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#getModelID(View)
		 */
		@Override
		public String getModelID(View view) {
			return com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry
				.getModelID(view);
		}
		
		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#getNodeVisualID(View,
		 *      EObject)
		 */
		@Override
		public int getNodeVisualID(View containerView, EObject domainElement) {
			return com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry
				.getNodeVisualID(containerView, domainElement);
		}
		
		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#checkNodeVisualID(View,
		 *      EObject, int)
		 */
		@Override
		public boolean checkNodeVisualID(View containerView,
				EObject domainElement, int candidate) {
			return com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry
				.checkNodeVisualID(containerView, domainElement, candidate);
		}
		
		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#isCompartmentVisualID(int)
		 */
		@Override
		public boolean isCompartmentVisualID(int visualID) {
			return com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry
				.isCompartmentVisualID(visualID);
		}
		
		/**
		 * @see com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry#isSemanticLeafVisualID(int)
		 */
		public boolean isSemanticLeafVisualID(int visualID) {
			return com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry
				.isSemanticLeafVisualID(visualID);
		}
	};
	
}
