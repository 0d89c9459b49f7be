/*
 * Applies the filter-based automatic baseline correction to each trace of one-dimensional data, in
 * place and one trace after another. It passes the workspace peak type as the isAllPositive flag
 * and recomputes each trace's min and max afterwards. The dimension comes only from the
 * acquisition parameters, and for two-dimensional data the code only fetches the real-part matrix.
 * Exceptions are logged and the data is still returned; null is returned for empty data or when no
 * algorithm service is found.
 */
package com.solrotra.nmr.process.baselinecorrection.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.baselinecorrection.Activator;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;

public class AutoBaselineProcessByPloy extends AbstractNmrProcess{
	
	public AbstractFidSpectrumData execute(AbstractFidSpectrumData data) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (data == null || data.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		
		if(!acquStatusParams.contains("dimension")){
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
		}
		
		WorkSpace ws = (WorkSpace) acquStatusParams.getParent();
		int peakType = WorkSpaceUtils.getPeakType(ws);
		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			if(algorithm == null){
				return null;
			}
			
			int dim = acquStatusParams.getParameter("dimension").getIntValue();
			
			if (CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1)) {
				for(Trace trace : data.getTraces()){
					// Peak type 1 turns on isAllPositive for the filter routine, which rewrites
					// the real data array in place.
					algorithm.autoBaseLineCorrByFilter(trace.getRealData(), peakType == 1 ? true : false);
					
					// The real values have just changed, so the trace's min and max are recomputed
					// from the corrected data.
					trace.computeMinMax();
				}
			}
			
			if(CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_2)) {
				data.getDatas(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		return data;
	}
	
}
