package com.solrotra.nmr.consolecomm.params;

public class DigitalParam {
	/** 参数名称 */
	public String name = "";
	/** 参数描述 */
	public String description = "";
	/** 参数值 */
	public Object value = 0;
	/** 参数类型 */
	public String	type	= "integer";
	/** 参数上限 */
	public int max	= 0;
	/** 参数下限 */
	public int	min		= 0;
	
	/**
	 * value must hold the boxed type named by type or the cast throws; an unknown type gives null.
	 */
	public Object getValue(){
		if(type.equals("integer")){
			return ((Integer) value).intValue();
		}else if(type.equals("real")){
			return ((Double) value).doubleValue();
		}else if(type.equals("string")){
			return (String) value;
		}
		
		return null;
	}
	
	/**
	 * Takes only a String and converts it; a non-numeric string throws NumberFormatException, an
	 * unknown type returns false and leaves value unchanged.
	 */
	public boolean setValue(Object value){
		if(type.equals("integer")){
			this.value = Integer.valueOf((String) value);
		}else if(type.equals("real")){
			this.value = Double.valueOf((String) value);
		}else if(type.equals("string")){
			this.value = String.valueOf((String) value);
		}else{
			return false;
		}
		
		return true;
	}
	
	/**
	 * For integers and reals, a value equal to the current one passes even when outside min to
	 * max; others must lie within min to max inclusive. Strings always pass; unknown types fail.
	 */
	public boolean checkValue(Object value){
		if(type.equals("integer")){
			int new_value = Integer.valueOf((String) value);
			
			if((Integer) this.value == new_value)
				return true;
			else if((new_value < this.min) || (new_value > this.max))
				return false;
		}else if(type.equals("real")){
			double new_value = Double.valueOf((String) value);
			
			if((Double) this.value == new_value)
				return true;
			else if((new_value < this.min) || (new_value > this.max))
				return false;
		}else if(type.equals("string")){
		}else
			return false;
		
		return true;
	}
	
	
	@Override
	public DigitalParam clone(){
		DigitalParam dp = new DigitalParam();
		
		dp.name	= name;
		dp.description = description;
		// The new object holds the same value reference.
		dp.value = value;
		dp.type	= type;
		dp.max = max;
		dp.min = min;
		
		return dp;
	}
}
