/*
 * Links the navigator tree and open NMR diagram editors in both directions. findSelection starts
 * from a DiagEditorInput and, through getNavObject, picks the navigator element matching the page
 * shown in the active editor: a data node, the data set, or the workspace file. activateEditor
 * goes the other way: it builds an NmrDataID from the selected tree path, finds the open editor
 * whose input carries an equal id, and marks that data set active in NmrDataCenter. It then raises
 * the editor and lets switch_ align the editor's show style with the selected node.
 */
package com.solrotra.nmr.autonavigator.ui;

import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.PsData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.ILinkHelper;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.slf4j.Logger;

/**
 * Link Helper for Nmr Data.<br/>
 * Find selection from activedEditor, and Activate editor from selection.
 * 
 */
public class NMRDataLinkHelper implements ILinkHelper {
	private Logger log = LoggerFactory.getLogger(getClass());

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.ILinkHelper#findSelection(org.eclipse.ui.IEditorInput)
	 */
	public IStructuredSelection findSelection(IEditorInput anInput) {
		log.debug("begin");
		// Any other input, including null, is logged as an error and yields a null selection, so
		// the navigator selects nothing.
		if (null != anInput && anInput instanceof DiagEditorInput) {
			DiagEditorInput input = (DiagEditorInput) anInput;
			log.info("NmrDataId: " + input.getNmrDataId().toString() + ", showStyle: "
					+ input.getShowStyle() + ", paramsStyle: " + input.getParamsStyle());

			// Yields null unless this input belongs to the active editor, and yields the data set
			// itself when no child node matches the active page.
			Object element = getNavObject(input);
			// A WorkSpace data set is shown in the navigator as its file resource, so the IFile at
			// the id's file path replaces it; if no workspace file maps to that path, the element
			// becomes null.
			if (null != element && element instanceof WorkSpace) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(input.getNmrDataId().filePath));
				element = file;
			}

