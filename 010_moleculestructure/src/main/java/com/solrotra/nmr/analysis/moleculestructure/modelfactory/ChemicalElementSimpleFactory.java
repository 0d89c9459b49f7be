/*
 * Builds ChemicalElement objects for a GEF creation tool from a stored element type and an
 * optional isotope mass, where -1 means "use the element's own mass". The constructors decide
 * whether a mass counts as an isotope, setElementEnum clears any isotope, and getNewObject reads
 * both fields on every call.
 */
package com.solrotra.nmr.analysis.moleculestructure.modelfactory;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;

import org.eclipse.gef.requests.SimpleFactory;

public class ChemicalElementSimpleFactory extends SimpleFactory {
    // The chemical element type
    private ChemicalElementInfoEnum elementEnum = null;
    // If the isotope mass is only set, 
    // the isotopeMass is NOT equal to -1, otherwise is -1.
    private int isotopeMass = -1;
    
    
    public ChemicalElementSimpleFactory(ChemicalElementInfoEnum elementEnum, int iMass) {
        super(ChemicalElement.class);
        this.elementEnum = elementEnum;
        if ( this.elementEnum != null ) {
            // A mass equal to the element's default mass is dropped, so isotopeMass stays -1 and
            // the element keeps its default mass; with a null type any mass is ignored.
            if ( iMass != -1 && this.elementEnum.getDefaultMass() != iMass ) {
                this.isotopeMass = iMass;
            }
        }
    }
    
    public ChemicalElementSimpleFactory(ChemicalElementInfoEnum elementEnum) {
        this(elementEnum, -1);
    }

    public ChemicalElementSimpleFactory() {
        this(null);
    }
    
    public ChemicalElementInfoEnum getElementEnum() {
        return elementEnum;
    }

    // When set the element type of this factory, reset the isotope mass (if exists)
    public void setElementEnum(ChemicalElementInfoEnum elementEnum) {
        // Changing the type clears the isotope first, so a mass chosen for one element never
        // carries over to another; callers setting both must set the type before the mass.
        if ( this.isotopeMass != -1 ) {
            this.isotopeMass = -1;
        }
        this.elementEnum = elementEnum;
    }

    public int getIsotopeMass() {
        return isotopeMass;
    }

    /**
     * Stored as given, without the default-mass comparison the constructor makes.
     */
    public void setIsotopeMass(int mass) {
        isotopeMass = mass;
    }

    /**
     * Returns null when no type is set; otherwise a new element on each call, whose mass is
     * overwritten only when an isotope mass is held.
     */
    @Override
    public Object getNewObject() {
        ChemicalElement element = null;
        if ( elementEnum != null ) {
            element = new ChemicalElement( elementEnum );
        }
        if ( element != null && isotopeMass != -1 ) {
            element.setMass(isotopeMass);
        }
        
        return element;
    }

}
