package com.solrotra.nmr.core.scriptengine.internal.javascript;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.UniqueTag;

/**
 * For Java to JavaScript Array analysis.
 * <p>Analysis Array/Nativelist/NativeArray to JavaScript type,like Object/List.
 * <p><b>Array/List/NativeObject<->JavaScript::Array,</b>
 * <pre>For out or inner JS Files in Java,use this class to analysis.<br>
 * e.g:
 * //Out
 * file://a.js
 * xxx=123,456;
 * var a=xxx; //a=[123,456]
 * 
 * file://a.java
 * NativeArray b=eval("a.js");
 * ScriptableObject.getProperty(b,0); //123
 * ScriptableObject.getProperty(b,1); //456 </pre>
 * 
 */
public class ParamValueAnalysis extends NativeArray{

	private static final long serialVersionUID = 1L;

	public ParamValueAnalysis(long length) {
		super(length);
	}
	
	/**
	 * To Object array from Array, formatting each element.
	 * <pre> In JS,called in Java </pre>
	 * @param obj
	 * @return
	 */
	public static Object parseArray(Object obj){
		// obj must be a Java array, or Array.getLength throws IllegalArgumentException. Nested
		// arrays are converted recursively, so {{1.0, 2.5}} becomes {{1, 2.5}}.
		int arrayLength = Array.getLength(obj);
		Object[] returnObj = new Object[arrayLength];
		for(int i=0;i<arrayLength;i++){
			Object nativeObj = Array.get(obj, i);
			if(nativeObj == null)
				returnObj[i]=null;
			else if(nativeObj.getClass().isArray())
				returnObj[i] = parseArray(nativeObj);
			else{
				nativeObj = formatObject(nativeObj);
				returnObj[i]=nativeObj;
			}
		}
		return returnObj;
	}
	
	
	/**
	 * To List<Double/Integer/Long/String> from NativeArray.
	 * <pre> In Java,called in JS</pre>
	 * @param na
	 * @return
	 */
	public static Object parseNativeArray(NativeArray na){
		// An empty array gives null. The element type is taken from element 0 (a whole-number first
		// element with any Double later gives doubles), and later elements are parsed from
		// toString() as that type. So [1.5, "x"] throws NumberFormatException, and a first element
		// of any other type gives null.
		int arrayLength = (int) na.getLength();
		if(arrayLength <= 0)
			return null;
		Object nativeobj =  na.get(0, na);
		
		if(nativeobj instanceof String){
			List<String> nativeList = new ArrayList<String>();
			for(int i=0;i<arrayLength;i++){
				nativeList.add(na.get(i, na).toString());
			}
			return nativeList;
			
		}else if(nativeobj instanceof Double || (nativeobj instanceof Number && hasDouble(na, arrayLength))){
			List<Double> nativeList = new ArrayList<Double>();
			for(int i=0;i<arrayLength;i++){
				nativeList.add(Double.parseDouble(na.get(i, na).toString()));
			}
			return nativeList;
		}
		else if(nativeobj instanceof Integer){
			List<Integer> nativeList = new ArrayList<Integer>();
			for(int i=0;i<arrayLength;i++){
				nativeList.add(Integer.parseInt(na.get(i, na).toString()));
			}
			return nativeList;
		}
		else if(nativeobj instanceof Long){
			List<Long> nativeList = new ArrayList<Long>();
			for(int i=0;i<arrayLength;i++){
				nativeList.add(Long.parseLong(na.get(i, na).toString()));
			}
			return nativeList;
		}
		return null;
	}
	
	private static boolean hasDouble(NativeArray na, int arrayLength){
		for(int i=0;i<arrayLength;i++){
			if(na.get(i, na) instanceof Double)
				return true;
		}
		return false;
	}
	
	/**
	 * format Object ,to Integer/Double/String/Array
	 * @param obj
	 * @return
	 */
	public static Object formatObject(Object obj){
		if(obj == null)
			return obj;
		if(obj instanceof String){
			obj = obj.toString();
		}
		else if(obj instanceof Double){
			double objdouble = Double.parseDouble(obj.toString());
			// A whole-valued double within the int range becomes an Integer, so 3.0 gives 3; 2.5
			// and 1e10 stay Double.
			if(objdouble%1==0 && objdouble>=Integer.MIN_VALUE && objdouble<=Integer.MAX_VALUE)
				obj = (int)objdouble ;
			else
				obj = objdouble;
		}
		else if(obj instanceof Integer){
			int objInt = Integer.parseInt(obj.toString());
			obj = objInt ;
		}
		else if(obj instanceof Long){
			long objLong = Long.parseLong(obj.toString());
			obj = objLong ;
		}
		else if(obj.getClass().isArray()){
			obj = parseArray(obj);
		}
		else if(obj instanceof NativeArray){
			obj = parseNativeArray((NativeArray)obj);
		}
		else if(obj instanceof UniqueTag){
			// Any UniqueTag becomes the integer 0.
			obj = 0 ;
		}
		else if(obj instanceof NativeJavaObject){
			// Wrapped Java objects come back unwrapped. Types not matched above pass through
			// unchanged.
			obj = ((NativeJavaObject)obj).unwrap();
		}
		
		return obj;	
	}
}
