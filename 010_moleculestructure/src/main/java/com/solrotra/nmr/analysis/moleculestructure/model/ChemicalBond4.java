package com.solrotra.nmr.analysis.moleculestructure.model;

/**
 * 四键
 * 
 *
 */
public class ChemicalBond4 extends ChemicalBond {

}
