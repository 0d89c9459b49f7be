/*
 * Exports slices of the active NMR workspace to new .nmr files written with
 * WnmrOut.createHDF5File, as commands that scripts can call. Each command first runs the inherited
 * checks, and any failed check ends it. It then builds a new WorkSpace, either by cloning the
 * active one or from acquisition and processing parameter sets read from a template jar copied
 * into the data path. It fills that workspace with one trace, a projection or a plane, and writes
 * it. The dialog-driven commands do their work later on the SWT UI thread. They fire a
 * NEW_EXPERIMENT event only after a successful write, and they add a timestamp to the file name
 * when the target already exists.
 */
package com.solrotra.nmr.analysis.traceshow.commands;

import com.solrotra.nmr.analysis.traceshow.Activator;
import com.solrotra.nmr.analysis.traceshow.TraceStruct.Orientation;
import com.solrotra.nmr.analysis.traceshow.helper.ExportTraceUtils;
import com.solrotra.nmr.analysis.traceshow.helper.MatchParaUtil;
import com.solrotra.nmr.analysis.traceshow.ui.ExportFidSpecDialog;
import com.solrotra.nmr.analysis.traceshow.ui.Export_1DArrayDialog;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.NMRDataChangeListener;
import com.solrotra.nmr.process.common.jscommands.JsCommonCommand;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Js与NMR交互的export指令类
 */
public class JsExportCommand extends JsCommonCommand {
	
	/**
	 * Index of the array element and of the FID/spectrum trace that export1DArraySpec writes, and
	 * the number put into its output file name. It is static, so one value is shared by every
	 * instance and kept between calls. It starts at 0. An index beyond the arrayed list throws
	 * inside the export's try block, so the export is logged and abandoned.
	 */
	public static int exportNum = 0;
	/**
	 * Output directory for export1DArraySpec. It is set to the source file's directory just before
	 * the dialog opens, and read afterwards when the output path is built.
	 */
	public static String exportDir = null;

