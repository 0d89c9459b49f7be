/*
 * Keeps one NMR data set: named child entries for the FID ("fid"), spectrum ("spec"), peak list
 * ("peaks"), integral list ("integrals") and the four parameter sets, plus the pulse sequences,
 * shapes, log, title and processing state. Each setter for a named entry removes any entry with
 * that name, adds the new one through the NmrDataSet parent, and fires a property change with the
 * old and new values. A static counter, guarded by the class lock, gives each WorkSpace built by
 * the full constructor or by clone its own index. Parameter access resolves a status/type pair to
 * a set name with getParaSetName and then looks the set up by that name.
 */
package com.solrotra.nmr.core.datacenter;

import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 描述一组Nmr数据的集合
 */

public class WorkSpace extends NmrDataSet {

	private static final long serialVersionUID = 20160201L;
	// 全局唯一的index索引
	private static Long workspaceIndex = -1L;
	/**
	 * Stays -1 for workspaces built with the no-argument constructor.
	 */
	private long index = -1;

	private String pulseSequenceActive = "";
	private Map<String, String> shapeMap = new HashMap<>();
	private String pulseSequenceStatus = "";
	private String log = "";
	private String title = "";
	private DataVendor vendor = DataVendor.UNDEFINED;
	

	private int currFn = 1;
	private int currRecvNo = 1;
	/**
	 * Per-dimension FN values, one vector for the active parameters and one for the status
	 * parameters.
	 */
	private Vector<Integer> dimFn_status = new Vector<Integer>();
	private Vector<Integer> dimFn_active = new Vector<Integer>();
	private ProcessState processState = ProcessState.Default;

	public WorkSpace() {

	}

	/**
	 * All four parameter sets must be non-null. Each one is added through addParameterSet, so a
	 * set whose name already exists replaces the earlier entry.
	 */
	public WorkSpace(INmrData parent, String name, ParameterSet acquActiveParaSet, ParameterSet acquStatusParaSet,
			ParameterSet procActiveParaSet, ParameterSet procStatusParaSet) throws Exception {
		super(parent, name);

		if (acquActiveParaSet == null || acquStatusParaSet == null || procActiveParaSet == null
				|| procStatusParaSet == null) {

			throw new Exception("Input null paraset!");
		}

		addParameterSet(acquActiveParaSet);
		addParameterSet(acquStatusParaSet);
		addParameterSet(procActiveParaSet);
		addParameterSet(procStatusParaSet);

		// 赋值WorkSpace index
		synchronized (WorkSpace.class) {
			// The increment and the read happen under one class lock, so two workspaces built at
			// the same time cannot get the same index.
			workspaceIndex++;
			index = workspaceIndex;
		}
	}

	/**
	 * 
	 * @param name
	 *            WorkSpace名称
	 * @param acquActiveParaSet
	 *            acqu primary paraSet
	 * @param acquStatusParaSet
	 *            acqu secondary paraSet
	 * @param procActiveParaSet
	 *            proc primary paraSet
	 * @param procStatusParaSet
	 *            proc secondary paraSet
	 * @throws Exception
	 */
	public WorkSpace(String name, ParameterSet acquActiveParaSet, ParameterSet acquStatusParaSet,
			ParameterSet procActiveParaSet, ParameterSet procStatusParaSet) throws Exception {

		this(null, name, acquActiveParaSet, acquStatusParaSet, procActiveParaSet, procStatusParaSet);
	}

	public synchronized long getWorkSpaceIndex() {
		return index;
	}

	public synchronized FidData getFidData() {
		String name = "fid";
		NmrData nmrData = super.getNmrData(name);
		return (FidData) nmrData;
	}

	/**
	 * Passing null only removes the current FID and returns true. If the old entry cannot be
	 * removed, it returns false and fires no event. If the add fails, the old FID is already gone
	 * and listeners receive null as the new value.
	 */
	public synchronized boolean setFidData(FidData fidData) {

		FidData oldFid = getFidData();
		
		// process if the original fid exist.

		String name = "fid";
		if (super.checkNameExist(name)) {
			// 同名则删除
			if (!super.removeNmrData(name))
				return false;
		}

		if (fidData == null) {
			firePropertyChange("FidData", oldFid, null);

		} else {
			boolean result = super.addNmrData(fidData);
			if (result) {
				firePropertyChange("FidData", oldFid, fidData);
			} else {

				firePropertyChange("FidData", oldFid, null);
			}
			return result;
		}

		return true;
	}

	public synchronized SpectrumData getSpectrumData() {
		NmrData nmrData = super.getNmrData("spec");
		return (SpectrumData) nmrData;
	}

