/*
 * Static helpers for a WorkSpace's FID and spectrum data and its parameter sets. They can detect a
 * 2D QF spectrum, write data to the NMR file, trim doubled trace lists, write display parameters
 * in the background, read the peak type from the pulse sequence, and reset 3D display ranges. save
 * depends on is2DQFSpec and cleanSpecData to decide whether the in-memory trace count and the
 * processed size si disagree, and how to settle it. The class has no fields, so every method works
 * only on its arguments.
 */
package com.solrotra.nmr.process.common.utils;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.ServiceReference;

/**
 * WorkSpace utilities.
 */
public class WorkSpaceUtils {

	/**
	 * Is 2D QF spectrum.
	 * 
	 * @param workSpace workspace to check
	 * @return true if the workspace holds a 2D spectrum acquired in QF mode
	 */
	public static boolean is2DQFSpec(WorkSpace workSpace) {
		// A null workspace is logged and treated as "not QF" rather than thrown, so save can call
		// this without its own check.
		if (workSpace == null) {
			NmrDPLog.proLogger().error("Input workspace is null");
			return false;
		}
		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum.");
			return false;
		}
		// Only a workspace whose processing dimension is 2D can count as QF; every other dimension
		// falls through to false.
		if (workSpace.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_2) {
			// The suffix picks the indirect-dimension parameter: by default it is "1", giving
			// "acqmode1". When plane info is present (a 2D plane cut from 3D data), the suffix
			// comes from DPCommUtils.getParaFlag_Second instead.
			String dimFlag = "1";
			String planeInfo = spectrumData.getPlaneInfoFor3D();
			if (!planeInfo.isEmpty()) {
				dimFlag = DPCommUtils.getParaFlag_Second(planeInfo);
			}
			String acquMode = ParamSetUtils.getStrParamter(workSpace.getParameterSet("acquparas"), "acqmode" + dimFlag);
			if (acquMode.equals(CommonStruct.AcquMode.QF.toString())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Save specturm data to file.
	 * 
	 * @param data
	 * @param nmrDataId
	 */
	public static void save(AbstractFidSpectrumData data, NmrDataID nmrDataId, boolean...compareWithSi1) {
		NmrDPLog.proLogger().debug("save data...");
		if (data == null || nmrDataId == null) {
			NmrDPLog.proLogger().error("Input is null!");
			return;
		}
		// 3D data is rejected before the lock is taken, so nothing is written for it.
		if (data.getDimension() == CommonStruct.Dimension.DIM_3) {
			NmrDPLog.proLogger().error("3D is not supported!");
			return;
		}
		try {
			// Locking on the data object serializes this write with other code that locks the same
			// object, such as cleanSpecData trimming traces.
			synchronized (data) {
				// FID data, 1D data, or a caller passing false as the first vararg is written
				// unchanged. Omitting the vararg or passing true falls through to the trace-count
				// reconciliation below.
				if (data instanceof FidData 
						|| data.getDimension() == CommonStruct.Dimension.DIM_1
						|| (compareWithSi1 != null && compareWithSi1.length > 0 && !compareWithSi1[0])) {
					new WnmrOut().writeFidSpectrumDataInNmrFile(new File(nmrDataId.filePath), 
							nmrDataId.treePath + "/" + data.getName(), data, false);
					return;
				}
				// 2D and inconsistent
				WorkSpace wSpace = (WorkSpace) (Object) data.getParent();
				// Only non-QF 2D spectra are compared against si; a QF spectrum skips straight to
				// the plain write at the end.
				if (!is2DQFSpec(wSpace)) {
					String dimFlag = "1";
					String planeInfo = data.getPlaneInfoFor3D();
					if (!planeInfo.isEmpty()) {
						dimFlag = DPCommUtils.getParaFlag_Second(planeInfo);
					}
					// si is read from the STATUS processing set with the same dimension suffix
					// rule as is2DQFSpec, e.g. "si1" for an ordinary 2D spectrum.
					Parameter si1Para = wSpace.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC).getParameter("si" + dimFlag);
					if (si1Para == null) {
						NmrDPLog.doubleProError(Messages.FTCompositeProcess_getSi1FromWksError);
						return;
					}
					int si1 = (Integer) si1Para.getValue();
					int traceNum = data.getTraceNum();
					// With si1 = 256 and 512 traces in memory, all 512 are written to the file,
					// and then memory is trimmed to the first 256. The file keeps the full set
					// while the workspace shows only si1 traces.
					if (traceNum == si1 * 2) {
						// <Situation 1>: traceNum == 2 * si1 and not QF spectrum
						new WnmrOut().writeFidSpectrumDataInNmrFile(new File(nmrDataId.filePath), 
								nmrDataId.treePath + "/" + data.getName(), data, false);
						cleanSpecData((SpectrumData) data, si1);
						return;
					} else if (traceNum == si1) {
						// <Situation 2>: traceNum == si1, not QF spectrum
						WnmrIn reading = new WnmrIn();
						String specDimInFile = reading.getAttribute(new File(nmrDataId.filePath),
							nmrDataId.treePath + "/" + data.getName(), "dimension");
						if (specDimInFile != null && specDimInFile.equals(CommonStruct.Dimension.DIM_2.toString())) {
							SpectrumData specInFile = reading.readSpectrumInNmrFile(new File(nmrDataId.filePath),
									nmrDataId.treePath + "/" + data.getName(), "", false);
							// With si1 = 256, a file holding 512 traces gets traces 0..255
							// replaced by the in-memory ones, while traces 256..511 are kept from
							// the file. Any other file count falls through to the plain write
							// below.
							if (specInFile.getTraceNum() == traceNum * 2) {
								// If the spectrum data in file is 2D and the trace number is traceNum*2, replace the
								// first traceNum traces of the file with the in-memory traces, and then update the file
								Trace[] tracesInFile = specInFile.getTraces();
								Trace[] tracesInMemory = data.getTraces();
								for (int i = 0; i < traceNum; i++) {
									tracesInFile[i] = tracesInMemory[i];
								}
								specInFile.setTraces(new CopyOnWriteArrayList<Trace>(tracesInFile));
								new WnmrOut().writeFidSpectrumDataInNmrFile(new File(nmrDataId.filePath), 
										nmrDataId.treePath + "/" + data.getName(), specInFile, false);
								return;
							}
						}
					} 
				}
				// This fallback covers QF spectra, trace counts that match neither case, and files
				// that are not 2D or have a different size. The in-memory data is written as it
				// stands.
				new WnmrOut().writeFidSpectrumDataInNmrFile(new File(nmrDataId.filePath), 
						nmrDataId.treePath + "/" + data.getName(), data, false);
			}
		} catch (Exception e) {
			// Any failure is logged with "filePath|treePath" and the stack trace; nothing is
			// rethrown to the caller.
			NmrDPLog.doubleProError(NLS.bind(Messages.WorkSpaceUtils_SaveSpecFailed, 
					nmrDataId.filePath + "|" + nmrDataId.treePath));
			e.printStackTrace();
		}
	}

	/**
	 * Clean spectrum data. Make the trace number of the input spectrum data equal to si1.
	 * 
	 * @param specData spectrum data
	 * @param si1
	 */
	public static void cleanSpecData(SpectrumData specData, int si1) {
		// Null input, or a count already equal to si1, needs no work.
		if (specData == null || specData.getTraceNum() == si1) {
			// Don't need to clean.
			return;
		}
		// Only an exact doubling is trimmed; any other mismatch is logged and the traces are left
		// untouched.
		if (specData.getTraceNum() != si1 * 2) {
			NmrDPLog.proLogger().error("Trace number and si1 don't match!");
			return;
		}
		synchronized (specData) {
			// The count is captured before the loop because removeTrace shrinks getTraceNum. Each
			// pass removes the current last trace, so 512 traces become the first 256.
			int alltraceNum = specData.getTraceNum();
			for (int i = 0; i < alltraceNum / 2; i++) {
				specData.removeTrace(specData.getTraceNum() - 1);
			}
		}
	}
	
	/**
	 * Save show parameters to parameter set which has been saved before.
	 * 
	 * @param nmrDataId
	 * @param showParaSet specshowpara
	 * @param list
	 */
	public static void saveShowPara(final NmrDataID nmrDataId, 
			final ParameterSet showParaSet, final List<Parameter> list) {
		if (nmrDataId == null || showParaSet == null || 
				list == null) {
			NmrDPLog.proLogger().error("Illegal arguments: nmrDataId/showParaSet/list");
			return;
		}
		// An empty list is skipped so no write task is started.
		if (list.isEmpty()) {
			NmrDPLog.proLogger().info("The save paralist is empty.");
			return;
		}
		// runAsync without an executor runs on the common ForkJoin pool, so this method returns
		// before the write finishes. No future is returned, and an HDFException is only logged.
		CompletableFuture.runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					new WnmrOut().writeParameterListInNmrFile(new File(nmrDataId.filePath), 
							nmrDataId.treePath + "/" +  showParaSet.getName(), 
							showParaSet, list, "", false);
				} catch (HDFException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}				
			}
		});
	}
	
	/**
	 * Reads the "peaktype" processing parameter from the workspace's pulse sequence.
	 * 
	 * @param ws
	 * @return the peak type, or 0 if it cannot be determined
	 */
	public static int getPeakType(WorkSpace ws) {
		if (ws == null) {
			return 0;
		}
		
		// Judging by the casts below, index 0 of the returned list is the OSGi service reference
		// and index 1 is the IPulseSeq instance.
		List<Object> refPulSeq = PulSeqFactory.getInstance()
				.getPsInstance();
		if (refPulSeq == null) {
		    NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return 0;
		}
		
		@SuppressWarnings("unchecked")
		ServiceReference<IPulseSeq> ref = (ServiceReference<IPulseSeq>) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		
		// If loading the STATUS pulse sequence fails, the service reference is still released
		// before returning 0.
		if (!pulSeq.loadPulseSeq(ws.getPulseSequence(CommonStruct.ParaStatus.STATUS))) {
		    NmrLog4j.log().error("Failed to load pulse sequence!");
			PulSeqFactory.getInstance().ungetService(ref);
			return 0;
		}
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> procParas = pulSeq.getPsProcParams();
		// The service is released as soon as the processing parameters are in hand, before the map
		// lookup.
		PulSeqFactory.getInstance().ungetService(ref);
		com.solrotra.nmr.consolecomm.parameter.Parameter peaktype_para = procParas.get("peaktype");
		if (peaktype_para == null) {
			NmrDPLog.proLogger().error("Get f1info from pulse sequence failed!");
			return 0;
		}
		// The parameter's string value is parsed with Integer.valueOf. A non-numeric value throws
		// NumberFormatException, which is not caught here.
		return Integer.valueOf(peaktype_para.getStringValue());
	}

	/**
	 * update showpara parameter set's x_start,x_end,y_start,y_end when save 3D workspace.
	 */
	public static void refresh3DShowParas(WorkSpace ws) {
		
		if (ws == null) {
			NmrLog4j.log().error("WorkSpace is null!");
			return;
		}
		
		String defaultIndexInfo = ws.getShowPlaneInfo(true);
		
		if (defaultIndexInfo == null ||  defaultIndexInfo.isEmpty()) {
			NmrLog4j.log().error("defaultIndexInfo is null!");
			return;
		}
		
		// The show-plane info is split on "-" and must give exactly three parts; the first two
		// name the displayed axes, such as "F3" and "F2".
		String[] indexInfor = defaultIndexInfo.split("-");
		if (indexInfor.length != 3) {
			NmrLog4j.log().error("indexInfor's length is not 3");
			return;
		}


		// Sizes are read from the "procpara" set, while the ranges are written into
		// "specshowparas".
		ParameterSet procActiveParaSet = ws.getParameterSet("procpara");
		ParameterSet procStatusParaSet = ws.getParameterSet("procparas");
		ParameterSet showParaSet = ws.getParameterSet("specshowparas");
		
		if (procActiveParaSet == null || procStatusParaSet == null ||
				showParaSet == null) {
			NmrLog4j.log().error("ParameterSet is null");
			return ;
		}

		int si, si1;
		try {
		
		// Axis pairs map to sizes as F3-F2 → si, si1; F3-F1 → si, si2; F2-F1 → si1, si2. For
		// example, F3-F1 with si = 1024 and si2 = 128 gives x 0..1024 and y 0..128.
		if ("F3".equals(indexInfor[0]) && "F2".equals(indexInfor[1])) {
			si = procActiveParaSet.getParameter("si").getIntValue();
			si1 = procActiveParaSet.getParameter("si1").getIntValue();
		} else if ("F3".equals(indexInfor[0]) && "F1".equals(indexInfor[1])) {
			si = procActiveParaSet.getParameter("si").getIntValue();
			si1 = procActiveParaSet.getParameter("si2").getIntValue();
		} else if ("F2".equals(indexInfor[0]) && "F1".equals(indexInfor[1])) {
			si = procActiveParaSet.getParameter("si1").getIntValue();
			si1 = procActiveParaSet.getParameter("si2").getIntValue();
		} else {
			
			NmrLog4j.log().error("defaultIndexInfo is not valid");
			return ;
		}
		
		Parameter xStartPara = showParaSet.getParameter("x_start");
		Parameter xEndPara = showParaSet.getParameter("x_end");
		Parameter yStartPara = showParaSet.getParameter("y_start");
		Parameter yEndPara = showParaSet.getParameter("y_end");
	
		// Both axes are reset to their full range, starting at 0 and ending at the processed size.
		xStartPara.setValue(0);
		xEndPara.setValue(si);

		yStartPara.setValue(0);
		yEndPara.setValue(si1);
		
		} catch (Exception e) {
			// An exception anywhere in the block is logged without its message. Any values set
			// before the failure stay set.
			NmrLog4j.log().error("refresh3DShowParas failed");
		}
	}
}
