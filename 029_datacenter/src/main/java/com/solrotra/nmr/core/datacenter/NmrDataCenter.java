/*
 * Holds one registry of NmrDataSet objects keyed by NmrDataID, plus the id of the active set.
 * Events go to listeners when a set is added, when one is removed, and when the active id changes
 * to a registered id. getInstance creates the single instance lazily. getActiveWorkSpace returns
 * the active set only if it is a WorkSpace, and a separate WorkSpace is kept in the shapekitWS
 * slot.
 */
package com.solrotra.nmr.core.datacenter;

import com.solrotra.nmr.common.system.NmrLog4j;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NmrDataCenter {
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    /**
     * Lookups use NmrDataID.equals and hashCode, so ids that differ only in path separators or
     * surrounding spaces map to the same entry.
     */
    private Map<NmrDataID, NmrDataSet> datas = new ConcurrentHashMap<NmrDataID, NmrDataSet>();
    private NmrDataID activeNmrDataSetID = null;
    private static NmrDataCenter nmrDataCenter = null;
    private WorkSpace shapekitWS = null;

    private NmrDataCenter() {
    }

    public static NmrDataCenter getInstance() {
	// The instance is created on the first call, and every later call returns it.
	if (nmrDataCenter == null) {
	    nmrDataCenter = new NmrDataCenter();

	    return nmrDataCenter;
	} else
	    return nmrDataCenter;
    }

    public NmrDataCenter addPropertyChangeListener(PropertyChangeListener listener) {
	this.listeners.addPropertyChangeListener(listener);
	return this;
    }

    public void firePropertyChange(String prop, Object oldValue, Object newValue) {
	this.listeners.firePropertyChange(prop, oldValue, newValue);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
	this.listeners.removePropertyChangeListener(listener);
    }

    public boolean addNmrDataSet(NmrDataID id, NmrDataSet nmrDataSet) {
	if (id == null || nmrDataSet == null) {
	    NmrLog4j.log().error("Input NmrDataID and NmrDataSet can not be null!");
	    return false;
	}

	// An id equal to one already stored is rejected, and the existing set is not replaced.
	if (contains(id)) // 已存在则不再添加
	{
	    NmrLog4j.log().info(id.filePath + "/" + id.treePath + "is already existing in Data Center! Add failed!");
	    return false;
	}
	try {
	    datas.put(id, nmrDataSet);
	} catch (Exception e) {
	    NmrLog4j.log().error("Add NmrDataSet failed!");
	    return false;

	}

	// The event carries the id as its old value and the new set as its new value.
	firePropertyChange("add NmrDataSet", id, nmrDataSet);

	return true;
    }

    public boolean removeNmrDataSet(NmrDataID id) {
	NmrDataSet nmrDataSet = null;
	try {
	    nmrDataSet = datas.remove(id);
	} catch (Exception e) {
	    NmrLog4j.log().error("ID:" + id.filePath + "_" + id.treePath + ",Remove NmrDataSet failed!");
	    return false;
	}
	// The old value is null and the removed set is the new value. The set is null when the id was
	// not present, and true is still returned.
	firePropertyChange("remove NmrDataSet", null, nmrDataSet);

	return true;
    }

    public boolean contains(NmrDataID id) {

	return datas.containsKey(id);
    }

    public NmrDataSet getNmrDataSet(NmrDataID id) {
	return datas.get(id);
    }

    public boolean setActiveNmrDataSet(NmrDataID id) {
	if (id == null) {
	    // Clearing the active id this way fires no event, unlike the branch below.
	    this.activeNmrDataSetID = null;

	    NmrLog4j.log().info("There is no active NmrDataSet in NmrDataCenter now!");
	    return true;
	}

	if (this.contains(id)) {
	    NmrDataID oldID = this.activeNmrDataSetID;
	    this.activeNmrDataSetID = id;

	    this.firePropertyChange("set active NmrDataSet id", oldID, id);

	    return true;
	} else {
	    NmrLog4j.log().error("New id is not in DataCenter!Set Active NmrDataSet failed!");
	    return false;
	}

    }

    public NmrDataSet getActiveNmrDataSet() {
	if (this.activeNmrDataSetID == null)
	    return null;

	// If the active id has since been removed, the map lookup gives null, because removeNmrDataSet
	// does not reset activeNmrDataSetID.
	return this.getNmrDataSet(this.activeNmrDataSetID);
    }

    public WorkSpace getActiveWorkSpace() {
	NmrDataSet activeNmrDataSet = getActiveNmrDataSet();
	if (activeNmrDataSet == null)
	    return null;

	if (activeNmrDataSet instanceof WorkSpace) {
	    return (WorkSpace) activeNmrDataSet;

	} else {
	    return null;
	}

    }

    public NmrDataID getActiveNmrDataSetID() {
	return this.activeNmrDataSetID;
    }

    public int getSize() {
	return datas.size();
    }

    /**
     * 需要遍历匹配 NmrDataSet的id，速度比key查找要慢
     * 
     * @param nmrDataSet 要查找的数据集
     * @return 对应的id，找不到时返回null
     */
    public NmrDataID getDataSetID(NmrDataSet nmrDataSet) {
	// The match is by identity (==), not equals, and takes a linear scan.
	for (Map.Entry<NmrDataID, NmrDataSet> entry : datas.entrySet()) {
	    if (entry.getValue() == nmrDataSet)
		return entry.getKey();
	}

	return null;

    }

    public Map<NmrDataID, NmrDataSet> getDatas() {
	// This is the live map, so changes made through it skip the duplicate check and fire no
	// events.
	return datas;
    }

    public WorkSpace getShapekitWS() {
	return shapekitWS;
    }

    public void setShapekitWS(WorkSpace shapekitWS) {
	this.shapekitWS = shapekitWS;
    }

}
