/*
 * Exposes peak picking and peak results to Python scripts. Each public command first checks the
 * Py4jUtil stop flag and throws StopException if it is set. Most commands then run file-lock,
 * permission and spectrum-data checks before touching the workspace. Every command has two forms:
 * one works on the current workspace and ID from PythonDataCenter, the other on those held by a
 * WorkSpace4Python passed from Python. ppa picks peaks and stores them; getPeaks and getPeaksInfo
 * read the stored peak list back as a number matrix or as text; updatePeakShow redraws the peaks
 * on the SWT display thread. getFrqb supplies the frequency bases that turn ppm into Hz for the
 * text output.
 */
package com.solrotra.nmr.analysis.peak.pycommands;

import com.solrotra.nmr.analysis.peak.Activator;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.pref.PeakPrefHelper;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyPeakCmd;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IPeakPicking2D;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.DiagramUpdate;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.text.DecimalFormat;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Holds no fields: every call reads its workspace either from PythonDataCenter or from the
 * argument, so no state is shared between calls.
 */
public class PyPeakCmd extends PyCommand implements IPyPeakCmd{

	/**
	 * Picks peaks on the current workspace and stores them. Picking starts only after the lock,
	 * permission, spectrum-data and state calls have all returned, in that order.
	 */
	@Override
	public void ppa() throws Exception {
		// Tested first, so a stopped script gets StopException before any logging, checks or
		// workspace reads happen.
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("ppa is stopped");
			throw new StopException("ppa is stopped.");
		}
		
		NmrDPLog.proLogger().debug("begin");
		verifyFileLock();//检测文件锁
		verifyPermission("Peak Picking");//脚本权限管理
		hasSpectrumData();
		isValidState();//检测当前文件可操作状态
		
