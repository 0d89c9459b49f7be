/*
 * Converts values that come out of Rhino JavaScript into plain Java objects. formatObject handles
 * a single value: it turns whole-number Doubles into Integers, unwraps wrapped Java objects, and
 * passes Java arrays to parseArray and script arrays to parseNativeArray. parseArray recurses into
 * nested arrays and sends every other element back through formatObject. parseNativeArray builds a
 * typed List whose element type is chosen from the first element, with hasDouble as a helper.
 */
package com.solrotra.nmr.core.scriptengine.ui;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.UniqueTag;

public class ParamValueAnalysis extends NativeArray {

    private static final long serialVersionUID = 1L;

    /**
     * Only passes the length on to NativeArray; the class adds no instance state, and all its
     * conversions are static.
     */
    public ParamValueAnalysis(long length) {
        super(length);
    }

    /**
     * parse java array
     * @param obj no-native type array
     * @return no-native type array
     */
    public static Object parseArray(Object obj) {
        // Copies any Java array, primitive or object, into a new Object[] of the same length.
        // Primitive elements come back boxed and then go through formatObject, so double[]{3.0,
        // 2.5} gives Object[]{3, 2.5}. Nested arrays recurse, and nulls stay null.
        int arrayLength = Array.getLength(obj);
        
        Object[] returnObj = new Object[arrayLength];
        
        for (int i=0; i<arrayLength; i++) {
            Object nativeObj = Array.get(obj, i);
            
            if (nativeObj == null) {
                returnObj[i] = null;
            } else if (nativeObj.getClass().isArray()) {
                returnObj[i] = parseArray(nativeObj);
            } else {
                nativeObj = formatObject(nativeObj);
                
                returnObj[i] = nativeObj;
            }
        }
        
        return returnObj;
    }

    /**
     * parse native array
     * @param na native ArrayList
     * @return List<?>
     */
    public static Object parseNativeArray(NativeArray na) {
        int arrayLength = (int) na.getLength();
        // An empty script array gives null rather than an empty list, so callers must handle null.
        if (arrayLength <= 0) {
            return null;
        }
        
        // Only the first element sets the list type, except that a whole-number first element with
        // any Double later gives Doubles. Later elements are converted through toString, so [1.5, "2"]
        // gives Doubles [1.5, 2.0], and a non-numeric later element throws NumberFormatException.
        Object nativeobj = na.get(0, na);
        
        if (nativeobj instanceof String) {
            List<String> nativeList = new ArrayList<String>();
            
            for (int i = 0; i < arrayLength; i++) {
                nativeList.add(na.get(i, na).toString());
            }
            return nativeList;
        } else if (nativeobj instanceof Double || (nativeobj instanceof Number && hasDouble(na, arrayLength))) {
            List<Double> nativeList = new ArrayList<Double>();
            
            for (int i = 0; i < arrayLength; i++) {
                nativeList.add(Double.parseDouble(na.get(i, na).toString()));
            }
            return nativeList;
        } else if (nativeobj instanceof Integer) {
            List<Integer> nativeList = new ArrayList<Integer>();
            
            for (int i = 0; i < arrayLength; i++) {
                nativeList.add(Integer.parseInt(na.get(i, na).toString()));
            }
            return nativeList;
        } else if (nativeobj instanceof Long) {
            List<Long> nativeList = new ArrayList<Long>();
            
            for (int i = 0; i < arrayLength; i++) {
            	nativeList.add(Long.parseLong(na.get(i, na).toString()));
            }
            return nativeList;
    	} else {
    		// A first element of any other type, such as a Boolean or a general object, also gives
    		// null.
    		return null;
    	}
    }

    private static boolean hasDouble(NativeArray na, int arrayLength) {
        // Scans every element, not only the first, so a single Double anywhere in the array
        // switches the whole list to Doubles.
        for (int i = 0; i < arrayLength; i++) {
            if (na.get(i, na) instanceof Double) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * format object
     *
     * @param value 
     * @return obj
     */
    public static Object formatObject(Object value) {

        if (value == null) {
            return value;
        }
        
        if (value instanceof String) {
            value = value.toString();
        } else if (value instanceof Double) {
            double objdouble = Double.parseDouble(value.toString());
            // Whole numbers within the int range become Integer; other values stay Double, so 3.0
            // gives 3 and 2.5 gives 2.5.
            if (objdouble % 1 == 0 && objdouble >= Integer.MIN_VALUE && objdouble <= Integer.MAX_VALUE) {
                value = (int)objdouble;
            } else {
                value = objdouble;
            }
        } else if (value instanceof Integer) {
            // Integer and Long values are rebuilt through toString and parse, which gives an equal
            // value of the same type.
            int objInt = Integer.parseInt(value.toString());
            value = objInt;
        } else if (value instanceof Long) {
            long objLong = Long.parseLong(value.toString());
            value = objLong;            
        } else if (value.getClass().isArray()) {
            // Java arrays are tested before NativeArray, and they give an Object[] rather than a
            // List.
            value = parseArray(value);
        } else if (value instanceof NativeArray) {
            value = parseNativeArray((NativeArray)value);
        } else if (value instanceof UniqueTag) {
            //<notfound>
            value = 0;
        } else if (value instanceof NativeJavaObject) {
            // Wrapped Java objects are unwrapped to the underlying object, with no further
            // conversion.
            value = ((NativeJavaObject) value).unwrap();
        } else if (value.toString().equals("<void>")) {
            return null;
        }
    // Any other type, such as a Boolean, is returned unchanged.
    return value;
    }
}
