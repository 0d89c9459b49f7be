/*
 * Transmitter settings with defaults for hardware info, base frequency, frequency offset and power
 * attenuation.
 */
package com.solrotra.nmr.consolecomm.params;

public class XmtrParam extends BaseParam {

    public int unit_info = 0x20071223;   /* information of attached hardware */
    public double freq_base = 500.124;  /* base frequency                    */
    public double freq_offset = 0;   /* frequency offset                  */
    public double phase_base = 0;
    public int tx_pwr_attn = 90;   /* power attenuation                 */

    public XmtrParam(int unit_info, double freq_base, double freq_offset, int tx_pwr_attn) {
        this.unit_info = unit_info;
        this.freq_base = freq_base;
        this.freq_offset = freq_offset;
        // Phase is reset to 0 here because this constructor takes no phase argument.
        this.phase_base = 0;
        this.tx_pwr_attn = tx_pwr_attn;
    }


    /**
     * Keeps every field initializer default.
     */
    public XmtrParam() {
    }


}
