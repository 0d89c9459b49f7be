/*
 * Runs automatic baseline correction on spectrum data, either over the whole data set (execute) or
 * over an index window (executeForPart). Both read the dimension from the acquisition parameters,
 * and a processing "procdim" overrides it. One-dimensional traces are passed to
 * BCMultThreadManager, while two-dimensional data goes straight to the IAlgorithm 2D routines on
 * the real-part matrix. bcType, cwtFactor and lamadaFactor are set through setters before
 * execution. Failures are logged and reported while the data is still returned; null is returned
 * only for empty input or when no algorithm is available.
 */
package com.solrotra.nmr.process.baselinecorrection.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.baselinecorrection.Activator;
import com.solrotra.nmr.process.baselinecorrection.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;

public class AutoBaselineProcess extends AbstractNmrProcess{
	// 0: filter algorithm  1: ArPLS algorithm 2: IArPLS algortithm
	private int bcType = 0;
	private Float cwtFactor = null;
	/**
	 * Used as an exponent of ten: lamda = 10^lamadaFactor, so 5 gives 100000. ArPLS types in 2D
	 * and type 1 in 1D unbox it in Math.pow, so it must be set for them.
	 */
	private Integer lamadaFactor = null;
	
	public AbstractFidSpectrumData execute(AbstractFidSpectrumData data) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (data == null || data.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		
		// The workspace is reached through the parent of the acquisition parameter set, and a peak
		// type of 1 becomes the isAllPositive flag.
		WorkSpace ws = (WorkSpace) acquStatusParams.getParent();
		int peakType = WorkSpaceUtils.getPeakType(ws);
		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			if(algorithm == null){
				return null;
			}
			int dim = 1;
			// A missing dimension is only logged: dim stays 1 and the data is treated as 1D unless
			// procdim says otherwise.
			if(acquStatusParams.contains("dimension")){
				dim = acquStatusParams.getParameter("dimension").getIntValue();
			}else {
				NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			}
			if(procStatusParams.contains("procdim")){
				dim = procStatusParams.getParameter("procdim").getIntValue();
			}
			
			if (CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1)) {
				// The null bounds make every point of every trace subject to correction; traces
				// are changed in place.
				if (!BCMultThreadManager.autoBaseLineCorr(data.getTraces(), bcType, 
						cwtFactor, lamadaFactor, peakType == 1 ? true : false, null, null)) {
					NmrDPLog.doubleProError(Messages.ArplsBlFigManager_bcFailed);
				}
			} else if(CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_2)) {
				// getDatas(true) gives the real-part matrix, which the algorithm corrects in
				// place; 5, 0.01f and 0.007f are fixed arguments of the filter 2D routine.
				float[][] realspec = data.getDatas(true);
				switch(bcType) {
				case 0:
					algorithm.autoBaselineCorrect2D(realspec, 5, 0.01f, 0.007f);
					break;
				case 1:
					double lamda = Math.pow(10, lamadaFactor);
					algorithm.autoBaseLineCo2DByArpls(realspec, cwtFactor, lamda);
					break;
				// Type 2 uses the same 2D ArPLS routine as type 1; only the 1D path has a separate
				// IArPLS call.
				case 2:
					double lamda2 = Math.pow(10, lamadaFactor);
					algorithm.autoBaseLineCo2DByArpls(realspec, cwtFactor, lamda2);
					break;
				default:break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
			NmrDPLog.doubleProError(Messages.ArplsBlFigManager_bcFailed);
		}
		
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		return data;
	}
	
	public AbstractFidSpectrumData executeForPart(AbstractFidSpectrumData data, int startIndex_x, int endIndex_x, int startIndex_y, int endIndex_y) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (data == null || data.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		
		int allPointNum = data.getPointNum();
		// The X range is put in ascending order, rejected if it clamps to a single index or lies
		// wholly outside 0..pointNum-1, then clamped. With 1024 points, 1100..900 becomes 900..1023.
		if(startIndex_x>endIndex_x){
			int temp = startIndex_x;
			startIndex_x = endIndex_x;
			endIndex_x = temp;
		}
		// Besides the reversed input already shown, a range such as -5..-1 is rejected because its
		// end is below 0, and 1023..2000 on 1024 points is rejected because it clamps to
		// 1023..1023; an invalid range returns the data unchanged, not null.
		if (!(Math.max(startIndex_x, 0) != Math.min(endIndex_x, allPointNum-1) && endIndex_x >= 0 && startIndex_x <= allPointNum-1)) {
			NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
			return data;
		}
		if (startIndex_x < 0) {
			startIndex_x = 0;
		}
		if (endIndex_x > allPointNum-1) {
			endIndex_x = allPointNum-1;
		}
		
		WorkSpace ws = (WorkSpace) acquStatusParams.getParent();
		int peakType = WorkSpaceUtils.getPeakType(ws);
		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			if(algorithm == null){
				return null;
			}
			int dim = 1;
			if(acquStatusParams.contains("dimension")){
				dim = acquStatusParams.getParameter("dimension").getIntValue();
			}else {
				NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			}
			if(procStatusParams.contains("procdim")){
				dim = procStatusParams.getParameter("procdim").getIntValue();
			}
			
			if (CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1)) {
				if (!BCMultThreadManager.autoBaseLineCorr(data.getTraces(), bcType, 
						cwtFactor, lamadaFactor, peakType == 1 ? true : false, startIndex_x, endIndex_x)) {
					NmrDPLog.doubleProError(Messages.ArplsBlFigManager_bcFailed);
				}
			} else if(CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_2)) {
				// The Y window selects rows (traces) of the 2D matrix and is ordered, checked and
				// clamped in the same way as X, but against the trace count.
				int traceNum = data.getTraceNum();
				if(startIndex_y>endIndex_y){
					int temp = startIndex_y;
					startIndex_y = endIndex_y;
					endIndex_y = temp;
				}
				if (!(Math.max(startIndex_y, 0) != Math.min(endIndex_y, traceNum-1) && endIndex_y >= 0 && startIndex_y <= traceNum-1)) {
					NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
					return data;
				}
				if (startIndex_y < 0) {
					startIndex_y = 0;
				}
				if (endIndex_y > traceNum-1) {
					endIndex_y = traceNum-1;
				}
				int xPointNum = endIndex_x - startIndex_x + 1;
				int yPointNum = endIndex_y - startIndex_y + 1;
				float[][] realspec = data.getDatas(true);
				// The window is copied into its own yPointNum by xPointNum block so the 2D routine
				// sees only that block; x 100..199 with y 10..19 gives a 10 by 100 array.
				float[][] partSpec = new float[yPointNum][xPointNum];
				for(int i = 0; i < yPointNum; i++) {
					for(int j = 0; j < xPointNum; j++) {
						partSpec[i][j] = realspec[i + startIndex_y][j + startIndex_x];
					}
				}
				if(bcType == 0) {
					algorithm.autoBaselineCorrect2D(partSpec, 5, 0.01f, 0.007f);
				} else if(bcType == 1) {
					double lamda = Math.pow(10, lamadaFactor);
					algorithm.autoBaseLineCo2DByArpls(partSpec, cwtFactor, lamda);
				} else if(bcType == 2) {
					double lamda = Math.pow(10, lamadaFactor);
					algorithm.autoBaseLineCo2DByArpls(partSpec, cwtFactor, lamda);
				}
				// partSpec is a separate array, so without this copy back at the same offsets the
				// correction would be lost; cells outside the window are left untouched.
				for(int i = 0; i < yPointNum; i++) {
					for(int j = 0; j < xPointNum; j++) {
						realspec[i + startIndex_y][j + startIndex_x] = partSpec[i][j];
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
			NmrDPLog.doubleProError(Messages.ArplsBlFigManager_bcFailed);
		}
		
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		return data;
	}
	
	public void setBCType(int type) {
		this.bcType = type;
	}
	
	public Float getCwtFactor() {
		return cwtFactor;
	}

	public void setCwtFactor(Float cwtFactor) {
		this.cwtFactor = cwtFactor;
	}

	public Integer getLamadaFactor() {
		return lamadaFactor;
	}

	public void setLamadaFactor(Integer lamadaFactor) {
		this.lamadaFactor = lamadaFactor;
	}
	
}
