package com.solrotra.nmr.consolecomm.seqelements;

import com.solrotra.nmr.consolecomm.params.BaseParam;

import java.util.Vector;

/**
 * This class is used to store the different information about the shaped gradient
 */
public class ShapedGradientTableParam extends BaseParam{
	public RamTableHeadParam head;
	public Vector<SHPGradientPointParam> shpGradPoints;
		
	/**
	 * default constructor
	 */
	public ShapedGradientTableParam(){
		head = new RamTableHeadParam();
		shpGradPoints = new Vector<SHPGradientPointParam>();
	}
	
	/**
	 * constructor
	 * @param ramTableHead header information of shaped gradient table
	 * @param shpGradientPointsVector points value of shaped gradient
	 */
	public ShapedGradientTableParam(RamTableHeadParam ramTableHead, Vector<SHPGradientPointParam> shpGradientPointsVector){
		// Keeps the caller's header and vector by reference rather than copying them, so later
		// edits through either side are shared; null arguments stay null.
		head = ramTableHead;
		shpGradPoints = shpGradientPointsVector;
	}
}