			log.debug("end");
			return null != element ? new StructuredSelection(element) : null;
		} else {
			log.error("Illegal argument: anInput.");
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.ILinkHelper#activateEditor(org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void activateEditor(IWorkbenchPage aPage, IStructuredSelection aSelection) {
		log.debug("begin");
		if (null != aPage && null != aSelection && !aSelection.isEmpty()) {
			Object selectedObject = aSelection.getFirstElement();
			// Accepts file resources or NMR data nodes; the id below is still built from the tree
			// path rather than from the element.
			if (null != selectedObject && selectedObject instanceof IFile || selectedObject instanceof NmrData) {
				// The selection must be a TreeSelection, and only its first path is used.
				NmrDataID id = NavigatorUtil.getId(((TreeSelection) aSelection).getPaths()[0]);
				if (selectedObject instanceof NmrData) {
					// For a data node, the path names the node inside its data set, so the last
					// segment is dropped to match the editor's id; for example "ws/exp/fid"
					// becomes "ws/exp", with separators normalised to "/" and no parent giving "".
					String parent = new File(id.treePath).getParent();
					id.treePath = null != parent ? parent.replace(File.separator, "/") : "";
				}

				IEditorPart editorPart = null;
				// Takes the first open editor whose input id equals the selected id;
				// getEditor(false) does not restore an editor that has not been created yet, in
				// which case it returns null and nothing is activated.
				for (IEditorReference editorReference : aPage.getEditorReferences()) {
					try {
						IEditorInput editorInput = editorReference.getEditorInput();
						if (editorInput instanceof DiagEditorInput) {
							if (((DiagEditorInput) editorInput).getNmrDataId().equals(id)) {
								editorPart = editorReference.getEditor(false);
								break;
							}
						}
					} catch (PartInitException e) {
						// A reference whose input cannot be read is logged and skipped, and the
						// search goes on with the next editor.
						log.error(e.getMessage());
					}
				}
				if (null != editorPart) {
					// The active data set is recorded before the editor is raised and its page and
					// show style are changed.
					NmrDataCenter.getInstance().setActiveNmrDataSet(id);
					aPage.bringToTop(editorPart);
					((NMREditor) editorPart).setActiveEditorPage(selectedObject);
					switch_(selectedObject, (NMREditor) editorPart, (DiagEditorInput) editorPart.getEditorInput());
				}
				log.debug("end");
			} else {
				log.warn("Invalid selected object. IFile or NmrData.");
			}
		} else {
			log.error("Illegal argument: aPage or aSelection.");
		}
	}

	/**
	 * Function: 
	 * Get Navigator object by comparing nmrDataId and activated editor 
	 * 
	 * @param input - Diag editor input
	 * @return Nav Object
	 */
	private Object getNavObject(DiagEditorInput input) {
		// Only the active editor of the active window is checked; another open editor with the
		// same input is not considered.
		IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (null != editorPart && editorPart.getEditorInput().equals(input)) {
			String name = "";
			int pageIndex = ((MultiPageEditorPart) editorPart).getActivePage();
			// The page index selects the child node name: page 0 gives "fid" for show style 0,
			// otherwise "spec"; page 1 gives "acqupara" for params style 7, otherwise "procpara";
			// pages 4 and 5 give "peaks" and "integrals". Any other page leaves the name empty.
			switch (pageIndex) {
				case 0: name = (input.getShowStyle() == 0) ? "fid" : "spec"; break;
				case 1: name = (input.getParamsStyle() == 7) ? "acqupara" : "procpara"; break;
				case 4: name = "peaks"; break;
				case 5: name = "integrals"; break;
				default: break;
			}
			NmrDataSet dataSet = (NmrDataSet) NavigatorUtil.reveal(input.getNmrDataId().filePath, input.getNmrDataId().treePath, true);
			if (null != dataSet) {
				// Page 2 maps to the first PsData child; if there is none, lookup falls through
				// with an empty name and usually returns the data set.
				if (pageIndex == 2) {
					for (NmrData data : dataSet.getContents()) {
						if (data instanceof PsData) {
							return data;
						}
					}
				}

				NmrData nmrData = dataSet.getNmrData(name);
				return null != nmrData ? nmrData : dataSet; 
			} else {
				log.error("Can't get the corresponding nav NMR data " + input.getNmrDataId().toString());
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Function:
	 * Switch show style in editor, update show style in input, and refresh current page of editor.
	 * The correspondence: fid -> fid, spec -> spec, acqu -> acqu, procs -> procs
	 * 
	 * @param object - selected object
	 * @param nmrEditor - activated editor
	 * @param input - activated editor's input
	 */
	private void switch_(Object object, NMREditor nmrEditor, DiagEditorInput input) {
		// With any argument missing, the editor is left unchanged.
		if (null == object || null == nmrEditor || null == input) {
			return;
		}
		
		NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(input.getNmrDataId());
		// Style switching applies only when the editor's data set, as held by NmrDataCenter, is a
		// WorkSpace.
		if (null == dataSet || !(dataSet instanceof WorkSpace)) {
			return;
		}
		
		if (object instanceof AbstractFidSpectrumData) {
			// The FID/spectrum view is toggled only while the workspace is in its Default process
			// state.
			if (ProcessState.Default != ((WorkSpace) dataSet).getProcessState()) {
				return;
			}
			
			// Show style 0 is the FID view and 1 the spectrum view. The editor is refreshed with
			// the new value first, then the input is updated; selecting a node that is already
			// shown changes nothing.
			int oldType = input.getShowStyle();
			if (oldType == 1 && object instanceof FidData) {
				nmrEditor.refreshByChange("DiagShowStyle", input, 0);
				input.setShowStyle(0);
			} else if (oldType == 0 && object instanceof SpectrumData) {
				nmrEditor.refreshByChange("DiagShowStyle", input, 1);
				input.setShowStyle(1);
			}
		} else if (object instanceof ParameterSet) {
			// A parameter set is passed to the editor as the new value, with no input.
			nmrEditor.refreshByChange("ParamShowStyle", null, object);
		}
	}
}
