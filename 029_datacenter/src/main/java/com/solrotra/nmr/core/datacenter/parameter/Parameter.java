/*
 * Provides the abstract base for typed parameters held in the NmrData tree. A value is either a
 * single converted object or a List of them; a List marks the parameter as an array. setValue is
 * the single write path: null check, read-only checks on the parameter and its parent unless
 * forced, conversion by ParameterFactory using getType, then the subclass checks through
 * checkValue, and only then storing and firing "value". Attributes such as unit, min, max,
 * allowarray and trigger decide unit scaling, range checks and the messages. Subclasses supply the
 * type, the per-element check and formatting, and the typed getters.
 */
package com.solrotra.nmr.core.datacenter.parameter;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.INmrData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.other.Messages;
import com.solrotra.nmr.core.syslog.NMRLog;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.osgi.util.NLS;

/***********************************************************************************************************************
 * 参数基类，该类具有固定的派生类
 * 
 */
public abstract class Parameter extends NmrData implements Serializable, Cloneable {
	private static final long serialVersionUID = 20160201L;
	/**
	 * Holds null until a setValue succeeds. After that it holds a converted single object or a
	 * List of converted elements.
	 */
	protected Object value = null;
	/**
	 * Kept as given by setRules without copying, so the caller's list and this field are the same
	 * object.
	 */
	private List<String> rules = new CopyOnWriteArrayList<String>();
	private String trigger="";
	
	// 构造函数
	public Parameter(String Name, Object value, LinkedHashMap<String, String> attributes, List<String> rules, String trigger) {
		super(Name);
		// Attributes and rules must be in place before the value is set, because setValue's range
		// and allowarray checks read them. getType is called at this point, which works for
		// subclasses that return a static field.
		if (attributes != null) {
			setAttributes(attributes);
		}
		if (rules != null) {
			setRules(rules);
		}
		if(trigger != null){
			setTrigger(trigger);
		}
		// Forced, so the read-only attributes do not block the initial value. If conversion or
		// checking fails, value stays null and the subclass constructor can fill in a default.
		if (value != null) {
			this.setValue(value, true, true);
		}

	}

	public abstract ParaValueType getType();
	
	public List<String> getRules() {
		return new CopyOnWriteArrayList<String>(rules);
	}

	/**
	 * Joins every non-blank rule into one boolean expression. For example, ["a>0"," ","b<5"] gives
	 * "true && (a>0)&& (b<5)", and no rules gives "true ".
	 */
	public String getRuleStrings() {
		StringBuffer sb = new StringBuffer("true ");
		for (String rule : rules) {
			if(rule != null && rule.trim().length()>0){
				sb.append("&& (").append(rule).append(")");
			}
		}
		return sb.toString();
	}
	
	/**
	 * A non-blank trigger field takes precedence over the "trigger" attribute. The attribute is
	 * used only when the field is blank, and it is appended untrimmed. hasTrigger applies the same
	 * two conditions.
	 */
	public String getTriggerStrings() {
		StringBuffer sb = new StringBuffer("true ");
		String strTrigger="";
		if(trigger != null && trigger.trim().length()>0){
			strTrigger =trigger;
		}else if(this.getAttributes().containsKey(ParaAttributes.TRIGGER.toString())){
			String AttrTrigger = this.getAttribute(ParaAttributes.TRIGGER.toString());
			if(AttrTrigger != null && !AttrTrigger.trim().isEmpty()){
				strTrigger = AttrTrigger;
			}
		}
		if(strTrigger != null && !strTrigger.isEmpty()){
			sb.append("&& (").append(strTrigger).append(")");
		}
		return sb.toString();
	}
	public String getTrigger() {
		return trigger;
	}
	
	public boolean hasTrigger() {
		if(trigger != null && trigger.trim().length()>0){
			return true;
		}else if(this.getAttributes().containsKey(ParaAttributes.TRIGGER.toString())){
			String AttrTrigger = this.getAttribute(ParaAttributes.TRIGGER.toString());
			if(AttrTrigger != null && !AttrTrigger.trim().isEmpty()){
				return true;
			}
		}
		return false;
	}
	/**
	 * A missing or unrecognised unit attribute falls back to STD.
	 */
	public ParaUnit getUnit() {
		Map<String, String> attributes = this.getAttributes();
		if (attributes.containsKey(ParaAttributes.UNIT.toString())) {
			String strUnit = attributes.get(ParaAttributes.UNIT.toString());
			ParaUnit unit = ParaUnit.getParaUnit(strUnit);
			if (unit != null) {
				return unit;
			}
		}
		return ParaUnit.STD;
	}
	/**
	 * 返回参数的值（参数设置的单位）。
	 * @return
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 获取单值类型参数，如果参数为数组则返回空。
	 * @return
	 */
	public abstract Object getSingleValue();
	