	@WrapToScript(alias = "export1DArray")
	public void export1DArraySpec() {
		// The checks run in this order and each failure returns with nothing exported. Only after
		// all four pass is the UI work queued.
		if (!support1DArray())
			return;

		if (!hasFidData())
			return;

		if (!isValidState())
			return;
		
		if (!verifyFileLock())
			return;

		final WorkSpace currentWS = NmrDataCenter.getInstance().getActiveWorkSpace();
		currentWS.getParameterSet("acquparas").getParameter("array").getValue();
		// Read before asyncExec, so the dialog's upper limit comes from the trace count when the
		// command was called. With 8 FID traces, maxInput is 7 and the valid indices are 0 to 7.
		final int fidnum = currentWS.getFidData().getTraceNum();
		
		// Queued on the UI thread because the dialog needs it. The method returns before the user
		// has answered and before any file is written.
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {

				ParameterSet acquActiveParaSet = null;
				ParameterSet acquStatusParaSet = null;
				WorkSpace newWS = null;
				Trace specTrace = null;
				Trace fidTrace = null;

				// ask the path
				String path = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;
				// Removes the file name and one separator character. For example, "/d/abc.nmr"
				// (length 10) with the name "abc.nmr" (length 7) gives substring(0, 2), which is
				// "/d". The path must have a directory part, or the end index becomes -1.
				String curDir = path.substring(0, path.length() - new File(path).getName().length() - 1);
				int maxInput = fidnum - 1;
				Export_1DArrayDialog dialog = new Export_1DArrayDialog(Display.getDefault().getActiveShell(), maxInput, curDir);
				// Set before the dialog opens, so the path built below reads this directory.
				JsExportCommand.exportDir = curDir;
				// Cancel ends the export. Every other result continues, unlike rfid and
				// rspec, which go on only on OK.
				if (dialog.open() == Window.CANCEL) {
					return;
				}

				StringBuilder sb = new StringBuilder(new File(path).getName());
				// The index is inserted four characters before the end, before an extension such
				// as ".nmr". For example, "abc.nmr" with exportNum 2 becomes "abc_2.nmr". A name
				// shorter than four characters gets the index in front.
				sb.insert(Math.max(sb.length() - 4, 0), "_" + String.valueOf(JsExportCommand.exportNum));
				// For example, exportDir "/d" and name "abc_2.nmr" give "/d//abc_2.nmr".
				String filePathStr = JsExportCommand.exportDir + "//" + sb.toString();
				// If that file exists, a timestamp is inserted before the extension, so an earlier
				// export is not overwritten.
				filePathStr = verifyFileExit(filePathStr);
				File file = new File(filePathStr);

				// 导出为nmr文件
				try {
					// The parameter changes below go through newWS, the workspace that is written.
					// The traces are read from currentWS.
					newWS = currentWS.clone();
					acquStatusParaSet = newWS.getParameterSet("acquparas");
					// The "array" parameter holds the name of the arrayed parameter, and that
					// parameter's value is a list. Its element at exportNum replaces the list in
					// both the status set (acquparas) and the active set (acqupara), so the output
					// describes one experiment. For example, array "d1" with [0.1, 0.5, 1.0] and
					// exportNum 1 gives d1 = 0.5. A value that is not a CopyOnWriteArrayList
					// throws ClassCastException, which is caught below.
					String str1 = (String) acquStatusParaSet.getParameter("array").getValue();
					Object o1 = acquStatusParaSet.getParameter(str1).getValue();
					CopyOnWriteArrayList<?> list1 = (CopyOnWriteArrayList<?>) o1;
					acquStatusParaSet.getParameter(str1).setValue(list1.get(JsExportCommand.exportNum));
					acquActiveParaSet = newWS.getParameterSet("acqupara");
					acquActiveParaSet.getParameter(str1).setValue(list1.get(JsExportCommand.exportNum));
					
					// A trace is cloned only when the data exists and has more than exportNum
					// traces. Otherwise the trace stays null, and the output gets no spectrum or
					// no FID data.
					SpectrumData spectrumData = currentWS.getSpectrumData();
					if (spectrumData != null && spectrumData.getTraceNum() > JsExportCommand.exportNum) {
						specTrace = currentWS.getSpectrumData().getTrace(JsExportCommand.exportNum).clone();
					}
					FidData fidData = currentWS.getFidData();
					if (fidData != null && fidData.getTraceNum() > JsExportCommand.exportNum) {
						fidTrace = currentWS.getFidData().getTrace(JsExportCommand.exportNum).clone();
					}
				} catch (Exception e) {
					e.printStackTrace();
					NmrDPLog.proLogger().error("export1DArray failed : " + e.getMessage());
					return;
				}

				// 设置新的spectrumData
				if (specTrace != null) {
					// The output holds exactly one trace, the selected element of the array.
					List<Trace> traces = new CopyOnWriteArrayList<>();
					traces.add(specTrace);

					SpectrumData spec = new SpectrumData();
					spec.setTraces(traces);
					newWS.setSpectrumData(spec);
				} else
					newWS.setSpectrumData(null);

				// 设置新的fidData
				if (fidTrace != null) {
					List<Trace> fidTraces = new CopyOnWriteArrayList<>();
					fidTraces.add(fidTrace);
					FidData fid = new FidData();
					fid.setTraces(fidTraces);
					newWS.setFidData(fid);
				} else
					newWS.setFidData(null);

				// 清除峰列表和积分列表
				newWS.removeNmrData("peaks");
				newWS.setPeakList(null);
				newWS.removeNmrData("integrals");
				newWS.setIntegralList(null);
				
				try {
					WnmrOut out = new WnmrOut();
					// Any write failure is logged and ends the run before the event below.
					out.createHDF5File(file, newWS, NmrUser.username, null, false);
				} catch (Exception e) {
					e.printStackTrace();
					NmrDPLog.proLogger().error("export1DArray failed : " + e.getMessage());
					return;
				}

				// show the export experiment
				NmrDataID id = new NmrDataID(file.getAbsolutePath(), "/");
				// This fires only after the file was written.
				NMRDataChangeListener.getInstance().firePropertyChange(NMRDataChangeListener.NEW_EXPERIMENT, null, id);
			}
		});
	}

	/**
	 * Writes the horizontal projection of the active 2D spectrum as a 1D experiment built from the
	 * PROTON1 template. It runs on the calling thread with no dialog, and it writes to the source
	 * path with "_H.nmr" in place of its ".nmr" suffix, without the timestamp renaming.
	 */
	public void exportProjectionH() {
		// 判断支持数据类型
		if (!support(new Dimension[] { CommonStruct.Dimension.DIM_2 })) {
			return;
		}

		// 判断是否具备条件
		if (!hasSpecData()) {
			return;
		}

		// 判断行列是否有效
		if (!isValidState()) {
			return;
		}
		
		if (!verifyFileLock())
			return;

		// 获取当前ws
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
 
		// 1 获取模板格式文件路径
		String fileName = "PROTON1.jar";
		String relativePath = "/2dTo1dTemplate";
		String destPath = SystemPathManager.getDataPath().getAbsolutePath();
		// Copies the template folder from this bundle into the data path on every call, so the
		// template file exists before it is read.
		ConfigFileManager.copyPathToSystem(Activator.class, relativePath, new File(destPath));
		String path_template = SystemPathManager.getDataPath().getAbsolutePath() + "/2dTo1dTemplate/";
		File file_template = new File(path_template, fileName);

		// 2 从模板文件中读取活动参数集
		Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(file_template);

		// 3 初始化参数
		ParameterSet acquActiveParaSet = null;
		ParameterSet procActiveParaSet = null;
		ParameterSet acquStatusParaSet = null;
		ParameterSet procStatusParaSet = null;
		WorkSpace newExp = null;
		Trace trace = null;
		File file1 = null;
		String pulseSequence = TemplateProvider.getInstance().getPulseSequence(file_template);

		try {
			acquActiveParaSet = ((ParameterSet) map.get("acqupara")).clone();
			procActiveParaSet = ((ParameterSet) map.get("procpara")).clone();

			// 创建参数集
			acquStatusParaSet = acquActiveParaSet.clone();
			acquStatusParaSet.setName("acquparas");
			procStatusParaSet = procActiveParaSet.clone();
			procStatusParaSet.setName("procparas");
			newExp = new WorkSpace("temp", acquActiveParaSet, acquStatusParaSet, procActiveParaSet, procStatusParaSet);

			// Only a trailing ".nmr" is dropped, then "_H.nmr" is added, so the output never
			// overwrites the source. For example, "/x/a.nmr" becomes "/x/a_H.nmr".
			String src = id.filePath;
			int dot = src.toLowerCase().endsWith(".nmr") ? src.length() - 4 : src.length();
			file1 = new File(src.substring(0, dot) + "_H.nmr");

			// 写入spec数据
			SpectrumData spec = ws.getSpectrumData();
			// The horizontal projection is sized by point count, one value per point of a trace.
			// maxMin and the Sign.POSITIVE choice are passed straight to the projection helper.
			float[] modelData = new float[spec.getPointNum()];
			float[] maxMin = new float[] { Float.MIN_VALUE, Float.MAX_VALUE };
			float[] datas = DiagDataUtils2D.calInHorizontalProjectionDatas(spec, 2, modelData, maxMin, ContourUtil.Sign.POSITIVE);
			// The projection is real-only, so the imaginary array is zeros of the same length.
			trace = new Trace(datas, new float[datas.length]);
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error("exportProjectionH failed : " + e.getMessage());
			return;
		}
		
		//ws中的参数写入到设置的参数中
		ExportTraceUtils.matchUpPara(ws, newExp, "outparaDirectDim.ini");
		
		List<Trace> traces = new CopyOnWriteArrayList<>();
		traces.add(trace);

		SpectrumData spec = new SpectrumData();
		spec.setTraces(traces);
		newExp.setSpectrumData(spec);

		// Placeholder FID: one all-zero trace of np points taken from the template's status set.
		// This is outside the try, so a missing np, or an np that is not an Integer, throws out of
		// the method.
		List<Trace> fidTraces = new CopyOnWriteArrayList<Trace>();
		int np = (Integer) acquStatusParaSet.getParameter("np").getValue();
		fidTraces.add(new Trace(new float[np], new float[np]));
		FidData fidData = new FidData("fid", Dimension.DIM_1, fidTraces);
		newExp.setFidData(fidData);

		// The template's pulse sequence is set as both the status and the active sequence.
		newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, pulseSequence);
		newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, pulseSequence);		
		// The source's UI parameter sets travel with the output unchanged.
		newExp.addParameterSet(ws.getParameterSet("procparas_ui"));
		newExp.addParameterSet(ws.getParameterSet("acquparas_ui"));
		try {
			WnmrOut out = new WnmrOut();
			out.createHDF5File(file1, newExp, NmrUser.username, null, false);
		} catch (Exception e) {
			// A write failure here is only printed. Neither projection export fires a
			// NEW_EXPERIMENT event.
			e.printStackTrace();
		} 
	}

	/**
	 * Same flow as exportProjectionH, with three differences: the projection is vertical, it is
	 * stored in reverse order, and matching uses outparaInDirectDim.ini. The output ends in
	 * "_V.nmr", so "/x/a.nmr" becomes "/x/a_V.nmr".
	 */
	public void exportProjectionV() {
		// 判断支持数据类型
		if (!support(new Dimension[] { CommonStruct.Dimension.DIM_2 })) {
			return;
		}

		// 判断是否具备条件
		if (!hasSpecData()) {
			return;
		}

		// 判断行列是否有效
		if (!isValidState()) {
			return;
		}
		
		if (!verifyFileLock())
			return;

		// 获取当前ws
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();

		// 1 获取模板格式文件路径
		String fileName = "PROTON1.jar";
		String relativePath = "/2dTo1dTemplate";
		String destPath = SystemPathManager.getDataPath().getAbsolutePath();
		ConfigFileManager.copyPathToSystem(Activator.class, relativePath, new File(destPath));
		String path_template = SystemPathManager.getDataPath().getAbsolutePath() + "/2dTo1dTemplate/";
		File file_template = new File(path_template, fileName);

		// 2 从模板文件中读取活动参数集
		Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(file_template);

		// 3 初始化参数
		ParameterSet acquActiveParaSet = null;
		ParameterSet procActiveParaSet = null;
		ParameterSet acquStatusParaSet = null;
		ParameterSet procStatusParaSet = null;
		WorkSpace newExp = null;
		Trace trace = null;
		File file1 = null;
		String pulseSequence = TemplateProvider.getInstance().getPulseSequence(file_template);

		try {
			acquActiveParaSet = ((ParameterSet) map.get("acqupara")).clone();
			procActiveParaSet = ((ParameterSet) map.get("procpara")).clone();

			// 创建参数集
			acquStatusParaSet = acquActiveParaSet.clone();
			acquStatusParaSet.setName("acquparas");
			procStatusParaSet = procActiveParaSet.clone();
			procStatusParaSet.setName("procparas");

			newExp = new WorkSpace("temp", acquActiveParaSet, acquStatusParaSet, procActiveParaSet, procStatusParaSet);
			
			String src = id.filePath;
			int dot = src.toLowerCase().endsWith(".nmr") ? src.length() - 4 : src.length();
			file1 = new File(src.substring(0, dot) + "_V.nmr");
 
			// 写入spec数据 
			SpectrumData spec = ws.getSpectrumData();
			// The vertical projection is sized by trace count, one value per trace of the 2D
			// spectrum.
			float[] modelData = new float[spec.getTraceNum()];
			float[] maxMin = new float[] {  Float.MIN_VALUE, Float.MAX_VALUE };
			float[] datas = DiagDataUtils2D.calInVerticalProjectionDatas(spec,2 , modelData, maxMin, ContourUtil.Sign.POSITIVE);
 
			//逆序
			float[] newDatas = new float[datas.length];
			// Stores the projection reversed, so [a, b, c] becomes [c, b, a]. The zero imaginary
			// array keeps the same length.
			for(int i = 0; i < datas.length; i++) {
				newDatas[i] = datas[datas.length-1 -i];
			}			
			
			
			trace = new Trace(newDatas, new float[datas.length]);  
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error("exportProjectionV failed : " + e.getMessage());
			return;
		}
		
		ExportTraceUtils.matchUpPara(ws, newExp, "outparaInDirectDim.ini");
		
		List<Trace> traces = new CopyOnWriteArrayList<>();
		traces.add(trace);

		SpectrumData spec = new SpectrumData();
		spec.setTraces(traces);
		newExp.setSpectrumData(spec);

		List<Trace> fidTraces = new CopyOnWriteArrayList<Trace>();
		int np = (Integer) acquStatusParaSet.getParameter("np").getValue();
		fidTraces.add(new Trace(new float[np], new float[np]));
		FidData fidData = new FidData("fid", Dimension.DIM_1, fidTraces);
		newExp.setFidData(fidData);

		newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, pulseSequence);
		newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, pulseSequence);	
		newExp.addParameterSet(ws.getParameterSet("procparas_ui"));
		newExp.addParameterSet(ws.getParameterSet("acquparas_ui"));
		try {
			WnmrOut out = new WnmrOut();
			out.createHDF5File(file1, newExp, NmrUser.username, null, false);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Extracts one FID slice from 2D or 3D data. A 2D source gives a 1D row or column, and a 3D
	 * source gives a 2D plane. Directory, file name, orientation and index come from the dialog,
	 * and the file is written on the UI thread.
	 */
	@WrapToScript(alias = "rfid")
	public void rfid() {
		// 判断支持数据类型
		if (!support(new Dimension[] { CommonStruct.Dimension.DIM_2, CommonStruct.Dimension.DIM_3 })) {
			return;
		}

		// 判断是否具备条件
		if (!hasFidData()) {
			return;
		}

		// 判断行列是否有效
		if (!isValidState()) {
			return;
		}

		// 获取当前ws
		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				// ask the path
				final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				// The active workspace is read again here, shadowing the outer ws. The export
				// therefore uses whatever is active when the runnable runs, not when rfid was
				// called.
				final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
				final Dimension dim = ws.getDimension();
				ExportFidSpecDialog dialog = new ExportFidSpecDialog(Display.getDefault().getActiveShell(), ws, id.filePath, true);
				// Only OK continues; closing the dialog any other way exports nothing.
				if (dialog.open() != Window.OK) {
					return;
				}

				// 1 获取用户输入
				String dir = dialog.getDirectory();
				String fileName = dialog.getFileName();
				String oriention = dialog.getOriention();
				int index = dialog.getIndex();

				// 1 获取模板格式文件路径
				String templateName = dim == Dimension.DIM_2 ? "PROTON1.jar" : "COSYEAGP.JAR";
				String relativePath = "/2dTo1dTemplate";
				String destPath = SystemPathManager.getDataPath().getAbsolutePath();
				ConfigFileManager.copyPathToSystem(Activator.class, relativePath, new File(destPath));
				String path_template = SystemPathManager.getDataPath().getAbsolutePath() + "/2dTo1dTemplate/";
				File file_template = new File(path_template, templateName);

				// 2 从模板文件中读取活动参数集
				Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(file_template);

				// 3 初始化参数
				ParameterSet acquActiveParaSet = null;
				ParameterSet procActiveParaSet = null;
				ParameterSet acquStatusParaSet = null;
				ParameterSet procStatusParaSet = null;
				WorkSpace newExp = null;
				// The returned sequence is not kept; the output's pulse sequences are set to empty
				// further down.
				TemplateProvider.getInstance().getPulseSequence(file_template);

				try {
					acquActiveParaSet = ((ParameterSet) map.get("acqupara")).clone();
					procActiveParaSet = ((ParameterSet) map.get("procpara")).clone();

					// 创建参数集
					acquStatusParaSet = acquActiveParaSet.clone();
					acquStatusParaSet.setName("acquparas");
					procStatusParaSet = procActiveParaSet.clone();
					procStatusParaSet.setName("procparas");
					newExp = new WorkSpace("temp", acquActiveParaSet, acquStatusParaSet, procActiveParaSet,
							procStatusParaSet);
				} catch (Exception e) {
					e.printStackTrace();
					NmrDPLog.proLogger().error("rfid failed : " + e.getMessage());
					return;
				}

				//ws中的参数写入到设置的参数中
				MatchParaUtil.matchUpPara(ws, newExp);		
				
				FidData newFid = null;

				// 如果是2D,写入fid数据
				if (dim == Dimension.DIM_2) {

					// F2 selects a row (a trace by index) and F1 a column. Any other string keeps
					// the row default and skips the per-dimension matching.
					boolean isRow = true;
					if (oriention.equals(Orientation.F2.toString())) {
						isRow = true;
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D1, DimensionType.D1);
					} else if (oriention.equals(Orientation.F1.toString())) {
						isRow = false;	
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D2, DimensionType.D1);
					}
					// The index must be below the trace count for a row or the point count for a
					// column, or getTrace throws.
					Trace outTrace = getTrace(ws.getFidData(), isRow, index);
					newFid = new FidData("fid", Dimension.DIM_1);
					newFid.addTrace(outTrace);

				} else if (dim == Dimension.DIM_3) {
					// 读取3D数据块大小
					newFid = new FidData("fid", Dimension.DIM_2);
					int[] blockNum;
					try {
						// The block counts are indexed as [F3, F2, F1]. Anything but three entries
						// ends the export.
						blockNum = new WnmrIn().read3DBlockNums(new File(id.filePath), "fid");
					} catch (HDFException e1) {
						e1.printStackTrace();
						NmrDPLog.proLogger().error(e1.getMessage());
						return;
					}
					if (blockNum == null || blockNum.length != 3) {
						NmrDPLog.proLogger().error("read3DBlockNums failed!");
						return;
					}

					int f3Num = blockNum[0];
					int f2Num = blockNum[1];
					int f1Num = blockNum[2];
					int traceNum = 0, pointNum = 0;

					// The orientation names the two dimensions kept, and sets points and traces
					// from the first and second of them. For example, with blocks {256, 128, 64},
					// F3F1 gives 64 traces of 256 points and matches D1 to D1 and D3 to D2.
					if (oriention.equals(Orientation.F3F2.toString())) {
						pointNum = f3Num;
						traceNum = f2Num;
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D1, DimensionType.D1);
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D2, DimensionType.D2);
					} else if (oriention.equals(Orientation.F3F1.toString())) {
						pointNum = f3Num;
						traceNum = f1Num;
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D1, DimensionType.D1);
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D3, DimensionType.D2);
					} else if (oriention.equals(Orientation.F2F1.toString())) {
						pointNum = f2Num;
						traceNum = f1Num;
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D2, DimensionType.D1);
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D3, DimensionType.D2);
					} else {
						NmrDPLog.proLogger().error("The oriention is invalid:" + oriention);
						return;
					}
					// Traces are created before the read, and the reader fills them with the plane
					// named orientation + "-" + index, for example "F3F1-5".
					newFid.createTraces(pointNum, traceNum);
					try {
						new WnmrIn().read3DPartFidSpetrumInNmrFile(new File(id.filePath),
								"fid", oriention + "-" + index, newFid, false, "", false);
					} catch (HDFException e) {
						e.printStackTrace();
						NmrDPLog.proLogger().error(e.getMessage());
						return;
					}
				}

				newExp.setFidData(newFid);

				// Both pulse sequences are empty, unlike the projections, which copy the
				// template's sequence.
				newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, "");
				newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, "");
				
				newExp.addParameterSet(ws.getParameterSet("procparas_ui"));
				newExp.addParameterSet(ws.getParameterSet("acquparas_ui"));
				
				//写到指定的nmr文件中
		        String newFileStr = dir + File.separator + fileName;
		        // A timestamp is inserted if the target already exists. The changed name is also
		        // used in the event below.
		        newFileStr = verifyFileExit(newFileStr);
				try {
					WnmrOut out = new WnmrOut();
					out.createHDF5File(new File(newFileStr), newExp, NmrUser.username, null, false);
				} catch (Exception e) {
					e.printStackTrace();
					NmrDPLog.proLogger().error("rfid failed : " + e.getMessage());
					return;
				}

				// show the export experiment
				NmrDataID idNew = new NmrDataID(newFileStr, "/");
				// Fired only after a successful write, with the final, possibly renamed path.
				NMRDataChangeListener.getInstance().firePropertyChange(NMRDataChangeListener.NEW_EXPERIMENT, null,
						idNew);
				
			}
		});		
	}

	/**
	 * Spectrum counterpart of rfid. Support and dimension are checked against the processing
	 * parameters, since a processed spectrum's dimension can differ from its acquisition
	 * dimension. Its output carries an empty FID of template size alongside the extracted
	 * spectrum.
	 */
	@WrapToScript(alias = "rspec")
	public void rspec() {
		// 判断支持数据类型
		if (!support(CommonStruct.ParaType.PROC,
				new Dimension[] { CommonStruct.Dimension.DIM_2, CommonStruct.Dimension.DIM_3 })) {
			return;
		}

		// 判断是否具备条件
		if (!hasSpecData()) {
			return;
		}

		// 判断行列是否有效
		if (!isValidState()) {
			return;
		}

		// 获取当前ws
		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}
		
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// ask the path
				final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
				
				// Dimension from the PROC parameters, matching the support check above.
				final Dimension dim = ws.getDimension(ParaType.PROC);				
				ExportFidSpecDialog dialog = new ExportFidSpecDialog(Display.getDefault().getActiveShell(), ws, id.filePath, false);
				if (dialog.open() != Window.OK) {
					return;
				}
				
				// 1 获取用户输入
				String dir = dialog.getDirectory();
				String fileName = dialog.getFileName();
				String oriention = dialog.getOriention();
				int index = dialog.getIndex();
				
				// 1 获取模板格式文件路径
				String templateName = dim == Dimension.DIM_2 ? "PROTON1.jar" : "COSYEAGP.JAR";
				
				String relativePath = "/2dTo1dTemplate";
				String destPath = SystemPathManager.getDataPath().getAbsolutePath();
				ConfigFileManager.copyPathToSystem(Activator.class, relativePath, new File(destPath));
				String path_template = SystemPathManager.getDataPath().getAbsolutePath() + "/2dTo1dTemplate/";
				File file_template = new File(path_template, templateName);

				// 2 从模板文件中读取活动参数集
				Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(file_template);

				// 3 初始化参数
				ParameterSet acquActiveParaSet = null;
				ParameterSet procActiveParaSet = null;
				ParameterSet acquStatusParaSet = null;
				ParameterSet procStatusParaSet = null;
				WorkSpace newExp = null;
				TemplateProvider.getInstance().getPulseSequence(file_template);

				try {
					acquActiveParaSet = ((ParameterSet) map.get("acqupara")).clone();
					procActiveParaSet = ((ParameterSet) map.get("procpara")).clone();

					// 创建参数集
					acquStatusParaSet = acquActiveParaSet.clone();
					acquStatusParaSet.setName("acquparas");
					procStatusParaSet = procActiveParaSet.clone();
					procStatusParaSet.setName("procparas");
					newExp = new WorkSpace("temp", acquActiveParaSet, acquStatusParaSet, procActiveParaSet,
							procStatusParaSet);
				} catch (Exception e) {
					e.printStackTrace();
					NmrDPLog.proLogger().error("rfid failed : " + e.getMessage());
					return;
				}

				//ws中的参数写入到设置的参数中
				MatchParaUtil.matchUpPara(ws, newExp);							
				
				FidData newFid = null;
				SpectrumData newSpec = null;
				// 如果是2D,写入fid和spec数据
				if (dim == Dimension.DIM_2) {
					boolean isRow = true;
					if (oriention.equals(Orientation.F2.toString())) {
						isRow = true;
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D1, DimensionType.D1);
					} else if (oriention.equals(Orientation.F1.toString())) {
						isRow = false;
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D2, DimensionType.D1);
					}
					// An empty FID sized from the template's acquisition status set, since the
					// output is built for the extracted spectrum. It is null if the set cannot be
					// read.
					newFid = createFidData(acquStatusParaSet);
					Trace outTrace = getTrace(ws.getSpectrumData(), isRow, index);
					newSpec = new SpectrumData("spec", Dimension.DIM_1);
					newSpec.addTrace(outTrace);

				} else if (dim == Dimension.DIM_3) {
					// 读取3D数据块大小
					int[] blockNum;
					try {
						blockNum = new WnmrIn().read3DBlockNums(new File(id.filePath), "spec");
					} catch (HDFException e1) {
						e1.printStackTrace();
						NmrDPLog.proLogger().error(e1.getMessage());
						return;
					}
					if (blockNum == null || blockNum.length != 3) {
						NmrDPLog.proLogger().error("read3DBlockNums failed!");
						return;
					}
					// The same [F3, F2, F1] block layout as rfid, read from the "spec" dataset.
					int f3Num = blockNum[0], f2Num = blockNum[1], f1Num = blockNum[2], traceNum = 0, pointNum = 0;
					
					if (oriention.equals(Orientation.F3F2.toString())) {
						pointNum = f3Num;
						traceNum = f2Num;
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D1, DimensionType.D1);
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D2, DimensionType.D2);						
					} else if (oriention.equals(Orientation.F3F1.toString())) {
						pointNum = f3Num;
						traceNum = f1Num;
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D1, DimensionType.D1);
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D3, DimensionType.D2);
					} else if (oriention.equals(Orientation.F2F1.toString())) {
						pointNum = f2Num;
						traceNum = f1Num;
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D2, DimensionType.D1);
						MatchParaUtil.matchUpPara(ws, newExp, DimensionType.D3, DimensionType.D2);
					} else {
						NmrDPLog.proLogger().error("The oriention is invalid:" + oriention);
						return;
					}
					newSpec = new SpectrumData("spec", Dimension.DIM_2);
					// Traces are allocated before the plane is read into them.
					newSpec.createTraces(pointNum, traceNum);
					
					try {
						new WnmrIn().read3DPartFidSpetrumInNmrFile(new File(id.filePath),
								"spec", oriention + "-" + index, newSpec, false, "",
								false);
					} catch (HDFException e) {
						e.printStackTrace();
						NmrDPLog.proLogger().error(e.getMessage());
						return;
					}
					// The FID is created only after the plane has been read, so a failed read
					// returns before this.
					newFid = createFidData(acquStatusParaSet);
				}

				newExp.setFidData(newFid);
				newExp.setSpectrumData(newSpec);
				newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, "");
				newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, "");
				
				newExp.addParameterSet(ws.getParameterSet("procparas_ui"));
				newExp.addParameterSet(ws.getParameterSet("acquparas_ui"));
				
				//写到指定的nmr文件中
		        String newFileStr = dir + File.separator + fileName;
		        // The final path may have a timestamp inserted, and it also names the new
		        // experiment.
		        newFileStr = verifyFileExit(newFileStr);
				try {
					WnmrOut out = new WnmrOut();
					out.createHDF5File(new File(newFileStr), newExp, NmrUser.username, null, false);
				} catch (Exception e) {
					e.printStackTrace();
					NmrDPLog.proLogger().error("rspec failed : " + e.getMessage());
					return;
				}

				// show the export experiment
				NmrDataID idNew = new NmrDataID(newFileStr, "/");
				// Fired only when the write succeeded.
				NMRDataChangeListener.getInstance().firePropertyChange(NMRDataChangeListener.NEW_EXPERIMENT, null,
						idNew);
				
			}
		});		
		
	}
	
	private String verifyFileExit(String filePath) {
		
		// Null or empty input yields "". A path that does not exist is returned as it is.
		if (filePath == null || filePath.isEmpty())
			return "";

		File newFile = new File(filePath);
		if (newFile.exists()) {
			// 文件已存在
			SimpleDateFormat sdf = new SimpleDateFormat("_yyyy-MM-dd_HH-mm-ss");
			String dateInfo = sdf.format(new Date());
			int index = filePath.lastIndexOf(".");
			// 点号在目录部分时视为没有扩展名
			int sepIndex = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
			String outFilePath = "";
	        if (index <= sepIndex) {
	            outFilePath = filePath + dateInfo;
	        } else {
	            outFilePath = filePath.substring(0, index) + dateInfo + filePath.substring(index);
	        }	
	        return outFilePath;
		}	
		
		return filePath;
	}

	/**
	 * Extracts one trace from 2D data. A row is a clone of the trace at index, and a clone failure
	 * returns null. A column collects element index from every trace's real part [0] and imaginary
	 * part [1]. For example, 3 traces and index 2 give [t0[2], t1[2], t2[2]].
	 */
	private Trace getTrace(AbstractFidSpectrumData data, boolean isRow, int index) {
		Trace outTrace = null;
		if (!isRow) {
			int traceNum = data.getTraceNum();
			float[] realData = new float[traceNum];
			float[] imagData = new float[traceNum];
			for (int i = 0; i < traceNum; i++) {
				float[][] traceData = data.getTrace(i).getTraceData();
				realData[i] = traceData[0][index];
				imagData[i] = traceData[1][index];
			}
			outTrace = new Trace(realData, imagData);
		} else {
			try {
				outTrace = data.getTrace(index).clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return outTrace;
	}

	/**
	 * 创建Fid数据，空数据
	 * 
	 * @param acquParas
	 *            采样参数集
	 * @return 创建的fid数据，失败时为null
	 */
	private FidData createFidData(ParameterSet acquParas) {
		// The "dimension" value decides the shape. 1 gives one trace of np points, and 2 gives np1
		// traces of np points. Any other value returns a FidData with no traces and no dimension
		// set. A missing or unreadable parameter is logged and gives null.
		if (acquParas == null) {
			return null;
		}
		FidData fidData = new FidData();
		int dim = 0;
		try {
			dim = acquParas.getParameter("dimension").getIntValue();

			if (dim == 1) {
				int np = acquParas.getParameter("np").getIntValue();
				fidData.setDimension(Dimension.DIM_1);
				fidData.createTraces(np, 1);
			} else if (dim == 2) {
				int np = acquParas.getParameter("np").getIntValue();
				int np1 = acquParas.getParameter("np1").getIntValue();
				fidData.setDimension(Dimension.DIM_2);
				fidData.createTraces(np, np1);
			}

			return fidData;
		} catch (Exception e) {
			NmrLog4j.log().error("Get Dimension form acquparaset failed!");
			return null;
		}
	}	

}
