/*
 * Base class whose elemType holds the numeric type code set by the element subclasses.
 */
package com.solrotra.nmr.consolecomm.seqelements;

import com.solrotra.nmr.consolecomm.params.BaseParam;

public class InterfaceElem extends BaseParam
{
  public int elemType = /*ELEM_INTERFACE*/ 0;
}
