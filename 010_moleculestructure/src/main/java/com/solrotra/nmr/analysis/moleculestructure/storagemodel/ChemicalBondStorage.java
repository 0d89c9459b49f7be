/*
 * Holds one bond as plain integers, the indexes of its two elements plus bond and stereo codes,
 * and converts it to and from a four-string row for storage. chemicalBondToStringArray and
 * stringArrayToChemicalBond use the same column order, so a row written by one reads back into the
 * same values.
 */
package com.solrotra.nmr.analysis.moleculestructure.storagemodel;

import com.solrotra.nmr.process.common.others.NmrDPLog;

public class ChemicalBondStorage {
    /**
     * Column count of a bond row: source index, target index, bond kind, stereo kind.
     */
    public static final int StringArray_Size = 4;
    
    private int srcElementIndex = 0;
    private int targetElementIndex = 0;
    private int bondKind = 0;
    private int stereoKind = 0;
    
    public int getStereoKind() {
        return stereoKind;
    }
    public void setStereoKind(int stereoKind) {
        this.stereoKind = stereoKind;
    }
    public int getSrcElementIndex() {
        return srcElementIndex;
    }
    public void setSrcElementIndex(int srcElementIndex) {
        this.srcElementIndex = srcElementIndex;
    }
    public int getTargetElementIndex() {
        return targetElementIndex;
    }
    public void setTargetElementIndex(int targetElementIndex) {
        this.targetElementIndex = targetElementIndex;
    }
    public int getBondKind() {
        return bondKind;
    }
    public void setBondKind(int bondKind) {
        this.bondKind = bondKind;
    }
    
    // Convert the data of the chemical bond object to string array
    public String[] chemicalBondToStringArray() {
        // For example, a double bond from element 3 to element 5 with no stereo gives {"3", "5",
        // "2", "0"}.
        String[] bondStringArray = new String[ChemicalBondStorage.StringArray_Size];
        
        bondStringArray[0] = Integer.toString( srcElementIndex );
        bondStringArray[1] = Integer.toString( targetElementIndex );
        bondStringArray[2] = Integer.toString( bondKind );
        bondStringArray[3] = Integer.toString( stereoKind );

        return bondStringArray;
    }
    
    // Convert a string array to a chemical bond data object
    public void stringArrayToChemicalBond(String[] bondStringArray) {
        // A row with fewer than four entries is logged and leaves the fields unchanged; entries
        // past the fourth are ignored.
        if ( bondStringArray == null || bondStringArray.length < ChemicalBondStorage.StringArray_Size ) {
            NmrDPLog.proLogger().error("Parameter passed in is null in StringArrayToChemicalBond function!");
            return;
        }
        
        // parseInt throws NumberFormatException on a null or non-numeric entry, leaving the fields
        // before it already overwritten.
        srcElementIndex = Integer.parseInt( bondStringArray[0] );
        targetElementIndex = Integer.parseInt( bondStringArray[1] );
        bondKind = Integer.parseInt( bondStringArray[2] );
        stereoKind = Integer.parseInt( bondStringArray[3] );
        
    }

}
