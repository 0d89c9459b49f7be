package com.solrotra.nmr.analysis.moleculestructure.model;

/**
 * 双键
 * 
 *
 */
public class ChemicalBond2 extends ChemicalBond {

}
