/*
 * Stand-in for the GMF runtime's ViewService, called members only, written from our callers. GMF
 * asks the view providers of the diagram kind; the sequence diagram's generated provider makes a
 * diagram view in pixels for the root element, and that is what this stand-in does for any kind.
 * The child views are made by the edit parts' canonical edit policies.
 */
package org.eclipse.gmf.runtime.diagram.core.services;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;
import org.eclipse.gmf.runtime.notation.NotationFactory;

public class ViewService {

	public static Diagram createDiagram(EObject element, String diagramKind, PreferencesHint preferencesHint) {
		Diagram diagram = NotationFactory.eINSTANCE.createDiagram();
		diagram.setType(diagramKind);
		diagram.setElement(element);
		diagram.setMeasurementUnit(MeasurementUnit.PIXEL_LITERAL);
		return diagram;
	}
}
