package com.solrotra.nmr.navigator.ui;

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
 * 与多页编辑器在Navigator中的反向定位。 <br>
 * 管理树视图元素与多页编辑器！<br>
 * 例：通过多页编辑器上的页面定位树上相应的元素
 * 
 * 
 */
public class NMRDataLinkHelper implements ILinkHelper {

	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Finds the top-level selectable object with the corresponding name of the
	 * editor input.
	 * 
	 * @param anInput
	 *            IEditorInput input element
	 * @return IStructuredSelection a selection that represents a top-level
	 *         element or null if not found.
	 */
	public IStructuredSelection findSelection(IEditorInput anInput) {
		log.debug("begin");

		if (null == anInput || !(anInput instanceof DiagEditorInput)) {
			log.error("Illegal argument: anInput.");
			return null;
		}

		IStructuredSelection selection = null;
		DiagEditorInput input = (DiagEditorInput) anInput;
		log.info("NmrDataId: " + input.getNmrDataId().toString()
				+ ", showStyle: " + input.getShowStyle() + ", paramsStyle: "
				+ input.getParamsStyle());

		Object nav = getNavObject(input);
		// A WorkSpace is replaced by the workspace file at its filePath. getFileForLocation
		// returns null for a path outside the workspace, which then yields no selection.
		if (null != nav && nav instanceof WorkSpace) {
			IFile resource = ResourcesPlugin.getWorkspace().getRoot()
					.getFileForLocation(new Path(input.getNmrDataId().filePath));
			nav = resource;
		}

		if (null != nav) {
			selection = new StructuredSelection(nav);
		}

		log.debug("end");
		return selection;
	}

	/**
	 * Activate the corresponding editor page of the selected resource or nmr
	 * data set. The corresponding editor's page that will be activated based on
	 * what type of element is supplied. This method is called when the user
	 * selects anything in a common navigator. The implementation must only
	 * activate the matching editor, and is not required to synchronize the
	 * content of the page with the current selection.
	 * 
	 * @param aPage
	 *            reference to the active workbench page
	 * @param aSelection
	 *            selected element, typically a resource or NmrDataSet.
	 */
	public void activateEditor(IWorkbenchPage aPage,
			IStructuredSelection aSelection) {
		log.debug("begin");

		if (null == aPage || null == aSelection || aSelection.isEmpty()) {
			log.error("Illegal argument: aPage or aSelection.");
			return;
		}

		Object selectedObject = aSelection.getFirstElement();
		if (null == selectedObject
				|| (!(selectedObject instanceof IFile) && !(selectedObject instanceof NmrData))) {
			log.warn("Invalid selected object. IFile or NmrData.");
			return;
		}

		// For an NmrData the tree path is cut to its parent so the id matches the editor opened
		// for the containing data set. For example, "ds1/fid" becomes "ds1", and a bare "fid"
		// becomes "".
		NmrDataID id = NavigatorUtil
				.getId(((TreeSelection) aSelection).getPaths()[0]);
		if (selectedObject instanceof NmrData) {
			String p = new File(id.treePath).getParent();
			id.treePath = (null != p) ? p.replace(File.separator, "/") : "";
		}

		IEditorPart editorPart = null;
		// getEditor(false) does not restore the editor, so an editor that was never instantiated
		// stays null and nothing is activated. A PartInitException only logs and the search
		// continues.
		for (IEditorReference editorReference : aPage.getEditorReferences()) {
			try {
				IEditorInput editorInput = editorReference.getEditorInput();
				if (editorInput instanceof DiagEditorInput) {
					DiagEditorInput dInput = (DiagEditorInput) editorInput;
					if (dInput.getNmrDataId().equals(id)) {
						editorPart = editorReference.getEditor(false);
						break;
					}
				}
			} catch (PartInitException e) {
				log.error(e.getMessage());
			}
		}

		if (null != editorPart) {
			// 激活作用域
			NmrDataCenter.getInstance().setActiveNmrDataSet(id);

			// 定位，先激活编辑器，再进行页面切换
			aPage.bringToTop(editorPart);
			((NMREditor) editorPart).setActiveEditorPage(selectedObject);

			// 同步页面内容
			switch_(selectedObject, (NMREditor) editorPart,
					(DiagEditorInput) editorPart.getEditorInput());
		}

		log.debug("end");
	}

