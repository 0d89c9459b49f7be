/*
 * Main controller connection settings: id, IP address, port and a timeout in seconds, printed as
 * text or emitted as a self-closing master XML element.
 */
package com.solrotra.nmr.consolecfg.components;

/**
 * 主控制器信息
 * 
 */
public class Master extends Component {

	public String id="master";
	
	public String ip="192.168.1.21";
	
	public int port=10240;
	
	public int timeout=5;  //单位：second

	public Master() {
		this.type=this.comp_master;
	}
	
	/*
	 * 获取属性信息（拼接StringBuffer信息）
	 */
 
    public String print()
	{	
		StringBuffer sbf=new StringBuffer();	
	
		sbf.append("Master Information：");
		sbf.append("\n\tMaster id：" + this.id);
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

        sbf.append("\r\n<master id=\""+this.id+"\"");
		sbf.append(" ip=\""+this.ip+"\"");
		sbf.append(" port=\""+this.port+"\"");
		// With the defaults this closes `<master id="master" ip="…" port="10240" timeout="5" />`.
		sbf.append(" timeout=\""+this.timeout+"\" />");

		return sbf.toString();
    }
	
}
