/*
 * Holds the fixed English (_En) and Chinese (_CN) wording of the multiplet report. This is the
 * opening line, four column headers, and two closing pieces that wrap the solvent name. The
 * private constructor blocks instances.
 */
package com.solrotra.nmr.analysis.multiplets.tableview;

public final class MultipletReportConstant {
	private MultipletReportConstant() {};
	
	public static final String line1_En="The peak list of the NMR proton spectrum is as follows:\n";
	public static final String shift_En="Chemical shift";
	public static final String kind_En="Multiplet";
	public static final String J_En="J(Hz)";
	public static final String integral_En="Integral";
	public static final String lastLine1_En="The solvent of the spectrum is ";
	public static final String lastLine2_En=", Predict the molecule according to the NMR proton spectrum above.";
	
	/**
	 * The Chinese lengths here feed the column-width arithmetic in the report builder, so changing
	 * a header changes the padding.
	 */
	public static final String line1_CN="核磁共振氢谱的峰列表如下:\n";
	public static final String shift_CN="化学位移";
	public static final String kind_CN="多重峰";
	public static final String J_CN="耦合常数(Hz)";
	public static final String integral_CN="积分";
	public static final String lastLine1_CN="谱图的溶剂为";
	public static final String lastLine2_CN=",预测这个氢谱对应的是什么分子?";
	
}
