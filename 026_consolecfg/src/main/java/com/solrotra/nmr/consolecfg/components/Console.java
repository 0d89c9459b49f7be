/*
 * Console identity holding an id and a version string. It prints the id and emits an opening
 * console XML tag.
 */
package com.solrotra.nmr.consolecfg.components;

/**
 * 控制台信息级别
 * 
 */
public class Console extends Component {

	public String id="QUANTUM-I";
	
	/**
	 * The version is not used by print or getXml.
	 */
	public String version="Quantum-I";

	public Console() {
		this.type=this.comp_console;
	}
	
	
	/*
	 * 获取属性信息（拼接StringBuffer信息）
	 */
    
    public String print()
    {
	
        StringBuffer sbf = new StringBuffer();	
        sbf.append("Console Information：");        
        sbf.append("\n\tConsole id：" + this.id);        
        return sbf.toString();
    } 
	

	/**
	 *按照xml格式，拼接信息
	 */
    
    public String getXml()
    {
		StringBuffer sbf=new StringBuffer();
	
		sbf.append("\r\n<console id=\""+this.id+"\"");
		// Only an opening tag is produced, for example `<console id="QUANTUM-I" >`, and no closing
		// tag follows.
		sbf.append(" >");

        return sbf.toString();
    }

}
