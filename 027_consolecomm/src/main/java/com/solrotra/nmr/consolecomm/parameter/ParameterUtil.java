package com.solrotra.nmr.consolecomm.parameter;

/**
 * This class only contains static methods.
 *
 */
public class ParameterUtil {

    /**
     * This method is used to return the actual value of the value with a
     * unit (such as 5 u). Therefore if the value is 5 and the unit is "u",
     * the returned value is 5*1e-6. If the unit is "K", the returned value
     * is 5*1e3. Other units leave the value unchanged. The result keeps the
     * type of the input value, integers and longs being rounded. If the
     * value is neither integer, double, nor long, null is returned.
     * 
     * @param value
     *            the input value to convert.
     * @param unit
     *            the unit of the input value.
     * @return the transformation result, or null if it could not convert.
     */
    public static Object getActualValueByUnit(Object value, ParaUnit unit) {
        double doubleValue = 0;
        Object outValue = null;
        // Only Integer, Double and Long are scaled; anything else, including null, returns null.
        if (value instanceof Integer) {
            doubleValue = ((Integer) value).doubleValue();
        } else if (value instanceof Double) {
            doubleValue = ((Double) value).doubleValue();
        } else if (value instanceof Long) {
            doubleValue = ((Long) value).doubleValue();
        } else {
            return outValue;
        }
        // The unit must not be null, since switching on a null enum throws NullPointerException.
        switch (unit) {
        case M:
            doubleValue = doubleValue * 1e6;
            break;
        case K:
            doubleValue = doubleValue * 1e3;
            break;
        case m:
            doubleValue = doubleValue * 1e-3;
            break;
        case u:
            doubleValue = doubleValue * 1e-6;
            break;
        default:
            break;
        }
        if (value instanceof Integer) {
            // Rounded as a double and clamped to the int range so the result stays an Integer: 2500 with
            // m gives 3, 5 with u gives 0, and 5000 with M saturates at 2147483647.
            outValue = (Object) (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(doubleValue)));
        } else if (value instanceof Double) {
            outValue = doubleValue;
        } else if (value instanceof Long) {
            // Returns a long, saturating at Long.MAX_VALUE.
            outValue = Math.round(doubleValue);
        }
        return outValue;
    }
}
