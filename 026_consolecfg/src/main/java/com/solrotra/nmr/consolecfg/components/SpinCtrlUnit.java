/*
 * Holds the allowed spin-rate range and its precision for the spin controller. print gives a
 * readable listing of these values, and getXml gives one spinctrlunit element with min, max and
 * precision attributes.
 */
package com.solrotra.nmr.consolecfg.components;

public class SpinCtrlUnit extends Component {
	public String id = "spinctrlunit";
	public int minSpin = 0;
	public int maxSpin = 50;
	public int precision = 1;
	
	public SpinCtrlUnit(){
		// Inherited type code 12 identifies the spin controller.
		type = 12;
	}
	
	public String print(){
		StringBuffer sbf = new StringBuffer();
		sbf.append("Spin Ctrl information：");
		sbf.append("\n\tminimum spin rate："+minSpin);
		sbf.append("\n\tmaximum spin rate："+maxSpin);
		sbf.append("\n\tspin rate precision："+precision);
		
		return sbf.toString();
	}
	
	public String getXml(){
		StringBuffer sbf = new StringBuffer();
		sbf.append("\r\n<spinctrlunit ");
		sbf.append(" min=\""+minSpin+"\"");
		sbf.append(" max=\""+maxSpin+"\"");
		sbf.append(" precision=\""+precision+"\" />");		

		return sbf.toString();
	}
}
