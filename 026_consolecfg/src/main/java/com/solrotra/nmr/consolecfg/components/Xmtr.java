/*
 * Holds a transmitter's network endpoint, namely its id, host, port and a timeout in seconds.
 * print renders these as a readable listing and getXml renders them as one xmtr element, both
 * reading the public fields at call time.
 */
package com.solrotra.nmr.consolecfg.components;

public class Xmtr extends Component {

	public String id = "xmtr1";
	public String ip = "192.168.1.22";
	public int port = 10240;
	public int timeout = 5;
	
	public Xmtr(){
		// Inherited type code 6 identifies a transmitter.
		type = 6;
	}
	
	
	@Override
	public String print(){
		StringBuffer sbf = new StringBuffer();
		sbf.append("Xmtr information：");
		sbf.append("\n\tXmtr id："+this.id);
		sbf.append("\n\tIp："+this.ip);
		sbf.append("\n\tPort："+this.port);
		
		sbf.append("\n\tTimeout（s）："+this.timeout);
		
		return sbf.toString();
	}
	
	@Override
	public String getXml(){
		StringBuffer sbf = new StringBuffer();
		sbf.append("\r\n<xmtr id=\""+this.id+"\"");
		sbf.append(" ip=\""+this.ip+"\"");
		sbf.append(" port=\""+this.port+"\"");
		sbf.append(" timeout=\""+this.timeout+"\"");
		sbf.append(" />");;
		
		return sbf.toString();
	}
}
