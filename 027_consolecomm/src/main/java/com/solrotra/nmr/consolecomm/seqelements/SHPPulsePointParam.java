/*
 * One pulse shape point as time and amplitude percentages, plus a phase.
 */
package com.solrotra.nmr.consolecomm.seqelements;

import com.solrotra.nmr.consolecomm.params.BaseParam;

public class SHPPulsePointParam extends BaseParam
{
  public double timePercent = 0d;
  public double ampPercent = 0d;
  public double phase = 0;
}
