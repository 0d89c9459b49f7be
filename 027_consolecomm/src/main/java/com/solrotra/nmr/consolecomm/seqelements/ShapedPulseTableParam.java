package com.solrotra.nmr.consolecomm.seqelements;

import com.solrotra.nmr.consolecomm.params.BaseParam;

import java.util.Vector;

/**
 * This class is used to store the different information about the shaped pulse
 */
public class ShapedPulseTableParam extends BaseParam{
	public RamTableHeadParam head;
	public Vector<SHPPulsePointParam> shpPulsePoints;
		
	/**
	 * default constructor
	 */
	public ShapedPulseTableParam(){
		head = new RamTableHeadParam();
		shpPulsePoints = new Vector<SHPPulsePointParam>();
	}
	
	/**
	 * constructor
	 * @param ramTableHead header information of shaped pulse
	 * @param shpPulsePointsVector points value of shaped pulse
	 */
	public ShapedPulseTableParam(RamTableHeadParam ramTableHead, Vector<SHPPulsePointParam> shpPulsePointsVector){
		// Keeps the given header and points vector by reference without copying, so changes made
		// by the caller are shared; null arguments remain null.
		head = ramTableHead;
		shpPulsePoints = shpPulsePointsVector;
	}
}