	/**
	 * 获取数组类型的参数值，如果参数不是数组类型则返回空。
	 * @return
	 */
	public abstract Object getArrayValue();

	
	/**
	 * 返回标准单位参数值对象，如果参数单位是标准单位，则返回参数本身，如果是扩展单位，则进行
	 * 单位编程标准单位，返回标准单位的参数值对象。
	 * @return 如果参数为单值类型，则返回单个值对象；如果参数为数组类型，则返回
	 * 包含数组元素的列表对象（List）。
	 */
	public Object getStandardUnitedValue() {
		
		// For STD the stored object itself is returned, not a copy.
		ParaUnit unit = this.getUnit();
		if (unit == ParaUnit.STD) {
			return this.value;
		} else {
			// Every non-STD unit sets its own factor below, so 1.0 is only a fallback. For
			// example, unit "K" with value 2 gives 2000.0.
			double factor = 1.0;
			if (unit == ParaUnit.M) {
				factor = 1e6;
			} else if (unit == ParaUnit.K) {
				factor = 1e3;
			} else if (unit == ParaUnit.m) {
				factor = 0.001;
			} else if (unit == ParaUnit.u) {
				factor = 1e-6;
			} else if (unit == ParaUnit.n) {
				factor = 1e-9;
			}

			if (this.IsArray()) {
				return getArrayUnitedValue(factor, this.value) ;				
			} else {
				return getSingleUnitedValue(factor,this.value) ;
			}
		}
		 
	}
	
	/**
	 * Multiplying by a double turns Integer and Long into a boxed Double. For example, Long 5 with
	 * factor 1e-3 gives 0.005. Values that are not numbers come back unchanged.
	 */
	private Object getSingleUnitedValue(double factor,Object realValue) {
		Object stdValue = realValue;
		if (stdValue instanceof Integer) {
			stdValue = (Integer)stdValue * factor;
		} else if (stdValue instanceof Long) {
			stdValue = (Long)stdValue * factor;
		} else if (stdValue instanceof Double) {
			stdValue = (Double)stdValue * factor;
		}
		return stdValue;
	}
	
	/**
	 * Builds a new list with each element scaled. A value that is not a List gives null.
	 */
	private Object getArrayUnitedValue(double factor,Object realValue) {
		if (realValue instanceof List) {
			List<?> listValue = (List<?>)realValue;
			List<Object> outListValue = new CopyOnWriteArrayList<Object>();
			for (Object dValue : listValue) {
				outListValue.add(getSingleUnitedValue(factor, dValue)) ;
			}
			return outListValue ;
		}
		return null;
	}

	/**
	 * Any failure, such as an index outside the list, is logged and reported as false instead of
	 * thrown.
	 */
	public boolean removeRule(int i) {
		try {
			rules.remove(i);
			return true;
		} catch (Exception e) {
			NmrLog4j.log().error("Remove rule failed!");
		}
		return false;
	}

	/**
	 * Only null, a ParameterSet or an NmrDataSet is accepted. Any other parent is refused, and the
	 * current parent is kept.
	 */
	public boolean setParent(INmrData parent) {
		if (parent == null) {
			super.setParent(parent);
			return true;
		}
		if ((parent instanceof ParameterSet) || (parent instanceof NmrDataSet)) {
			super.setParent(parent);
			return true;
		}
		NmrLog4j.log().error("parameter's parent can only be null,Parameterset or NmrDataSet.");
		return false;
	}

