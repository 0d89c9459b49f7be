/*
 * Console host connection settings: id, IP address, port and a timeout in seconds. They can be
 * printed as text or emitted as a self-closing host XML element.
 */
package com.solrotra.nmr.consolecfg.components;

/**
 * 控制台主机信息
 * 
 */
public class Host extends Component {
	public String id      = "host";
	public String ip 	  = "192.168.5.39";
	public int    port    = 10240;
	/**
	 * Measured in seconds, as the print label shows.
	 */
	public int    timeout = 5;
	
	
	public Host() {
		this.type = this.comp_host;
	}
	
	
	/*
	 * 获取属性信息（拼接StringBuffer信息）
	 */
	public String print() {
		
		StringBuffer sbf = new StringBuffer();
		sbf.append("Host Information：");		
		sbf.append("\n\tHost id：" + this.id);
		sbf.append("\n\tIp address：" + this.ip);
		sbf.append("\n\tport number：" + this.port);
		sbf.append("\n\tTimeout（s）：" + this.timeout);
		
		return sbf.toString();
	}

	
	/**
	 *按照xml格式，拼接信息
	 */
	public String getXml()
	{
		StringBuffer sbf=new StringBuffer();	

		sbf.append("\r\n<host id=\""+this.id+"\"");
		sbf.append(" ip=\""+this.ip+"\"");
		sbf.append(" port=\""+this.port+"\"");
		sbf.append(" timeout=\""+this.timeout+"\"");
		// With the defaults the output is `<host id="host" ip="…" port="10240" timeout="5" />`,
		// with every value written unescaped inside double quotes.
		sbf.append(" />");

		return sbf.toString();
	}

}
