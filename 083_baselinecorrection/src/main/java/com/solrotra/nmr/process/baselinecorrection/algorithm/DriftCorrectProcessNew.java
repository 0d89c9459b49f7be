/*
 * Removes a constant offset (drift) from NMR data held in an AbstractFidSpectrumData, using a
 * value that the plugin's IAlgorithm computes from a float array through calDriftCorrectLine.
 * Every public method follows the same path: reject a null or trace-less dataset, require a
 * "dimension" entry in the inherited acquStatusParams, fetch the algorithm from Activator,
 * subtract the computed value in place, then refresh the cached extrema. For 2D data the
 * correction can run along each trace (F2), along each point column across traces (F1), or both in
 * that order, over the whole grid or over an index window. The normal path returns null, so the
 * result exists only as in-place changes to the object passed in.
 */
package com.solrotra.nmr.process.baselinecorrection.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.baselinecorrection.Activator;
import com.solrotra.nmr.process.baselinecorrection.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;

/**
 * Holds no state of its own apart from the inherited acquStatusParams, which every method reads
 * for the "dimension" value; the methods here do not call each other.
 */
public class DriftCorrectProcessNew extends AbstractNmrProcess {
	public static final int POLYORDER = 0;
	
	/**
	 * Corrects the whole dataset. For 1D data each trace is shifted by its own offset and its
	 * min/max recomputed. Otherwise a trace-wise pass runs first, and a column-wise pass then
	 * works on the already shifted values, so the column offsets depend on the first pass.
	 */
	@Override
	public AbstractFidSpectrumData execute(AbstractFidSpectrumData fid) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		// getTraces() is checked first, so an empty trace array is treated like a missing dataset
		// and returns null with a warning.
		if (fid == null || fid.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		
		// Checked before the algorithm is fetched, so the method stops here instead of reading the
		// dimension below.
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}

