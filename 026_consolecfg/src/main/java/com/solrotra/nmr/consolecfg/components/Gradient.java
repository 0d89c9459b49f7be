/*
 * Gradient channel holding an id and the maximum gradient power. It emits these as a self-closing
 * channel XML element and has no print override.
 */
package com.solrotra.nmr.consolecfg.components;

public class Gradient extends Component {

	public double maxGradPower=71.7;    //gradient max power,100%
	
	public String id="gz";
	
	public Gradient() {
		this.type=this.comp_gradient;
	}
	
	 /**
     *按照xml格式，拼接信息
     */
	
	public String getXml()
	{
		
		StringBuffer sbf=new StringBuffer();	

		sbf.append("\r\n<channel ");
		// This produces two spaces after "<channel". With the defaults the output is `<channel
		// id="gz" maxPower="71.7" />`.
		sbf.append(" id=\""+this.id+"\"");		
		sbf.append(" maxPower=\""+this.maxGradPower+"\"");
		sbf.append(" />");

		return sbf.toString();
	}
	
}