	/**
	 * Follows the same replace-then-notify steps as setFidData, under the name "spec".
	 */
	public synchronized boolean setSpectrumData(SpectrumData spectrumData) {

		SpectrumData oldSpec = getSpectrumData();

		String name = "spec";
		if (super.checkNameExist(name)) {
			// 同名则删除
			if (!super.removeNmrData(name))
				return false;
		}

		if (spectrumData == null) {
			firePropertyChange("SpectrumData", oldSpec, null);

		} else {
			boolean result = super.addNmrData(spectrumData);
			if (result) {
				firePropertyChange("SpectrumData", oldSpec, spectrumData);
			} else {

				firePropertyChange("SpectrumData", oldSpec, null);
			}

			return result;
		}

		return true;
	}

	/**
	 * Blank or null text is refused and the previous log is kept.
	 */
	public synchronized boolean setLog(String value) {
		if (value == null || value.trim().length() <= 0) {
			return false;
		}

		log = value;

		return true;
	}

	public synchronized String getLog() {
		return log;
	}

	// parameter manager
	public synchronized ParameterSet getParameterSet(String paraSetName) {

		// Returns null for an empty name, including the "" that getParaSetName yields for an
		// unmatched pair. It also returns null when the entry exists but is not a ParameterSet.
		if (paraSetName == null || paraSetName.isEmpty()) {
			NmrLog4j.log().error("Get paraset from workspace failed!");
			return null;
		}

		NmrData outParaSet = super.getNmrData(paraSetName);

		if (outParaSet != null && outParaSet instanceof ParameterSet) {
			return (ParameterSet) outParaSet;
		}

		NmrLog4j.log().error("Get " + paraSetName + "from workspace failed!");

		return null;
	}

	public synchronized ParameterSet getParameterSet(ParaStatus paraStatus, ParaType paraType) {

		String paraSetName = getParaSetName(paraStatus, paraType);

		return getParameterSet(paraSetName);
	}

	/**
	 * Replaces an existing set of the same name. If the old one cannot be removed, it returns
	 * false without adding.
	 */
	public synchronized boolean addParameterSet(ParameterSet parameterSet) {

		if (parameterSet == null) {
			NmrLog4j.log().error("Input parameter set cannot be null!");
			return false;
		}

		// 同名则删除
		if (super.checkNameExist(parameterSet.getName())) {
			if (!super.removeNmrData(parameterSet.getName()))
				return false;
		}

		// add
		return super.addNmrData(parameterSet);
	}

	/**
	 * The parent link is cleared before cloning. The original then goes into the active set and
	 * its clone into the status set, so the two sets hold separate objects. If the status add
	 * fails after the active add succeeded, the active set keeps the parameter even though false
	 * is returned.
	 */
	public synchronized boolean addParameter(ParaType paraType, Parameter addPara) {

		ParameterSet activeParaSet = getParameterSet(ParaStatus.ACTIVE, paraType);
		ParameterSet statusParaSet = getParameterSet(ParaStatus.STATUS, paraType);

		addPara.setParent(null);

		Parameter addParaStatus;
		try {
			Object object = addPara.clone();
			if (object instanceof Parameter) {
				addParaStatus = (Parameter) object;
			} else {
				return false;
			}
		} catch (CloneNotSupportedException e) {
			NmrLog4j.log().error("Clone parameter failde!");
			return false;
		}

		if (!activeParaSet.addParameter(addPara) || !statusParaSet.addParameter(addParaStatus)) {

			return false;
		}

		return true;
	}

	public synchronized Parameter getParameter(ParaStatus paraStatus, ParaType paraType, String name) {

		ParameterSet paraSet = getParameterSet(paraStatus, paraType);

		if (paraSet == null) {

			return null;
		}

		return paraSet.getParameter(name);
	}

	public synchronized boolean setParameter(ParaStatus paraStatus, ParaType paraType, String name, Object value) {

		Parameter parameter = getParameter(paraStatus, paraType, name);

		if (parameter == null) {
			return false;
		}

		return parameter.setValue(value);
	}

	/**
	 * Differs from setParameter only in calling the three-argument setValue with both flags true.
	 */
	public synchronized boolean setParameterForce(ParaStatus paraStatus, ParaType paraType, String name, Object value) {

		Parameter parameter = getParameter(paraStatus, paraType, name);

		if (parameter == null) {
			return false;
		}

		return parameter.setValue(value, true, true);
	}

	/**
	 * Only adding a shape fires an event, with a null old value and a {name, value} array.
	 * deleteShape and setShapeMap change the map silently.
	 */
	public void addShape(String name, String value) {
		this.shapeMap.put(name, value);
		firePropertyChange("active Pulse Shape", null, new String[] { name, value });
	}
	
