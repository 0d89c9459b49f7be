/*
 * Wraps the multiplet list shown in a table. Multiplets with index -1 or -2 are dropped when the
 * list is set, and one property change listener can be attached to or detached from every
 * multiplet in the list.
 */
package com.solrotra.nmr.analysis.multiplets.modelforviewer;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;

import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

/**
 * 给MultipletTable用的多重峰列表
 */
public class MultipletListForTableViewer {
	/**
	 * 多重峰列表，不包含index=-1, -2的元素。<br>
	 * 对多重峰本身的修改需通过addPropertyChangeListenerToMultiplet监听。
	 */
	private List<Multiplet> multipletList = null;

	public List<Multiplet> getMultipletList() {
		return multipletList;
	}

	/**
	 * 设置多重峰列表，并过滤index=-1, -2的元素
	 * 
	 * @param multipletList
	 */
	public void setMultipletList(List<Multiplet> multipletList) {
		// The list is kept by reference and filtered in place, so the caller's own list loses
		// those entries too and must support Iterator.remove.
		this.multipletList = multipletList;

		if (this.multipletList != null && !this.multipletList.isEmpty()) {
			for (Iterator<Multiplet> iterator = this.multipletList.iterator(); iterator.hasNext();) {
				Multiplet multiplet = iterator.next();
				if (multiplet.getIndex() == -1 || multiplet.getIndex() == -2)
					iterator.remove();
			}
		}
	}

	/**
	 * Listeners go only to the multiplets present now. Call
	 * removePropertyChangeListenerFromMultiplet before setMultipletList replaces the list, or the
	 * old multiplets keep the listener.
	 */
	public void addPropertyChangeListenerToMultiplet(PropertyChangeListener l) {
		if (this.multipletList == null || this.multipletList.isEmpty() || l == null) {
			return;
		}

		for (Multiplet m : this.multipletList) {
			m.addPropertyChangeListener(l);
		}

	}

	public void removePropertyChangeListenerFromMultiplet(PropertyChangeListener l) {
		if (this.multipletList == null || this.multipletList.isEmpty() || l == null) {
			return;
		}

		for (Multiplet m : this.multipletList) {
			m.removePropertyChangeListener(l);
		}
	}
}
