/*
 * OPC UA endpoint settings: id, IP address, port and a timeout. They can be printed as text or
 * emitted as a self-closing opcUa element, as the sample tag in the class comment shows.
 */
package com.solrotra.nmr.consolecfg.components;

/**
 * opcu实体信息
 * <opcUa ip="192.168.1.12" port="4840" timeout="1000"/>
 */

public class OpcUa extends Component {
    public String id="OPCUA";
    public String ip="192.168.1.29";
    public int port=4840;
    /**
     * Unlike Host, Master and Recv, which count in seconds, this timeout is in milliseconds, so
     * the default of 1000 means one second.
     */
    public int timeout=1000;  //单位：ms
	public OpcUa() {
		this.type=this.comp_opcua;
	}

    @Override
    public String print() {
        StringBuffer sbf = new StringBuffer();

        sbf.append("opcUa Information：");
        sbf.append("\n\topcUa id：" + this.id);
        sbf.append("\n\tIp address：" + this.ip);
        sbf.append("\n\tport number：" + this.port);
        sbf.append("\n\tTimeout（ms）：" + this.timeout);
        return sbf.toString();
    }

    @Override
    public String getXml() {
        StringBuffer sbf=new StringBuffer();

        // The id attribute is written first, for example `<opcUa id="OPCUA" ip="…" port="4840"
        // timeout="1000" />`.
        sbf.append("\r\n<opcUa id=\""+this.id+"\"");
        sbf.append(" ip=\""+this.ip+"\"");
        sbf.append(" port=\""+this.port+"\"");
        sbf.append(" timeout=\""+this.timeout+"\"");
        sbf.append(" />");

        return sbf.toString();
    }
}
