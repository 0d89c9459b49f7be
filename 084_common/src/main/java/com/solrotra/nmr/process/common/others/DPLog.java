/*
 * Builds one-line processing log entries and appends them to a data file through WnmrOut, and
 * turns a WorkSpace's parameters into text. write joins user, software version, host name, command
 * name and parameter text. getConsole reads the "acqupara" set. getFTParas and getPhaseParas read
 * the "procpara" set and share getParaValues for "name=value" listings; getFTParas also uses
 * getWDWParaNames to pick the window parameters. All methods are static and keep no state.
 */
package com.solrotra.nmr.process.common.others;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 记录命令日志。
 * 
 */
public class DPLog {

	/**
	 * 写信息日志
	 * 
	 * @param filePath 数据路径
	 * @param treePath 数据在文件中的路径，形如/1/data.hdf
	 * @param console 机型
	 * @param processName 命令名称
	 * @param paras 命令参数说明，如fn ，fn1等
	 * @param user 用户名，缺省为当前用户
	 */
	public static void write(String filePath, String treePath, String console, String processName, String paras,
			String... user) {

		// The first varargs element, if present, overrides the current user; any further elements
		// are ignored.
		String who = NmrUser.username;
		if (user != null && user.length > 0) {
			who = user[0];
		}
		String version = NmrGlobal.getInstance().getVersion();
		String pcconsole = "";
		try {
			// A failed host name lookup does not stop logging; the entry records "unknown"
			// instead.
			pcconsole = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			pcconsole = "unknown";
		}
		// Example: user a, version v, host h, command ft and paras "si=1024 " give "a , v , h , ft
		// si=1024 ".
		String log = who + " , " + version + " , " + pcconsole + " , " + processName + " " + paras;
		WnmrOut out = new WnmrOut();
		try {
			out.appendLog(new File(filePath), treePath, log);
		} catch (HDFException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取console
	 * 
	 * @param ws 工作空间
	 * @return 机型，获取不到时为空串
	 */
	public static String getConsole(WorkSpace ws) {
		if (ws == null) {
			return "";
		}
		ParameterSet acquActiveParas = ws.getParameterSet("acqupara");
		String console = ParamSetUtils.getStrParamter(acquActiveParas, "console");
		// A missing console value yields an empty string, the same result as a null workspace.
		if (console == null) {
			return "";
		}
		return console;
	}

	/**
	 * 获取日志里进行傅立叶转换的维度
	 * 
	 * @param dim 数据维度
	 * @param dimType 变换维度类型
	 * @return 维度说明，一维数据为空串
	 */
	public static String getFn(Dimension dim, DimensionType dimType) {
		// One-dimensional data gets no suffix; otherwise the text is " for " followed by the
		// DPCommUtils label.
		if (dim == Dimension.DIM_1) {
			return "";
		}
		return " for " + DPCommUtils.getFn(dim, dimType);
	}

	/**
	 * 获取日志里进行傅立叶转换时的参数
	 * 
	 * @param ws 工作空间
	 * @param algorithmNames 算法名称
	 * @param dimensionType 维度类型
	 * @return 参数说明
	 */
	public static String getFTParas(WorkSpace ws, String[] algorithmNames, DimensionType dimensionType) {
		if (ws == null || algorithmNames == null || dimensionType == null) {
			return "";
		}
		ParameterSet procActiveParas = ws.getParameterSet("procpara");
		List<String> paraNames = new CopyOnWriteArrayList<String>();
		// The parameter names depend on which FTCompositeProcess name constant algorithmNames
		// equals. FT lists si, and WFT lists window parameters then si. FMP lists si, zph and fph,
		// while WFMP or WFTPH list window parameters then si, zph and fph. With no match the list
		// stays empty, and every getParaValues call returns an empty string.
		if (algorithmNames.equals(FTCompositeProcess.FT_NAME)) {
			paraNames.add("si");
		} else if (algorithmNames.equals(FTCompositeProcess.WFT_NAME)) {
			getWDWParaNames(procActiveParas, paraNames, dimensionType);
			paraNames.add("si");
		} else if (algorithmNames.equals(FTCompositeProcess.FMP_NAME)) {
			paraNames.add("si");
			paraNames.add("zph");
			paraNames.add("fph");
		} else if (algorithmNames.equals(FTCompositeProcess.WFMP_NAME)
				|| algorithmNames.equals(FTCompositeProcess.WFTPH_NAME)) {
			getWDWParaNames(procActiveParas, paraNames, dimensionType);
			paraNames.add("si");
			paraNames.add("zph");
			paraNames.add("fph");
		}
		Dimension dim = ws.getDimension();
		StringBuffer buffer = new StringBuffer();
		// ALL expands to each axis up to the data dimension, in the order D1, D2, D3; a dimension
		// outside DIM_1 to DIM_3 appends nothing.
		if (dimensionType == DimensionType.ALL) {
			if (dim == Dimension.DIM_1) {
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D1));
			} else if (dim == Dimension.DIM_2) {
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D1));
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D2));
			} else if (dim == Dimension.DIM_3) {
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D1));
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D2));
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D3));
			}
		} else {
			// A single axis type lists that axis only, without checking it against the data
			// dimension.
			buffer.append(getParaValues(procActiveParas, paraNames, dimensionType));
		}
		return buffer.toString();
	}

	/**
	 * 获取日志里相位校正的参数
	 * 
	 * @param ws 工作空间
	 * @param dimensionType 维度类型
	 * @return 参数说明
	 */
	public static String getPhaseParas(WorkSpace ws, DimensionType dimensionType) {
		if (ws == null || dimensionType == null) {
			return "";
		}
		ParameterSet procActiveParas = ws.getParameterSet("procpara");
		List<String> paraNames = new CopyOnWriteArrayList<String>();
		// Only zph and fph are listed, and the axes are chosen the same way as in getFTParas.
		paraNames.add("zph");
		paraNames.add("fph");
		Dimension dim = ws.getDimension();
		StringBuffer buffer = new StringBuffer();
		if (dimensionType == DimensionType.ALL) {
			if (dim == Dimension.DIM_1) {
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D1));
			} else if (dim == Dimension.DIM_2) {
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D1));
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D2));
			} else if (dim == Dimension.DIM_3) {
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D1));
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D2));
				buffer.append(getParaValues(procActiveParas, paraNames, DimensionType.D3));
			}
		} else {
			buffer.append(getParaValues(procActiveParas, paraNames, dimensionType));
		}
		return buffer.toString();
	}

	private static String getParaValues(ParameterSet procActiveParas, List<String> paraNames,
			DimensionType dimensionType) {
		if (procActiveParas == null || paraNames == null || paraNames.isEmpty() || dimensionType == null) {
			return "";
		}
		// The axis-specific suffix from WNMRParaName is used both for the lookup and in the
		// printed key. For example, names si and zph with suffix S produce "siS=<value>
		// zphS=<value> ". The trailing space lets fragments for several axes be appended one after
		// another.
		String flag = WNMRParaName.getParaNameFlagByDim(dimensionType);
		StringBuffer buffer = new StringBuffer();
		for (String paraName : paraNames) {
			String paraValue = ParamSetUtils.getStrParamter(procActiveParas, paraName + flag);
			buffer.append(paraName + flag + "=" + paraValue + " ");
		}
		return buffer.toString();

	}

	private static void getWDWParaNames(ParameterSet procActiveParas, List<String> paraNames,
			DimensionType dimensionType) {
		if (procActiveParas == null || paraNames == null || dimensionType == null) {
			return;
		}
		String flag = WNMRParaName.getParaNameFlagByDim(dimensionType);
		String wdw_value = ParamSetUtils.getStrParamter(procActiveParas, "wdw" + flag);
		// Once the inputs are non-null, wdw itself is always listed; style-specific names follow
		// only when the style is not NONE.
		paraNames.add("wdw");
		if (wdw_value.equals(WDWStyle.NONE.toString())) {
			return;
		}
		// The checks use contains rather than equals, so style text that includes several style
		// names adds each matching group; text holding both EXP and GAUSS adds lb, gf and gfs.
		if (wdw_value.contains(WDWStyle.EXP.toString())) {
			paraNames.add("lb");
		}
		if (wdw_value.contains(WDWStyle.GAUSS.toString())) {
			paraNames.add("gf");
			paraNames.add("gfs");
		}
		// SINE and COS share sb and sbs, which are added once even if both match.
		if (wdw_value.contains(WDWStyle.SINE.toString()) || wdw_value.contains(WDWStyle.COS.toString())) {
			paraNames.add("sb");
			paraNames.add("sbs");
		}

	}
}
