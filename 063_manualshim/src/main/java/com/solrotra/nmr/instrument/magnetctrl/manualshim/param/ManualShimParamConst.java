/*
 * Holds the "group" attribute values that sort shim coil parameters into five groups, which
 * ManualShimParamUtil matches, plus two sort-mode codes: by shim and by difference.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.param;

/**
 * 匀场部分需要的配置情况
 */
public class ManualShimParamConst {

	public static final String PARAM_SHIM_COILS_GROUP_AXIAL = "Axial";
	public static final String PARAM_SHIM_COILS_GROUP_LOWORDER = "LowOrder";
	public static final String PARAM_SHIM_COILS_GROUP_3ORDER = "3Order";
	public static final String PARAM_SHIM_COILS_GROUP_4ORDER = "4Order";
	public static final String PARAM_SHIM_COILS_GROUP_HIGHORDER = "HighOrder";
	
	public static final int SORT_BY_SHIM = 1;
	public static final int SORT_BY_DIFF = 2;


}
