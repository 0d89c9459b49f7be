/*
 * Exposes automatic baseline correction (abs) and drift correction (dc) as commands callable from
 * Python. They work either on the data center's current workspace or on a passed WorkSpace4Python.
 * Each public method first throws StopException if the script was stopped, then runs PyCommand's
 * checks for file lock, permission, processed 1D or 2D data, spectrum presence, state and data
 * size. It then hands the file path, the tree path and the WorkSpace to a private executor, and
 * the ranged variants first turn ppm bounds into point indices with checkRange. Each executor
 * configures a fresh algorithm object from the workspace's parameter sets, runs it on the
 * SpectrumData, saves that data under the given ID and writes a processing-log entry.
 */
package com.solrotra.nmr.process.baselinecorrection.py;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyBaseLineCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.baselinecorrection.algorithm.AutoBaselineProcess;
import com.solrotra.nmr.process.baselinecorrection.algorithm.DriftCorrectProcess;
import com.solrotra.nmr.process.baselinecorrection.others.DefaultBLValue;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;

/**
 * Declares no fields of its own: every call reads its workspace from PythonDataCenter or from its
 * argument, and builds a new algorithm object.
 */
public class PyBaselineCommand extends PyCommand implements IPyBaseLineCmd {
	@Override
	public void abs() throws Exception {
		// Checked before anything else, so a stopped script raises StopException without touching
		// locks, permissions or data.
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("abs is stopped");
			throw new StopException("abs is stopped.");
		}
		NmrDPLog.proLogger().debug("PyBaselineCommand.abs() begin");

		// These checks are inherited from PyCommand and run against the current data; the support
		// call names processed 1D and 2D data.
		verifyFileLock();
		verifyPermission("Baseline Correction");
		support(ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2);
		hasSpectrumData();
		isValidState();
		// 2 << 18 is 524288. dc passes the larger 2 << 21, which is 4194304, to the same check.
		checkDataSize(2 << 18, "abs");

		// The ID's filePath and treePath tell executeAbs where to save the corrected spectrum, and
		// the workspace supplies the data and the parameters.
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();

