/*
 * An ExpInfoParam whose constructor sets expType to 21, adding a nucleus (default D) and a circuit
 * type.
 */
package com.solrotra.nmr.consolecomm.params;

/**
 * 探头接收机定标参数类
 *
 */
public class CalTRxNcoExpParam extends ExpInfoParam {
	/**核类型*/
	public String nuc = "D";
	/**电路类型*/
	public int circuitType = 0;;
	
	public CalTRxNcoExpParam(){
		this.expType = 21;
	}
}
