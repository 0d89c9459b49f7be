/*
 * Links multiplets to atoms of a molecule structure by storing atom ids, and the matching atom
 * indexes, in each multiplet. Connecting takes the first selected atom, disconnecting clears every
 * link, and synchronizing mirrors the multiplet's selection onto its atoms. The last method
 * rebuilds index lists from ids for every multiplet of a diagram. The disconnect, synchronize and
 * rebuild methods drop ids whose atom findChildById no longer finds.
 */
package com.solrotra.nmr.analysis.multiplets.others;

import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureElement;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.Iterator;
import java.util.List;

/**
 * 建立多重峰与分子结构中原子的关系的工具类（连接、断开）
 */
public class MultipletAttributionUtil {
	/**
	 * 连接选中的多重峰和分子结构原子
	 * 
	 * @param selectedMultiplet
	 * @param msContainer
	 */
	public static void connectSelectedMultipletAndAtom(Multiplet selectedMultiplet,
			MoleculeStructureContainer msContainer) {
		if (selectedMultiplet == null || msContainer == null) {
			NmrDPLog.proLogger().error("The parameter passed in is null in connectSelectedMultipletAndAtom function!");
			return;
		}

		ChemicalElement selectedElement = null;
		/* 如果图中包含原子，就找出图中选中的原子元素，只需要原子id */
		if (msContainer.hasChildren()) {
			// Only the first selected child in iteration order is linked, and the cast assumes
			// that child is a ChemicalElement.
			for (MoleculeStructureElement childV : msContainer.getChildren()) {
				if (!childV.isSelected()) {
					continue;
				}

				selectedElement = (ChemicalElement) childV;
				break;
			}

			/* 如果没有选中的元素 */
			if (selectedElement == null) {
				String message = Messages.MultipletAttribution_NoSelectedAtom;
				NmrDPLog.doubleProWarn(message);
				return;
			}
		} else {// 如果图中不包含原子，弹出框提示
			String message = Messages.MultipletAttribution_NoAtom;
			NmrDPLog.doubleProWarn(message);
			return;
		}

		/* 给选中的多重峰添加原子id */
		if (!selectedMultiplet.getElementIdList().contains(selectedElement.getId())) {

			// The index is added before the id and only for a new id, so both lists grow together
			// and keep matching positions.
			selectedMultiplet.getElementIndexList().add(selectedElement.getIndex());

			selectedMultiplet.addElementId(selectedElement.getId());

		}
	}

	/**
	 * 断开选中的多重峰和分子结构原子
	 * 
	 * @param selectedMultiplet
	 * @param msContainer
	 */
	public static void disconnectSelectedMultipletAndAtom(Multiplet selectedMultiplet,
			MoleculeStructureContainer msContainer) {
		if (selectedMultiplet == null) {
			NmrDPLog.proLogger()
					.error("The parameter passed in is null in disconnectSelectedMultipletAndAtom function!");
			return;
		}

		ChemicalElement tmpElement;
		/* 删除与原子相连的 */
		List<String> atomIdList = selectedMultiplet.getElementIdList();
		// Ids of atoms no longer in the structure are dropped here, and the remaining atoms are
		// deselected. If every id was stale, the list is already empty and removeAllElementId
		// below fires no event.
		for (Iterator<String> iterator = atomIdList.iterator(); iterator.hasNext();) {

			String atomId = iterator.next();
			tmpElement = msContainer.findChildById(atomId);

			if (tmpElement == null) {
				iterator.remove();
				continue;
			}

			tmpElement.setSelected(false);

		}
		// The index list is cleared outright because no link survives a disconnect.
		selectedMultiplet.getElementIndexList().clear();

		selectedMultiplet.removeAllElementId();

	}

	/**
	 * 同步多重峰和原子的选择状态
	 * 
	 * @param multiplet
	 * @param msContainer
	 */
	public static void synchronizeSelectionOfMultipletAndAtom(Multiplet multiplet,
			MoleculeStructureContainer msContainer) {
		if (multiplet == null || msContainer == null) {
			NmrDPLog.proLogger()
					.error("The parameter passed in is null in synchronizeSelectionOfMultipletAndAtom function!");
			return;
		}

		ChemicalElement tmpElement;
		/* 选择与原子相连的 */
		List<String> atomIdList = multiplet.getElementIdList();
		boolean selectFlag = multiplet.isSelected();

		/* 全部不选择 */
		msContainer.unSelectChildren();

		// i is the position in elementIndexList that matches the current id. It advances only for
		// kept ids, because each removal shifts later entries down. Example: ids [a,b,c] and
		// indexes [3,5,7] with b missing: a moves i from 0 to 1, b removes index 5 at position 1,
		// c then sits at position 1 and i becomes 2, leaving [a,c] and [3,7].
		int i = 0;
		for (Iterator<String> iterator = atomIdList.iterator(); iterator.hasNext();) {
			String atomId = iterator.next();
			tmpElement = msContainer.findChildById(atomId);
			if (tmpElement == null) {
				// 结构图修改后elementIdList中的id可能已无效，同步删除对应的索引
				if (i < multiplet.getElementIndexList().size()) {
					multiplet.getElementIndexList().remove(i);
				}
				iterator.remove();
				continue;
			}
			tmpElement.setSelected(selectFlag);
			i++;
		}

	}

	/**
	 * 从化学结构中获取ElementIndex
	 * 
	 * @param dd
	 * @param msContainer
	 */
	public static void getElementIndexFromIdForMultiplet(DiagData dd, MoleculeStructureContainer msContainer) {
		if (dd == null || msContainer == null) {
			NmrDPLog.proLogger()
					.error("The parameter passed in is null in getElementIndexFromIdForMultiplet function!");
			return;
		}
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if (multipletList.isEmpty()) {
			return;
		}
		for (Multiplet multiplet : multipletList) {
			if (multiplet.getElementIdList().isEmpty()) {
				continue;
			}
			for (Iterator<String> iterator = multiplet.getElementIdList().iterator(); iterator.hasNext();) {
				String elementId = iterator.next();
				// 寻找对应的原子,依靠id
				ChemicalElement targetChild = msContainer.findChildById(elementId);
				if (targetChild == null) {// 结构图中已删除的原子，移除其id
					iterator.remove();
					continue;
				}
				// Indexes are appended to whatever the list already holds, so ids and indexes line
				// up by position only when the index list starts empty.
				multiplet.getElementIndexList().add(targetChild.getIndex());
			}
		}
	}
}
