/*
 * Preamplifier channel settings: an id, a layer number, a receiver number and a probe channel
 * number. They can be printed as text or emitted as a self-closing channel XML element.
 */
package com.solrotra.nmr.consolecfg.components;

/**
 * 前置放大器信息
 * 
 */
public class Preamplifier extends Component {

	public String id="preamp_1H";
	
	/**
	 * These three numbers default to 1.
	 */
	public int layerno=1;
	
	public int recvno=1;
	
	public int probechann=1;

	public Preamplifier() {
		this.type=this.comp_preamplifier;
	}
	
	/*
	 * 获取属性信息（拼接StringBuffer信息）
	 */
    public String print()
	{
	
		StringBuffer sbf=new StringBuffer();	
	
		sbf.append("Preamplifier information：");
		sbf.append("\n\tPreamplifier id：" + this.id);
		sbf.append("\n\tLayer No：" + this.layerno);
		sbf.append("\n\tReceiver No：" + this.recvno);
		sbf.append("\n\tprobe channel：" + this.probechann);
		return sbf.toString();
	}
	
    /**
     *按照xml格式，拼接信息
     */
    public String getXml()
    {
		StringBuffer sbf=new StringBuffer();
       
        sbf.append("\r\n<channel ");
		
		// Because "<channel " already ends in a space, the output has two spaces, for example
		// `<channel  id="preamp_1H" layerno="1" recvno="1" probechann="1" />`.
		sbf.append(" id=\""+this.id+"\"");
		sbf.append(" layerno=\""+this.layerno+"\"");
		sbf.append(" recvno=\""+this.recvno+"\"");
		sbf.append(" probechann=\""+this.probechann+"\"");
		sbf.append(" />");

		return sbf.toString();
    }
	
}
