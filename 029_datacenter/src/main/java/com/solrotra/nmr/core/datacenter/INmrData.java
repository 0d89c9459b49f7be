package com.solrotra.nmr.core.datacenter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

/**
 * 所有NMR数据对象要实现的接口
 * 用于描述对象的公用元数据*/
public interface INmrData extends IAdaptable{
	/**@return 当前对象的名称*/
	String getName();
	
	/**@return 当前对象的父对象*/
	INmrData getParent();
	
	/**设置当前对象的父对象
	 * @return 如果成功，返回true；否则返回false*/
	boolean setParent(INmrData parent);
	
	/**@return 当前对象是否为只读的*/
	boolean isReadOnly();
	
	/**@return 当前对象是否为派生的*/
	boolean isDerived();
	
	/**添加一个属性
	 * @param key 属性的key
	 * @param value 属性的值
	 * @return 成功返回true*/
	boolean addAttribute(String key, String value) throws Exception;
	
	/**@return 当前对象的所有属性*/
	Map<String, String> getAttributes();

	/**从属性集合中获取某个属性的值
	 * @param key 要获取的属性的key值
	 * @return 属性的值*/
	String getAttribute(String key);
	
	/**去掉某个属性
	 * @param key 在属性集合中的主键
	 * @return true表示移除成功*/
	boolean removeAttribute(String key);
	
	/**设置属性集合
	 * @param attributes 属性集合
	 * @return 成功，返回true*/
	boolean setAttributes(LinkedHashMap<String, String> attributes) throws Exception;
	
	/**生成一个克隆对象*/
	Object clone() throws CloneNotSupportedException;
}
