/*
 * Stand-in for the GMF tooling runtime's DiagramElementTypes: the element-type lookups a generated
 * diagram gives as an object (our callers implement them), with its type images.
 */
package org.eclipse.gmf.tooling.runtime.providers;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;

public abstract class DiagramElementTypes {

	private final DiagramElementTypeImages elementTypeImages;

	public DiagramElementTypes(DiagramElementTypeImages elementTypeImages) {
		this.elementTypeImages = elementTypeImages;
	}

	public DiagramElementTypeImages getElementTypeImages() {
		return elementTypeImages;
	}

	public abstract boolean isKnownElementType(IElementType elementType);

	public abstract IElementType getElementTypeForVisualId(int visualID);

	public abstract ENamedElement getDefiningNamedElement(IAdaptable elementTypeAdapter);
}
