/*
 * Holds the settings of one RF power amplifier, with usable defaults. It renders them two ways:
 * print builds a tab-indented readable listing, and getXml builds one self-closing channel element
 * whose attributes mirror the fields. Both read the public fields at call time, so callers must
 * assign values before calling either. The frequency and power fields are doubles, so a default
 * such as 50 comes out as 50.0.
 */
package com.solrotra.nmr.consolecfg.components;

public class RfPwrAmplifier extends Component{
	public String id = "rfamp_1H";
	public String pwrtype = "V1";
	public double freqmin = 50;
	public double freqmax = 610;
	public double power = 200;  // dB
	public int xmtrno = 1;
	public boolean containsLock = false;
	
	public RfPwrAmplifier(){
		// Sets the inherited type code to 3, which tells this component apart from the others in
		// the package, such as 9 for ShimCoil.
		type = 3;
	}
	
	@Override
	public String print(){
		StringBuffer sbf = new StringBuffer();
		sbf.append("RF power amplifier Information：");
		sbf.append("\n\tRF power amplifier id："+this.id);
		sbf.append("\n\tRF power amplifier type："+this.pwrtype);
		sbf.append("\n\tMinimum frequency："+this.freqmin);
		sbf.append("\n\tMaximum frequency："+this.freqmax);
		sbf.append("\n\tOutput power (dB)："+this.power);
		sbf.append("\n\tXmtr No："+this.xmtrno);
		
		sbf.append("\n\tContainsLock："+this.containsLock);
		
		return sbf.toString();
	}
	
	@Override
	public String getXml(){
		StringBuffer sbf = new StringBuffer();
		sbf.append("\r\n<channel id=\""+this.id+"\"");
		sbf.append(" type=\""+this.pwrtype+"\"");
		sbf.append(" freqmin=\""+this.freqmin+"\"");
		sbf.append(" freqmax=\""+this.freqmax+"\"");
		sbf.append(" power=\""+this.power+"\"");
		sbf.append(" xmtrno=\""+this.xmtrno+"\"");
		sbf.append(" containsLock=\""+this.containsLock+"\"");
		sbf.append(" />");;
		
		return sbf.toString();
	}
		
	
}