	public Parameter setRules(List<String> rules) {
		this.rules = rules;
		return this;
	}
	public Parameter setTrigger(String trigger) {
		this.trigger = trigger;
		return this;
	}
	/**
	 * the same as setValueWithJS(value, false, true, true).
	 * @param value
	 * @return
	 */
	public boolean setValueWithJS(Object value) {
		// Captures the old value before setValue replaces it, so "valuewithjs" reports the true
		// before and after. When the signal is on, it fires after the "value" event from setValue.
		Object oldValue = this.value ;
		if(!this.setValue(value, false, true, true)){
			return false;
		}
		firePropertyChange("valuewithjs", oldValue, this.value);
		return true;
	}

	/**
	 * set value and, on success, fire a "valuewithjs" property change.
	 * @param value
	 * @param force
	 * @param isFireSignal
	 * @param isPrintToUI
	 * @return
	 */
	public boolean setValueWithJS(Object value, boolean force, boolean isFireSignal,boolean isPrintToUI) {
		Object oldValue = this.value ;
		if(!this.setValue(value, force, isFireSignal, isPrintToUI)){
			return false;
		}
		firePropertyChange("valuewithjs", oldValue, this.value);
		return true;
	}

	
	public boolean setValue(Object value) {
		return this.setValue(value, false, true);
	}

	public boolean setValue(Object value, boolean force, boolean isFireSignal) {
		// fireSignal控制是否发送消息
		return setValue(value, force, isFireSignal, false);
	}

	/**
	 * 设置参数值，系统将对输入（input）按照参数的描述进行检查，检查包括：
	 * 1、参数类型检查（按参数类型转换输入值）
	 * 2、参数值检查（Parameter是父类，由其派生子类实现单值检查）
	 * @param input 设置为参数的值
	 * @return 设置成功则返回true，否则返回false
	 */
	public boolean setValue(Object input, 
			boolean force, 
			boolean isFireSignal,
			boolean isPrintToUI) {
		// Null is rejected even when forced, so no call can clear the value.
		if (input == null) {
			NmrLog4j.log().error(getName() + " : Input value is null,setValue failed!");
			return false;
		}
		// force skips only the two read-only checks. Conversion and validation still apply.
		if(!force){
			if(this.isReadOnly()){//参数本身不可修改
				NmrLog4j.log().error("Parameter \" " + getName() + " \" is readonly, the value can't be modified.");
				if(isPrintToUI){
					NMRLog.error(NLS.bind(Messages.ReadOnly, getName()));
				}
				return false;
			}
			
			if(getParent() != null && getParent().isReadOnly()){//参数本身可以修改，但是父集合不可修改造成本参数不可修改
				NmrLog4j.log().error("Parameter \" " + getName() + " \" is readonly, the value can't be modified.");
				if(isPrintToUI){
					NMRLog.error(NLS.bind(Messages.ReadOnly, getName()));
				}
				return false;
			}
		}
		
		Object value = input;
		try {
			// Conversion is chosen by the type's name, such as "real" for ParameterDouble. Input
			// text therefore becomes the typed object that checkSingleValue expects.
			value = ParameterFactory.getValueByType(this.getType().toString(), input);
		} catch (Exception e) {
			NmrLog4j.log().error("Convert value by type failed!" + e.getMessage());
			if(isPrintToUI){
				NMRLog.error(Messages.ConvertFailed);
			}
			return false;
		}
		if (value == null) {
			NmrLog4j.log().error("Convert value by type" + " return null!");
			if(isPrintToUI){
				NMRLog.error(Messages.ConvertNull);
			}
			return false;
		}
		// On any failure before this point the previous value is left unchanged.
		if(!checkValue(value)){
			NmrLog4j.log().error(getName() + ": Input value(" + value.toString() + ") is invalid! "+ "Parameter " + "setValue failed!");
			if(isPrintToUI){
				String min = getAttribute(ParaAttributes.MIN.toString());
				String max = getAttribute(ParaAttributes.MAX.toString());
				// The range message is used only when both min and max attributes exist. Otherwise
				// the plain invalid-input message is used.
				if(min != null && max !=null){
					NMRLog.error(NLS.bind(Messages.InputInvalidMaxMin, new Object[]{getName(),value.toString(),min,max}));
				}else{
					NMRLog.error(NLS.bind(Messages.InputInvalid, getName(),value.toString()));
				}
			}
			return false;
		}
		Object oldValue = this.value;
		this.value = value;
		if (isFireSignal) {
			firePropertyChange("value", oldValue, this.value);
		}
		return true;
	}

