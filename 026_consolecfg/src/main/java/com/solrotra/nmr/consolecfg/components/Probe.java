/*
 * Probe component that holds only an id, printed as text or emitted as a self-closing probe XML
 * element.
 */
package com.solrotra.nmr.consolecfg.components;

/**
 * 探头信息
 * 
 */

public class Probe extends Component {

	public String id="probeinfo";

	public Probe() {
		this.type=this.comp_probehead;
	}

	
	/*
	 * 获取属性信息（拼接StringBuffer信息）
	 */
    public String print()
	{	
		StringBuffer sbf=new StringBuffer();			
		sbf.append("Probe Information：");
		sbf.append("\n\tProbe id：" + this.id);

		return sbf.toString();
	}
	
	
	/**
	 *按照xml格式，拼接信息
	 */
    public String getXml()
    {
		StringBuffer sbf=new StringBuffer();
		
        // With the default the output is `<probe id="probeinfo" />`.
        sbf.append("\r\n<probe id=\""+this.id+"\" />");

		return sbf.toString();
    }

}
