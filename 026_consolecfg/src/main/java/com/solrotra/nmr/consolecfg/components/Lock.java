/*
 * Lock settings holding an id and a lock type string, printed as text or emitted as a self-closing
 * lock XML element.
 */
package com.solrotra.nmr.consolecfg.components;

/**
 * 谱仪锁场信息
 * 
 */
public class Lock extends Component {

	public String id="lock";
	
	/**
	 * This String field hides Component's int type. Lock sets no type code, so the inherited int
	 * stays -1.
	 */
	public String type="Analog";
	
	/*
	 * 获取属性信息（拼接StringBuffer信息）
	 */
    public String print()
	{
	
		StringBuffer sbf=new StringBuffer();	
	
		sbf.append("Lock information：");
		sbf.append("\n\tLock id：" + this.id);
		sbf.append("\n\tLock type：" + this.type);		
		return sbf.toString();
	}
	
	public String getXml()
	{
		StringBuffer sbf=new StringBuffer();	

		sbf.append("\r\n<lock id=\""+this.id+"\"");
		// Writes the string type, for example `<lock id="lock" type="Analog" />`.
		sbf.append(" type=\""+this.type+"\" />");

		return sbf.toString();
	}
	
}
