/*
 * Holds the temperature range, its precision and an OPC UA flag for the temperature controller.
 * print lists them, and getXml writes one tempctrlunit element. The temperatures are doubles, so
 * the default -100 appears as -100.0 in both outputs.
 */
package com.solrotra.nmr.consolecfg.components;

public class TempCtrlUnit extends Component {
	public String id = "tempctrlunit";
	public double minTemp = -100;
	public double maxTemp = 150;
	public int precision = 1;
	public boolean useOpcUa = false;
	
	public TempCtrlUnit(){
		// Inherited type code 13 identifies the temperature controller.
		type = 13;
	}
	
	public String print(){
		StringBuffer sbf = new StringBuffer();
		sbf.append("Temp Ctrl information：");
		sbf.append("\n\tminimum temp："+minTemp);
		sbf.append("\n\tmaximum temp："+maxTemp);
		sbf.append("\n\ttemp precision："+precision);
		sbf.append("\n\tuse opcua："+useOpcUa);
		
		return sbf.toString();
	}
	
	public String getXml(){
		StringBuffer sbf = new StringBuffer();
		sbf.append("\r\n<tempctrlunit ");
		sbf.append(" min=\""+minTemp+"\"");
		sbf.append(" max=\""+maxTemp+"\"");
		sbf.append(" precision=\""+precision+"\""); 
		sbf.append(" useOpcUa=\""+useOpcUa+"\" />");

		return sbf.toString();
	}
}