	public void setShapeMap(Map<String, String> shapeMap) {
		// Stores the caller's map itself, so later changes by the caller show up here.
		this.shapeMap = shapeMap;
	}
	
	public void deleteShape(String name) {
		this.shapeMap.remove(name);
	}
	
	public Map<String, String> getShapeMap() {
		return shapeMap;
	}

	public synchronized String getPulseSequence(ParaStatus paraStatus) {

		// Any status other than ACTIVE reads the status sequence.
		if (paraStatus.equals(ParaStatus.ACTIVE)) {
			return pulseSequenceActive;
		} else {
			return pulseSequenceStatus;
		}
	}

	/**
	 * Null or blank input is refused. Otherwise the event name depends on the status: "active
	 * PulseSequence" or "status PulseSequence".
	 */
	public synchronized boolean setPulseSequence(ParaStatus paraStatus, String ps) {

		if (ps == null || ps.trim().length() <= 0) {
			return false;
		}

		if (paraStatus.equals(ParaStatus.ACTIVE)) {
			String oldPs = pulseSequenceActive;
			pulseSequenceActive = ps;
			firePropertyChange("active PulseSequence", oldPs, ps);
		} else {
			String oldPs = pulseSequenceStatus;
			pulseSequenceStatus = ps;
			firePropertyChange("status PulseSequence", oldPs, ps);
		}

		return true;
	}

	/**
	 * Maps ACQU/ACTIVE to "acqupara", ACQU/STATUS to "acquparas", PROC/ACTIVE to "procpara" and
	 * PROC/STATUS to "procparas". Any other pair gives "".
	 */
	public static synchronized String getParaSetName(ParaStatus paraStatus, ParaType paraType) {

		String paraSetName = "";

		if (paraType.equals(ParaType.ACQU) && paraStatus.equals(ParaStatus.ACTIVE)) {
			paraSetName = "acqupara";
		} else if (paraType.equals(ParaType.ACQU) && paraStatus.equals(ParaStatus.STATUS)) {
			paraSetName = "acquparas";
		} else if (paraType.equals(ParaType.PROC) && paraStatus.equals(ParaStatus.ACTIVE)) {
			paraSetName = "procpara";
		} else if (paraType.equals(ParaType.PROC) && paraStatus.equals(ParaStatus.STATUS)) {
			paraSetName = "procparas";
		}

		return paraSetName;
	}

	public synchronized DataVendor getVendor() {

		return vendor;
	}

	/**
	 * Returns this workspace so calls can be chained.
	 */
	public synchronized NmrData setVendor(DataVendor vendor) {

		this.vendor = vendor;

		return this;
	}

	public synchronized String getTitle() {
		return title;
	}

	public synchronized void setTitle(String title) {
		this.title = title;
	}

	@Override
	public synchronized WorkSpace clone() throws CloneNotSupportedException {

		// A fresh index is drawn from the shared counter, so the clone and the original never
		// share an index.
		WorkSpace cloned = (WorkSpace) super.clone();

		// 克隆的WorkSpace不允许clone的数据是相同的index
		synchronized (WorkSpace.class) {
			workspaceIndex++;

			cloned.index = workspaceIndex;
		}

		return cloned;
	}

	public synchronized PeakList getPeakList() {
		NmrData nmrData = super.getNmrData("peaks");

		if (nmrData == null) {
			return null;
		}

		// Unlike getIntegralList, this checks the entry's type and returns null on a mismatch
		// instead of failing the cast.
		if (!(nmrData instanceof PeakList)) {
			return null;
		}
		return (PeakList) nmrData;
	}

	public synchronized boolean setPeakList(NmrData data) {
		// The cast fails with ClassCastException if data is a non-null object of another type.
		PeakList peakList = (PeakList) data;
		PeakList oldPeakList = getPeakList();

		String name = "peaks";
		// process if the original peaks exist.
		if (super.checkNameExist(name)) {
			// 同名则删除
			if (!super.removeNmrData(name))
				return false;
		}

		boolean result = super.addNmrData(peakList);
		if (result) {
			firePropertyChange("PeakList", oldPeakList, peakList);
		} else {

			firePropertyChange("PeakList", oldPeakList, null);
		}

		return result;
	}

	public synchronized IntegralList getIntegralList() {
		NmrData nmrData = super.getNmrData("integrals");

		if (nmrData == null) {
			return null;
		}

		return (IntegralList) nmrData;
	}

	public synchronized boolean setIntegralList(IntegralList integralList) {
		IntegralList oldintegralList = getIntegralList();

		String name = "integrals";
		// process if the original integrals exist.
		if (super.checkNameExist(name)) {
			// 同名则删除
			if (!super.removeNmrData(name))
				return false;
		}

		if (integralList == null) {
			firePropertyChange("IntegralList", oldintegralList, null);

		} else {
			boolean result = super.addNmrData(integralList);
			if (result) {
				firePropertyChange("IntegralList", oldintegralList, integralList);
			} else {

				firePropertyChange("IntegralList", oldintegralList, null);
			}

			return result;
		}

		return true;
	}

