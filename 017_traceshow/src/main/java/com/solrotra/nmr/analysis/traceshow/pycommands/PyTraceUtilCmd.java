/*
 * Exposes Python commands that cut one range of points from each trace of a 2D FID and join the
 * pieces into a single 1D FID. The result is written as a new .nmr file next to the active data
 * set. Each makePS variant first checks the stop flag and the file lock, Export permission, FID
 * presence, state and 2D-only support. It then stores a 0-based point range in static fields of
 * ExportTraceUtils. That range comes either from the dropts, sfidp and swhz/swhz1 parameters or
 * from the 1-based indices the caller gives. executeByPython and jointFidData read those static
 * fields back, so the range must be set right before each export. The new workspace gets its
 * parameters from a bundled template and from the source. It is written with WnmrOut and announced
 * as a new experiment.
 */
package com.solrotra.nmr.analysis.traceshow.pycommands;

import com.solrotra.nmr.analysis.traceshow.helper.ExportTraceUtils;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyTraceUtilCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.NMRDataChangeListener;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PyTraceUtilCmd extends PyCommand implements IPyTraceUtilCmd {

	/*
	 * With parameters dropts,sfidp,swhz
	 * 2D data only
	 * (non-Javadoc)
	 * @see com.solrotra.nmr.common.interfaces.py.IPyTraceUtilCmd#makePS()
	 */
	@Override
	public String makePS() throws Exception {
		//序列停止，抛异常结束脚本
		if (Py4jUtil.isStopped()) {
			throw new StopException("makePS is stopped.");
		}

		// These checks come first, so a refused call throws before any export state in
		// ExportTraceUtils is changed.
		verifyFileLock();
		verifyPermission("Export");
		hasFidData();
		isValidState();
		// Only processing on 2D data is accepted, because the export joins the traces of a 2D FID.
		support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] { CommonStruct.Dimension.DIM_2 });

		WorkSpace currentWS = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (currentWS == null) {
			throw new StopException("Current workspace is null.");
		}
		return export1DFidFile(currentWS);
	}

	/*
	 * With a given start and end index
	 * 2D data only
	 */
	@Override
	public String makePS(int startIndex, int endIndex) throws Exception {
		//序列停止，抛异常结束脚本
		if (Py4jUtil.isStopped()) {
			throw new StopException("makePS is stopped.");
		}

		verifyFileLock();
		verifyPermission("Export");
		hasFidData();
		isValidState();
		support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] { CommonStruct.Dimension.DIM_2 });

		WorkSpace currentWS = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (currentWS == null) {
			throw new StopException("Current workspace is null.");
		}
		// The indices are passed on as the script gave them, 1-based and inclusive; conversion
		// happens in the helper.
		return export1DFidFile(currentWS, startIndex, endIndex);
	}



	/*
	 * Index range from 1.dropts 2.sfidp 3.swhz
	 */
	private String export1DFidFile(WorkSpace currentWS) throws Exception {

		// Only a missing "dropts" is turned into a readable message. A missing sfidp, swhz or
		// swhz1 surfaces as whatever exception the lookup throws.
		int dropts = 0;
		try {
			dropts = currentWS.getParameterSet("acquparas").getParameter("dropts").getIntValue();
		} catch (Exception e) {
			throw new Exception("Parameter 'dropts' missing");
		}
		int sfidp = currentWS.getParameterSet("procparas").getParameter("sfidp").getIntValue();
		int swhz = currentWS.getParameterSet("acquparas").getParameter("swhz").getIntValue();
		int swhz1 = currentWS.getParameterSet("acquparas").getParameter("swhz1").getIntValue();
		// The range starts after the dropped and shifted points and spans swhz/swhz1 points, using
		// integer division. For example, sfidp 0, dropts 10, swhz 2000 and swhz1 100 give 10..29,
		// which is 20 points.
		ExportTraceUtils.startIndexX_ExportFid = sfidp + dropts;
		ExportTraceUtils.endIndexX_ExportFid = sfidp + dropts + swhz / swhz1 - 1;

		return executeByPython(currentWS);
	}

	/*
	 * Index range from 1-based start and end index
	 */
	private String export1DFidFile(WorkSpace currentWS, int startIndex, int endIndex) throws Exception {
		// This converts to 0-based inclusive indices. For example, 1 and 100 become 0..99.
		ExportTraceUtils.startIndexX_ExportFid = startIndex - 1;
		ExportTraceUtils.endIndexX_ExportFid = endIndex - 1;

		return executeByPython(currentWS);
	}

	private String executeByPython(WorkSpace currentWS) throws Exception {

		// The start must be strictly below the end. Equal indices are rejected as well, so at
		// least two points are exported per trace.
		if(ExportTraceUtils.startIndexX_ExportFid - ExportTraceUtils.endIndexX_ExportFid >= 0) {
			throw new Exception("End subscript less than or equal to start subscript");
		}

		// extract acqupara template
		String fileName = "PROTON1.jar";
		String relativePath = "/2dTo1dTemplate";
		String destPath = SystemPathManager.getDataPath().getAbsolutePath();
		// The template folder is copied from this class's resources into the data path on every
		// call, and the template file is then read from that copy.
		ConfigFileManager.copyPathToSystem(getClass(), relativePath, new File(destPath));
		String path_template = SystemPathManager.getDataPath().getAbsolutePath() + relativePath;
		File file_template = new File(path_template, fileName);

		// acquisition parameters
		Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(file_template);
		ParameterSet acquActiveParaSet = null;
		ParameterSet procActiveParaSet = null;
		ParameterSet acquStatusParaSet = null;
		ParameterSet procStatusParaSet = null;
		WorkSpace newExp = null;
		File file1 = null;

		String pulseSequence = TemplateProvider.getInstance().getPulseSequence(file_template);
		// The active sets are cloned from the template's "acqupara" and "procpara" entries. The
		// status sets are cloned from those and renamed "acquparas" and "procparas", so all four
		// start with the template values.
		acquActiveParaSet = ((ParameterSet) map.get("acqupara")).clone();
		procActiveParaSet = ((ParameterSet) map.get("procpara")).clone();
		acquStatusParaSet = acquActiveParaSet.clone();
		acquStatusParaSet.setName("acquparas");
		procStatusParaSet = procActiveParaSet.clone();
		procStatusParaSet.setName("procparas");

		//获取起始和终止行号、当前行数
		int traceNum = currentWS.getFidData().getTraceNum();
		int pointNum = currentWS.getFidData().getPointNum();
		// The trace range covers every trace from 0 to traceNum-1. Each trace therefore receives
		// the same point range below.
		ExportTraceUtils.maxIndex_ExportFid = pointNum - 1;
		ExportTraceUtils.maxTraceNum_ExportFid = traceNum - 1;
		ExportTraceUtils.startITraceNum_ExportFid = 0;
		ExportTraceUtils.endTraceNum_ExportFid = traceNum - 1;
		// Holds two ints per trace: start at 2*i and end at 2*i+1. For example, 3 traces with
		// range 0..99 give {0,99,0,99,0,99}.
		int[] startendindexs = new int[traceNum * 2];
		for (int i = 0; i < traceNum; i++) {
			if (i >= ExportTraceUtils.startITraceNum_ExportFid && i <= ExportTraceUtils.endTraceNum_ExportFid) {
				startendindexs[i * 2] = ExportTraceUtils.startIndexX_ExportFid;
				startendindexs[i * 2 + 1] = ExportTraceUtils.endIndexX_ExportFid;
			} else {
				startendindexs[i * 2] = 0;
				startendindexs[i * 2 + 1] = 0;
			}
		}
		ExportTraceUtils.start_end_indexs = startendindexs;

		/*
		 * 确定导出路径文件夹 文件名由默认文件名变成xxx(index)和xxx(trace)
		 */
		String path = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;
		// Only the file name's length is cut off, so the directory keeps its trailing separator.
		// For example, "/d/a.nmr" gives "/d/".
		ExportTraceUtils.exportFidDir = path.substring(0, path.length() - new File(path).getName().length()); 
		StringBuilder sb = new StringBuilder(new File(path).getName());
		// Inserts before the last four characters, taking them as the extension. "a.nmr" with
		// range 0..99 and 3 traces becomes "a(index_1-100)(trace_1-3).nmr"; a shorter name gets
		// the text in front.
		sb.insert(Math.max(sb.length() - 4, 0), "(index_" + (ExportTraceUtils.startIndexX_ExportFid + 1) + "-"
				+ (ExportTraceUtils.endIndexX_ExportFid + 1) + ")(trace_1-" + currentWS.getFidData().getTraceNum() + ")");
		ExportTraceUtils.exportName_AreaJoint = sb.toString();

		/*
		 * 导出方法
		 */
		file1 = new File(ExportTraceUtils.exportFidDir + ExportTraceUtils.exportName_AreaJoint);
		// The name is replaced with a numbered variant while the file already exists, so an
		// existing export is not overwritten.
		file1 = checkFileExists(file1);

		// The new workspace starts from the template sets. The parameters listed in
		// "outparaDirectDim.ini" are then copied from the source by the helper.
		newExp = new WorkSpace("temp", acquActiveParaSet, acquStatusParaSet, procActiveParaSet, procStatusParaSet);
		ExportTraceUtils.matchUpPara(currentWS, newExp, "outparaDirectDim.ini");

		int[] start_end_indexs = ExportTraceUtils.start_end_indexs;
		//获取新data的acquisition参数acqtime的值
		int currChannel = currentWS.getCurrchannel();
		// The source acqtime is stored under the direct-dimension (D1) acquisition suffix of the
		// current channel, and the value is cast as a Double.
		String swAppend_1 = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);//sw

		double oldacqtime = (Double) currentWS.getParameterSet("acquparas").getParameter("acqtime" + swAppend_1).getValue();
		double newacqtime = 0;
		// 调用每条trace的所有point数目
		List<Trace> list = currentWS.getFidData().getTraceList();
		for (int i = 0; i < list.size(); i++) {
			int length = list.get(i).getRealData().length;

			int start = start_end_indexs[i * 2];
			int end = start_end_indexs[i * 2 + 1];

			// Sums each trace's acqtime scaled by the kept width, end - start + 1, counted like np
			// below. For acqtime 0.5, width 256 and 1024 points, that adds 0.5*256/1024 per trace.
			if (start != end)
				newacqtime = newacqtime + oldacqtime * (Math.abs(end - start) + 1) / length;
		}

		//调整处理参数si与acquisition参数sw之间的匹配
		int np1 = currentWS.getParameterSet("acquparas").getParameter("np1").getIntValue();
		int swhz = currentWS.getParameterSet("acquparas").getParameter("swhz").getIntValue();
		int swhz1 = currentWS.getParameterSet("acquparas").getParameter("swhz1").getIntValue();
		// For example, np1 2048, swhz 5000 and swhz1 1000 give 10240. Doubling from 4096 then
		// yields 16384.
		int newSi = (np1 * swhz) / swhz1;//np*sw
		int minValue = 4096;
		while (minValue < newSi) {
			minValue = minValue * 2;
		}
		newSi = minValue;//大于等于np*sw的最小的2的n次方（至少4096）
		// Each value is set on both the active and the status set names, so both views of the new
		// workspace agree.
		newExp.getParameterSet("acqupara").getParameter("acqtime").setValue(newacqtime);
		newExp.getParameterSet("acquparas").getParameter("acqtime").setValue(newacqtime);
		newExp.getParameterSet("procpara").getParameter("sfidp").setValue(0);
		newExp.getParameterSet("procparas").getParameter("sfidp").setValue(0);
		newExp.getParameterSet("procpara").getParameter("si").setValue(newSi);
		newExp.getParameterSet("procparas").getParameter("si").setValue(newSi);

		List<Trace> fidTraces = new CopyOnWriteArrayList<Trace>();
		// Argument 1 selects the real parts and 0 the imaginary parts. Both are joined with the
		// same ranges into one trace.
		float[] real = jointFidData(currentWS, 1);
		float[] image = jointFidData(currentWS, 0);
		fidTraces.add(new Trace(real, image));

		// This uses the same formula as the length computed in jointFidData, so np equals the
		// length of the joined arrays.
		int np = 0;
		for (int i = 0; i < start_end_indexs.length / 2; i++) {
			int start = start_end_indexs[2 * i];
			int end = start_end_indexs[2 * i + 1];
			if (start != end) {
				np = np + Math.abs(end - start) + 1;
			}
		}

		acquActiveParaSet.getParameter("np").setValue(np);
		acquStatusParaSet.getParameter("np").setValue(np);

		FidData fidData = new FidData("fid", CommonStruct.Dimension.DIM_1, fidTraces);
		newExp.setFidData(fidData);
		newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, pulseSequence);
		newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, pulseSequence);
		// The UI parameter sets of the source are added unchanged to the new workspace.
		newExp.addParameterSet(currentWS.getParameterSet("procparas_ui"));
		newExp.addParameterSet(currentWS.getParameterSet("acquparas_ui"));
		WnmrOut out = new WnmrOut();
		// Writes the HDF5 file under the current user name. A false result aborts the command with
		// an exception.
		if (!out.createHDF5File(file1, newExp, NmrUser.username, null, false)) {
			throw new Exception("Filed to create nmr file");
		}

		NmrDataID id = new NmrDataID(file1.getAbsolutePath(), "/");
		// Listeners are told about the new file through its path and root node "/". The path is
		// then returned to the script.
		NMRDataChangeListener.getInstance().firePropertyChange(NMRDataChangeListener.NEW_EXPERIMENT, null, id);

		return file1.getAbsolutePath();
	}

	/**
	 * Finds a free file name by recursion. If "x(trace_1-3).nmr" exists, it tries
	 * "x(trace_1-3)_2.nmr". If that also exists, it tries "_3.nmr", and so on until a name is
	 * free.
	 */
	private File checkFileExists(File file) {
		if (file == null) {
			return null;
		}
		if (!file.exists()) {
			return file;
		}
		String path = file.getAbsolutePath();
		// A ")_" marks a name that already carries a counter. Without one, the text after the last
		// ")" is replaced by "_2.nmr".
		int index = path.lastIndexOf(")_");
		if (index == -1) {
			path = path.substring(0, path.lastIndexOf(")") + 1) + "_2.nmr";
		} else {
			int oldNo;
			int numStart = path.lastIndexOf("_") + 1;
			int numEnd = path.lastIndexOf(".");
			// This keeps at least one character between "_" and the end index when no dot follows
			// the last "_".
			if (numEnd < numStart + 1) {
				numEnd = numStart + 1;
			}
			oldNo = Integer.parseInt(path.substring(numStart, numEnd));
			path = path.substring(0, path.lastIndexOf("_") + 1) + (oldNo + 1) + ".nmr";
		}
		File newFile = new File(path);
		return checkFileExists(newFile);
	}

	/**
	 * 按各trace的起止下标拼接实部或虚部数据
	 */
	private float[] jointFidData(WorkSpace wks, int realOrImage) {
		// Reads the ranges stored in ExportTraceUtils by executeByPython. It returns null when the
		// number of pairs differs from the number of traces.
		int[] start_end_indexs = ExportTraceUtils.start_end_indexs;
		if (start_end_indexs.length / 2 != wks.getFidData().getTraceList().size()) {
			return null;
		}
		int length = 0;
		for (int i = 0; i < start_end_indexs.length / 2; i++) {
			int start = start_end_indexs[2 * i];
			int end = start_end_indexs[2 * i + 1];
			if (start != end) {
				length = length + Math.abs(end - start) + 1;
			}
		}
		// The size is the sum of end-start+1 over the traces, and pairs with start equal to end
		// add nothing. For example, 3 traces with 0..99 give 300 floats, and trace 1 lands at
		// offset 100.
		float result[] = new float[length];
		int index = 0;
		for (int i = 0; i < start_end_indexs.length / 2; i++) {
			int start = start_end_indexs[2 * i];
			int end = start_end_indexs[2 * i + 1];
			Trace trace = wks.getFidData().getTraceList().get(i);
			float[] data = null;
			if (realOrImage == 1) {
				data = trace.getRealData();
			} else {
				data = trace.getImagData();
			}
			int copylen = 0;
			if (start != end) {
				copylen = Math.abs(end - start) + 1;
			}
			// Copies from start upward, which relies on start being below end, as checked in
			// executeByPython.
			System.arraycopy(data, start, result, index, copylen);
			index = index + copylen;
		}
		return result;
	}

	@Override
	public String makePS(Object workspace4Python) throws Exception {
		// 序列停止，抛异常结束脚本
		if (Py4jUtil.isStopped()) {
			throw new StopException("makePS is stopped.");
		}

		WorkSpace4Python pyWorkSpace = null;
		// The object is only used when it is a WorkSpace4Python. The workspace and its id are then
		// taken from it.
		if (workspace4Python != null && workspace4Python instanceof WorkSpace4Python) {
			pyWorkSpace = (WorkSpace4Python) workspace4Python;
		}

		WorkSpace currentWS = pyWorkSpace.getWorkSpace();
		NmrDataID currentWSid = pyWorkSpace.getNmrDataID();

		// Here the checks use the workspace and data id supplied by the script instead of the data
		// center's current workspace.
		verifyFileLock(currentWSid);
		verifyPermission("Export");
		hasFidData(currentWS);
		isValidState(currentWS);
		support(currentWS, CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] { CommonStruct.Dimension.DIM_2 });

		if (currentWS == null) {
			throw new StopException("Current workspace is null.");
		}
		return export1DFidFile(currentWS);
	}

	@Override
	public String makePS(Object workspace4Python, int startIndex, int endIndex) throws Exception {
		// 序列停止，抛异常结束脚本
		if (Py4jUtil.isStopped()) {
			throw new StopException("makePS is stopped.");
		}

		WorkSpace4Python pyWorkSpace = null;
		if (workspace4Python != null && workspace4Python instanceof WorkSpace4Python) {
			pyWorkSpace = (WorkSpace4Python) workspace4Python;
		}

		WorkSpace currentWS = pyWorkSpace.getWorkSpace();
		NmrDataID currentWSid = pyWorkSpace.getNmrDataID();

		verifyFileLock(currentWSid);
		verifyPermission("Export");
		hasFidData(currentWS);
		isValidState(currentWS);
		support(currentWS, CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] { CommonStruct.Dimension.DIM_2 });

		if (currentWS == null) {
			throw new StopException("Current workspace is null.");
		}
		return export1DFidFile(currentWS, startIndex, endIndex);
	}

}
