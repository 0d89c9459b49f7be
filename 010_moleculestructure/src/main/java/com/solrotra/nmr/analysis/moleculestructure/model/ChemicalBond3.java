package com.solrotra.nmr.analysis.moleculestructure.model;

/**
 * 三键
 * 
 *
 */
public class ChemicalBond3 extends ChemicalBond {

}
