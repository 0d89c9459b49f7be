/*
 * Turns element names and integer bond codes into model objects, and maps bond objects back to
 * those codes. Element creation goes through one shared static ChemicalElementSimpleFactory that
 * each call reconfigures before asking it for a new object, so state passes between calls only
 * through what the setters leave behind. Bond codes 1 to 4 select the bond class, and stereo code
 * 1 or 6 selects the up or down form of a single bond; the two getters invert this mapping so
 * stored codes can rebuild the same kind of bond.
 */
package com.solrotra.nmr.analysis.moleculestructure.modelfactory;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1Down;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1Up;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond2;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond3;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond4;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;

public class MoleculeStructureElementFactory {
    /**
     * Shared by both element-creating methods; each call sets its type first, which also clears
     * any isotope mass left by an earlier isotope call.
     */
    public static ChemicalElementSimpleFactory elementFactory = new ChemicalElementSimpleFactory();
    
    // The name string can only be one of each chemical element's name,
    // otherwise null is returned.
    public static ChemicalElement createChemicalElement(String name) {
        ChemicalElement element = null;
        try {
            // Enum.valueOf throws for null and for any name that is not an exact, case-sensitive
            // constant name; the catch clears the type so getNewObject returns null instead of the
            // previous element.
            elementFactory.setElementEnum( ChemicalElementInfoEnum.valueOf( name ) );
        } catch ( Exception e ) {
            NmrDPLog.proLogger().error( "The element name is illegal!" );
            elementFactory.setElementEnum( null );
        }
        element = (ChemicalElement) elementFactory.getNewObject();
        
        return element;
    }
    
    // The name string can only be one of each chemical element's name,
    // otherwise null is returned.
    // If the given mass is the same as the default atom mass, the default atom element is returned.
    public static ChemicalElement createChemicalElementIsotope(String name, int mass) {
        ChemicalElement element = null;
        try {
            // The type must be set before the mass because setElementEnum resets the isotope mass;
            // if valueOf throws, setIsotopeMass is skipped and the null type makes the result
            // null.
            elementFactory.setElementEnum( ChemicalElementInfoEnum.valueOf( name ) );
            elementFactory.setIsotopeMass( mass );
        } catch ( Exception e ) {
            NmrDPLog.proLogger().error( "The element name is illegal!" );
            elementFactory.setElementEnum( null );
        }
        element = (ChemicalElement) elementFactory.getNewObject();
        
        return element;
    }
    
    /**
     * Returns false, after logging, for null or unknown names, and true for any name that resolves
     * to a constant.
     */
    public static boolean isValidElement(String elementName) {
        boolean valid = false;
        try {
            ChemicalElementInfoEnum eleEnum = ChemicalElementInfoEnum.valueOf( elementName );
            if ( eleEnum != null ) {
                valid = true;    
            }
        } catch ( Exception e ) {
            NmrDPLog.proLogger().error( "The element name is illegal!" );
        }
        return valid;
    }
    
    /**
     * Codes outside 1 to 4 give null.
     */
    public static ChemicalBond createChemicalBond(int bondKind) {
        ChemicalBond bond = null;
        if ( bondKind == 1 ) {
            bond = new ChemicalBond1();    
        }
        else if ( bondKind == 2 ) {
            bond = new ChemicalBond2();    
        }
        else if ( bondKind == 3 ) {
            bond = new ChemicalBond3();    
        }
        else if ( bondKind == 4 ) {
            bond = new ChemicalBond4();    
        }
        return bond;
    }
    
    /**
     * The stereo code matters only for single bonds: 1 gives the up form, 6 the down form,
     * anything else the plain form; for example (1, 6) gives ChemicalBond1Down and (2, 6) gives
     * ChemicalBond2.
     */
    public static ChemicalBond createChemicalBond(int bondKind, int stereoKind) {
        ChemicalBond bond = null;
        if ( bondKind == 1 ) {
            if ( stereoKind == 1 ) {
                bond = new ChemicalBond1Up();    
            }
            else if ( stereoKind == 6 ) {
                bond = new ChemicalBond1Down();    
            }
            else {
                bond = new ChemicalBond1();    
            }
        }
        else if ( bondKind == 2 ) {
            bond = new ChemicalBond2();    
        }
        else if ( bondKind == 3 ) {
            bond = new ChemicalBond3();    
        }
        else if ( bondKind == 4 ) {
            bond = new ChemicalBond4();    
        }
        return bond;
    }

    /**
     * Returns 0 for null, after logging, and for any bond that is an instance of none of the four
     * classes; the checks run in order, so the first matching instanceof decides.
     */
    public static int getBondKindFromChemicalBond(ChemicalBond bond) {
        if ( bond == null ) {
            NmrDPLog.proLogger().error("Parameter passed in is null in getBondKindFromChemicalBond function!");
            return 0;
        }
        
        int bondKind = 0;
        if ( bond instanceof ChemicalBond1 ) {
            bondKind = 1;    
        }
        else if ( bond instanceof ChemicalBond2 ) {
            bondKind = 2;    
        }
        else if ( bond instanceof ChemicalBond3 ) {
            bondKind = 3;    
        }
        else if ( bond instanceof ChemicalBond4 ) {
            bondKind = 4;    
        }
        
        return bondKind;
    }
    
    /**
     * Returns -1 for null, after logging, and 0 for any bond other than the up or down single
     * bond, matching the default branch of createChemicalBond(int, int).
     */
    public static int getStereoKindFromChemicalBond(ChemicalBond bond) {
        if ( bond == null ) {
            NmrDPLog.proLogger().error("Parameter passed in is null in getBondKindFromChemicalBond function!");
            return -1;
        }
        
        int stereoKind = 0;
        if ( bond instanceof ChemicalBond1Up ) {
            stereoKind = 1;    
        }
        else if ( bond instanceof ChemicalBond1Down ) {
            stereoKind = 6;    
        }
        
        return stereoKind;
    }
    
}
