/*
 * Implements the real-valued parameter, holding a Double or a List of Doubles. Constructors pass
 * the value to Parameter. If that leaves it null, they try 0.0 and then the min attribute. Each
 * element must be a Double within the inclusive min/max range. Text output rounds to the digits
 * attribute, which defaults to 2.
 */
package com.solrotra.nmr.core.datacenter.parameter;

import com.solrotra.nmr.common.system.NmrLog4j;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/***********************************************************************************************************************
 * 实数参数类，此类含有“digits”属性。
 */
public class ParameterDouble extends Parameter {
	private static final long serialVersionUID = 20160201L;
	/**
	 * Static, so it is already set when Parameter's constructor calls getType.
	 */
	protected static final ParaValueType type = ParaValueType.REAL;

	public ParameterDouble(String Name, 
						   Double value, 
						   LinkedHashMap<String, String> attributes, 
						   List<String> rules,
						   String trigger) {
		super(Name, value, attributes, rules,trigger);
		
		// Reached when the given value was null or was rejected. The forced 0.0 still has to pass
		// the min/max check.
		if((this.value) == null){
			super.setValue(new Double(0), true, true);
		}
		
		// Still null means 0.0 was out of range. For example, with min "5" the value becomes 5.0.
		// A min that cannot be parsed throws NumberFormatException out of the constructor.
		if((this.value) == null){
			String strMin = this.getAttribute(ParaAttributes.MIN.toString());
			if (strMin != null && (! strMin.isEmpty())) {
				Double doubleMin = Double.parseDouble(strMin);
				super.setValue(doubleMin, true, true);
			}				
		}
	}

	public ParameterDouble(String Name, 
			   List<Double> value, 
			   LinkedHashMap<String, String> attributes, 
			   List<String> rules,
			   String trigger) {
		super(Name, value, attributes, rules,trigger);
		
		if((this.value) == null){
			// Unlike the single-value constructor, this fallback uses the non-forced setValue, so
			// the read-only checks apply to it.
			super.setValue(new Double(0));
		}
		
		if((this.value) == null){
			String strMin = this.getAttribute(ParaAttributes.MIN.toString());
			if (strMin != null && (! strMin.isEmpty())) {
				Double doubleMin = Double.parseDouble(strMin);
				super.setValue(doubleMin, true, true);
			}				
		}
	}
	
	public ParameterDouble(String Name, 
						   Double[] value, 
						   LinkedHashMap<String, String> attributes,
						   List<String> rules,
						   String trigger) {
		// A null array throws from the CopyOnWriteArrayList constructor before Parameter is
		// reached.
		this(Name,new CopyOnWriteArrayList<Double>(value),attributes,rules,trigger);
	}
	

	@Override
	public ParaValueType getType() {
		return type;
	}

	@Override
	public boolean checkSingleValue(Object Value){
		if (Value == null) {
			return false ;
		}
		// Only Double instances pass. setValue relies on ParameterFactory's conversion to produce
		// them.
		if(!(Value instanceof Double)){
			return false ;
		}
		if (!(super.checkRealValue((double) (Double) Value))) {
			return false;
		}
		return true;
	}

	@Override
	public Double getSingleValue() {
		Object value = super.getValue();
		if (value instanceof Double) {
			return  (Double)value;
		} 
		return null ;
	}

	@Override
	public List<Double> getArrayValue() {
		Object value = super.getValue();
		List<Double> outValue = null ;
		if (value instanceof List) {
			try {
				@SuppressWarnings("unchecked")
				List<Object> listValue = (List<Object>)value ;
				outValue = new CopyOnWriteArrayList<Double>() ;	
				for(Object obj : listValue){					
					if(obj instanceof Double){
						outValue.add((Double)obj) ;
					}
				}
			} catch (Exception e) {
				outValue = null ;
			}
		}
		return outValue ;
	}
	
	protected String getSingleStringValue(Object value) {
		if(!(value instanceof Double)){
			return "" ;
		}

		// A non-integer digits value is truncated, so "2.9" gives 2.
		int digits = 2;
		Map<String, String> attributes = getAttributes();
		if (attributes.containsKey(ParaAttributes.DIGITS.toString())) {
			String strDigitsValue = attributes.get(ParaAttributes.DIGITS.toString());
			try {
				digits = (int)Double.parseDouble(strDigitsValue);
			} catch (Exception e) {
				NmrLog4j.log().error("Input digits is invalid,so default digits is used!");
			}
		}

		// Locale.ROOT keeps "." as the decimal separator under any default locale. With digits 3,
		// 3.14159 gives "3.142" and 2.0 gives "2.0". With digits 0 the minimum of 1 raises the
		// maximum, so one fraction digit is still shown.
		DecimalFormat decimalFormat = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		decimalFormat.setMaximumFractionDigits(digits);
		decimalFormat.setMinimumFractionDigits(1);
		decimalFormat.setGroupingUsed(false);

		return decimalFormat.format(value);
	}
	
}
