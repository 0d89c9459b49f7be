/*
 * A tree content provider that fills each NmrDataSet node on demand from one file. When the viewer
 * asks for a node's children, it builds the node's slash path up to its enclosing NmrFile and
 * reads that node's contents from the file with WnmrIn. It then merges them into the node in
 * place, adding entries whose names are missing and removing entries the file no longer holds.
 * With showOnlyNmrDataSet set, only nested datasets are kept. Every dataset reports having
 * children, so the real count is found only when it is expanded.
 */
package com.solrotra.nmr.common.ui.misc;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.NmrFile;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;

public class StandardNMRDataContentProvider implements ITreeContentProvider {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	private File file = null;

	private boolean showOnlyNmrDataSet = false;

	private WnmrIn wnmrIn = null;

	public StandardNMRDataContentProvider() {

		this(null);

	}

	public StandardNMRDataContentProvider(File file) {

		this(file, false);

	}

	public StandardNMRDataContentProvider(File file, boolean showOnlyNmrDataSet) {

		wnmrIn = new WnmrIn();
		this.file = file;
		this.showOnlyNmrDataSet = showOnlyNmrDataSet;

	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	@Override
	public Object[] getElements(Object inputElement) {

		return getChildren(inputElement);

	}

	@Override
	public Object[] getChildren(Object parentElement) {

		log.debug("begin");

		if (!(parentElement instanceof NmrDataSet)) {

			return new Object[0];

		}

		// Updates the node itself before its contents are returned, so the tree shows what the
		// file currently holds.
		refresh((NmrDataSet) parentElement, file);

		log.debug("end");
		return ((NmrDataSet) parentElement).getContents();

	}

	@Override
	public Object getParent(Object element) {

		if (element instanceof NmrData)
			return ((NmrData) element).getParent();
		else
			return null;

	}

	@Override
	public boolean hasChildren(Object element) {

		// Answers true without reading the file, which keeps expansion arrows cheap; an empty
		// dataset simply expands to nothing.
		if (element instanceof NmrDataSet)
			return true;
		else
			return false;

	}

	protected void refresh(NmrDataSet nmrDataSet, File file) {

		log.debug("begin");

		String treePath = getTreePath(nmrDataSet);

		if (treePath == null) {

			return;

		}

		NmrDataSet localNmrDataSet = getLocalNmrDataSet(file, treePath);

		if (localNmrDataSet != null) {

			internalRefresh(nmrDataSet, localNmrDataSet);

		}

		log.debug("end");

	}

	protected void internalRefresh(NmrDataSet nmrDataSet, NmrDataSet localNmrDataSet) {

		log.debug("begin");

		// With the filter on, non-dataset entries are removed from the node even when the file
		// cannot be read.
		if (showOnlyNmrDataSet && nmrDataSet != null) {

			for (NmrData nmrData : nmrDataSet.getContents()) {

				if (!(nmrData instanceof NmrDataSet)) {

					nmrDataSet.removeNmrData(nmrData);

				}

			}

		}

		if (nmrDataSet == null || localNmrDataSet == null) {

			return;

		}

		for (NmrData nmrData : localNmrDataSet.getContents()) {

			// Names are the identity: an entry already present by name is kept as-is rather than
			// replaced.
			if (nmrDataSet.checkNameExist(nmrData.getName())) {
				continue;
			}

			if (showOnlyNmrDataSet && !(nmrData instanceof NmrDataSet)) {
				continue;
			}

			nmrDataSet.addNmrData(nmrData);

		}

		for (NmrData nmrData : nmrDataSet.getContents()) {

			if (!localNmrDataSet.checkNameExist(nmrData.getName())) {

				nmrDataSet.removeNmrData(nmrData);

			}

		}

		log.debug("end");

	}

	/**
	 * Walks up through the parents, prepending each name. For example, for file > "a" > "b",
	 * starting at "b" the path goes "/" to "/b/" to "/a/b/". An NmrFile node itself gives "/", and
	 * a chain with no NmrFile ancestor gives null, so nothing is refreshed.
	 */
	private String getTreePath(NmrDataSet nmrDataSet) {

		if (nmrDataSet == null)
			return null;

		String treePath = "/";

		do {

			if (nmrDataSet instanceof NmrFile) {

				return treePath;

			}

			treePath = "/" + nmrDataSet.getName() + treePath;
			nmrDataSet = (NmrDataSet) nmrDataSet.getParent();

		} while (nmrDataSet != null);

		return null;

	}

	/**
	 * Returns null when the file is unset or not a regular file, when the path is null, or when
	 * reading fails with an HDFException.
	 */
	protected NmrDataSet getLocalNmrDataSet(File file, String treePath) {

		log.debug("begin");

		try {

			if (file == null || !file.isFile() || treePath == null) {
				return null;
			}

			log.debug("NmrDataId: " + file.getAbsolutePath() + " | " + treePath);

			return wnmrIn.readWorkSpaceNodeInfoInNmrFile(file, treePath, false);

		} catch (HDFException e) {

			log.error(e.getMessage());
			log.debug("end");
			return null;

		}

	}

	public File getNmrFile() {

		return file;

	}

	/**
	 * Later expansions read from the new file; nodes already filled are not reloaded until they
	 * are asked for again.
	 */
	public void setNmrFile(File file) {

		this.file = file;

	}

}
