/*
 * Returns a DiagComponentsPropertySource wrapping the model of a selected DiagContainerEditPart. A
 * null selection or any other object yields null, so the section then has no properties to show.
 */
package com.solrotra.nmr.process.propertysheet.sections;

import com.solrotra.nmr.common.ui.propertysheet.AbstractPropertySection;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;

import org.eclipse.ui.views.properties.IPropertySource;

public class DiagComponentsPropertySection extends AbstractPropertySection {

    @Override
    public IPropertySource getPropertySource(Object object) {
        if (object != null) {
            if (object instanceof DiagContainerEditPart) {
                return new DiagComponentsPropertySource((DPElement) ((DiagContainerEditPart) object).getModel());
            }
        }
        return null;
    }

}
