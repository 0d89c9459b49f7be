/*
 * Settings for the automatic sample changer: whether it is enabled, the number of tube slots, an
 * expiry time and gas control. It can be printed as text or written as a self-closing
 * autosamplechanger XML element.
 */
package com.solrotra.nmr.consolecfg.components;

/**
 * 自动上下样器信息
 * 
 */
public class AutoSampleChanger extends Component {

	/**
	 * This declares its own id, which hides Component.id. getXml does not write it.
	 */
	public String  id         = "autosamplechanger";
	public int     slotnum    = 20; // 试管最大数
	public int     expireTime = 180;
	public boolean enable     = false;
    public boolean         controlGas = true;

	public AutoSampleChanger() {
		// Tags the object with type code 11 from Component.
		this.type = this.comp_autosamplechanger;
	}

	/*
	 * 获取属性信息（拼接StringBuffer信息）
	 */
	public String print() {

		StringBuffer sbf = new StringBuffer();
		sbf.append("Auto Sample Changer information：");
        sbf.append("\n\tenable is：" + this.enable);
		sbf.append("\n\tSlot quantity is：" + this.slotnum);
		sbf.append("\n\texpire time is：" + this.expireTime);
        sbf.append("\n\tcontrolGas is：" + this.controlGas);
		return sbf.toString();
	}

	/**
	 *按照xml格式，拼接信息
	 */
	public String getXml() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("\r\n<autosamplechanger");
        sbf.append(" enable=\"" + this.enable + "\"");
		sbf.append(" slotnum=\"" + this.slotnum + "\"");
		sbf.append(" expiretime=\"" + this.expireTime + "\"");
        // In the XML the attribute names are all lowercase, for example expiretime and controlgas.
        // With the defaults the output is `<autosamplechanger enable="false" slotnum="20"
        // expiretime="180" controlgas="true" />`.
        sbf.append(" controlgas=\"" + this.controlGas + "\" />");
		return sbf.toString();
	}
}
