/*
 * Holds the paging state of a multi-spectrum view: an ordered list of paths, a page size and a
 * current page index. Every mutator notifies listeners under the single event name multiChange, so
 * listeners re-read the whole state rather than a changed value. The page size starts from, and is
 * written back to, the editor preferences. The page count and the current page's paths are derived
 * from these three fields on demand.
 */
package com.solrotra.nmr.process.workspace.helper;

import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiSettings {

	/** the settings listeners */
	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	// 每页显示个数
	private int specNumPerPage = NmrEditorPrefUtil.getMaxMultiDisplayNum();

	// 当前页
	private int currPageIndex = 0;

	// 所有的路径个数，有可能大于specNumPerPage*allPageNum个
	private List<String> allPathList = null;

	public static final String multiChange = "Multi Change";

	public void reset() {
		currPageIndex = 0;
		if (allPathList != null) {
			allPathList.clear();
		}
		// The old and new values 0 and 1 differ on purpose: PropertyChangeSupport drops events
		// whose old and new values are equal and non-null, so these constants make every call
		// fire.
		firePropertyChange(MultiSettings.multiChange, 0, 1);
	}

	/**
	 * @return the specNumPerPage
	 */
	public int getSpecNumPerPage() {
		return specNumPerPage;
	}

	/**
	 * @param specNumPerPage
	 *            the specNumPerPage to set
	 */
	public void setSpecNumPerPage(int specNumPerPage) {
		// Sizes below 1 are raised to 1, which keeps the division in calAllPageNum and the index
		// arithmetic below meaningful.
		if (specNumPerPage < 1) {
			specNumPerPage = 1;
		}

		NmrEditorPrefUtil.setMaxMultiDisplayNum(specNumPerPage);
		this.specNumPerPage = specNumPerPage;
		firePropertyChange(MultiSettings.multiChange, 0, 1);
	}

	/**
	 * @return the currPageIndex
	 */
	public int getCurrPageIndex() {
		return currPageIndex;
	}

	/**
	 * @param currPageIndex
	 *            the currPageIndex to set
	 */
	public void setCurrPageIndex(int currPageIndex) {
		// Clamped into 0 to calAllPageNum()-1. With 10 paths and 4 per page there are 3 pages, so
		// a request for 5 is stored as 2; with no paths the page count is 1, so the index becomes
		// 0.
		if (currPageIndex < 0) {
			currPageIndex = 0;
		} else if (currPageIndex > calAllPageNum() - 1) {
			currPageIndex = calAllPageNum() - 1;
		}
		this.currPageIndex = currPageIndex;
		firePropertyChange(MultiSettings.multiChange, 0, 1);
	}

	/**
	 * @return the allPathList
	 */
	public List<String> getAllPathList() {
		return allPathList;
	}

	/**
	 * @param allPathList
	 *            the allPathList to set
	 */
	public void setAllPathList(List<String> allPathList) {
		this.allPathList = allPathList;
		firePropertyChange(MultiSettings.multiChange, 0, 1);
	}

	public boolean contains(String path) {
		if (allPathList != null && !allPathList.isEmpty()) {
			for (String p : allPathList) {
				// Separators are normalised to '/' on both sides, so a path written with the
				// platform separator matches one written with forward slashes.
				if (p.replace(File.separator, "/").equals(path.replace(File.separator, "/"))) {
					return true;
				}
			}
		}
		return false;
	}

	public void addPath(String path) {
		if (allPathList == null) {
			allPathList = new ArrayList<String>();
		}
		// 避免重复
		if (allPathList.contains(path)) {
			return;
		}
		allPathList.add(path);
		firePropertyChange(MultiSettings.multiChange, 0, 1);
	}

	public void removePath(String path) {
		if (allPathList != null && allPathList.size() > 0) {
			allPathList.remove(path);
			firePropertyChange(MultiSettings.multiChange, 0, 1);
		}
	}

	public void removePath(int index) {
		if (allPathList != null && allPathList.size() >= (index + 1)) {
			allPathList.remove(index);
			firePropertyChange(MultiSettings.multiChange, 0, 1);
		}
	}

	public void removePath(int subIndex, int pageIndex) {
		// Maps a slot on a page to a list index: with 4 per page, page 1 slot 2 is index 6. An
		// index past the end leaves the list unchanged and fires no event.
		int index = pageIndex * specNumPerPage + subIndex;
		if (allPathList != null && allPathList.size() >= (index + 1)) {
			allPathList.remove(index);
			firePropertyChange(MultiSettings.multiChange, 0, 1);
		}
	}

	public List<String> calCurrPathList() {
		// Returns null rather than an empty list when the page has nothing to show. Example: 4 per
		// page, page 2 and 10 paths give start 8 and end 11, clamped to 9, so two paths are
		// returned.
		int startIndex = specNumPerPage * currPageIndex;
		int endIndex = startIndex + specNumPerPage - 1;
		if (allPathList == null || allPathList.isEmpty() || startIndex >= allPathList.size()) {
			return null;
		}
		List<String> currPathList = new ArrayList<String>();
		// 某一页上谱图不够显示specNumPerPage个
		if (endIndex >= allPathList.size()) {
			endIndex = allPathList.size() - 1;
		}
		for (int i = startIndex; i <= endIndex; i++) {
			currPathList.add(allPathList.get(i));
		}
		return currPathList;
	}

	public int calAllPageNum() {
		if (allPathList == null || allPathList.isEmpty()) {
			// An empty or missing list still counts as one page, so page index 0 stays valid.
			return 1;
		}
		return (int) Math.ceil(allPathList.size() * 1.0 / specNumPerPage);
	}

	/**
	 * Adds a default listener for all property change events
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Removes the given property change listener
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Fires a property change event to all listeners
	 * 
	 * @param type
	 *            the type of change event
	 * @param oldValue
	 *            the old value
	 * @param newValue
	 *            the new value
	 */
	public void firePropertyChange(String type, Object oldValue, Object newValue) {
		listeners.firePropertyChange(type, oldValue, newValue);
	}
}
