/*
 * Describes a shim coil set. Its string fields are meant to hold one of the paired constants. The
 * three is-methods turn those strings into flags by an exact, case-sensitive comparison with the
 * non-default option, so any other value counts as false. print renders the descriptive fields as
 * readable text, and getXml renders them as one shimcoil element.
 */
package com.solrotra.nmr.consolecfg.components;

public class ShimCoil extends Component{
	public static final String POWER_TYPE_V1 = "V1";
	public static final String POWER_TYPE_V2 = "V2";
	
	public static final String RESOLUTION_20BIT = "20bit";
	public static final String RESOLUTION_16BIT = "16bit";
	
	public static final String CTRL_INTERFACE_CAN = "CAN";
	public static final String CTRL_INTERFACE_LVDS = "LVDS";
	
	public String id = "shimcoil23";
	public String powerType = POWER_TYPE_V1;
	public int coilnum = 23;
	public String shim_Type = "Normal";
	public String resolution = RESOLUTION_16BIT;
	public String ctrlInterface = CTRL_INTERFACE_CAN;
	public int stepSize = 1;
	public int queryShimValueInterval = 40000;
	
	public ShimCoil(){
		// Inherited type code 9 identifies this component as a shim coil.
		type = 9;
	}
	
	/**
	 * Calling equals on the constant means a null resolution gives false rather than an exception;
	 * "20BIT" also gives false.
	 */
	public boolean isHighResolution(){
		return RESOLUTION_20BIT.equals(resolution);
	}
	public boolean isLVDSMode(){
		return CTRL_INTERFACE_LVDS.equals(ctrlInterface);
	}
	public boolean isPowerTypeV2(){
		return POWER_TYPE_V2.equals(powerType);
	}
	
	public String print(){
		StringBuffer sbf = new StringBuffer();
		sbf.append("Shim coil information：");
		sbf.append("\n\tShim coil id："+this.id);
		sbf.append("\n\tNumber shim power type"+this.powerType);
		sbf.append("\n\tNumber shim coils："+this.coilnum);
		sbf.append("\n\tNumber shim type："+this.shim_Type);
		sbf.append("\n\tNumber shim resolution："+this.resolution);
		sbf.append("\n\tNumber shim ctrl Interface："+this.ctrlInterface);
		
		return sbf.toString();
	}
	
	/**
	 * The attribute names here are all lowercase (powertype, shimtype, ctrlinterface), so anything
	 * reading this XML must match those spellings, not the Java field names.
	 */
	public String getXml(){
		StringBuffer sbf = new StringBuffer();
		sbf.append("\r\n<shimcoil id=\""+this.id+"\"");
		sbf.append(" powertype=\""+this.powerType+"\"");
		sbf.append(" coilnum=\""+this.coilnum+"\"");
		sbf.append(" shimtype=\""+this.shim_Type+"\"");
		sbf.append(" resolution=\""+this.resolution+"\"");
		sbf.append(" ctrlinterface=\""+this.ctrlInterface+"\" />");

		return sbf.toString();
	}
}