	public Dimension getDimension() {
		return getDimension(ParaType.ACQU);
	}
	
	public Dimension getDimension(ParaType paraType) {
		// Always reads from the STATUS parameter set of the given type.
		ParameterSet paraSet = getParameterSet(ParaStatus.STATUS, paraType);
		if (paraSet == null) {
			NmrLog4j.log().error("Get" + paraType.toString() + " Dimension form workspace failed!");
			return null;
		}
		
		int dim = 0;
		if(paraType == ParaType.ACQU){
			try{
				// A missing "dimension" parameter causes an exception here, which is caught and
				// turned into a null result.
				Parameter dimPara = paraSet.getParameter("dimension");
				dim = dimPara.getIntValue();
			}catch(Exception e){
				NmrLog4j.log().error("Get" + paraType.toString() + " Dimension form workspace failed!");
				return null;
			}
		}else if(paraType == ParaType.PROC){
			Parameter dimPara = paraSet.getParameter("procdim");
			// PROC falls back to the acquisition status "dimension" when "procdim" is absent. For
			// example, no procdim and an acquisition dimension of 2 give DIM_2.
			if (dimPara == null) {
				dimPara = getParameter(ParaStatus.STATUS, ParaType.ACQU, "dimension");
			}
			try{
				dim = dimPara.getIntValue();
			}catch(Exception e){
				NmrLog4j.log().error("Get" + paraType.toString() + " Dimension form workspace failed!");
				return null;
			}
		}

		// 返回维度信息
		switch (dim) {
		// Any value other than 2 or 3 maps to DIM_1, including the 0 left for a ParaType that is
		// neither ACQU nor PROC.
		case 1:
			return Dimension.DIM_1;
		case 2:
			return Dimension.DIM_2;
		case 3:
			return Dimension.DIM_3;
		default:
			return Dimension.DIM_1;
		}
	}

	/**
	 * Returns null when no spectrum is stored. Otherwise it reports the spectrum's own dimension
	 * rather than the parameter value.
	 */
	public Dimension getSpecDimension() {
		SpectrumData spec = getSpectrumData();
		
		if (spec == null) {
			return null;
		}
		
		return spec.getDimension();
	}

	public ProcessState getProcessState() {
		return processState;
	}

	/**
	 * Fires "ProcessState" even when the new state equals the old one, since firePropertyChange
	 * does the comparison.
	 */
	public void setProcessState(ProcessState processState) {
		ProcessState oldState = this.processState;
		this.processState = processState;
		firePropertyChange("ProcessState", oldState, processState);
	}

	/**
	 * Returns currFn. Neither this field nor the receiver number fires change events.
	 */
	public int getCurrchannel() {
		return currFn;
	}

	public void setCurrchannel(int currchannel) {
		this.currFn = currchannel;
	}

	public int getCurrReceiverNo() {
		return currRecvNo;
	}

	public void setCurrRecvNo(int currReceiverNo) {
		this.currRecvNo = currReceiverNo;
	}

	/**
	 * 获取数据空间中各维相对应的FN
	 * 
	 * @param paraStatus
	 * @return
	 */
	public Vector<Integer> getDimFns(ParaStatus paraStatus) {
		// Returns the stored vector itself, so changes to it alter this workspace.
		if (paraStatus == ParaStatus.ACTIVE)
			return dimFn_active;
		else
			return dimFn_status;
	}

	/**
	 * 设置数据空间中各维相对应的FN值
	 * 
	 * @param dimFns
	 * @param paraStatus
	 */
	public void setDimFns(Vector<Integer> dimFns,ParaStatus paraStatus) {
		if (paraStatus == ParaStatus.ACTIVE)
			 dimFn_active = dimFns;
		else
			dimFn_status = dimFns;
	}

	/**
	 * Picks the spectrum or the FID by isSpec and does nothing if that entry is absent.
	 */
	public void setShowPlaneInfo(boolean isSpec, String planInfo){
		AbstractFidSpectrumData data = isSpec?getSpectrumData():getFidData();
    	
    	if(data != null){
    		data.setPlaneInfoFor3D(planInfo);
    	}
	}
	
	/**
	 * Returns "" when the chosen entry is absent.
	 */
	public String getShowPlaneInfo(boolean isSpec){
		AbstractFidSpectrumData data = isSpec?getSpectrumData():getFidData();
    	
    	if(data != null){
    		return data.getPlaneInfoFor3D();
    	}
    	return "";
	}
	
	
}