		// Workspace and ID are fetched only after the checks. The dimension is read from the PROC
		// parameters, and a dimension other than 1D or 2D falls through with nothing picked.
		WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		if(ws.getDimension(ParaType.PROC) == Dimension.DIM_1)
		{ //1D
			PyPickPeak1D.pickPeaksAndSave(ws, id);
		}else if(ws.getDimension(ParaType.PROC) == Dimension.DIM_2){//2D

			// getDatas(true) supplies the real-part matrix from which the 2D picking algorithm
			// object is built.
			float[][] rawData = ws.getSpectrumData().getDatas(true);//获取实谱数据
			
			IAlgorithm algorithmImp= Activator.getAlgorithm();//获得算法实现
			// With no algorithm available from the Activator, the method returns quietly: no peaks
			// are picked and the end log line is skipped.
			if (algorithmImp == null)
				return;
			IPeakPicking2D peakPicking2D = algorithmImp.getPeakPicking2D(rawData);
			PyPickPeak2D.pickPeaksAndSave(ws, id, peakPicking2D);//保存峰并且更新图像
		}
		NmrDPLog.proLogger().debug("end");
	}
	/**
	 * Same flow as ppa(), but on the workspace and ID carried by a WorkSpace4Python from Python.
	 * The argument is cast only when it is an instance of that type.
	 */
	@Override
	public void ppa(Object workspace4Python) throws Exception {
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("ppa is stopped");
			throw new StopException("ppa is stopped.");
		}
		
		NmrDPLog.proLogger().debug("begin");
		
		//获得workspace和id
		WorkSpace4Python workSpace4Python = null;
		if(workspace4Python != null && workspace4Python instanceof WorkSpace4Python){
			workSpace4Python = (WorkSpace4Python)workspace4Python;
		}
		WorkSpace workSpace = workSpace4Python.getWorkSpace();
		NmrDataID workSpaceId = workSpace4Python.getNmrDataID();
		
		verifyFileLock(workSpaceId);//检测文件锁
		verifyPermission("Peak Picking");//脚本权限管理
		hasSpectrumData(workSpace, workSpaceId);
		// The state check runs last. Unlike ppa(), the branch below reads the dimension with
		// getDimension() and no parameter type.
		isValidState(workSpace);//检测当前文件可操作状态
		
		//信号峰检测
		if(workSpace.getDimension() == Dimension.DIM_1)
		{ //1D
			PyPickPeak1D.pickPeaksAndSave(workSpace,workSpaceId);
		}else if(workSpace.getDimension() == Dimension.DIM_2){//2D
			float[][] rawData = workSpace.getSpectrumData().getDatas(true);//获取实谱数据
			
			IAlgorithm algorithmImp= Activator.getAlgorithm();//获得算法实现
			if (algorithmImp == null)
				return;
			IPeakPicking2D peakPicking2D = algorithmImp.getPeakPicking2D(rawData);
			PyPickPeak2D.pickPeaksAndSave(workSpace, workSpaceId, peakPicking2D);//保存峰并且更新图像
		}
		NmrDPLog.proLogger().debug("end");
	}
	/**
	 * Returns the peaks already stored in the workspace's peak list and picks nothing; unlike
	 * ppa(), it skips the isValidState check. The result is null when the list is missing or
	 * empty, or when the dimension is neither 1D nor 2D.
	 */
	@Override
	public double[][] getPeaks() throws Exception {
		//返回的是处理数据层的峰，暂时没更新到界面上
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("getPeaks is stopped");
			throw new StopException("getPeaks is stopped.");
		}
			
		NmrDPLog.proLogger().debug("begin");
		
		verifyFileLock();//检测文件锁
		verifyPermission("Peak Picking");//脚本权限管理
		hasSpectrumData();
		
		WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		//判断谱对象中是否有峰
		PeakList peakList = ws.getPeakList();
		// A null list and a zero peak count both give null rather than an empty array, so Python
		// callers must test for None.
		if(peakList == null || peakList.getPeaksNum() == 0){
			return null;//如果没有，返回null
		}else{
			//如果有，获得峰数据
			List<PeakData> peaks = peakList.getPeaks();
			//判断维度
			Dimension dimension = ws.getDimension(ParaType.PROC);
			if(dimension == Dimension.DIM_1){
				//一维五列（谱号，峰号，化学位移，强度绝对值，相对强度）
				double[][] peakArray = new double[peaks.size()][5];
				// Row i holds peak i in list order, with every field stored as double; three peaks
				// give a 3x5 array.
				for(int i=0; i<peaks.size(); i++){
					PeakData currPeak = peaks.get(i);
					peakArray[i][0] = currPeak.getSpecNo();
					peakArray[i][1] = currPeak.getPeakNo();
					peakArray[i][2] = currPeak.getPpmValue();
					peakArray[i][3] = currPeak.getAbsValue();
					peakArray[i][4] = currPeak.getRatio();
				}
				return peakArray;
			}else if(dimension == Dimension.DIM_2){
				//二维六列（谱号，峰号，F2化学位移，F1化学位移，强度绝对值，相对强度）
				double[][] peakArray = new double[peaks.size()][6];
				// Column 2 takes getPpmValue (F2) and column 3 takes getPpmValue1 (F1); a list of
				// four peaks gives a 4x6 array.
				for(int i=0; i<peaks.size(); i++){
					PeakData currPeak = peaks.get(i);
					peakArray[i][0] = currPeak.getSpecNo();
					peakArray[i][1] = currPeak.getPeakNo();
					peakArray[i][2] = currPeak.getPpmValue();
					peakArray[i][3] = currPeak.getPpmValue1();
					peakArray[i][4] = currPeak.getAbsValue();
					peakArray[i][5] = currPeak.getRatio();
				}
				return peakArray;
			}
		}
		return null;
	}
	/**
	 * Same matrix layout as getPeaks(), built for a passed workspace. The column layout is chosen
	 * from getDimension() without a parameter type.
	 */
	@Override
	public double[][] getPeaks(Object workspace4Python) throws Exception {
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("getPeaks is stopped");
			throw new StopException("getPeaks is stopped.");
		}
		
		NmrDPLog.proLogger().debug("begin");
		
		//获得workspace和id
		WorkSpace4Python workSpace4Python = null;
		if(workspace4Python != null && workspace4Python instanceof WorkSpace4Python){
			workSpace4Python = (WorkSpace4Python)workspace4Python;
		}
		WorkSpace ws = workSpace4Python.getWorkSpace();
		NmrDataID wsId = workSpace4Python.getNmrDataID();
		
		verifyFileLock(wsId);//检测文件锁
		verifyPermission("Peak Picking");//脚本权限管理
		hasSpectrumData(ws, wsId);
		
		//返回之前处理好的峰
		//判断谱对象中是否有峰
		PeakList peakList = ws.getPeakList();
		if(peakList == null || peakList.getPeaksNum() == 0){
			return null;//如果没有，返回null
		}else{
			//如果有，获得峰数据
			List<PeakData> peaks = peakList.getPeaks();
			//判断维度
			Dimension dimension = ws.getDimension();
			if(dimension == Dimension.DIM_1){
				//一维五列（谱号，峰号，化学位移，强度绝对值，相对强度）
				double[][] peakArray = new double[peaks.size()][5];
				for(int i=0; i<peaks.size(); i++){
					PeakData currPeak = peaks.get(i);
					peakArray[i][0] = currPeak.getSpecNo();
					peakArray[i][1] = currPeak.getPeakNo();
					peakArray[i][2] = currPeak.getPpmValue();
					peakArray[i][3] = currPeak.getAbsValue();
					peakArray[i][4] = currPeak.getRatio();
				}
				return peakArray;
			}else if(dimension == Dimension.DIM_2){
				//二维六列（谱号，峰号，F2化学位移，F1化学位移，强度绝对值，相对强度）
				double[][] peakArray = new double[peaks.size()][6];
				for(int i=0; i<peaks.size(); i++){
					PeakData currPeak = peaks.get(i);
					peakArray[i][0] = currPeak.getSpecNo();
					peakArray[i][1] = currPeak.getPeakNo();
					peakArray[i][2] = currPeak.getPpmValue();
					peakArray[i][3] = currPeak.getPpmValue1();
					peakArray[i][4] = currPeak.getAbsValue();
					peakArray[i][5] = currPeak.getRatio();
				}
				return peakArray;
			}
		}
		return null;
	}
	/**
	 * Builds a text table of the stored peaks: a "Peak List:" header, then one line per peak, all
	 * ending in CRLF. It returns an empty string, not null, when there are no peaks.
	 */
	@Override
	public String getPeaksInfo() throws Exception {
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("getPeaks is stopped");
			throw new StopException("getPeaks is stopped.");
		}
			
		NmrDPLog.proLogger().debug("begin");
		
		verifyFileLock();//检测文件锁
		verifyPermission("Peak Picking");//脚本权限管理
		hasSpectrumData();
		
		WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		//判断谱对象中是否有峰
		PeakList peakList = ws.getPeakList();
		if(peakList == null || peakList.getPeaksNum() == 0){
			return "";//如果没有，返回空的String
		}else{
			//如果有，获得峰数据
			List<PeakData> peaks = peakList.getPeaks();
			// ppm precision follows the peak preference setting, while Hz values always use 2
			// decimals.
			int ppmDigits = PeakPrefHelper.getshowDigits();
			int hzDigits = 2;
			//百分比格式
			DecimalFormat format4_per = new DecimalFormat("0.00%");
			
			//获得频率基准frqb和frqb1,方便计算多维的hz值
			double[] frqbs = getFrqb(ws);
			//判断一维谱图的种类（单谱还是阵列谱）
			boolean isArray = (ws.getDimension(ParaType.PROC) == Dimension.DIM_1) &&
					(ws.getSpectrumData().getTraceList().size() > 1);
			
			// isArray is true only for a 1D workspace with more than one trace, and only then does
			// each line include the spectrum number.
			StringBuffer infoBuffer = new StringBuffer();
			infoBuffer.append("Peak List: \r\n");
			//判断维度
			Dimension dimension = ws.getDimension(ParaType.PROC);
			if(dimension == Dimension.DIM_1){
				//一维
				for(int i=0; i<peaks.size(); i++){
					PeakData currPeak = peaks.get(i);
					
					String specNo =  String.valueOf(currPeak.getSpecNo());//谱号
					String peakNo =  String.valueOf(currPeak.getPeakNo());//峰号
					String intensity = format4_per.format(currPeak.getRatio());//强度
					// The Hz value is ppm times the first frequency base, cast to float before
					// formatting. For example, 7.26 ppm with a base of 400.0 gives 2904.0, shown
					// with 2 decimals.
					String ppmValue = MathUtils.getStrForNDecimal(currPeak.getPpmValue(), ppmDigits);//化学位移
					//化学位移*基准=hz值
					String hzValue = MathUtils.getStrForNDecimal((float)(currPeak.getPpmValue()*frqbs[0]), hzDigits);
					// Array spectra fill the five-argument peakInfo template. A single 1D spectrum
					// uses the peakInfo2D template with four arguments and leaves out the spectrum
					// number.
					if(isArray){
						infoBuffer.append(NLS.bind(Messages.PyPeakCmd_peakInfo, new String[]{peakNo, specNo, intensity, ppmValue, hzValue}));
					}else{
						infoBuffer.append(NLS.bind(Messages.PyPeakCmd_peakInfo2D, new String[]{peakNo, intensity, ppmValue, hzValue}));
					}
					infoBuffer.append("\r\n");
				}
			}else if(dimension == Dimension.DIM_2){
				//二维
				for(int i=0; i<peaks.size(); i++){
					PeakData currPeak = peaks.get(i);
					String peakNo =  String.valueOf(currPeak.getPeakNo());//峰号
					String intensity = format4_per.format(currPeak.getRatio());//强度
					String ppmValue = MathUtils.getStrForNDecimal(currPeak.getPpmValue(), ppmDigits);//化学位移F2
					String ppmValue1 = MathUtils.getStrForNDecimal(currPeak.getPpmValue1(), ppmDigits);//化学位移F1
					//化学位移*基准=hz值
					String hzValue = MathUtils.getStrForNDecimal((float)(currPeak.getPpmValue()*frqbs[0]), hzDigits);//F2
					// The F1 Hz value uses frqbs[1], which getFrqb leaves at 0 when the second
					// base parameter is absent; the product is then zero.
					String hzValue1 = MathUtils.getStrForNDecimal((float)(currPeak.getPpmValue1()*frqbs[1]),hzDigits);//F1

					// Each ppm and Hz field packs the F2 and F1 values into one space-separated
					// string, such as "7.26 3.50", so 2D lines also fit the four-argument
					// template.
					infoBuffer.append(NLS.bind(Messages.PyPeakCmd_peakInfo2D,
							new String[]{peakNo, intensity, ppmValue+" "+ppmValue1, hzValue+" "+hzValue1}));
					infoBuffer.append("\r\n");
				}
			}
			return infoBuffer.toString();
		}
	}
	/**
	 * Produces the same text as getPeaksInfo() for a passed workspace. isArray still reads the
	 * PROC dimension, while the branch below uses getDimension().
	 */
	@Override
	public String getPeaksInfo(Object workspace4Python) throws Exception {
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("getPeaks is stopped");
			throw new StopException("getPeaks is stopped.");
		}
		
		NmrDPLog.proLogger().debug("begin");
		
		//获得workspace和id
		WorkSpace4Python workSpace4Python = null;
		if(workspace4Python != null && workspace4Python instanceof WorkSpace4Python){
			workSpace4Python = (WorkSpace4Python)workspace4Python;
		}
		WorkSpace ws = workSpace4Python.getWorkSpace();
		NmrDataID wsId = workSpace4Python.getNmrDataID();
		
		verifyFileLock(wsId);//检测文件锁
		verifyPermission("Peak Picking");//脚本权限管理
		hasSpectrumData(ws, wsId);
		
		//返回之前处理好的峰
		//判断谱对象中是否有峰
		PeakList peakList = ws.getPeakList();
		if(peakList == null || peakList.getPeaksNum() == 0){
			return "";
		}else{
			//如果有，获得峰数据
			List<PeakData> peaks = peakList.getPeaks();
			int ppmDigits = PeakPrefHelper.getshowDigits();
			int hzDigits = 2;
			//百分比格式
			DecimalFormat format4_per = new DecimalFormat("0.00%");
			
			//获得频率基准frqb和frqb1,方便计算多维的hz值
			double[] frqbs = getFrqb(ws);
			//判断一维谱图的种类（单谱还是阵列谱）
			boolean isArray = (ws.getDimension(ParaType.PROC) == Dimension.DIM_1) &&
					(ws.getSpectrumData().getTraceList().size() > 1);
			
			StringBuffer infoBuffer = new StringBuffer();
			infoBuffer.append("Peak List: \r\n");
			//判断维度
			Dimension dimension = ws.getDimension();
			if(dimension == Dimension.DIM_1){
				//一维
				for(int i=0; i<peaks.size(); i++){
					PeakData currPeak = peaks.get(i);
					String specNo =  String.valueOf(currPeak.getSpecNo());//谱号
					String peakNo =  String.valueOf(currPeak.getPeakNo());//峰号
					String intensity = format4_per.format(currPeak.getRatio());//强度
					String ppmValue = MathUtils.getStrForNDecimal(currPeak.getPpmValue(), ppmDigits);//化学位移
					//化学位移*基准=hz值
					String hzValue = MathUtils.getStrForNDecimal((float)(currPeak.getPpmValue()*frqbs[0]), hzDigits);
					if(isArray){
						infoBuffer.append(NLS.bind(Messages.PyPeakCmd_peakInfo, new String[]{peakNo, specNo, intensity, ppmValue, hzValue}));
					}else{
						infoBuffer.append(NLS.bind(Messages.PyPeakCmd_peakInfo2D, new String[]{peakNo, intensity, ppmValue, hzValue}));
					}
					infoBuffer.append("\r\n");
				}
			}else if(dimension == Dimension.DIM_2){
				//二维
				for (int i = 0; i < peaks.size(); i++) {
					PeakData currPeak = peaks.get(i);
					String peakNo = String.valueOf(currPeak.getPeakNo());//峰号
					String intensity = format4_per.format(currPeak.getRatio());//强度
					String ppmValue = MathUtils.getStrForNDecimal(currPeak.getPpmValue(), ppmDigits);//化学位移F2
					String ppmValue1 = MathUtils.getStrForNDecimal(currPeak.getPpmValue1(), ppmDigits);//化学位移F1
					//化学位移*基准=hz值
					String hzValue = MathUtils.getStrForNDecimal((float)(currPeak.getPpmValue()*frqbs[0]), hzDigits);//F2
					String hzValue1 = MathUtils.getStrForNDecimal((float)(currPeak.getPpmValue1()*frqbs[1]),	hzDigits);//F1

					infoBuffer.append(NLS.bind(Messages.PyPeakCmd_peakInfo2D,
							new String[]{peakNo, intensity, ppmValue+" "+ppmValue1, hzValue+" "+hzValue1}));
					infoBuffer.append("\r\n");
				}
			}
			return infoBuffer.toString();
		}
	}
	/**
	 * Redraws the peaks in the editor for the current data. It makes no lock, permission or data
	 * checks, and does no UI work at all when the peak list is null or empty.
	 */
	@Override
	public void updatePeakShow() throws StopException {
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("updatePeakShow is stopped");
			throw new StopException("updatePeakShow is stopped.");
		}
		
		NmrDPLog.proLogger().debug("begin");
		
		// Both values are final so the Runnable below can capture them.
		final NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		final WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		
		//当波峰不为空，更新波峰显示。否则不操作。
		PeakList peakList = ws.getPeakList();
		if(peakList == null || peakList.getPeaks().isEmpty()){
			return;
		}
	
		// asyncExec queues the redraw on the SWT display thread and returns at once. The end log
		// and the method's return therefore come before the redraw runs, and errors inside run()
		// never reach the Python caller.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				
				NMREditor editor = DPUtils.getNmrEditor(id);
				// When no editor is open for this ID, the tree path is logged and the redraw ends
				// there.
				if (editor == null) {
					NmrDPLog.proLogger().info("Get NMREditor failed: " + id.treePath);
					return;
				}
				
				// Page 4 is added before the show style is read. The diagram data is reloaded only
				// when the style is not 1.
				editor.addPage(4);//添加页面4
				
				DiagEditorInput editorInput = (DiagEditorInput) editor.getEditorInput();
				int showStyle = editorInput.getShowStyle();
				if (showStyle != 1) {
					DiagramUpdate.UpdateData(id, true);
				}
				
				DiagCommonEditor diagCommonEditor = DPUtils.getFidSpecPage(id);
				if (diagCommonEditor == null) {
					return;
				}
				diagCommonEditor.getDataSetNodes();
				// A 1D page can hold several data nodes, and each node's render is reset. A page
				// of any other type than these two gets no peak reset, but the parameter update
				// below still runs.
				if (diagCommonEditor instanceof DiagEditorPage) {
					//一维
					List<DiagData> diagDatas = ((DiagEditorPage) diagCommonEditor).getDataSetNodes();
					for(DiagData diagData : diagDatas){
						DiagFigRender figRender = (DiagFigRender) diagData.getFigureRender();
						figRender.setShowPeaks(false);//切换显示状态以刷新图像
						figRender.setShowPeaks(true);
					}
				} else if (diagCommonEditor instanceof DiagEditorPage2D) {
					//二维
					DiagData2D data2d = ((DiagEditorPage2D) diagCommonEditor).getDiagData2d();
					// The 2D page has a single data object, and its render gets the same
					// off-then-on toggle as the 1D renders.
					DiagFigRender2D figRender2D = (DiagFigRender2D) data2d
							.getFigureRender();
					figRender2D.setShowPeaks(false);
					figRender2D.setShowPeaks(true);
				}
				
				// Last, the show_spec parameter in the specshowparas set is set to the string
				// "true". A missing set or parameter is skipped without notice.
				ParameterSet  specParas = ws.getParameterSet("specshowparas");
				if (specParas != null) {
				  Parameter showPeakPara = specParas.getParameter("show_spec");//要更新的参数
				  if (showPeakPara != null) showPeakPara.setValue(String.valueOf(true));
				}
				
			}
		});
		NmrDPLog.proLogger().debug("end");
	}
	/**
	 * Performs the same asynchronous redraw as updatePeakShow(), for the editor bound to the
	 * passed workspace's ID.
	 */
	@Override
	public void updatePeakShow(Object workspace4Python) throws StopException {
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("updatePeakShow is stopped");
			throw new StopException("updatePeakShow is stopped.");
		}
		
		NmrDPLog.proLogger().debug("begin");
		
		//获得workspace和id
		WorkSpace4Python workSpace4Python = null;
		if(workspace4Python != null && workspace4Python instanceof WorkSpace4Python){
			workSpace4Python = (WorkSpace4Python)workspace4Python;
		}
		// Both values are final for capture by the Runnable below.
		final WorkSpace ws = workSpace4Python.getWorkSpace();
		final NmrDataID id = workSpace4Python.getNmrDataID();
		
		//当波峰不为空，更新波峰显示。否则不操作。
		PeakList peakList = ws.getPeakList();
		if(peakList == null || peakList.getPeaks().isEmpty()){
			return;
		}
	
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				
				NMREditor editor = DPUtils.getNmrEditor(id);
				if (editor == null) {
					NmrDPLog.proLogger().info("Get NMREditor failed: " + id.treePath);
					return;
				}
				
				editor.addPage(4);//添加页面4
				
				DiagEditorInput editorInput = (DiagEditorInput) editor.getEditorInput();
				int showStyle = editorInput.getShowStyle();
				if (showStyle != 1) {
					DiagramUpdate.UpdateData(id, true);
				}
				
				DiagCommonEditor diagCommonEditor = DPUtils.getFidSpecPage(id);
				if (diagCommonEditor == null) {
					return;
				}
				diagCommonEditor.getDataSetNodes();
				if (diagCommonEditor instanceof DiagEditorPage) {
					//一维
					List<DiagData> diagDatas = ((DiagEditorPage) diagCommonEditor).getDataSetNodes();
					for(DiagData diagData : diagDatas){
						DiagFigRender figRender = (DiagFigRender) diagData.getFigureRender();
						figRender.setShowPeaks(false);//切换显示状态以刷新图像
						figRender.setShowPeaks(true);
					}
				} else if (diagCommonEditor instanceof DiagEditorPage2D) {
					//二维
					DiagData2D data2d = ((DiagEditorPage2D) diagCommonEditor).getDiagData2d();
					DiagFigRender2D figRender2D = (DiagFigRender2D) data2d
							.getFigureRender();
					figRender2D.setShowPeaks(false);
					figRender2D.setShowPeaks(true);
				}
				
				ParameterSet  specParas = ws.getParameterSet("specshowparas");
				if (specParas != null) {
					Parameter showPeakPara = specParas.getParameter("show_spec");
					if (showPeakPara != null) 
						showPeakPara.setValue(String.valueOf(true));
				}
			}
		});
		NmrDPLog.proLogger().debug("end");
	}
	/**
	 * 获取第一个频率（F2或者f1）和第二个频率（F1）的基准frqb
	 */
	private double[] getFrqb(WorkSpace ws) throws Exception{
		//1.获取当前核、获取第一个频率基准frqb1
		int currChannel = ws.getCurrchannel();
		// Both name suffixes come from the current channel and the STATUS dimension functions: D1
		// for the first base and D2 for the second. Each suffix is appended to "frqb" to form the
		// name of an ACQU parameter.
		String nucAppend_1 = ParameterManager.getNucAppendName(currChannel,
				DimensionType.D1,ws.getDimFns(ParaStatus.STATUS));//当前核，当前频率基准
		String nucAppend_2 = ParameterManager.getNucAppendName(currChannel,
				DimensionType.D2,ws.getDimFns(ParaStatus.STATUS));
		// Both parameters are read from the STATUS view of the ACQU parameters, not from the
		// processing set.
		Parameter frqbPara = ws.getParameter(ParaStatus.STATUS, ParaType.ACQU, "frqb"+nucAppend_1);//acqu文件中的第1个频率基准
		Parameter frqb1Para = ws.getParameter(ParaStatus.STATUS, ParaType.ACQU, "frqb"+nucAppend_2);
		double frqbValue = 0;
		double frqb1Value = 0;
		frqbValue = frqbPara.getDoubleValue();
		// A missing second parameter leaves the second base at 0, which 1D output never uses. The
		// first parameter has no such fallback and is read directly.
		if(frqb1Para!=null)
			frqb1Value = frqb1Para.getDoubleValue();
		
		// Index 0 holds the first base and index 1 the second, the order that getPeaksInfo relies
		// on for F2 and F1.
		return new double[]{frqbValue, frqb1Value};
	}

}
