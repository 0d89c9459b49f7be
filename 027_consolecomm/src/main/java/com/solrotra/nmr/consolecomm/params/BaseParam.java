/*
 * Base for parameter objects. Each method builds a fresh ParamUtility around this object and
 * delegates to it, so the text, binary data, length and dump all reflect the current field values.
 * setParamByByteData fills fields from bytes, passing 0 to bytes2Object.
 */
package com.solrotra.nmr.consolecomm.params;

public class BaseParam {
	public BaseParam(){
		
	}
	
	//字符串
	public String getString(){
		ParamUtility util = new ParamUtility(this);
		return util.object2String();
	}
	//二进制数据
	public byte[] getByteData(){
		ParamUtility util = new ParamUtility(this);
		return util.getData();
	}
	//依赖于二进制数据，获取包的数据长度
	public int getLength(){
		ParamUtility util = new ParamUtility(this);
		return util.getLength();
	}
	public int setParamByByteData(byte[] bytData){
		ParamUtility util = new ParamUtility(bytData,this);
		return util.bytes2Object(0);
	}

	public void dump(){
		ParamUtility util = new ParamUtility(this);
		util.dump();		
	}
}