	/**
	 * 获取与指定编辑器输入对应的导航对象
	 * @param input
	 * @return 导航Nmr数据集，或其相应的子单元
	 */
	private Object getNavObject(DiagEditorInput input) {
		IEditorPart editorPart = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (null == editorPart
				|| !editorPart.getEditorInput().equals(input))
			return null;

		Object nav = null;
		String store = "";// 实际应用数据存储键
		int pageIndex = ((MultiPageEditorPart) editorPart).getActivePage();
		// Page index maps to a store key. Page 0 picks "fid" for showStyle 0 and "spec" otherwise.
		// Page 1 picks "acqupara" for paramsStyle 7 and "procpara" otherwise.
		switch (pageIndex) {
		case 0:
			store = input.getShowStyle() == 0 ? "fid" : "spec";
			break;
		case 1:
			store = input.getParamsStyle() == 7 ? "acqupara" : "procpara";
			break;
		// These pages choose no store key. Page 2 is resolved separately below.
		case 2:
		case 3:
		case 6:
			break;

		// 数据处理相关如峰、积分
		case 4:
			store = "peaks";
			break;
		case 5:
			store = "integrals";
			break;
		}

		NmrDataSet userSelectedDataSet = (NmrDataSet) NavigatorUtil.reveal(input
				.getNmrDataId().filePath, input.getNmrDataId().treePath, false);
		if (null != userSelectedDataSet) {
			// 第2页特殊处理，定位到数据集中的PsData单元
			if (pageIndex == 2) {
				// Returns the first PsData found. If there is none, page 2 falls through to the
				// store lookup.
				for (NmrData nd : userSelectedDataSet.getContents()) {
					if (nd instanceof PsData) {
						nav = nd;
						return nav;
					}
				}
			}

			nav = userSelectedDataSet.getNmrData(store);
			if (null == nav) // 没有相应子单元，则只能定位到上层数据集
				nav = userSelectedDataSet;
		} else {
			log.error("Can't get the corresponding nav NMR data "
					+ input.getNmrDataId().toString());
			return null;
		}

		return nav;
	}

	/**
	 * 同步编辑器页面要呈现的内容
	 * 
	 * @param object
	 * @param nmrEditor
	 * @param input
	 */
	private void switch_(Object object, NMREditor nmrEditor, DiagEditorInput input) {
		if (null == object || null == nmrEditor || null == input)
			return;

		NmrDataSet dsParent = NmrDataCenter.getInstance().getNmrDataSet(
				input.getNmrDataId());
		if (null == dsParent || !(dsParent instanceof WorkSpace))
			return;

		if (object instanceof AbstractFidSpectrumData) {
			if (ProcessState.Default != ((WorkSpace) dsParent).getProcessState())
				return;

			// 图形显示状态同步
			int oldType = input.getShowStyle();
			if (oldType == 1 && object instanceof FidData) {
				// The input still holds the old style when refreshByChange runs. Its style is
				// updated afterwards.
				nmrEditor.refreshByChange("DiagShowStyle", input, 0); // 换FID
				input.setShowStyle(0);
			} else if (oldType == 0 && object instanceof SpectrumData) {
				nmrEditor.refreshByChange("DiagShowStyle", input, 1); // 换SPE
				input.setShowStyle(1);
			}
		} else if (object instanceof ParameterSet) {
			// 参数显示状态同步
			nmrEditor.refreshByChange("ParamShowStyle", null, object);
		}
	}
}
