package com.solrotra.nmr.analysis.moleculestructure.model;

/**
 * 立式单键
 * 
 *
 */
public class ChemicalBond1Down extends ChemicalBond1 {

}