		try {
			IAlgorithm alg = Activator.getAlgorithm();
			// A null algorithm ends the method with no change to the data.
			if (alg == null) {
				return null;
			}
			
			int dimension = acquStatusParams.getParameter("dimension").getIntValue();
			// toDimension maps the stored integer to the enum; any value other than DIM_1 takes
			// the 2D path.
			if (CommonStruct.Dimension.toDimension(dimension).equals(CommonStruct.Dimension.DIM_1)) {
				for (Trace trace : fid.getTraces()) {
					// The offset is computed from the trace's real part before any of its points
					// change, then subtracted from every element of the array that getRealData
					// returns.
					float base = alg.calDriftCorrectLine(trace.getRealData());

					float[] traceData = trace.getRealData();
					for (int i = 0; i < traceData.length; i++) {
						traceData[i] = traceData[i] - base;
					}
					
					// Per-trace extrema are refreshed only in the 1D branch; the 2D branch calls
					// fid.computeMaxMin once at the end instead.
					trace.computeMinMax();
				}
			} else {
				for (Trace trace : fid.getTraces()) {
					float base = alg.calDriftCorrectLine(trace.getRealData());

					float[] traceData = trace.getRealData();
					for (int i = 0; i < traceData.length; i++) {
						traceData[i] = traceData[i] - base;
					}
				}
				
				// traceNum holds the point count and pointNum the trace count, so the outer loop
				// walks point columns and the inner loops walk traces. With 256 traces of 1024
				// points, 1024 columns of 256 values are each corrected.
				int traceNum = fid.getPointNum();
				int pointNum = fid.getTraceNum();
				
				for (int i = 0; i < traceNum; i++) {
					float[] currSpecData = new float[pointNum];
					for (int j = 0; j < pointNum; j++) {
						// The column is copied into a new array, one value per trace, so the
						// algorithm sees a single cross-trace slice.
						currSpecData[j] = fid.getValue(true, j, i);
					}
					
					float base = alg.calDriftCorrectLine(currSpecData);
					
					for (int j = 0; j < pointNum; j++) {
						// Each value is read again from fid rather than from currSpecData, and
						// written back through setValue.
						float value = fid.getValue(true, j, i);
						fid.setValue(true, j, i, value - base);
					}
				}
				
				fid.computeMaxMin();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		return null;
	}

	/**
	 * Same two-pass correction limited to a window: startIndex..endIndex are point indices within
	 * each trace and startIndex2..endIndex2 are trace indices, both inclusive after normalisation.
	 * Only points inside the window feed the offsets, and only they are shifted.
	 */
	public AbstractFidSpectrumData executeForPart(AbstractFidSpectrumData fid, int startIndex, int endIndex, int startIndex2, int endIndex2) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (fid == null || fid.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}


	    int pointNumAll = fid.getPointNum();
	    // Reversed bounds are swapped, so (900, 100) and (100, 900) give the same window.
	    if (startIndex > endIndex) {
	    	int temp = startIndex;
	    	startIndex = endIndex;
	    	endIndex = temp;
	    }
	    // A window that clamps to a single point, or lies wholly outside 0..pointNumAll-1, is
	    // reported through doubleProError and fid is returned unchanged. With pointNumAll = 1024:
	    // (1023, 2000) clamps to 1023..1023 and is rejected; (-10, -1) fails on endIndex < 0; (-5,
	    // 900) passes and becomes 0..900.
	    if (Math.max(startIndex, 0) == Math.min(endIndex, pointNumAll - 1) || endIndex < 0 || startIndex > pointNumAll - 1) {
	    	NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
	    	return fid;
	    }
	    
	    if (startIndex < 0) {
	    	startIndex = 0;
	    }
	    if (endIndex > pointNumAll - 1) {
	    	endIndex = pointNumAll - 1;
	    }
		
		try {
			IAlgorithm alg = Activator.getAlgorithm();
			if (alg == null) {
				return null;
			}
			
			int dimension = acquStatusParams.getParameter("dimension").getIntValue();
			if (CommonStruct.Dimension.toDimension(dimension).equals(CommonStruct.Dimension.DIM_1)) {
				for (Trace trace : fid.getTraces()) {
					// The offset comes from the clipped copy of the window, but the subtraction
					// runs from startIndex through endIndex inclusive on the full trace array.
					Trace tracePart = trace.clonePart(startIndex, endIndex);
					
					float base = alg.calDriftCorrectLine(tracePart.getRealData());
					
					float[] traceData = trace.getRealData();
					for (int i = startIndex; i < endIndex + 1; i++) {
						traceData[i] = traceData[i] - base;
					}
					
					trace.computeMinMax();
				}
			} else {
				// The trace window is validated only on this 2D path, inside the try, with the
				// same swap, reject and clamp rules as the point window; a rejection here still
				// returns fid before any data changes.
				int traceNumAll = fid.getTraceNum();
				
			    if (startIndex2 > endIndex2) {
			    	int temp = startIndex2;
			    	startIndex2 = endIndex2;
			    	endIndex2 = temp;
			    }
			    if (Math.max(startIndex2, 0) == Math.min(endIndex2, traceNumAll - 1) || endIndex2 < 0 || startIndex2 > traceNumAll - 1) {
			    	NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
			    	return fid;
			    }
			    
			    if (startIndex2 < 0) {
			    	startIndex2 = 0;
			    }
			    if (endIndex2 > traceNumAll - 1) {
			    	endIndex2 = traceNumAll - 1;
			    }
			    
			    // First pass: each trace in the trace window gets an offset taken from its own
			    // point window.
			    for (int i = startIndex2; i <= endIndex2; i++) {
			    	Trace trace = fid.getTrace(i);
			    	
			    	Trace tracePart = trace.clonePart(startIndex, endIndex);
					
					float base = alg.calDriftCorrectLine(tracePart.getRealData());
					
					float[] traceData = trace.getRealData();
					for (int j = startIndex; j <= endIndex; j++) {
						traceData[j] = traceData[j] - base;
					}
				}
				
				// Second pass: for each point column in the window, gather the values of the trace
				// window, shifted to start at index 0, and subtract their offset. With traces
				// 10..19, traceNum is 10 and trace 10 lands at index 0.
				int traceNum = endIndex2 - startIndex2 + 1;
				
				for (int i = startIndex; i <= endIndex; i++) {
					float[] currSpecData = new float[traceNum];
					for (int j = startIndex2; j <= endIndex2; j++) {
						int index = j - startIndex2;
						currSpecData[index] = fid.getValue(true, j, i);
					}
					
					float base = alg.calDriftCorrectLine(currSpecData);
					
					for (int j = startIndex2; j <= endIndex2; j++) {
						float value = fid.getValue(true, j, i);
						fid.setValue(true, j, i, value - base);
					}
				}
				
				// Only the dataset-level extrema are refreshed on the 2D path.
				fid.computeMaxMin();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		return null;
	}

	/**
	 * Runs the trace-wise pass only, over every point of every trace; 1D data is refused with an
	 * error and null. No per-trace computeMinMax is called, only fid.computeMaxMin.
	 */
	public AbstractFidSpectrumData executeF2(AbstractFidSpectrumData fid) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (fid == null || fid.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}

		try {
			IAlgorithm alg = Activator.getAlgorithm();
			if (alg == null) {
				return null;
			}
			
			int dimension = acquStatusParams.getParameter("dimension").getIntValue();
			if (CommonStruct.Dimension.toDimension(dimension).equals(CommonStruct.Dimension.DIM_1)) {
				NmrDPLog.proLogger().error("Dim1 is not supported.");
				return null;
			} else {
				for (Trace trace : fid.getTraces()) {
					float base = alg.calDriftCorrectLine(trace.getRealData());
					
					float[] traceData = trace.getRealData();
					for (int i = 0; i < traceData.length; i++) {
						traceData[i] = traceData[i] - base;
					}
				}
				
				fid.computeMaxMin();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		return null;
	}
	
	/**
	 * Runs the column-wise pass only: for each point index, the values of all traces at that index
	 * are corrected together. 1D data is refused with an error and null.
	 */
	public AbstractFidSpectrumData executeF1(AbstractFidSpectrumData fid) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (fid == null || fid.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}

		try {
			IAlgorithm alg = Activator.getAlgorithm();
			if (alg == null) {
				return null;
			}
			
			int dimension = acquStatusParams.getParameter("dimension").getIntValue();
			if (CommonStruct.Dimension.toDimension(dimension).equals(CommonStruct.Dimension.DIM_1)) {
				NmrDPLog.proLogger().error("Dim1 is not supported.");
				return null;
			} else {
				// As in execute, traceNum holds the point count and pointNum the trace count.
				int traceNum = fid.getPointNum();
				int pointNum = fid.getTraceNum();
				
				for (int i = 0; i < traceNum; i++) {
					float[] currSpecData = new float[pointNum];
					for (int j = 0; j < pointNum; j++) {
						currSpecData[j] = fid.getValue(true, j, i);
					}
					
					float base = alg.calDriftCorrectLine(currSpecData);
					
					for (int j = 0; j < pointNum; j++) {
						float value = fid.getValue(true, j, i);
						fid.setValue(true, j, i, value - base);
					}
				}
				
				fid.computeMaxMin();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		return null;
	}
	
	/**
	 * Runs the trace-wise pass limited to points startIndex..endIndex on traces
	 * startIndex2..endIndex2. The point window is checked before the dimension, so 1D data with an
	 * invalid point window gets the range error and fid back, while valid 1D input gets null.
	 */
	public AbstractFidSpectrumData executeF2ForPart(AbstractFidSpectrumData fid, int startIndex, int endIndex, int startIndex2, int endIndex2) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (fid == null || fid.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}


	    int pointNumAll = fid.getPointNum();
	    if (startIndex > endIndex) {
	    	int temp = startIndex;
	    	startIndex = endIndex;
	    	endIndex = temp;
	    }
	    if (Math.max(startIndex, 0) == Math.min(endIndex, pointNumAll - 1) || endIndex < 0 || startIndex > pointNumAll - 1) {
	    	NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
	    	return fid;
	    }
	    
	    if (startIndex < 0) {
	    	startIndex = 0;
	    }
	    if (endIndex > pointNumAll - 1) {
	    	endIndex = pointNumAll - 1;
	    }
		
		try {
			IAlgorithm alg = Activator.getAlgorithm();
			if (alg == null) {
				return null;
			}
			
			int dimension = acquStatusParams.getParameter("dimension").getIntValue();
			if (CommonStruct.Dimension.toDimension(dimension).equals(CommonStruct.Dimension.DIM_1)) {
				NmrDPLog.proLogger().error("Dim1 is not supported.");
				return null;
			} else {
				int traceNumAll = fid.getTraceNum();
				
			    if (startIndex2 > endIndex2) {
			    	int temp = startIndex2;
			    	startIndex2 = endIndex2;
			    	endIndex2 = temp;
			    }
			    if (Math.max(startIndex2, 0) == Math.min(endIndex2, traceNumAll - 1) || endIndex2 < 0 || startIndex2 > traceNumAll - 1) {
			    	NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
			    	return fid;
			    }
			    
			    if (startIndex2 < 0) {
			    	startIndex2 = 0;
			    }
			    if (endIndex2 > traceNumAll - 1) {
			    	endIndex2 = traceNumAll - 1;
			    }
			    
			    for (int i = startIndex2; i <= endIndex2; i++) {
			    	Trace trace = fid.getTrace(i);
			    	
			    	// Each trace's offset comes from its clipped window only; points outside the
			    	// window keep their values.
			    	Trace tracePart = trace.clonePart(startIndex, endIndex);
					
					float base = alg.calDriftCorrectLine(tracePart.getRealData());
					
					float[] traceData = trace.getRealData();
					for (int j = startIndex; j <= endIndex; j++) {
						traceData[j] = traceData[j] - base;
					}
				}
				
				fid.computeMaxMin();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		return null;
	}
	
	/**
	 * Runs the column-wise pass limited to point columns startIndex..endIndex, each column using
	 * only traces startIndex2..endIndex2; validation order matches executeF2ForPart.
	 */
	public AbstractFidSpectrumData executeF1ForPart(AbstractFidSpectrumData fid, int startIndex, int endIndex, int startIndex2, int endIndex2) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (fid == null || fid.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}


	    int pointNumAll = fid.getPointNum();
	    if (startIndex > endIndex) {
	    	int temp = startIndex;
	    	startIndex = endIndex;
	    	endIndex = temp;
	    }
	    if (Math.max(startIndex, 0) == Math.min(endIndex, pointNumAll - 1) || endIndex < 0 || startIndex > pointNumAll - 1) {
	    	NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
	    	return fid;
	    }
	    
	    if (startIndex < 0) {
	    	startIndex = 0;
	    }
	    if (endIndex > pointNumAll - 1) {
	    	endIndex = pointNumAll - 1;
	    }
		
		try {
			IAlgorithm alg = Activator.getAlgorithm();
			if (alg == null) {
				return null;
			}
			
			int dimension = acquStatusParams.getParameter("dimension").getIntValue();
			if (CommonStruct.Dimension.toDimension(dimension).equals(CommonStruct.Dimension.DIM_1)) {
				NmrDPLog.proLogger().error("Dim1 is not supported.");
				return null;
			} else {
				int traceNumAll = fid.getTraceNum();
				
			    if (startIndex2 > endIndex2) {
			    	int temp = startIndex2;
			    	startIndex2 = endIndex2;
			    	endIndex2 = temp;
			    }
			    if (Math.max(startIndex2, 0) == Math.min(endIndex2, traceNumAll - 1) || endIndex2 < 0 || startIndex2 > traceNumAll - 1) {
			    	NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
			    	return fid;
			    }
			    
			    if (startIndex2 < 0) {
			    	startIndex2 = 0;
			    }
			    if (endIndex2 > traceNumAll - 1) {
			    	endIndex2 = traceNumAll - 1;
			    }
				
				// Length of each column slice; for example, traces 3..7 give 5 values, with trace
				// 3 at index 0.
				int traceNum = endIndex2 - startIndex2 + 1;
				
				for (int i = startIndex; i <= endIndex; i++) {
					float[] currSpecData = new float[traceNum];
					for (int j = startIndex2; j <= endIndex2; j++) {
						int index = j - startIndex2;
						currSpecData[index] = fid.getValue(true, j, i);
					}
					
					float base = alg.calDriftCorrectLine(currSpecData);
					
					for (int j = startIndex2; j <= endIndex2; j++) {
						float value = fid.getValue(true, j, i);
						fid.setValue(true, j, i, value - base);
					}
				}
				
				fid.computeMaxMin();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		return null;
	}

}