	/**
	 * For example, a ParameterDouble named "sw" with value 1.0 gives "[ParameterDouble]sw
	 * {\n\ttype : real; value : 1.0; \n}\n".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(this.getClass().getSimpleName()).append("]");
		sb.append(this.getName());
		sb.append(" {\n");
		sb.append("\ttype : ").append(this.getType()).append("; ");
		sb.append("value : ").append(this.getStringValue()).append("; \n");
		sb.append("}\n");
		return sb.toString();
	}

	/**
	 * Any List counts as an array, whatever its elements.
	 */
	public boolean IsArray() {
		if (value instanceof List) {
			return true;
		}
		return false;
	}

	public boolean checkValue(Object value) {
		if(value == null){
			NmrLog4j.log().error("Input value cannot be null!");
			return false;
		}
		if (value instanceof List) {
			return checkArrayValue(value);
		}else{
			return checkSingleValue(value);
		}
	}

	public abstract boolean checkSingleValue(Object singleValue);

	/**
	 * Only the exact string "false" forbids arrays, so "False" still allows them. An empty list
	 * passes.
	 */
	protected boolean checkArrayValue(Object value) {
		if (value == null || !(value instanceof List)) {
			return false;
		}
		List<?> arrayValue = (List<?>) value;
		boolean allowArray = true;
		
		Map<String, String> attributes = getAttributes();
		if (attributes.containsKey(ParaAttributes.ALLOWARRAY.toString())) {
			String strAllow = attributes.get(ParaAttributes.ALLOWARRAY.toString());
			if (strAllow.equals("false")) {
				allowArray = false;
			}
		}
		if (!allowArray) {
			NmrLog4j.log().error("This parameter does not allow array!");
			return false;
		} else {
			boolean isValied = true;
			// Because && short-circuits, elements after the first invalid one are not checked.
			for (Object oneValue : arrayValue) {
				isValied = isValied && checkSingleValue(oneValue);
			}
			return isValied;
		}
	}

	/**
	 * Both bounds are inclusive: with min "0" and max "100", 100.0 passes and 100.5 fails. A bound
	 * that cannot be parsed ends in the catch and rejects the value.
	 */
	protected boolean checkRealValue(double doubleValue) {
		try {
			String strMin = this.getAttribute(ParaAttributes.MIN.toString());
			if (strMin != null) {
				double doubleMin = Double.parseDouble(strMin);
				if (doubleValue < doubleMin) {
					NmrLog4j.log().error(
							super.getName() + " should be a minimum of " + Double.toString(doubleMin)
									+ ". The current value is " + Double.toString(doubleValue) + ".");
					return false;
				}
			}
			String strMax = this.getAttribute(ParaAttributes.MAX.toString());
			if (strMax == null) {
				return true;
			} else {
				double doubleMax = Double.parseDouble(strMax);
				if (doubleValue > doubleMax) {
					NmrLog4j.log().error(
							super.getName() + " shoule be a maximum of " + Double.toString(doubleMax)
									+ ". The current value is " + Double.toString(doubleValue) + ".");
					return false;
				}
				return true;
			}

		} catch (Exception e) {
			NmrLog4j.log().error(
					super.getName() + " : " + String.valueOf(doubleValue) + "is out of range, Check value failed!");
			return false;
		}
	}

