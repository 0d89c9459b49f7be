/*
 * Supplies the navigator tree by tree path, from workspace NMR files down to their data sets. The
 * ndcListener attaches this provider to each data set that NmrDataCenter adds and detaches it from
 * each one removed, and dispose undoes both kinds of registration. getChildren resolves a file or
 * data-set path to an NmrDataID and checks the file. It then reloads the data set, merges the
 * result into the existing instance and returns that instance's contents. hasChildren only reads
 * group member names. propertyChange refreshes the active data set's workspace file on the UI
 * thread.
 */
package com.solrotra.nmr.navigator.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.misc.StandardNMRDataContentProvider;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.PsData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class NMRDataContentProvider extends StandardNMRDataContentProvider
		implements ITreePathContentProvider, PropertyChangeListener {
	private Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Instance field initializers run before this body, so ndcListener is already set when it is
	 * registered here.
	 */
	public NMRDataContentProvider() {
		super();
		// add propertyChangeListener to the NmrDataCenter
		NmrDataCenter.getInstance().addPropertyChangeListener(ndcListener);
	}

	@Override
	public void dispose() {
		// remove property change listener
		NmrDataCenter.getInstance().removePropertyChangeListener(ndcListener);
		// The data sets this provider listens to are the ones still held by the data center.
		for (NmrDataSet dataSet : NmrDataCenter.getInstance().getDatas().values()) {
			dataSet.removePropertyChangeListener(this);
		}
	}

	/**
	 * Ignores events that do not come from NmrDataCenter or that carry no value, so the casts
	 * below see only data sets.
	 */
	private PropertyChangeListener ndcListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (!(evt.getSource() instanceof NmrDataCenter)) {
				return;
			}
			if (evt.getNewValue() == null) {
				return;
			}
			String property = evt.getPropertyName();
			Object newValue = evt.getNewValue();
			// add NmrDataSet property change listener to NmrDataSet instance
			if (property.equals("add NmrDataSet")) {
				((NmrDataSet) newValue).addPropertyChangeListener(NMRDataContentProvider.this);
			} else if (property.equals("remove NmrDataSet")) {
				((NmrDataSet) newValue).removePropertyChangeListener(NMRDataContentProvider.this);
			}

		}
	};

	
	@Override
	public Object[] getChildren(TreePath parentPath) {
		log.debug("begin");
		Object element = parentPath.getLastSegment();
		// Only IFile and NmrDataSet segments expand; every other element is a leaf.
		if (!(element instanceof IFile || element instanceof NmrDataSet)) {
			return new Object[0];
		} else {
			NmrDataID id = NavigatorUtil.getId(parentPath);
			File file = new File(id.filePath);

			// An invalid file is logged and shown with no children.
			if (!NavigatorUtil.isNmrFile(file)) {
				log.warn("The nmr file \"" + id.filePath + "\" is invalid.");
				return new Object[0];
			}

			// For an IFile the previously loaded data set comes from NavigatorUtil; for a data-set
			// segment it is the element itself.
			NmrDataSet oldDs = null;
			if (element instanceof IFile) {
				oldDs = NavigatorUtil.getNavNmrDataSet((IFile) element, false);
			} else {
				oldDs = (NmrDataSet) element;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			NmrDataSet newDs = refresh(oldDs, file, id.treePath);
			log.debug("end");
			// An empty array when nothing could be loaded, so the viewer shows no children.
			return (newDs != null) ? newDs.getContents() : new Object[0];
		}
	}

	@Override
	public TreePath[] getParents(Object anElement) {
		return null;
	}

	@Override
	public boolean hasChildren(TreePath treePath) {
		Object element = treePath.getLastSegment();
		if (!(element instanceof IFile || element instanceof NmrDataSet)) {
			return false;
		} else {
			NmrDataID id = NavigatorUtil.getId(treePath);
			WnmrIn wnmrin = new WnmrIn();
			List<String> members = wnmrin.getAllGroupMembers(id.filePath,
					id.treePath);
			return (members != null && !members.isEmpty());
		}
	}

	/**
	 * Loads a fresh data set. For a WorkSpace, the active pulse-sequence file is added as a PsData
	 * child. If there is no old set, the fresh one is returned, which may be null. Otherwise the
	 * old set receives the new active pulse sequence and title, then internalRefresh merges the
	 * rest. The object the viewer already holds therefore stays the same element.
	 */
	private NmrDataSet refresh(NmrDataSet oldDs, File file, String treePath) {
		log.debug("begin");
		NmrDataSet newDs = getLocalNmrDataSet(file, treePath);
		if (newDs != null) {
			if (newDs instanceof WorkSpace) {
				String psFile = ((WorkSpace) newDs)
						.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
				if (psFile != null) {
					newDs.addNmrData(new PsData(psFile));
				}
			}
		}

		if (oldDs == null) {
			oldDs = newDs;
		} else {
			if (oldDs instanceof WorkSpace && newDs instanceof WorkSpace) {
				((WorkSpace) oldDs).setPulseSequence(
						CommonStruct.ParaStatus.ACTIVE,
						((WorkSpace) newDs)
								.getPulseSequence(CommonStruct.ParaStatus.ACTIVE));
				((WorkSpace) oldDs).setTitle(((WorkSpace) newDs).getTitle());
			}

			internalRefresh(oldDs, newDs);
		}
		log.debug("end");
		return oldDs;
	}

	/**
	 * Reacts only to the five listed data-set changes. It refreshes the active data set's file,
	 * which is not necessarily the source of the event.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		final String propertyName = evt.getPropertyName();
		if (propertyName.equals("active PulseSequence")
				|| propertyName.equals("FidData")
				|| propertyName.equals("SpectrumData")
				|| propertyName.equals("PeakList")
				|| propertyName.equals("IntegralList")) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					NmrDataID id = NmrDataCenter.getInstance()
							.getActiveNmrDataSetID();
					if (id == null) {
						return;
					}
					log.info("Property name: " + propertyName + ". Id: "
							+ id.toString());
					try{
						IFile iFile = ResourcesPlugin.getWorkspace().getRoot()
								.getFileForLocation(new Path(id.filePath));
						// Depth zero syncs only this file with the disk before the navigator
						// refresh runs.
						iFile.refreshLocal(IFile.DEPTH_ZERO, null);
						NavigatorUtil.getRefreshRunnable(iFile, false).run();
					}catch (Exception e) {
						log.error("Failed to refresh the IFile."+"\n"+e.getClass()+": "+e.getMessage());
					}
				}
			});
		}
	}
}
