/*
 * Lists the unit prefixes a parameter's "unit" attribute may name. Parameter.getUnit resolves the
 * attribute through getParaUnit and uses STD when there is no match.
 * Parameter.getStandardUnitedValue turns each prefix into a scale factor.
 */
package com.solrotra.nmr.core.datacenter.parameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum ParaUnit {
	M("M"),	//表示百万单位
	K("K"),	//表示千单位
	STD("std"),	//表示本单位（标准单位）
	m("m"),	//表示毫单位
	u("u"),	//表示微单位
	n("n"),	//表示纳单位
	;
	
	private String name;

	private ParaUnit(String name) {
		this.name = name;
	}
	
	public String toString(){
		return name;
	}
	
	public static ParaUnit getParaUnit(String name) {
		ParaUnit[] units = ParaUnit.values();
		for (ParaUnit unit : units) {
			if(unit.toString().equals(name)){
				return unit;
			}
		}
		return null;
	}
	
	/**
	 * Returns the unit strings in declaration order, so the array is ["M","K","std","m","u","n"].
	 */
	public static String[] getEnumItems(){
		ParaUnit[] types = ParaUnit.values();
		List<String> items = new CopyOnWriteArrayList<String>();
		for (ParaUnit type : types) {
			items.add(type.toString());
		}
		String[] strItems = new String[types.length] ;
		return items.toArray(strItems);
	}

}
