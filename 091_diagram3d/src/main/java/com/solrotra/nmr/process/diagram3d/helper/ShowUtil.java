/*
 * Helpers for three-dimensional NMR data built around a plane key such as F2-F1-0, which holds two
 * axis names and a slice index split at the first and last dashes. update3DPartShow checks the
 * index against block counts read from the data file. It then reads that slice into a new
 * two-dimensional FID or spectrum object and swaps it, with the key, into the active workspace.
 * The next and previous helpers shift the index by one, and isSpec reads the view style from the
 * active editor.
 */
package com.solrotra.nmr.process.diagram3d.helper;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;

/**
 * ShowUtil : 3D数据专用的显示工具。
 */
public class ShowUtil {

	/**
	 * 读取3D数据中某一个特定的二维切面，并用它更新WorkSpace中放置的
	 * fid数据或者spectrum数据，同时记录当前展示的切面信息。
	 * @param indexInfo		标识某一特定的二维切面的二维信息,其值的格式为如F2-F1-0（0为序号，F2-F1为平面）
	 * @param isSpec		true表现谱图，false表示FID图。
	 */
	public static void update3DPartShow(String indexInfo, boolean isSpec) {
		int planeIndex = getPlaneIndex(indexInfo);
		if (planeIndex < 0) {
			NmrDPLog.doubleProWarn("The plane index is out of range!");
			return;
		}

		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();

		// The current data supplies only its name; the replacement object is always
		// two-dimensional and starts empty.
		AbstractFidSpectrumData fidSpec = null;
		AbstractFidSpectrumData newFidSpec = null;
		if (isSpec) {
			fidSpec = ws.getSpectrumData();
			newFidSpec = new SpectrumData(fidSpec.getName(), CommonStruct.Dimension.DIM_2);
		} else {
			fidSpec = ws.getFidData();
			newFidSpec = new FidData(fidSpec.getName(), CommonStruct.Dimension.DIM_2);
		}

		int pointNum = 0, traceNum = 0;
		try {
			// The block counts come from the data set that has the current data's name, with index
			// 0 for F3, 1 for F2 and 2 for F1.
			int[] blockNum = new WnmrIn().read3DBlockNums(new File(id.filePath), id.treePath + "/" + fidSpec.getName());
			int f3BlockNum = blockNum[0];
			int f2BlockNum = blockNum[1];
			int f1BlockNum = blockNum[2];

			// Either axis order takes the same branch. The higher axis gives the points, the lower
			// gives the traces, and the third axis bounds the index. Example: with F3=512, F2=128
			// and F1=64, the key F3-F2-70 stops here because 70 is not below 64.
			if (indexInfo.startsWith("F3-F2") || indexInfo.startsWith("F2-F3")) {
				pointNum = f3BlockNum;
				traceNum = f2BlockNum;

				if (planeIndex >= f1BlockNum) {
					NmrDPLog.doubleProWarn("The plane index is out of range!");
					return;
				}
			} else if (indexInfo.startsWith("F3-F1") || indexInfo.startsWith("F1-F3")) {
				pointNum = f3BlockNum;
				traceNum = f1BlockNum;

				if (planeIndex >= f2BlockNum) {
					NmrDPLog.doubleProWarn("The plane index is out of range!");
					return;
				}
			} else if (indexInfo.startsWith("F2-F1") || indexInfo.startsWith("F1-F2")) {
				pointNum = f2BlockNum;
				traceNum = f1BlockNum;

				if (planeIndex >= f3BlockNum) {
					NmrDPLog.doubleProWarn("The plane index is out of range!");
					return;
				}
			} else {
				// A prefix that names no valid axis pair, such as F3-F3, ends here with an error
				// and nothing changed.
				NmrDPLog.doubleProError("The slice index is invalid:" + indexInfo);
				return;
			}

			newFidSpec.createTraces(pointNum, traceNum);

			// Joins the tree path and the name with exactly one slash, so both /root/ and /root
			// yield /root/name.
			String inPath = "";
			if (id.treePath.endsWith("/")) {
				inPath = id.treePath + newFidSpec.getName();
			} else {
				inPath = id.treePath + "/" + newFidSpec.getName();
			}

			WnmrIn in = new WnmrIn();
			in.read3DPartFidSpetrumInNmrFile(new File(id.filePath), inPath, indexInfo, newFidSpec, true, "", false);

			// The workspace data and the recorded key change only after a successful read, and
			// every early return above leaves both as they were.
			if (newFidSpec instanceof SpectrumData) {
				SpectrumData spectrumData = (SpectrumData) newFidSpec;
				ws.setSpectrumData(spectrumData);
			} else if (newFidSpec instanceof FidData) {
				FidData fidData = (FidData) newFidSpec;
				ws.setFidData(fidData);
			}
			ws.setShowPlaneInfo(isSpec, indexInfo);
			
		} catch (HDFException e) {
			NmrDPLog.doubleProError("Read 3D spectrum failed.");
			return;
		}

	}

