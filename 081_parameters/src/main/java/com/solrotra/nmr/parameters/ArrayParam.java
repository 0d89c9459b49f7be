/*
 * Looks up the value at one array index of a named parameter, within a fixed count of array
 * entries. Array parameters give the element at that index, and scalar parameters give their
 * single value.
 */
package com.solrotra.nmr.parameters;

import com.solrotra.nmr.consolecomm.parameter.Parameter;

import java.util.List;
import java.util.Map;

public class ArrayParam {
	/**
	 * Holds the map exactly as the caller passed it, so later changes to that map show through
	 * here.
	 */
	private Map<String, Parameter> arrayParas=null;
	private int arrayNum=0;
	private boolean isNsType=false;
	
	private ArrayParam() {	}
	public ArrayParam(Map<String, Parameter> paraMap,int arrNum) {
		this.arrayParas=paraMap;
		this.arrayNum=arrNum;
	}
	public int getArrayNum() {
		return arrayNum;
	}
	public boolean contains(String paraName) {
		if(arrayParas==null)
			return false;
		if(arrayParas.containsKey(paraName)) {
			return true;
		}
		return false;
	}
	/**
	 * Returns null when the name is absent, the index is outside 0 to arrayNum-1, or the list is
	 * too short. For example, with arrayNum 3 and a two-element list, index 2 gives null.
	 */
	public Object getParaValueByNo(String paraName,int arrNo) {
		if(!contains(paraName))
			return null;		
		if(arrNo<0 || arrNo>=this.arrayNum)
			return null;
		Parameter param=arrayParas.get(paraName);
		if(param==null)
			return null;
		if(param.IsArray()) {
			List<?> listValue=(List<?>)param.getArrayValue();
			if(listValue.size()<=arrNo)
				return null;
			return listValue.get(arrNo);
		}
		else {
			// A scalar parameter gives the same value for every index in range.
			return param.getSingleValue();
		}
	}
	public boolean isNsType() {
		return isNsType;
	}
	public void setNsType(boolean isNsType) {
		this.isNsType = isNsType;
	}
	
}
