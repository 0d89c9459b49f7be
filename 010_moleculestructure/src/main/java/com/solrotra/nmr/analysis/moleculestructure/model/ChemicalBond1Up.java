package com.solrotra.nmr.analysis.moleculestructure.model;

/**
 * 卧式单键
 * 
 *
 */
public class ChemicalBond1Up extends ChemicalBond1 {

}
