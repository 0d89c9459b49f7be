/*
 * Deletes one peak or integral element from a diagram as an undoable GEF command. The element is
 * matched by position to an entry in the workspace's peak or integral list, and that entry is
 * removed. The list is then rewritten in the NMR file, or its node is deleted when the list
 * becomes empty, and listeners are told through a property change. setParent and setChild must be
 * called before execute, which records the workspace, data set ID, removed entry and its index so
 * undo can reinsert it and write the list back.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;

public class PeakIntegralDeleteCommand extends Command {

	private DiagData parent;

	private DPElement child;

	// What delete removed, so that undo can put it back: the list, the entry and its index there.
	private WorkSpace workSpace;

	private NmrDataID nmrDataID;

	private NmrData removedFrom;

	/**
	 * Holds a PeakData or an IntegralData, matching the type of removedFrom.
	 */
	private Object removed;

	private int removedIndex;

	public DiagData getParent() {
		return parent;
	}

	public void setParent(DiagData parent) {
		this.parent = parent;
	}

	public DPElement getChild() {
		return child;
	}

	public void setChild(DPElement child) {
		this.child = child;
	}

	@Override
	public void execute() {
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		workSpace = dataCenter.getActiveWorkSpace();
		// Workspace and ID are taken at execute time and kept, so undo writes to the same file
		// even if another workspace is active by then.
		nmrDataID = dataCenter.getActiveNmrDataSetID();

		List<DPElement> list = parent.getChildren();

		// The data list is changed before the diagram child is removed, because delete finds the
		// child's position among the parent's children.
		delete(workSpace, nmrDataID, list);
		parent.removeChild(child);
	}

	private void delete(WorkSpace workSpace, NmrDataID nmrDataID, List<DPElement> list) {
		NmrData nmrData = null;
		// Cleared first so that a delete which removes nothing leaves undo with no data to
		// restore.
		removedFrom = null;
		try {
			if (child.getType().equals(DPElementType.Peak)) {
				// Same-typed children are collected in order, and the k-th peak element is taken
				// to be the k-th PeakList entry; that is why the counts must match before anything
				// is removed. Example: with children Peak, Integral, Peak and a two-peak list,
				// deleting the second Peak removes entry 1.
				List<DPElement> peaks = new ArrayList<DPElement>();
				for (DPElement dp : list) {
					if (dp.getType().equals(DPElementType.Peak)) {
						peaks.add(dp);
					}
				}
				nmrData = workSpace.getNmrData("peaks");
				if (nmrData != null && peaks.size() == ((PeakList) nmrData).getPeaksNum()) {
					int indexOf = peaks.indexOf(child);
					removed = ((PeakList) nmrData).getPeaks().get(indexOf);
					removedFrom = nmrData;
					removedIndex = indexOf;
					((PeakList) nmrData).removePeak(indexOf);

					if (((PeakList) nmrData).getPeaks().size() > 0)// list还有数据，需要刷新nmr中的数据
						new WnmrOut().writePeakListInNmrFile(new File(nmrDataID.filePath), nmrDataID.treePath + "/peaks",
								(PeakList) nmrData, false);
					else
						// 需要在nmr中删除峰列表
						new WnmrOut().deleteObjectInNmrFile(new File(nmrDataID.filePath), nmrDataID.treePath + "/peaks");
				}

				// Fired even when nothing was removed, in which case nmrData may be null or the
				// unchanged list.
				workSpace.firePropertyChange("PeakList", null, nmrData);
				return;
			} else if (child.getType().equals(DPElementType.Integral)) {
				List<DPElement> integrals = new ArrayList<DPElement>();
				for (DPElement dp : list) {
					if (dp.getType().equals(DPElementType.Integral)) {
						integrals.add(dp);
					}
				}
				nmrData = workSpace.getNmrData("integrals");
				if (nmrData != null && integrals.size() == ((IntegralList) nmrData).getIntegralsNum()) {
					int indexOf = integrals.indexOf(child);
					removed = ((IntegralList) nmrData).getIntegrals().get(indexOf);
					removedFrom = nmrData;
					removedIndex = indexOf;
					((IntegralList) nmrData).removeIntegral(indexOf);

					if (((IntegralList) nmrData).getIntegrals().size() > 0) {// list还有数据，需要刷新nmr中的数据
						new WnmrOut().writeIntegralListInNmrFile(new File(nmrDataID.filePath),
								nmrDataID.treePath + "/integrals", (IntegralList) nmrData, false);
						// Integral changes are also written to the processing log, either with the
						// remaining ranges or as a clean entry.
						DPLog.write(nmrDataID.filePath, nmrDataID.treePath, DPLog.getConsole(workSpace), "define integrals:",
								((IntegralList) nmrData).getRangeInfo(), new String[0]);
					} else {
						// 需要在nmr中删除积分列表
						new WnmrOut().deleteObjectInNmrFile(new File(nmrDataID.filePath),
								nmrDataID.treePath + "/integrals");
						DPLog.write(nmrDataID.filePath, nmrDataID.treePath, DPLog.getConsole(workSpace), "clean integrals",
								"", new String[0]);
					}
				}
				workSpace.firePropertyChange("IntegralList", null, nmrData);
				return;
			}
		} catch (HDFException e) {
			// If the file write fails, the entry is already gone from the in-memory list and
			// removedFrom is set, so undo will still reinsert it; listeners are notified of the
			// in-memory state.
			e.printStackTrace();
			workSpace.firePropertyChange(child.getType().equals(DPElementType.Peak) ? "PeakList" : "IntegralList", null,
					nmrData);
		}
	}

	@Override
	public void undo() {
		// The removed entry returns to its place in its list, while the workspace still holds that
		// list, and the list is written to the file again; then the diagram element returns.
		try {
			// The identity check skips restoring data when the workspace now holds a different
			// object under that name; the diagram child is still added back either way.
			if (removedFrom != null && workSpace.getNmrData(removedFrom.getName()) == removedFrom) {
				if (removedFrom instanceof PeakList) {
					((PeakList) removedFrom).getPeaks().add(removedIndex, (PeakData) removed);
					workSpace.firePropertyChange("PeakList", null, removedFrom);
					new WnmrOut().writePeakListInNmrFile(new File(nmrDataID.filePath), nmrDataID.treePath + "/peaks",
							(PeakList) removedFrom, false);
				} else {
					((IntegralList) removedFrom).getIntegrals().add(removedIndex, (IntegralData) removed);
					workSpace.firePropertyChange("IntegralList", null, removedFrom);
					new WnmrOut().writeIntegralListInNmrFile(new File(nmrDataID.filePath),
							nmrDataID.treePath + "/integrals", (IntegralList) removedFrom, false);
					DPLog.write(nmrDataID.filePath, nmrDataID.treePath, DPLog.getConsole(workSpace), "define integrals:",
							((IntegralList) removedFrom).getRangeInfo(), new String[0]);
				}
			}
		} catch (HDFException e) {
			e.printStackTrace();
		}
		parent.addChild(child);
	}
}
