package com.solrotra.nmr.analysis.moleculestructure.model;

/**
 * 单键
 * 
 *
 */
public class ChemicalBond1 extends ChemicalBond {

}