	/**
	 * super.clone copies fields shallowly, so value and rules are replaced with copies from
	 * serialClone. Any failure there returns null instead of throwing.
	 */
	public Parameter clone() throws CloneNotSupportedException{
		Parameter cloned = (Parameter)super.clone();
		try {
			cloned.value = serialClone(this.value);
			cloned.rules = (List<String>) serialClone(this.rules);
			return cloned;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses the text form, so a null value fails inside the try and surfaces as the conversion
	 * exception.
	 */
	public double getDoubleValue() throws Exception{
		if (IsArray()) {
			throw new Exception("Value is array!");
		}
		double value = 0.0;
		try {
			value = Double.parseDouble(this.value.toString().trim());
		} catch (Exception e) {
			throw new Exception("Convert value to double failed!");
		}
		return value;
	}
	
	// 输入下标超过参数数组大小时，将返回数组第一个参数的值
	public double getDoubleValue(int index) throws Exception{
		if (IsArray()) {
			// A negative index passes this test and then throws. An empty array throws at element
			// 0.
			if (this.getArrayDoubleValue().length > index) {
				return this.getArrayDoubleValue()[index];
			}
			return this.getArrayDoubleValue()[0];
		} else {
			return this.getDoubleValue() ;
		}
	}
	
	/**
	 * The cast truncates toward zero: "3.7" gives 3, "-3.7" gives -3.
	 */
	public int getIntValue() throws Exception {
		if (IsArray()) {
			throw new Exception("Value is array!");
		}
		int value = 0;
		try {
			value = (int)Double.parseDouble(this.value.toString().trim());
		} catch (Exception e) {
			throw new Exception("Convert value to int failed!");
		}
		return value;
	}

	public long getLongValue() throws Exception {
		if (IsArray()) {
			throw new Exception("Value is array!");
		}
		long value = 0;
		try {
			// Plain integers are parsed exactly; other text, such as "3.7", passes through double.
			value = ParameterFactory.parseLongExact(this.value.toString());
		} catch (Exception e) {
			throw new Exception("Convert value to long failed!");
		}
		return value;
	}

	/**
	 * A single element that cannot be parsed fails the whole call. The int and long variants
	 * behave the same way.
	 */
	public double[] getArrayDoubleValue() throws Exception {
		if (!IsArray()) {
			throw new Exception("Value is not array!");
		}
		try {
			List<?> listValue = (List<?>) this.value;
			double[] outValue = new double[listValue.size()];
			for(int i = 0 ; i < listValue.size(); i++){
				Object obj = listValue.get(i);
				outValue[i]=Double.parseDouble(obj.toString().trim());
			}
			return outValue ;
		} catch (Exception e) {
			throw new Exception("Convert value to double array failed!");
		}
	}

	public int[] getArrayIntValue() throws Exception {
		if (!IsArray()) {
			throw new Exception("Value is not array!");
		}
		try {
			List<?> listValue = (List<?>) this.value;
			int[] outValue = new int[listValue.size()];
			for(int i = 0 ; i < listValue.size(); i++){
				Object obj = listValue.get(i);
				outValue[i]=(int)Double.parseDouble(obj.toString().trim());
			}
			return outValue ;
		} catch (Exception e) {
			throw new Exception("Convert value to int array failed!");
		}
	}

	public long[] getArrayLongValue() throws Exception {
		if (!IsArray()) {
			throw new Exception("Value is not array!");
		}
		try {
			List<?> listValue = (List<?>) this.value;
			long[] outValue = new long[listValue.size()];
			for(int i = 0 ; i < listValue.size(); i++){
				Object obj = listValue.get(i);
				outValue[i]=ParameterFactory.parseLongExact(obj.toString());
			}
			return outValue ;
		} catch (Exception e) {
			throw new Exception("Convert value to long array failed!");
		}
	}
	
	/**
	 * Each element is formatted by the subclass, so for doubles the digits attribute applies.
	 */
	public String[] getArrayStringValue() throws Exception {
		if(!IsArray()){
			throw new Exception("Value is not array!");
		}
		try {
			List<?> listValue = (List<?>) this.value;
			String[] outValue = new String[listValue.size()];
			for(int i = 0 ; i < listValue.size(); i++){
				Object obj = listValue.get(i);
				outValue[i]=getSingleStringValue(obj);
			}
			return outValue ;
		} catch (Exception e) {
			throw new Exception("Convert value to string array failed!");
		}
	}

	/**
	 * Elements are joined with commas. For example, [1.0,2.5] gives "[1.0,2.5]", a one-element
	 * list gives "1.0" with no brackets, and an empty list gives "".
	 */
	public String getStringValue() {
		if (this.value == null) {
			return "" ;
		}
		if (value instanceof List) {
			String outStr = "";
			List<?> listValue = (List<?>) this.value;
			for (Object obj : listValue) {
				outStr += getSingleStringValue(obj);
				outStr += ",";
			}
			if(outStr.length()<1){
				return "";
			}
			outStr = outStr.substring(0,outStr.length() - 1);
			if(listValue.size()>1){
				outStr = "[" + outStr + "]";
			}
			return outStr ;
		}else{
			return getSingleStringValue(this.value);
		}
	}
	protected abstract String getSingleStringValue(Object value);
}
