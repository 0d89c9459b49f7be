/*
 * Helpers for the three Eclipse navigator views of the workspace and the NMR data trees shown
 * under their .nmr files. A view is looked up by id in the active workbench page, and its
 * CommonViewer is used for refreshing, expanding and finding tree items. String paths are resolved
 * to workspace resources, and tree paths are turned into NmrDataID values. The reveal and
 * getNavNmrData methods go from a file location to the data set under the file's tree item, then
 * walk a slash-separated path of child names. Runnables built here pick the viewer from the
 * automation flag and the global GxP mode at the moment they run.
 */
package com.solrotra.nmr.navigator.common.util;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.slf4j.Logger;

public class NavigatorUtil {
	/**
	 * Logs argument errors and the ids built by getId and getRelativeId.
	 */
	private static Logger log = LoggerFactory.getLogger(NavigatorUtil.class);
	
	//Navigator ID
	public static final String EXPLORER_ID			= "com.solrotra.nmr.navigator.ui.views.NMRExplorer";
	public static final String AUTOEXPLORER_ID		= "com.solrotra.nmr.autonavigator.ui.views.AutoExplorer";
	public static final String GXPEXPLORER_ID		= "com.solrotra.nmr.gxpnavigator.views.GxpExplorer";
	
	/**
	 * Compared without the dot and case-sensitively in isNmrFile, so "x.NMR" does not match.
	 */
	public final static String NMRFILE_EXTENSION	= "nmr";
	
	public static final Object[] NO_OBJECTS			= new Object[0];
	
	public static final int DIALOG_WIDTH			= 500;
	public static final int DIALOG_HEIGHT			= 500;
	
