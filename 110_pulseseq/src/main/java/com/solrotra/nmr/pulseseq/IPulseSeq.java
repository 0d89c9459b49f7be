/*
 * Contract for a pulse sequence object. loadPulseSeq takes a sequence file path and returns a
 * success flag. The other methods fall into two groups. Some read back sequence data, such as the
 * PsSet list, phase table, shaped pulses, channel lists and parameter maps. The rest check or
 * convert that data against Parameter maps keyed by name. getShapeManager exposes the
 * IShapeManager that builds the shape RAM tables.
 */
package com.solrotra.nmr.pulseseq;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceElem;
import com.solrotra.nmr.pulseseq.psdata.PsPhaseTable;
import com.solrotra.nmr.pulseseq.psdata.PsSet;
import com.solrotra.nmr.pulseseq.psdata.PsShapedPulse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface IPulseSeq {
	public IShapeManager getShapeManager();
	public int getStageIndex();
	public List<PsSet> getPsList();
	public HashMap<String, List<String>> getChannelAtt();
	public PsPhaseTable getPhaseTable();
	public int getDimension();
	public boolean loadPulseSeq(String psFile);
	public boolean checkTransmChannels(Map<String, Parameter> currParas);
	public List<Integer> getTransmChannel(Map<String, Parameter> currParams);
	public List<Integer> getFnsOfShapedPulses();
	public List<Integer> getRecvChannel();
	public void setParameters(Map<String, Parameter> acquParams, Map<String, Parameter> procParams);
	/**
	 * Results come back through the mutable arguments. interfaceElemsMap maps an Integer key to
	 * InterfaceElem lists, valueMap takes named doubles, acqPointsMap takes point counts, psInfo
	 * collects timing and receiver data, and errMessage is a StringBuffer for text. The return
	 * value is only a boolean.
	 */
	public boolean convertPulSeq(
			Map<String, Parameter> acqusitionParamenterMap,
			Map<String, Parameter> procsParameterMap,
			Map<String, Parameter> psParameterMap, int ctNo,
			Map<Integer, List<InterfaceElem>> interfaceElemsMap,
			Map<String, Double> valueMap, Map<Integer, Long> acqPointsMap,
			PulSeqInfo psInfo,
			StringBuffer errMessage);
	/**
	 * Declared to throw a checked Exception, so every caller must catch or propagate it.
	 */
	public double getMaxPower(int fn, Map<String, Parameter> paramMap) throws Exception;
	public Vector<Integer> getDimensionFns();
	public List<PsShapedPulse> getAllShapedPulses();
	public List<String> getRfShapeParaName();
	public List<String> getGradShapeParaName();
	public List<String> getCompositePsoFileNames();
	public Map<String, Parameter> getPsAcquParams();
	public Map<String, Parameter> getPsProcParams();
	public Map<String, Parameter> getPsDefineParams();
	public Map<Integer, Integer> getRecvFnMap(Map<String, Parameter> msgParaMap);
	public int getFnNo4PulsePower(String powerName);
	public List<Integer> getDDCHoldOnChannels();
	public boolean checkRFPulses(List<Integer> transmChans,
			Map<String, Parameter> psParameterMap,
			Map<Integer, List<InterfaceElem>> fnInterfaceMapping,
			long stopPointWithDC);
}
