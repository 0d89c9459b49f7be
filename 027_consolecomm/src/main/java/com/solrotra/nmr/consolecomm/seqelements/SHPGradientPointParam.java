/*
 * One gradient shape point as time and amplitude percentages. The float 0.0f defaults widen to
 * 0.0.
 */
package com.solrotra.nmr.consolecomm.seqelements;

import com.solrotra.nmr.consolecomm.params.BaseParam;

public class SHPGradientPointParam extends BaseParam
{
  public double timePercent = 0.0f;
  public double ampPercent = 0.0f;
}
