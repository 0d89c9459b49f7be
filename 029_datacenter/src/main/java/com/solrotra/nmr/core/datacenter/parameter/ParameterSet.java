package com.solrotra.nmr.core.datacenter.parameter;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.INmrData;
import com.solrotra.nmr.core.datacenter.NmrData;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * Title: ParameterSet
 * </p>
 * <p>
 * Description: The ParameterSet class is a set of parameters
 * </p>
 * 
 */

public class ParameterSet extends NmrData implements Serializable, Cloneable{

	private static final long serialVersionUID = 20160201;
	// Set of parameters
	private List<Parameter> parameters = new CopyOnWriteArrayList<Parameter>();
	/**
	 * Constructor1: Create a parameter set.
	 */
	public ParameterSet(INmrData parent, String name) {
		super(parent, name);
	}

	/**
	 * Constructor2: Init parameters set
	 */
	public ParameterSet(String name) {
		super(null, name);
	}

	/**
	 * Add parameters to the parameter set.
	 * 
	 * @param parameter
	 *            The parameter object.
	 * @return If the addition is successful return true,else return false.
	 */
	public boolean addParameter(Parameter parameter) {
		if (parameter == null) {
			NmrLog4j.log().error("Input parameter cannot be null!Add parameter failed!");
			return false;
		}
		String paraName = parameter.getName();
		if (!super.checkName(paraName)) {
			return false;
		}
		// Names are unique ignoring case, so "Freq" and "FREQ" cannot both be present. Here a
		// duplicate is logged at info, while the indexed overload logs it at error.
		if (contains(paraName)) {
			NmrLog4j.log().info("Input parameter(" + paraName + ") has already existed!Add parameter failed!");
			return false;
		}
		// The parent is assigned before insertion and before the "addParameter" event fires.
		parameter.setParent(this);
		//add parameter to set
		if (!parameters.add(parameter)) {
			NmrLog4j.log().error("Add parameter failed!");
			return false;
		}
		//通知监听者，“addParameter”表示新增
		firePropertyChange("addParameter", null, parameter);
		return true ;
	}

	/**
	 * add the parameter to the position.
	 * 
	 * @param parameter
	 *            the parameter
	 * @param index
	 *            index of parameter
	 * @return Return true if the parameter is not exit in the parameterSet,
	 *         otherwise return false.
	 */

	public boolean addParameter(Parameter parameter, int index) {
		if (parameter == null) {
			NmrLog4j.log().error("Input parameter cannot be null!Add parameter failed!");
			return false;
		}
		String paraName = parameter.getName();
		if (!super.checkName(paraName)) {
			return false;
		}
		if (contains(paraName)) {
			NmrLog4j.log().error("Input parameter(" + paraName + ") has already existed!Add parameter failed!");
			return false;
		}
		parameter.setParent(this);
		// index must lie in 0..size(). Otherwise IndexOutOfBoundsException is thrown and no event
		// fires.
		parameters.add(index, parameter);
		//通知监听者，“addParameter”表示新增
		firePropertyChange("addParameter", null, parameter);
		return true ;
	}

	/**
	 * add a list of parameters in to parameterSet.
	 * 
	 * @param parasList
	 *            the list of parameters
	 */

	public void addParameter(List<Parameter> parasList) {
		// Each item goes through the single-item add, so null or duplicate items are skipped one
		// by one. A null list throws NullPointerException.
		for (Parameter para : parasList) {
			addParameter(para);
		}
	}

