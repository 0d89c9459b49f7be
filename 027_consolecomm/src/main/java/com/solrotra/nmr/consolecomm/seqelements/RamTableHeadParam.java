/*
 * Table head pairing a point count with a table index, both 0 by default.
 */
package com.solrotra.nmr.consolecomm.seqelements;

import com.solrotra.nmr.consolecomm.params.BaseParam;

public class RamTableHeadParam extends BaseParam
{
  public int points = 0;
  public int index = 0;

}
