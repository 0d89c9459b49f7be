package com.solrotra.nmr.analysis.moleculestructure.storagemodel;

import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds element and bond storage rows and converts them to and from string matrices. The name
 * constants label the structure and its two lists.
 */
public class MoleculeStructureStorage {
    public static final String MoleculeStructure_Name   = "MoleculeStructure";
    public static final String ChemicalElementList_Name = "ChemicalElementList";
    public static final String ChemicalBondList_Name    = "ChemicalBondList";
    
    
    private List<ChemicalElementStorage> elementList = new ArrayList<ChemicalElementStorage>();
    private List<ChemicalBondStorage>    bondList    = new ArrayList<ChemicalBondStorage>();
    
    public List<ChemicalElementStorage> getElementList() {
        return elementList;
    }
    
    public List<ChemicalBondStorage> getBondList() {
        return bondList;
    }
    
    public void addChemicalElement(ChemicalElementStorage chemicalElement) {
        elementList.add( chemicalElement );   
    }
    
    public void addChemicalBond(ChemicalBondStorage chemicalBond) {
        bondList.add( chemicalBond );   
    }
    
    // Convert the data of chemical element list to string matrix
    public String[][] chemicalElementListToStringMatrix() {
        // An empty list gives null rather than an empty matrix. The reading methods log a null
        // matrix and add nothing.
        if ( elementList.size() == 0 ) {
            return null;
        }
        // If the element has multiples elements, the index of the
        // multiples elements are written into the string array.
        // Elements may have different numbers of components in
        // the multiples element list, so every row is sized by
        // the largest list.
        int maxMultipletListSize = MoleculeStructureElementUtil.getMaxMultipletListSizeFromElementList( elementList );
        
        String[][] elementStringMatrix = 
            new String[elementList.size()][ChemicalElementStorage.StringArray_Size + maxMultipletListSize];
        
        for ( int i = 0; i < elementList.size(); i++ ) {
            // Each allocated row is replaced by the array the element builds, which already has
            // the same width.
            elementStringMatrix[i] = elementList.get(i).chemicalElementToStringArray( maxMultipletListSize );
        }
        
        return elementStringMatrix;
    }
    
    // Convert the data of chemical bond list to string matrix
    public String[][] chemicalBondListToStringMatrix() {
        if ( bondList.size() == 0 ) {
            return null;
        }
        
        String[][] bondStringMatrix = 
            new String[bondList.size()][ChemicalBondStorage.StringArray_Size];

        for ( int i = 0; i < bondList.size(); i++ ) {
            bondStringMatrix[i] = bondList.get(i).chemicalBondToStringArray();
        }
        
        return bondStringMatrix;
    }
    
    // Convert a string matrix to a chemical element list data object
    public void stringMatrixToChemicalElementList(String[][] elementStringMatrix) {
        if ( elementStringMatrix == null ) {
            NmrDPLog.proLogger().error("Parameter passed in is null in StringMatrixToChemicalElementList function!");
            return;
        }
        
        for ( int i = 0; i < elementStringMatrix.length; i++ ) {
            ChemicalElementStorage element = new ChemicalElementStorage();
            element.stringArrayToChemicalElement(elementStringMatrix[i]);
            elementList.add(element);
        }
    }
    
    // Convert a string matrix to a chemical bond list data object
    public void stringMatrixToChemicalBondList(String[][] bondStringMatrix) {
        if ( bondStringMatrix == null ) {
            NmrDPLog.proLogger().error("Parameter passed in is null in stringMatrixToChemicalBondList function!");
            return;
        }
        
        for (int i = 0; i < bondStringMatrix.length; i++ ) {
            ChemicalBondStorage bond = new ChemicalBondStorage();
            bond.stringArrayToChemicalBond( bondStringMatrix[i] );
            bondList.add(bond);
        }
    }
    
}
