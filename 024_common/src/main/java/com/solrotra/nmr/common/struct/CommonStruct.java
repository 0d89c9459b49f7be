/*
 * Collects enums shared across the code: where a 2-D spectrum's title goes, print formats,
 * linear-prediction modes, dimension counts, data vendors and acquisition modes, along with bare
 * tags for parameter visibility, kind and status. Several enums override toString to return a
 * display label. Their getEnumValue lookups compare against that label, not against the constant
 * name, and return null when nothing matches. The toArray helpers build label arrays in
 * declaration order.
 */
package com.solrotra.nmr.common.struct;

/**
*<p>公用结构体</p>
*/
public class CommonStruct {
	/**
	 * 二维谱标题位置
	 */
	public enum TitlePositionIn2D
	{
		OutsideSpec("Outside the diagram"),
		InsideSpec("Inside the diagram");

		private String content;
		TitlePositionIn2D(String content) {
			this.content = content;
		}
		/**
		 * Lists the labels by hand, giving {"Outside the diagram", "Inside the diagram"}. A new
		 * constant does not appear here unless it is added to this line.
		 */
		public static String[] toArray(){
			return new String[]{OutsideSpec.toString(),InsideSpec.toString()};
		}
		@Override
		public String toString() {
			 return  content;
		}
	}
	/**
	 * 投影来源
	 *
	 */
	public enum ProjectionSource
	{
		External,
		Internal
	}
	/*
	 * 打印类型
	 */
	public enum PrintType
	{
		PDF("PDF"),
		SVG("SVG"),
		PNG("PNG(*.png)"),
        JPEG("JPEG(*.jpeg)"),
        BMP("BMP(*.bmp)"),
        TIFF("TIFF(*.tiff)");

		private String name;
		PrintType(String name) {
			this.name = name;
		}
		@Override
		public String toString() {
			return name;
		}
		/**
		 * 按名称（忽略大小写）查找枚举值，未找到返回null
		 */
		public static PrintType getEnumValue(String name)
		{
			// Matches on the label, ignoring case. "pdf" finds PDF and "png(*.png)" finds PNG, but
			// "PNG" alone returns null because PNG's label carries the "(*.png)" suffix.
			for (PrintType type : values()) {
				// A null name never matches, because equalsIgnoreCase(null) is false, so null
				// input returns null.
				if (type.toString().equalsIgnoreCase(name)) {
					return type;
				}
			}
			return null;
		}
	}
	/**
	 * 参数权限
	 */
	public enum Permissions
	{
		PUBLIC,	//对外可见
		PRIVATE	//对外不可见
	}
	/**
	 * 参数类型
	 */
	public enum ParaType
	{
		ACQU,	//采集参数
		PROC	//处理参数
	}
	/**
	 * 数据状态
	 */
	public enum ParaStatus
	{
		ACTIVE,	//使用中
		STATUS	//待用中
	}
	/**
	 * LP模式枚举
	 *
	 */
	public enum LPMode
	{
		NONE("no"),
		FORWARD("forward"),
		BACKWARD("backward");

		private String name;
		LPMode(String name) {
			this.name = name;
		}
		@Override
		public String toString() {
			return name;
		}
		/**
		 * 按名称（忽略大小写）查找枚举值，未找到返回null
		 */
		public static LPMode getEnumValue(String name)
		{
			// "FORWARD" finds FORWARD because case is ignored, but "none" returns null because
			// NONE's label is "no".
			for (LPMode type : values()) {
				if (type.toString().equalsIgnoreCase(name)) {
					return type;
				}
			}
			return null;
		}
		public static String[] toArray(){
			return new String[]{NONE.toString(),FORWARD.toString(),BACKWARD.toString()};
		}
	}
	/**
	 * 维度类型
	 */
	public enum DimensionType
	{
		ALL,	//一维到三维
		D1,
		D2,
		D3
	}
	/**
	 * 维度
	 */
	public enum Dimension
	{
		UNDEFINED("undefined"),
		DIM_1("1D"),
		DIM_2("2D"),
		DIM_3("3D");

		private String name;
		Dimension(String name) {
			this.name = name;
		}
		@Override
		public String toString() {
			return name;
		}
		/**
		 * 按名称（区分大小写）查找枚举值，未找到返回null
		 */
		public static Dimension getEnumValue(String name)
		{
			for (Dimension type : Dimension.values()) {
				// Case matters here. "2D" finds DIM_2, while "2d" or null returns null.
				if (type.toString().equals(name)) {
					return type;
				}
			}
			return null;
		}
		/**
		 * 按维数查找枚举值，未找到返回UNDEFINED
		 */
		public static Dimension toDimension(int dimNum)
		{
			for (Dimension type : Dimension.values()) {
				// The mapping depends on declaration order, since ordinal 0 is UNDEFINED. So 1, 2
				// and 3 give DIM_1, DIM_2 and DIM_3, and 0, 4 or -1 fall through to UNDEFINED.
				// Reordering the constants would change every mapping.
				if (type.ordinal() == dimNum) {
					return type;
				}
			}
			return UNDEFINED;
		}
	}
	public enum DataVendor
	{
		UNDEFINED,
		SPINSTUDIOJ,
		SPINSUTIDOJ_EARLIER,//早期格式
		SPINSTUDIO,
		BRUKER,
		VARIAN,
		CSV,
		TXT
	}

	//采集方式（采集规则）
	public enum AcquMode
	{
		UNDEFINED("undefined"),
		QF("qf"),
		TPPI("tppi"),
		STATES("states"),
		STATESTPPI("states-tppi"),
		ECHOANTIECHO("echo-antiecho"),
		EchoAntiechoTPPI("echo-antiecho-tppi"),
		DQD("dqd");
		
		private String name ;
		AcquMode(String name) {
			this.name = name;
		}
		@Override
		public String toString() {
			return name ;
		}
		/**
		 * 按名称（忽略大小写）查找枚举值，未找到返回null
		 */
		public static AcquMode getEnumValue(String name)
		{
			// Labels carry hyphens, so "States-TPPI" finds STATESTPPI but "STATESTPPI" returns
			// null.
			for (AcquMode type : values()) {
				if (type.toString().equalsIgnoreCase(name)) {
					return type ;
				}
			}
			return null;
		}
	}
}
