/*
 * Expands .nmr files and data sets in a navigator by tree path. The data set ID is taken from the
 * path, the data is read fresh, and the fresh data is merged into the existing data set with
 * internalRefresh, so the tree keeps the same objects. The provider also follows the data center:
 * ndcListener attaches the provider to each data set that is added. Changes to a data set's data
 * properties schedule a UI-thread refresh of the active data set's file. The constructor registers
 * with the data center, and dispose unregisters from it and from every data set it still holds.
 */
package com.solrotra.nmr.autonavigator.ui;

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
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * A content provider that provides the contents of an Nmr File.
 */
public class NMRDataContentProvider extends StandardNMRDataContentProvider implements ITreePathContentProvider, PropertyChangeListener {
	
	private Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Events from any source other than NmrDataCenter, or with a null new value, are ignored. Data
	 * set removal detaches the provider so that it stops receiving that set's events.
	 */
	private PropertyChangeListener ndcListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() instanceof NmrDataCenter
				&&  evt.getNewValue() != null) {
				
				String propertyName = evt.getPropertyName();
				Object newValue = evt.getNewValue();
				
				if (propertyName.equals("add NmrDataSet")) {
					((NmrDataSet)newValue).addPropertyChangeListener(NMRDataContentProvider.this);
				} else if (propertyName.equals("remove NmrDataSet")) {
					((NmrDataSet)newValue).removePropertyChangeListener(NMRDataContentProvider.this);
				}
			}
		}
	};
	
	/**
	 * The data center keeps a reference to this provider until dispose removes ndcListener.
	 */
	public NMRDataContentProvider() {
		NmrDataCenter.getInstance().addPropertyChangeListener(ndcListener);
	}
	
	// -----------------------interface methods-----------------------
	
	@Override
	public void dispose() {
		NmrDataCenter.getInstance().removePropertyChangeListener(ndcListener);
		// The data sets this provider listens to are the ones still held by the data center.
		for (NmrDataSet dataSet : NmrDataCenter.getInstance().getDatas().values())
			dataSet.removePropertyChangeListener(this);
	}

	// -----------------------ITreePathContentProvider methods-----------------------
	
	@Override
	public Object[] getChildren(TreePath parentPath) {
		log.debug("begin");
		Object parentElement = parentPath.getLastSegment();
		// Only file and data set segments can be expanded. Anything else gets an empty array.
		if (!(parentElement instanceof IFile) && !(parentElement instanceof NmrDataSet))
			return new Object[0];
		
		NmrDataID id = NavigatorUtil.getId(parentPath);
		File nmrFile = new File(id.filePath);
		if (!NavigatorUtil.isNmrFile(nmrFile)) {
			log.warn("The nmr file \"" + id.filePath + "\" is invalid.");
			return new Object[0];
		}
		
		// For a file, the navigator's existing data set is looked up. For a data set, the segment
		// itself is the object that gets updated.
		NmrDataSet oldData = (parentElement instanceof IFile) ? NavigatorUtil.getNavNmrDataSet(((IFile)parentElement), true)
																: ((NmrDataSet)parentElement);
		
		// 刷新前延时100毫秒
		try {
			// An interruption during the wait is only printed. The read then goes ahead, and the
			// thread's interrupt status stays cleared.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		NmrDataSet newData	 = refresh(oldData, nmrFile, id.treePath);
		log.debug("end");
		// An empty array is returned when refresh produces no data set.
		return (newData != null) ? newData.getContents() : new Object[0];
	}

	@Override
	public TreePath[] getParents(Object element) {
		// Parents are never reported by tree path.
		return null;
	}

	@Override
	public boolean hasChildren(TreePath path) {
		Object object = path.getLastSegment();
		if (!(object instanceof IFile) && !(object instanceof NmrDataSet))
			return false;
		
		NmrDataID id = NavigatorUtil.getId(path);
		WnmrIn wnmrin = new WnmrIn();
		// Checks the group members at the tree path inside the file without reading their data.
		// Any member means the path has children.
		List<String> list = wnmrin.getAllGroupMembers(id.filePath, id.treePath);
		if (list != null && !list.isEmpty())
			return true;
		return false;
	}

	// -----------------------private methods-----------------------
	
	private NmrDataSet refresh(NmrDataSet oldData, File nmrFile, String treePath) {
		log.debug("begin");
		// The data is read fresh from disk. For a workspace, the active pulse sequence is added as
		// a PsData entry.
		NmrDataSet newData = getLocalNmrDataSet(nmrFile, treePath);
		if (newData != null
			&&  newData instanceof WorkSpace) {
			String psName = ((WorkSpace)newData).getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
			if (psName != null)
				newData.addNmrData(new PsData(psName));
		}
		
		NmrDataSet oldNds = null;
		// With no existing data set, the fresh one is returned. Otherwise the existing one is
		// updated in place: its pulse sequence and title are copied, then its contents are merged,
		// and it is returned so that the tree nodes keep their identity.
		if (oldData == null)
			oldNds = newData;
		else {
			if (oldData instanceof WorkSpace
				&&  newData instanceof WorkSpace) {
				((WorkSpace)oldData).setPulseSequence(CommonStruct.ParaStatus.ACTIVE, 
						((WorkSpace)newData).getPulseSequence(CommonStruct.ParaStatus.ACTIVE));
				((WorkSpace)oldData).setTitle(((WorkSpace)newData).getTitle());
			}
			internalRefresh(oldData, newData);
			oldNds = oldData;
		}
		
		log.debug("end");
		return oldNds;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		// Only these five property names trigger a refresh. All other data set events are ignored.
		if (propertyName.equals("active PulseSequence")
			||  propertyName.equals("FidData")
			||  propertyName.equals("SpectrumData")
			||  propertyName.equals("PeakList")
			||  propertyName.equals("IntegralList")) {
			
			// The work is queued on the display thread. The active ID is read when the runnable
			// runs, not when the event fired.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
					if (id != null) {
						log.info("Property name: " + propertyName + ". Id: " + id.toString());
						
						try {
							// getFileForLocation returns null for a location outside the
							// workspace. The exception that follows is caught and logged like any
							// other. refreshLocal at depth zero syncs only that one file.
							IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(id.filePath));
							ifile.refreshLocal(IResource.DEPTH_ZERO, null);
							NavigatorUtil.getRefreshRunnable(ifile, true).run();
						} catch (Exception e) {
							log.error("Failed to refresh the IFile.\n" + e.getClass() + ": " + e.getMessage());
						}
					}
				}
			});
		}
	}
}