	/**
	 * Returns null when the view is not open in the active page or is not a CommonNavigator. It
	 * also returns null when any step of the lookup throws, such as when there is no active
	 * window.
	 */
	public static CommonNavigator getExplorer() {
		
		try {
			IViewPart viewPart = PlatformUI.getWorkbench()
											.getActiveWorkbenchWindow()
											.getActivePage()
											.findView(EXPLORER_ID);
			if (viewPart != null && viewPart instanceof CommonNavigator) {
				return (CommonNavigator) viewPart;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		
		
	}
	
	/**
	 * Same lookup as getExplorer, for the automation view id.
	 */
	public static CommonNavigator getAutoExplorer() {
		
		try {
			IViewPart viewPart = PlatformUI.getWorkbench()
											.getActiveWorkbenchWindow()
											.getActivePage()
											.findView(AUTOEXPLORER_ID);
			if (viewPart != null && viewPart instanceof CommonNavigator) {
				return (CommonNavigator) viewPart;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		
		
	}
	
	/**
	 * Same lookup again, for the GxP view id.
	 */
	public static CommonNavigator getGxpExplorer() {
		
		try {
			IViewPart viewPart = PlatformUI.getWorkbench()
											.getActiveWorkbenchWindow()
											.getActivePage()
											.findView(GXPEXPLORER_ID);
			if (viewPart != null && viewPart instanceof CommonNavigator) {
				return (CommonNavigator) viewPart;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Gets the navigator's common viewer
	 * 
	 * @return CommonViewer
	 */
	public static CommonViewer getCommonViewer() {
		// Null here means the main explorer is not open; callers in this class that use the viewer
		// directly need it to be open.
		CommonNavigator cn = getExplorer();
		if (null != cn) {
			return cn.getCommonViewer();
		}
		return null;
	}
	
	/**
	 * Gets the navigator's common viewer
	 * 
	 * @return CommonViewer
	 */
	public static CommonViewer getAutoCommonViewer() {
		CommonNavigator cn = getAutoExplorer();
		
		if (null != cn) {
			return cn.getCommonViewer();
		}
		return null;
	}
	
	/**
	 * Viewer of the GxP explorer, used by refresh runnables when GxP mode is on and the automation
	 * flag is off.
	 */
	public static CommonViewer getGxPCommonViewer() {
		CommonNavigator cn = getGxpExplorer();
		if (null != cn) {
			return cn.getCommonViewer();
		}
		return null;
	}
	
	/**
	 * Gets the specified resource
	 * 
	 * 
	 * 
	 * @return IResource
	 */
	public static IResource getResource(String relative) {
		String[] names = null;
		IProject project = null;
		IFolder folder = null;
		IFile file = null;
		
			
			// A string with no '/' is taken as a project name, and the result is kept only if that
			// project exists. The argument must not be null.
			if (relative.indexOf("/") == -1) {
				
				/**
				 * 如果是IProject
				 */
				try {
					project = ResourcesPlugin.getWorkspace().getRoot().getProject(relative);
				} catch (Exception e) {
					return null;
				}
				
				if (project.exists()) {
					return project;
				}
				
				return null;
			} else {
				
				/**
				 * 可能是IFolder/IFile
				 */
				names = relative.split("/");
				
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(names[0]);
				if (!project.exists()) {
					return null;
				}
				
				// With two segments, the disk entry under the project's location decides the type.
				// For example, "P/x.nmr" gives an IFile if P's location plus "/x.nmr" is an
				// existing regular file, and an IFolder if it is a directory.
				if (names.length == 2) {
					File f = new File(project.getLocation().toString() + "/" + names[1]);
					if (f.exists()) {
						if(f.isDirectory()) {
							folder = project.getFolder(names[1]);
							return folder;
						} else {
							file = project.getFile(names[1]);
							return file;
						}
					}
					return null;
				} else {
					// With three or more segments, the middle segments are taken as folders
					// without checking. Only the last one is checked on disk. For example,
					// "P/a/b/c.nmr" builds folder a, then a/b, then tests a/b's location plus
					// "/c.nmr".
					folder = project.getFolder(names[1]);
					for (int i = 2; i < names.length; i++) {
						String name = names[i];
						if (i == names.length -1) {
							File f = new File(folder.getLocation().toString() + "/" + name);
							
							if (f.exists()) {
								if(f.isDirectory()) {
									folder = folder.getFolder(name);
									return folder;
								} else {
									file = folder.getFile(name);
									return file;
								}
							}
							else {
								return null;
							}
							
						}
						folder = folder.getFolder(name);
					}
				}
				
				return null;
			}
			
	}
	
	/**
	 * Gets the id of the data at the specified TreePath
	 * 
	 * @param treePath 树路径
	 * 
	 * @return NmrDataID
	 */
	public static NmrDataID getId(TreePath treePath) {
		// Rejects a null path or one whose last segment is null.
		if (treePath == null || treePath.getLastSegment() == null) {
			log.error("Illegal argument: treePath.");
			return null;
		}
		String filePath = null;
		String inPath = "/";
		// Segments are read in order. A resource sets filePath to its filesystem location, and a
		// parent node replaces it with its own path. Any other data set appends its name. A plain
		// NmrData only sets inPath, so the last one wins. Example: resource /ws/P/x.nmr, then set
		// "g1", then data "spec" gives "/ws/P/x.nmr/g1" and "/spec".
		for (int i = 0; i < treePath.getSegmentCount(); i++) {
			Object obj = treePath.getSegment(i);
			if (obj instanceof IResource) {
				IResource res = (IResource)obj;
				filePath = res.getLocation().toString();
			} else if (obj instanceof NmrData) {
				// The subclass must be tested before NmrDataSet, or a parent node would get its
				// name appended instead of its path being used.
				if (obj instanceof AutoNavigatorParentNode) {
					AutoNavigatorParentNode node = (AutoNavigatorParentNode) obj;
					filePath = node.getPath();
				} else if (obj instanceof NmrDataSet) {
					NmrDataSet nds = (NmrDataSet) obj;
					filePath = filePath + "/" + nds.getName();
				} else {
					NmrData nd = (NmrData) obj;
					inPath = "/" + nd.getName();
				}
			}
		}
		
		// Null when no segment was a resource or a parent node.
		if (filePath != null) {
			log.debug("Absolute id: " + filePath + "|" + inPath);
			return new NmrDataID(filePath, inPath);
		}
		return null;
	}
	
	/**
	 * Gets the relative id of the data at the specified TreePath
	 * 
	 * @param treePath 树路径
	 * 
	 * @return NmrDataID
	 */
	public static NmrDataID getRelativeId(TreePath treePath) {
		if (treePath == null || treePath.getLastSegment() == null) {
			log.error("Illegal argument: treePath.");
			return null;
		}
		IResource res = null;
		String inPath = "";
		// Keeps the last resource. Every NmrData, data sets included, overwrites inPath, so only
		// the last data name is kept.
		for (int i = 0; i < treePath.getSegmentCount(); i++) {
			Object obj = treePath.getSegment(i);
			if (obj instanceof IResource) {
				res = (IResource)obj;
			} else if (obj instanceof NmrData) {
				NmrData nd = (NmrData) obj;
				inPath = "/" + nd.getName();
			}
		}
		
		if (res != null) {
			// The relative form has no leading slash: "/spec" becomes "spec".
			inPath = inPath.startsWith("/") ? inPath.substring(1) : inPath;
			// Drops the first two characters of the resource's string form; for instance a string
			// "L/P/x.nmr" would give "P/x.nmr".
			log.debug("Relative id: " + res.toString().substring(2) + "|" + inPath);
			return new NmrDataID(res.toString().substring(2), inPath);
		}
		return null;
	}
	
	/**
	 * Runs each runnable synchronously on the calling thread, in iteration order.
	 */
	public static void run(Collection<Runnable> runnables) {
		for (Iterator<Runnable> iter = runnables.iterator(); iter.hasNext();) {
			Runnable runnable = iter.next();

			runnable.run();
		}
	}
	
	public static Runnable getRefreshRunnable(final Object object, final boolean isAutomation) {
		
		return new Runnable() {
			
			@Override
			public void run() {
				boolean flag = true;
				// Assumes the current selection is a TreeSelection; any other kind fails the cast.
				TreeSelection s = (TreeSelection)SelectionUtil.getSelection();
				
				if (s != null) {
					
					TreePath[] trees = s.getPaths();
					if (trees.length > 0) {
						
						Object o = trees[0].getLastSegment();
						
						// If the first selected path ends at a spectrum node and the active data
						// set's file has no "/spec" entry, the selection first moves to the
						// spectrum's parent. That parent is the segment at count minus 2.
						if (o instanceof SpectrumData) {
							NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
							flag = new WnmrIn().exists(new File(id.filePath), "/spec");
							if (!flag) {
								SelectionUtil.setSelection(trees[0].getSegment(trees[0].getSegmentCount()-2));
							}
						}
					}
					
					
				}
				
				// Mode is read when the runnable runs, not when it is created. The automation flag
				// outranks GxP mode.
				final boolean isGxpModel = NmrGlobal.getInstance().isGxPMode();
				if (isAutomation) {
					NavigatorUtil.getAutoCommonViewer().refresh(object);
				} else {
					if (isGxpModel) {
						NavigatorUtil.getGxPCommonViewer().refresh(object);
					} else {
						NavigatorUtil.getCommonViewer().refresh(object);
					}
				}
				
			}
		};
	}
	
	public static Runnable getAutoRefreshRunnable(final Object object) {
		
		return new Runnable() {
			
			@Override
			public void run() {
				NavigatorUtil.getAutoCommonViewer().refresh(object);
			}
		};
	}
	
	/**
	 * A null property list asks the viewer for a full label update of the element, without a
	 * structural refresh.
	 */
	public static Runnable getUpdateRunnable(final Object object) {
		
		return new Runnable() {
			
			@Override
			public void run() {
				NavigatorUtil.getCommonViewer().update(object, null);
			}
		};
	}
	
	/**
	 * One refresh runnable per object, in array order; an empty array gives an empty list. The
	 * result is meant for run().
	 */
	public static Collection<Runnable> addRunnables(Object[] objects, final boolean isAutomation) {
		Collection<Runnable> runnables = new ArrayList<Runnable>();
		
		for (Object object : objects) {
			runnables.add(getRefreshRunnable(object, isAutomation));
			
		}
		
		return runnables;
	}
	
	public static NmrData getNavNmrData(String filePath, String treePath, final boolean isAutomation) {
		if (filePath == null || filePath.isEmpty()) {
			log.error("Illegal argument: filePath");
			return null;
		}
		// Unlike reveal, no refresh or expansion is done here. The file's tree item must already
		// have child items.
		IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(filePath));
		NmrDataSet dataSet = getNavNmrDataSet(ifile, isAutomation);
		
		if (dataSet == null) {
			return null;
		}
		
		// Leading slashes are removed, so "/g1/spec" and "g1/spec" walk the same way.
		treePath = NavigatorUtil.getCanonicalPath(treePath);
		
		if (treePath == null || treePath.isEmpty()) {
			return dataSet;
		}
		
		NmrData nmrData = null;
		// The walk stops at the first missing name or non-set, and that last lookup is returned.
		// So "g1/spec/z", where spec is a leaf, returns spec and ignores "z". A missing name
		// returns null.
		for (String name : treePath.split("/")) {
			nmrData = dataSet.getNmrData(name);
			if (nmrData == null || !(nmrData instanceof NmrDataSet)) {
				break;
			}
			
			dataSet = (NmrDataSet) nmrData;
		}
		return nmrData;
	}
	
	public static NmrDataSet getNavNmrDataSet (IFile ifile, final boolean isAutomation) {
		try {
			
			Widget widget = null;
			
			if (!isAutomation) {
				// Null when the file has no tree item in the chosen viewer.
				widget = NavigatorUtil.getCommonViewer().testFindItem(ifile);
			} else {
				widget = NavigatorUtil.getAutoCommonViewer().testFindItem(ifile);
			}
			if (widget != null && widget instanceof TreeItem) {
				TreeItem[] items = ((TreeItem) widget).getItems();
				if (items.length == 0) {
					return null;
				}
				
				// The data set is reached through its first child's parent, so a file node without
				// children yields null.
				Object element = items[0].getData();
				if (element != null && element instanceof NmrData) {
					return (NmrDataSet) ((NmrData) element).getParent();
				}
			}
		} catch (Exception e) {
			
			return null;
		}
		
        return null;
	}
	
	public static NmrData reveal(String filePath, String treePath, final boolean isAutomation) {
		if (filePath == null || filePath.isEmpty()) {
			log.error("Illegal argument: filePath");
			return null;
		}
		final IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(filePath));
		NmrDataSet dataSet = reveal(ifile, isAutomation);
		
		if (dataSet == null) {
			return null;
		}
		
		treePath = NavigatorUtil.getCanonicalPath(treePath);
		
		if (treePath == null || treePath.isEmpty()) {
			return dataSet;
		}
		
		NmrData nmrData = null;
		CommonViewer commonViewer = null;
		
		if (!isAutomation) {
			commonViewer = NavigatorUtil.getCommonViewer();
		} else {
			commonViewer = NavigatorUtil.getAutoCommonViewer();
		}
		
		// Refreshes the node of each set before looking up the next name. Each found set is
		// expanded one level if collapsed, so its children exist in the tree for the next step.
		for (String name : treePath.split("/")) {
			commonViewer.refresh(dataSet);
			nmrData = dataSet.getNmrData(name);
			if (nmrData == null || !(nmrData instanceof NmrDataSet)) {
				break;
			}
			
			dataSet = (NmrDataSet) nmrData;
			
			if (!commonViewer.getExpandedState(dataSet)) {
				commonViewer.expandToLevel(dataSet, 1);
			}
			
		}
		return nmrData;
	}
	
	public static NmrDataSet reveal(final IFile ifile, final boolean isAutomation) {
		
		try {
			// Order matters: the workspace is refreshed first, then the viewer node, then it is
			// expanded. The expansion creates the child tree items that getNavNmrDataSet reads.
			ifile.refreshLocal(IResource.DEPTH_ONE, null);
			
			if (!isAutomation) {
				NavigatorUtil.getCommonViewer().refresh(ifile);
				NavigatorUtil.getCommonViewer().expandToLevel(ifile, 1);
			} else {
				NavigatorUtil.getAutoCommonViewer().refresh(ifile);
				NavigatorUtil.getAutoCommonViewer().expandToLevel(ifile, 1);
			}
			
			return getNavNmrDataSet(ifile, isAutomation);
			
		} catch (NullPointerException | CoreException e) {
			return null;
		}
        
	}
	
	/**
	 * Gets the path on the typical form.
	 * 
	 * @param path: path
	 * @return
	 */
	public static String getCanonicalPath(String path) {
		if (path == null || path.isEmpty()) {
			return path;
		}
		// Separators become '/', and leading slashes become spaces and are trimmed off. For
		// example, "/g1/spec" gives "g1/spec". Surrounding whitespace is also trimmed. Null or
		// empty input is returned unchanged.
		File file = new File(path);
		StringBuilder sb = new StringBuilder(file.toString().replace(File.separator, "/"));
		//remove left '/'
		int i = 0;
		while (i < sb.length() && sb.charAt(i) == '/') {
			sb.setCharAt(i, ' ');
			i++;
		}
		
		return sb.toString().trim();
	}
	
	/**
	 * Create an isVerified Marker
	 * 
	 * @param r IResource
	 * @return IMarker
	 */
	public static IMarker createMarker(IResource r) {
		IMarker marker = null;
		try {
			// Each call adds a new marker without checking findMarker first. On failure the result
			// is null if creation failed, or a marker without the attribute if setting it failed.
			marker = r.createMarker("com.solrotra.nmr.navigator.markers.isVerified");
			marker.setAttribute("isVerified", true);
		} catch (CoreException ex) {
			
		}
		
		return marker;
	}
	
	/**
	 * Find an isVerified Marker
	 * 
	 * @param r IResource
	 * @return IMarker
	 */
	public static IMarker findMarker(IResource r) {
		IMarker[] markers = null;
		try {
			// Searches only the resource itself (depth zero) and only this exact type, not
			// subtypes. The first match is returned.
			markers = r.findMarkers("com.solrotra.nmr.navigator.markers.isVerified", false, IResource.DEPTH_ZERO);
			
			if (markers.length > 0) {
				return markers[0];
			}
			
		} catch (CoreException e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Determines if a file is an existing .nmr file (HDF5 unless in GxP mode)
	 * 
	 * @param element
	 * @return
	 */
	public synchronized static boolean isNmrFile(final Object element) {
		// Null input is not an NMR file; types other than File and IFile leave the extension null
		// and also give false.
		if (element == null) {
			return false;
		}
		
		File file = null;
		String fileExtension = null;
		if (element instanceof File) {
			
			file = (File)element;

			//get extension
			try {
				String path = file.getAbsolutePath();
				// The extension is the text after the last dot of the absolute path. For example,
				// "/d/x.nmr" gives "nmr". With no dot, index -1 yields the whole path.
				int index = path.lastIndexOf(".");
				fileExtension = path.substring(index + 1);
			} catch (Exception e) {
				return false;
			}
			
		} else if (element instanceof IFile) {
			file = ((IFile)element).getLocation().toFile();
			fileExtension = ((IFile) element).getFileExtension();
		}
		
		
		if (fileExtension == null || !fileExtension.equals(NMRFILE_EXTENSION)) {
			return false;
		}
		
		// In GxP mode only existence is checked; otherwise the file must also pass the HDF5 test.
		if (NmrGlobal.getInstance().isGxPMode()) {
			if (file.exists()) {
				return true;
			}
		} else {
			WnmrIn wnmrIn = new WnmrIn();
			if (file.exists() && wnmrIn.isHDF5File(file)) {
				return true;
			}
		}
		
		return false;
	}
	public static boolean isAutomationFile(final AutoNavigatorParentNode aParentNode) {
		if (aParentNode == null) {
			return false;
		}
		return false;
	}
}