	/**
	 * If this set contains the parameter.
	 * 
	 * @param paramName
	 *            The name of parameter.
	 * @return If it is already existed return true, else return false.
	 */
	public boolean contains(String paramName) {
		//For null string will return false.
		if (paramName == null || paramName.isEmpty()) {
			return false;
		}
		// Iterate over parameters
		for (Parameter para : parameters) {
			// This is a linear scan, and the name comparison ignores case.
			if (para.getName().equalsIgnoreCase(paramName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get a parameter from the set.
	 * 
	 * @param name
	 *            The name of parameter
	 * @return If the name parameter exists then return it, else return null.
	 */

	public Parameter getParameter(String name) {
		//For null string will return null.
		if (name == null || name.isEmpty()) {
			return null;
		}
		// Iterate over parameters
		for (Parameter para : parameters) {
			if (para.getName().equalsIgnoreCase(name)) {
				return para;
			}
		}
		return null;
	}

	/**
	 * get the index of specified parameter
	 * 
	 * @param name
	 *            the name of specified parameter
	 * @return the index of specified parameter(-1 means the specified parameter
	 *         not found in the set)
	 */

	public int getParameterIndex(String name) {
		//For null string will return -1.
		if (name == null || name.isEmpty()) {
			return -1;
		}
		// Iterate over parameters
		int i = 0;
		for (Parameter para : parameters) {
			if (para.getName().equalsIgnoreCase(name)) {
				return i;
			}
			i++;
		}
		// Can't find the parameter.
		return -1;
	}

	/**
	 * Get all the parameters in this set.
	 * 
	 * @return A list of parameters.
	 */

	public List<Parameter> getParameters() {
		// The returned list is a new list, but the Parameter objects in it are the same ones held
		// by this set.
		return new CopyOnWriteArrayList<Parameter>(parameters);
	}

	/**
	 * Get a list of parameter's names and values.
	 * 
	 * @return A parameters list.
	 */
	// the key is parameter's name
	public Map<String, String> getParalistMap() {
		Map<String, String> paralist = new LinkedHashMap<String, String>();
		for (int i = 0; i < parameters.size(); i++) {
			paralist.put(parameters.get(i).getName(), parameters.get(i).getStringValue());
		}
		return paralist;
	}

	// the key is parameter's name
	@SuppressWarnings({ "unused", "finally" })
	//非数组类型的参数给普通数值，不加[]
	public Map<String, String> getParalist() {
		Map<String, String> paralist = new LinkedHashMap<String, String>();
		for (int i = 0; i < parameters.size(); i++) {
			// Array parameters are rendered without spaces, e.g. values 1, 2, 3 give "[1,2,3]".
			// This is the bracketed form that ParameterFactory parses back as a list.
			if (!parameters.get(i).IsArray()) {
				paralist.put(parameters.get(i).getName(), parameters.get(i).getStringValue());
			} else {
				String[] temp;
				try {
					temp = parameters.get(i).getArrayStringValue();
					paralist.put(parameters.get(i).getName(), "[" + String.join(",", temp) + "]");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		return paralist;
	}

	/**
	 * 拼接所有参数的名称和参数值
	 * 
	 * @return
	 */
	public String getNameValue() {
		
		// Names and values are joined with no separator, e.g. a=1 and b=2 give "a1b2".
		StringBuffer buffer = new StringBuffer(parameters.size() * 8) ;
		for (int i = 0 ; i < parameters.size(); i ++) {
			buffer.append(parameters.get(i).getName()) ;
			Object value = parameters.get(i).getValue() ;
			if (null != value) {
				buffer.append(value.toString()) ;
			}
		}
		return buffer.toString();
	}

	/**
	 * get a map including all parameters
	 * 
	 * @return the map including all parameters
	 */

	public Map<String, Parameter> getParaMap() {
		Map<String, Parameter> paraMap = new LinkedHashMap<String, Parameter>();
		for (int i = 0; i < parameters.size(); i++) {
			paraMap.put(parameters.get(i).getName(), parameters.get(i));
		}
		return paraMap;

	}

	/**
	 * Remove a parameter from the ParameterSet.
	 * 
	 * @param name
	 *            The name of parameter.
	 */

	public void removeParameter(String name) {
		//For null string will return.
		if (name == null || name.isEmpty()) {
			return;
		}
		//Iterate over parameters
		for (Parameter para: parameters){
			if (para.getName().equalsIgnoreCase(name)) {
				//the parameter will be removed
				parameters.remove(para);
				firePropertyChange("removeParameter", null, para);
				return;
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Parameter param : parameters) {
			sb.append(param.getName()).append("=");
			if (param.getStringValue() != null) {
				//去除字符串首尾空格
				sb.append(param.getStringValue().trim()).append(" ");
			}
		}
		return sb.toString();
	}

	/**
	 * get the size of this set
	 * 
	 * @return the size of this set
	 */

	public int size() {
		return parameters.size();
	}

	@Override
	public ParameterSet clone() throws CloneNotSupportedException {
		ParameterSet paraSet = (ParameterSet)super.clone();
		// super.clone copies only the field reference, so the list is replaced here with the
		// result of serialClone.
		paraSet.parameters = (List<Parameter>)serialClone(parameters);
		return paraSet ;
	}

	public void sort(){
		// A null comparator means natural ordering, so Parameter must be Comparable. Otherwise
		// this throws ClassCastException.
		parameters.sort(null);
	}
}
