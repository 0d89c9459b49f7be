/*
 * Holds the editable list of NuclearWrapper rows behind the preference table and moves it to and
 * from the tune nuclear preference. getElems loads the stored value and init resets to the
 * defaults. addElem and removeElem edit the list in memory, and saveChanges writes it back, which
 * also refreshes the tune view.
 */
package com.solrotra.nmr.instrument.tune.pref.tableview;

import com.solrotra.nmr.instrument.tune.param.TuneParamUtil;
import com.solrotra.nmr.instrument.tune.pref.TunePrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * nulclear content provider
 * 
 */
public class NuclearContentProvider implements IStructuredContentProvider {
	/**
	 * working set elements
	 */
	private List<NuclearWrapper> fWorkingSet = new ArrayList<NuclearWrapper>();

	/**
	 * get elements
	 */
	public Object[] getElements(Object inputElement) {
		// Ignores inputElement; the viewer gets a fresh array snapshot of the working set each
		// time.
		return fWorkingSet.toArray();
	}

	/**
	 * add new element
	 */
	public void addElem(NuclearWrapper elem) {
		fWorkingSet.add(elem);
	}

	/**
	 * remove element
	 */
	public void removeElem(NuclearWrapper elem) {
		// NuclearWrapper does not override equals, so only that very instance is removed.
		fWorkingSet.remove(elem);
	}

	/**
	 * init
	 */
	public void init() {
		fWorkingSet.clear();
		fWorkingSet.addAll(TuneParamUtil.persist2ModelNuclear(TunePrefUtil.getDefaultNuc()));
	}

	/**
	 * save change to persistence
	 */
	public void saveChanges() {
		TunePrefUtil.setNuc(TuneParamUtil.model2PersistNuclear(fWorkingSet));
	}

	/**
	 * @return the fWorkingSet
	 */
	public List<NuclearWrapper> getWorkingSetElems() {
		return fWorkingSet;
	}

	/**
	 * get elements from persistence
	 * 
	 * @return
	 */
	public List<NuclearWrapper> getElems() {
		// Replaces the list object, so a list obtained earlier from getWorkingSetElems no longer
		// reflects later edits.
		fWorkingSet = TuneParamUtil.persist2ModelNuclear(TunePrefUtil.getNuc());
		return fWorkingSet;
	}

	/**
	 * dispose all
	 */
	public void dispose() {
	}

	/**
	 * inputChanged
	 * 
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Only a NuclearWrapper input resets the list to defaults; null or any other input leaves
		// it as is.
		if (newInput == null) {
			return;
		} else if (newInput instanceof NuclearWrapper == false) {
			return;
		}

		init();
	}

}
