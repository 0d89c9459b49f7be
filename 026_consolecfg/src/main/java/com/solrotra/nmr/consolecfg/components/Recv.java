/*
 * Receiver connection settings: id, IP address, port and a timeout in seconds, printed as text or
 * emitted as a self-closing recv XML element.
 */
package com.solrotra.nmr.consolecfg.components;

/**
 * 接收机对象信息
 * 
 */

public class Recv extends Component {

	public String id = "recv1";
	
	public String ip = "192.168.1.24";
	
	public int    port = 10240;
	
	public int timeout = 5;//单位：s
	
	public Recv() {
		
		// Tags the object with type code 7 from Component.
		this.type = this.comp_recv;

	}

	
	/*
	 * 获取属性信息（拼接StringBuffer信息）
	 */
    public String print()
	{
		
		StringBuffer sbf=new StringBuffer();	
		    
		sbf.append("Receiver information：");
		sbf.append("\n\tReceiver id：" + this.id);
		sbf.append("\n\tIp：" + this.ip);
		sbf.append("\n\tPort：" + this.port);
		sbf.append("\n\tTimeout（s）：" + this.timeout);
		 
		return sbf.toString();
	}
	
    /**
     *按照xml格式，拼接信息
     */
	
	public String getXml()
	{
		StringBuffer sbf=new StringBuffer();	
		
		sbf.append("\r\n<recv id=\""+this.id+"\"");
		sbf.append(" ip=\""+this.ip+"\"");
		sbf.append(" port=\""+this.port+"\"");
		sbf.append(" timeout=\""+this.timeout+"\"");
		// With the defaults the output is `<recv id="recv1" ip="…" port="10240" timeout="5" />`.
		sbf.append(" />");

		return sbf.toString();
	}

}
