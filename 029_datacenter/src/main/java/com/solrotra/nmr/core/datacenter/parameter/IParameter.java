/*
 * Shared constants for parameters: a default value of the empty string, a default value type of
 * ParaValueType.STRING, and string constants whose names refer to parameter sets. Every member is
 * a constant, so implementing the interface adds only these names.
 */
package com.solrotra.nmr.core.datacenter.parameter;

public interface IParameter {
	public static final String DEFAUT_VALUE = "";
	public static final ParaValueType DEFAUT_TYPE = ParaValueType.STRING;

	public static final String acquActiveParaSet = "acqupara";
	public static final String acquStatusParaSet = "acquparas";
	public static final String procActiveParaSet = "procpara";
	public static final String procStatusParaSet = "procparas";
	public static final String fidShowParaSet = "fidshowparas";
	public static final String specShowParaSet = "specshowparas";
	public static final String acquParaSetUI = "acquparas_ui";
	public static final String procParaSetUI = "procparas_ui";
	public static final String shimParamSet = "shimparaset";
	public static final String lockParamSet = "lockparaset";
	public static final String autoParamSet = "autopara";
	public static final String specIllustrationParaSet = "illustrationparas";
	
}