		executeAbs(id.filePath, id.treePath, workSpace);
		NmrDPLog.proLogger().debug("PyBaselineCommand.abs() end");
	}

	@Override
	public void dc() throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("dc is stopped");
			throw new StopException("dc is stopped.");
		}
		NmrDPLog.proLogger().debug("PyBaselineCommand.dc() begin");

		verifyFileLock();
		verifyPermission("Baseline Correction");
		support(ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2);
		hasSpectrumData();
		isValidState();
		// Same checks as abs, with 4194304 (2 << 21) as the size argument.
		checkDataSize(2<<21, "dc");
		
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();

		// Runs drift correction rather than baseline fitting; see executeDc.
		executeDc(id.filePath, id.treePath, workSpace);
		NmrDPLog.proLogger().debug("PyBaselineCommand.dc() end");
	}

	@Override
	public void abs(float[] range) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("abs is stopped");
			throw new StopException("abs is stopped.");
		}
		
		NmrDPLog.proLogger().debug("PyBaselineCommand.abs(range[]) begin");
		
		// Here the data checks run before the lock and permission checks, the reverse of the order
		// in abs().
		support(ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2);
		hasSpectrumData();
		isValidState();
		checkDataSize(2 << 18, "abs");
		verifyFileLock();
		verifyPermission("Baseline Correction");
		
		// The ppm range becomes indices before any data is changed, so a bad range throws without
		// modifying the spectrum.
		int[] indexRange = checkRange(PythonDataCenter.getInstance().getCurrWorkSpace(), range);
		
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		
		executeAbs(id.filePath, id.treePath, workSpace, indexRange);
		NmrDPLog.proLogger().debug("PyBaselineCommand.abs(range[]) end");
	}
	
	/**
	 * Turns a ppm range into point indices for the given workspace. A range has 2 values for 1D
	 * or 4 for 2D; the second pair is checked against the F1 axis. It throws on a null range, a
	 * wrong length, or bounds outside [reffrq - sw, reffrq].
	 */
	private int[] checkRange(final WorkSpace ws, float[] range) throws Exception {
		if(range == null) {
			throw new Exception("The input is null");
		}
		
		if(range.length != 2 && range.length != 4) {
			throw new Exception("The length of input range must be 2 or 4.");
		}
		
		// Swaps in place, so the caller's array comes back ordered low to high. The bound check
		// and the index math below rely on range[0] <= range[1].
		if(range[0] > range[1]) {
			float temp = range[0];
			range[0] = range[1];
			range[1] = temp;
		}
		
		ParameterSet acqParamSet = ws.getParameterSet("acquparas");
		ParameterSet proParamSet = ws.getParameterSet("procparas");
		String swAppend = ParameterManager.getSpecialAcquName(ws.getCurrchannel(),
				DimensionType.D1);
		// The F2 sweep width is read from acquparas under a channel-dependent suffix for the D1
		// direction. reffrq comes from procparas as a float widened to double.
		double sw = acqParamSet.getParameter("sw" + swAppend).getDoubleValue();
		double reffrq = ParamSetUtils.getParamter(proParamSet, "reffrq").floatValue();
		// The axis spans ppmStart to reffrq, with reffrq at its high end.
		double ppmStart = reffrq - sw;
		
		int si = proParamSet.getParameter("si").getIntValue();
		// stride is the ppm width of one point. Example: sw 12 and si 1200 give a stride of 0.01.
		double stride = sw / si;
		
		// Both ends must lie on the axis, and a value equal to either edge passes.
		if(range[0] < ppmStart || range[1] > reffrq) {
			throw new Exception("The range should be between " 
					+ MathUtil.getStrForNDecimal((float)ppmStart,4)+ " and "
					+ MathUtil.getStrForNDecimal((float)reffrq,4));
		} 
		
		int[] indexRange = null;
		
		// Any dimension other than DIM_1 takes the 2D branch. For 1D data a four-value range is
		// accepted, its second pair is ignored, and the result has two entries.
		if(ws.getDimension(ParaType.PROC) == Dimension.DIM_1) {
			indexRange = new int[2];
			// Index 0 sits at reffrq, so the higher ppm bound gives the lower index. Example:
			// reffrq 10, stride 0.01 and range [2, 5] give round(5 / 0.01) = 500 and round(8 /
			// 0.01) = 800.
			indexRange[0] = (int) Math.round((reffrq - range[1]) / stride);
			indexRange[1] = (int) Math.round((reffrq - range[0]) / stride);
			
		} else {
			indexRange = new int[4];
			indexRange[0] = (int) Math.round((reffrq - range[1]) / stride);
			indexRange[1] = (int) Math.round((reffrq - range[0]) / stride);
			
			// Checked only after the first pair of indices is computed, so a two-value range on 2D
			// data throws here, still before any data is touched.
			if(range.length != 4) {
				throw new Exception("The length of input range must be 4 for 2D data.");
			}
			if(range[2] > range[3]) {
				float temp = range[2];
				range[2] = range[3];
				range[3] = temp;
			}
			
			// The F1 axis uses the D2 suffix for sw, reffrq and si alike, and it is converted the
			// same way as the first axis.
			String swAppend1 = ParameterManager.getSpecialAcquName(ws.getCurrchannel(),
					DimensionType.D2);
			double sw1 = acqParamSet.getParameter("sw" + swAppend1).getDoubleValue();
			double reffrq1 = ParamSetUtils.getParamter(proParamSet, "reffrq" + swAppend1).floatValue();
			double ppmStart1 = reffrq1 - sw1;
			
			int si1 = proParamSet.getParameter("si" + swAppend1).getIntValue();
			double stride1 = sw1 / si1;
			
			if(range[2] < ppmStart1 || range[3] > reffrq1) {
				throw new Exception("The range for F1 should be between " 
						+ MathUtil.getStrForNDecimal((float)ppmStart1,4)+ " and "
						+ MathUtil.getStrForNDecimal((float)reffrq1,4));
			}
			
			indexRange[2] = (int) Math.round((reffrq1 - range[3]) / stride1);
			indexRange[3] = (int) Math.round((reffrq1 - range[2]) / stride1);
			
		}
		// Two entries for 1D and four for 2D, ordered as first-axis start, first-axis end, F1
		// start, F1 end.
		return indexRange;
	}

	
	/**
	 * Runs MArpls automatic correction over the whole spectrum. It logs and returns false when wks
	 * is not a WorkSpace, when the processed dimension is neither 1D nor 2D, or when there is no
	 * spectrum data. Otherwise it runs the algorithm, saves the data and logs the step.
	 */
	private boolean executeAbs(final String filePath, final String treePath, final Object wks) {
		NmrDPLog.proLogger().debug("PyBaselineCommand.executeAbs() begin");
		if (wks == null || !(wks instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Illegal argument: wks"); //$NON-NLS-1$
			return false;
		}

		WorkSpace workSpace = (WorkSpace) wks;

		Dimension dimension = workSpace.getDimension(ParaType.PROC);
		if (!(dimension == Dimension.DIM_1) && !(dimension == Dimension.DIM_2)) {
			NmrDPLog.proLogger().error("Only  1 or 2  dimension is supported."); //$NON-NLS-1$
			return false;
		}

		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data."); //$NON-NLS-1$
			return false;
		}

		NmrDPLog.proLogger().info("Start auto processing"); //$NON-NLS-1$
		
		// 1D uses the iarplse cwt factor and passes a null lamda to setLamadaFactor, while 2D uses
		// the arplse cwt factor and lamda. The ranged executeAbs makes the same choice.
		Float cwtFactor = null;
		Integer lamda = null;
		if(CommonStruct.Dimension.DIM_1 == workSpace.getDimension(ParaType.PROC)) {
			cwtFactor = DefaultBLValue.iarplse_1D_cwtFactor;
			lamda = null;
		} else {
			cwtFactor = DefaultBLValue.arplse_2D_cwtFactor;
			lamda = DefaultBLValue.arplse_2D_lamda;
		}
		

		AutoBaselineProcess autoBaselineProcess = new AutoBaselineProcess();
		// procpara, procparas and acquparas are handed over together, and every setting is applied
		// before execute runs.
		autoBaselineProcess.setParams(workSpace.getParameterSet("procpara"), //$NON-NLS-1$
				workSpace.getParameterSet("procparas"), //$NON-NLS-1$
				workSpace.getParameterSet("acquparas")); //$NON-NLS-1$
		autoBaselineProcess.setBCType(2);
		autoBaselineProcess.setCwtFactor(cwtFactor);
		autoBaselineProcess.setLamadaFactor(lamda);
		autoBaselineProcess.execute(spectrumData);
		// Saving and logging happen only after execute returns, so if execute throws, nothing is
		// saved or logged.
		WorkSpaceUtils.save(spectrumData, new NmrDataID(filePath, treePath));
		DPLog.write(filePath, treePath, DPLog.getConsole(workSpace),"MArpls automatic baseline correction", ""); //$NON-NLS-1$
		NmrDPLog.proLogger().info("Finish auto processing"); //$NON-NLS-1$
		NmrDPLog.proLogger().debug("PyBaselineCommand.executeAbs() end");

		return true;
	}
	
	/**
	 * Same as the whole-spectrum executeAbs, but corrects only the index window from checkRange.
	 * Unlike that method, it throws when the range has neither 2 nor 4 entries.
	 */
	private boolean executeAbs(final String filePath, final String treePath, final WorkSpace wks, int[] range) throws Exception {
		NmrDPLog.proLogger().debug("PyBaselineCommand.executeAbs() begin");
		if (wks == null || !(wks instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Illegal argument: wks"); 
			return false;
		}

		WorkSpace workSpace = wks;

		Dimension dimension = workSpace.getDimension(ParaType.PROC);
		if (!(dimension == Dimension.DIM_1) && !(dimension == Dimension.DIM_2)) {
			NmrDPLog.proLogger().error("Only  1 or 2  dimension is supported."); 
			return false;
		}

		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data."); 
			return false;
		}

		NmrDPLog.proLogger().info("Start auto processing"); 
		
		Float cwtFactor = null;
		Integer lamda = null;
		if(CommonStruct.Dimension.DIM_1 == workSpace.getDimension(ParaType.PROC)) {
			cwtFactor = DefaultBLValue.iarplse_1D_cwtFactor;
			lamda = null;
		} else {
			cwtFactor = DefaultBLValue.arplse_2D_cwtFactor;
			lamda = DefaultBLValue.arplse_2D_lamda;
		}
		
		int startIndex_x = 0, endIndex_x = 0, startIndex_y = 0, endIndex_y = 0;
		// For 1D the y bounds stay 0, and executeForPart receives them anyway.
		if(range.length == 2) {//一维
			startIndex_x = range[0];
			endIndex_x = range[1];
		} else if(range.length == 4) { //二维
			startIndex_x = range[0];
			endIndex_x = range[1];
			startIndex_y = range[2];
			endIndex_y = range[3];
		} else {
			NmrDPLog.proLogger().error("Input range is invalid!"); 
			throw new Exception("Input range is invalid!");
		}
		
		AutoBaselineProcess autoBaselineProcess = new AutoBaselineProcess();
		autoBaselineProcess.setParams(workSpace.getParameterSet("procpara"), //$NON-NLS-1$
				workSpace.getParameterSet("procparas"), //$NON-NLS-1$
				workSpace.getParameterSet("acquparas")); //$NON-NLS-1$
		autoBaselineProcess.setBCType(2);
		autoBaselineProcess.setCwtFactor(cwtFactor);
		autoBaselineProcess.setLamadaFactor(lamda);
		
		// x takes the first index pair from checkRange and y takes the F1 pair.
		autoBaselineProcess.executeForPart(spectrumData, startIndex_x, endIndex_x, startIndex_y, endIndex_y);
		
		WorkSpaceUtils.save(spectrumData, new NmrDataID(filePath, treePath));
		DPLog.write(filePath, treePath, DPLog.getConsole(workSpace),"MArpls automatic baseline correction", ""); 
		NmrDPLog.proLogger().info("Finish auto processing"); 
		NmrDPLog.proLogger().debug("PyBaselineCommand.executeAbs() end");

		return true;
	}
	
	/**
	 * Drift correction over the whole spectrum with DriftCorrectProcess. Unlike executeAbs it does
	 * not check the dimension itself, since its callers' support check names 1D and 2D, and it
	 * logs no finish message.
	 */
	private boolean executeDc(final String filePath, final String treePath, final Object wks) {
		NmrDPLog.proLogger().debug("PyBaselineCommand.executeDc() begin");
		if (wks == null || !(wks instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return false;
		}

		WorkSpace workSpace = (WorkSpace) wks;

		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data."); //$NON-NLS-1$
			return false;
		}

		NmrDPLog.proLogger().info("Start auto processing"); //$NON-NLS-1$
		
		DriftCorrectProcess autoCorrectProcess = new DriftCorrectProcess();
		// Takes the same three parameter sets as the baseline executors, and no factors are set.
		autoCorrectProcess.setParams(workSpace.getParameterSet("procpara"), //$NON-NLS-1$
				workSpace.getParameterSet("procparas"), //$NON-NLS-1$
				workSpace.getParameterSet("acquparas")); //$NON-NLS-1$
		autoCorrectProcess.execute(spectrumData);
		
		WorkSpaceUtils.save(spectrumData, new NmrDataID(filePath, treePath));
		DPLog.write(filePath, treePath, DPLog.getConsole(workSpace),"drift correction", ""); //$NON-NLS-1$
		NmrDPLog.proLogger().debug("PyBaselineCommand.executeDc() end");

		return true;
	}
	
	/**
	 * Variant for a WorkSpace4Python passed from Python. The lock check and the save path use that
	 * object's NmrDataID, and every check gets the wrapped WorkSpace, so the data center's current
	 * selection is not consulted.
	 */
	@Override
	public void abs(Object workspace) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("abs is stopped");
			throw new StopException("abs is stopped.");
		}
		NmrDPLog.proLogger().debug("PyBaselineCommand.abs() begin");
		
		WorkSpace4Python pyWorkSpace = null;
		if (workspace != null && workspace instanceof WorkSpace4Python) {
			pyWorkSpace = (WorkSpace4Python) workspace;
		} else {
			// Null or any other type is rejected before any check runs.
			throw new IllegalArgumentException("Illegal argument: workspace");
		}

		WorkSpace workSpace = pyWorkSpace.getWorkSpace();
		
		NmrDataID workSpaceId = pyWorkSpace.getNmrDataID();
		verifyFileLock(workSpaceId);
		verifyPermission("Baseline Correction");
		support(workSpace, ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2);
		hasSpectrumData(workSpace, workSpaceId);
		isValidState(workSpace);
		checkDataSize(workSpace ,2 << 18, "abs");
		
		executeAbs(workSpaceId.filePath, workSpaceId.treePath, workSpace);
		NmrDPLog.proLogger().debug("PyBaselineCommand.abs() end");
	}

	/**
	 * Drift correction for a passed WorkSpace4Python, with the same checks and size argument as
	 * dc().
	 */
	@Override
	public void dc(Object workspace) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("dc is stopped");
			throw new StopException("dc is stopped.");
		}
		
		NmrDPLog.proLogger().debug("PyBaselineCommand.dc() begin");
		
		WorkSpace4Python pyWorkSpace = null;
		if (workspace != null && workspace instanceof WorkSpace4Python) {
			pyWorkSpace = (WorkSpace4Python) workspace;
		} else {
			throw new IllegalArgumentException("Illegal argument: workspace");
		}

		WorkSpace workSpace = pyWorkSpace.getWorkSpace();
		
		NmrDataID workSpaceId = pyWorkSpace.getNmrDataID();
		verifyFileLock(workSpaceId);
		verifyPermission("Baseline Correction");
		support(workSpace, ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2);
		hasSpectrumData(workSpace, workSpaceId);
		isValidState(workSpace);
		checkDataSize(workSpace, 2<<21, "dc");
		
		executeDc(workSpaceId.filePath, workSpaceId.treePath, workSpace);
		NmrDPLog.proLogger().debug("PyBaselineCommand.dc() end");
	}

	/**
	 * Ranged correction for a passed WorkSpace4Python. Lock and permission are checked before the
	 * data checks, as in abs(Object), and the range is converted against the wrapped workspace.
	 */
	@Override
	public void abs(Object workspace, float[] range) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("abs is stopped");
			throw new StopException("abs is stopped.");
		}
		
		NmrDPLog.proLogger().debug("PyBaselineCommand.abs(range[]) begin");
		
		WorkSpace4Python pyWorkSpace = null;
		if (workspace != null && workspace instanceof WorkSpace4Python) {
			pyWorkSpace = (WorkSpace4Python) workspace;
		} else {
			throw new IllegalArgumentException("Illegal argument: workspace");
		}

		WorkSpace workSpace = pyWorkSpace.getWorkSpace();
		
		NmrDataID workSpaceId = pyWorkSpace.getNmrDataID();
		verifyFileLock(workSpaceId);
		verifyPermission("Baseline Correction");
		support(workSpace, ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2);
		hasSpectrumData(workSpace, workSpaceId);
		isValidState(workSpace);
		checkDataSize(workSpace, 2 << 18, "abs");
		
		int[] indexRange = checkRange(workSpace, range);
		
		executeAbs(workSpaceId.filePath, workSpaceId.treePath, workSpace, indexRange);
		NmrDPLog.proLogger().debug("PyBaselineCommand.abs(range[]) end");
		
	}
}