	/**
	 * 获取二维平面信息中最后一个“-”右边的索引号信息。
	 * @param indexInfo	二维平面信息,将呈现特定的切面信息，如F2-F1-0，它表示的平面为F2-F1
	 * @return			序号值。
	 */
	public static int getPlaneIndex(String indexInfo) {
		// Everything after the last dash is the index, so F3-F1-12 gives 12; a key without a dash
		// is parsed whole, and non-numeric text makes Integer.valueOf throw NumberFormatException.
		int flagIndex = indexInfo.lastIndexOf("-");
		String planeIndex = indexInfo.substring(flagIndex + 1);
		return Integer.valueOf(planeIndex);
	}

	/**
	 * 获取二维平面信息中的平面部分。
	 * @param indexInfo	二维平面信息,将呈现特定的切面信息，如F2-F1-0，它表示的平面为F2-F1
	 * @return			平面数据，如F2-F1。
	 */
	public static String getPlaneDim(String indexInfo) {
		// F3-F1-12 gives F3-F1; for a key without a dash, lastIndexOf returns -1 and substring
		// throws.
		int flagIndex = indexInfo.lastIndexOf("-");
		return indexInfo.substring(0, flagIndex);
	}

	/**
	 * 获取第一个维度下的处理消息。
	 * @param indexInfo	二维平面信息,将呈现特定的切面信息，如F2-F1-0，它表示的平面为F2-F1
	 * @return			第一维度数据，如F2
	 */
	public static String getPlaneDim_First(String indexInfo) {
		// Takes the text before the first dash, so F3-F1-12 gives F3.
		return indexInfo.substring(0, indexInfo.indexOf("-"));
	}

	/**
	 * 获取第二个维度下的处理消息。
	 * @param indexInfo	二维平面信息,将呈现特定的切面信息，如F2-F1-0 它表示的平面为F2-F1
	 * @return			第二维度数据，如F1
	 */
	public static String getPlaneDim_Second(String indexInfo) {
		// Takes the text between the first and last dashes, so F3-F1-12 gives F1.
		return indexInfo.substring(indexInfo.indexOf("-") + 1, indexInfo.lastIndexOf("-"));
	}

	/**
	 * 根据当前的二维平面的展示信息，获得下一个二维平面展示信息，精确度为切面。
	 * @param indexInfo 二维平面的展示信息
	 * @return 下一个二维平面的展示信息
	 */
	public static String getNextPlaneInfo(String indexInfo) {
		// F2-F1-7 becomes F2-F1-8; no upper limit is applied here.
		int currIndex = getPlaneIndex(indexInfo);
		int nextIndex = currIndex + 1;
		String planeDim = getPlaneDim(indexInfo);
		return planeDim + "-" + nextIndex;
	}

	/**
	 * 根据当前的二维平面的展示信息，获得上一个二维平面展示信息，精确度为切面。
	 * @param indexInfo 二维平面的展示信息
	 * @return 上一个二维平面的展示信息，当前已是第0个切面时返回空字符串
	 */
	public static String getPreviousPlaneInfo(String indexInfo) {
		int currIndex = getPlaneIndex(indexInfo);
		// Index 0 has no predecessor, so the empty string tells callers to stop; otherwise F2-F1-7
		// becomes F2-F1-6.
		if (currIndex == 0) {
			return "";
		}
		int nextIndex = currIndex - 1;
		String planeDim = getPlaneDim(indexInfo);
		return planeDim + "-" + nextIndex;
	}

	/**
	 * 判断当前WorkSpace中展示的数据是否为3D数据（谱图取PROC维度，FID取ACQU维度）。
	 * @return true当前展示的数据维度为3D，否则为false
	 */
	public static boolean isShow3D() {
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		boolean isSpec = isSpec();
		CommonStruct.Dimension dim = isSpec ? ws.getDimension(CommonStruct.ParaType.PROC) : ws.getDimension(CommonStruct.ParaType.ACQU);
		if (dim == CommonStruct.Dimension.DIM_3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断绘图的风格是否是SPEC，即谱图数据。
	 * 
	 * @return true			绘图风格为SPEC
	 * 		     false			绘图风格不为SPEC。
	 */
	public static boolean isSpec() {
		NMREditor nmrEditor = DPUtils.getActiveNmrEditor();
		// A show style of 1 means spectrum and any other value means FID, and the cast requires
		// the editor input to be a DiagEditorInput.
		boolean isSpec = ((DiagEditorInput) nmrEditor.getEditorInput()).getShowStyle() == 1;
		return isSpec;
	}

}
