/*
 * Magnet settings holding an id, a resonance frequency and a description. They are printed as text
 * or written as a magnet element containing typed param children.
 */
package com.solrotra.nmr.consolecfg.components;

/**
 * 磁体的信息
 * 
 */

public class Magnet extends Component {

	public String id          = "magnet";
	public double frequency   = 500.12345678;
	public String description = "AS500";

	public Magnet() {
		this.type=this.comp_magnet;
	}
	
	/*
	 * 获取属性信息（拼接StringBuffer信息）
	 */
	public String print() {
		
		StringBuffer sbf = new StringBuffer();
		sbf.append("Magnet Information：");
		sbf.append("\n\tMagnet id：" + this.id);
		sbf.append("\n\tResonance frequency：" + this.frequency);
		sbf.append("\n\tdescription：" + this.description);
		return sbf.toString();
	}
	
	/**
	 *按照xml格式，拼接信息
	 */
		
	public String getXml()
	{
		StringBuffer sbf = new StringBuffer();
	
		// Unlike the other components, no leading line break is written before the opening tag and
		// the description is left out.
		sbf.append("<magnet>");	
		sbf.append("\r\n<param name=\"id\" value=\"" + this.id + "\" type=\"string\"/>");
		sbf.append(
				"\r\n<param name=\"frequency\" value=\"" + this.frequency + "\" type=\"real\" min=\"0\" max=\"1000\"/>");
		sbf.append("</magnet>");
		return sbf.toString();
	}
}
