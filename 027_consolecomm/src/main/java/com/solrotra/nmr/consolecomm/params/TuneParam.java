/*
 * Tuning sweep settings parsed from five pipe-separated values: base frequency, sweep width,
 * power, gain and point count.
 */
package com.solrotra.nmr.consolecomm.params;

public class TuneParam extends BaseParam {
    public double baseFreq = 500.1234567;
    public double sweepWidth = 10;
    public short power = 80;
    public short gain = 90;
    public short points = 100;

    public static TuneParam parseTuneParam(String strTuneParam) {
        String[] arrParams = strTuneParam.split("\\|");
        if (arrParams.length != 5)
            return null;

        // A wrong field count returns null. Any parse failure, such as "40000" overflowing a short
        // or a non-numeric field, prints the stack trace and also returns null.
        try {
            TuneParam tunePara = new TuneParam();
            tunePara.baseFreq = Double.parseDouble(arrParams[0]);
            tunePara.sweepWidth = Double.parseDouble(arrParams[1]);
            tunePara.power = Short.parseShort(arrParams[2]);
            tunePara.gain = Short.parseShort(arrParams[3]);
            tunePara.points = Short.parseShort(arrParams[4]);
            return tunePara;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
