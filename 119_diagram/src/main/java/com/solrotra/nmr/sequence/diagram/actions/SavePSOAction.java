/*
 * Saves the selected diagram elements, leaving out channels, as a pulse sequence fragment file.
 * Because it listens to selection changes, whether it is enabled follows the current selection.
 * When run, it asks for a target file with a save dialog and wraps each selected edit part in an
 * ElementNode. formatFragment scales each node's index by its depth, merges nodes whose scaled
 * indices are equal, and sorts the result. The ordered node list then goes to the editor utility's
 * PSO writer.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.sequence.core.edit.parts.ChannelEditPart;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * 将所选图形保存为PSO片段文件
 * 
 *
 */
public class SavePSOAction extends DiagramAction implements UpdateAction {

	public static final String ID = Messages.SavePSOAction_ID;

	public SavePSOAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
	}

	public SavePSOAction(IWorkbenchPart workbenchpart) {
		super(workbenchpart);
	}

	@Override
	public void init() {
		super.init();
		setText(Messages.SavePSOAction_save);
		setId(ID);
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		setImageDescriptor(images
				.getImageDescriptor("IMG_ETOOL_SAVE_EDIT"));
		setHoverImageDescriptor(images
				.getImageDescriptor("IMG_ETOOL_SAVE_EDIT"));
		setDisabledImageDescriptor(images
				.getImageDescriptor("IMG_ETOOL_SAVE_EDIT_DISABLED"));
	}

	@Override
	protected void doRun(IProgressMonitor progressMonitor) {
		Display aDisp = PlatformUI.getWorkbench().getDisplay();
		// With no display or no active shell there is no parent for the dialog, so nothing is
		// saved.
		if (aDisp == null)
			return;

		Shell aShell = aDisp.getActiveShell();
		if (aShell == null)
			return;

		FileDialog fileDialog = new FileDialog(aShell, SWT.SAVE);
		fileDialog.setFilterExtensions(new String[] { "*.pso" });
		fileDialog.setFilterNames(new String[] { "Pulse sequence fragment file (*.pso)" });

		fileDialog.open();

		// Saving happens only if a non-empty file name was chosen. Here the path is built from the
		// dialog's directory plus that name, with no extension added.
		if (fileDialog.getFileName() != null && fileDialog.getFileName().length() > 0) {
			String filePath = fileDialog.getFilterPath() + File.separator + fileDialog.getFileName();
			try {
				SequenceDiagramEditorUtil.savePSO(filePath,formatFragment(getFragmentElementList()));
			} catch (IOException e) {
				// A write failure shows an error dialog and nothing is rethrown, so the action
				// still ends normally.
				MessageDialog.openError(aShell, Messages.SequenceDiagramEditor_SaveErrorTitle,
						Messages.SequenceDiagramEditor_SaveErrorMessage);
			}
		}
	}

	/**
	 * Builds the ordered, de-duplicated node list that is written to the file. maxDepth is the
	 * largest node depth, and shallower nodes have their index raised by powers of ten so that all
	 * indices share one scale.
	 */
	private List<ElementNode> formatFragment(List<GraphicalEditPart> fragmentElementList) {
		List<ElementNode> list = new ArrayList<ElementNode>();
		int maxDepth = 0;
		for (GraphicalEditPart editpart : fragmentElementList) {
			ElementNode node = new ElementNode(editpart);
			maxDepth = Math.max(maxDepth, node.getDepth());
			list.add(node);
		}

		Map<Integer,ElementNode> map = new HashMap<Integer,ElementNode>();
		for (ElementNode node : list) {
			// For example, with maxDepth 2, a node at depth 1 with index 3 becomes 3×10 = 30, and
			// a node at depth 2 with index 3 stays 3. The result is truncated to an int.
			int index = (int)(node.getOriginalIndex() * Math.pow(10d, 1.0d * (maxDepth - node.getDepth())));
			node.setOriginalIndex(index);
			// When a scaled index has already been seen, the later node's first edit part joins
			// the earlier node and the later node is dropped. Each scaled index therefore ends up
			// as one node.
			ElementNode node1 = map.get(index);
			if (null != node1) {
				node1.addElementEditPart(node.getElementEditParts().get(0));
				continue;
			}else {
				map.put(node.getOriginalIndex(), node);
			}
		}
		// The list is rebuilt from the map's unique nodes. HashMap order is arbitrary, so the sort
		// that follows is what fixes the output order.
		list.clear();
		list.addAll(map.values());
		// Nodes are sorted in ascending order of scaled index, so 3 comes before 30.
		Collections.sort(list, new Comparator<ElementNode>() {

			public int compare(ElementNode o1, ElementNode o2) {
				if (o1.getOriginalIndex() > o2.getOriginalIndex()) {
					return 1;
				}else if(o1.getOriginalIndex() == o2.getOriginalIndex()){
					return 0;
				}else{
					return -1;
				}
			}
		});
		return list;
	}

	@Override
	protected boolean calculateEnabled() {
		// Enabled only when the selection holds at least one edit part that is not a channel.
		List<GraphicalEditPart> list = getFragmentElementList();
		if (null == list || list.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	protected Request createTargetRequest() {
		// No GEF request is made, because doRun does all the work itself.
		return null;
	}

	@Override
	protected boolean isSelectionListener() {
		// Returning true makes the action listen to selection changes, so its enabled state is
		// recomputed as the selection changes.
		return true;
	}

	public void update() {
		// Refreshing recomputes the operation set and the enablement from the current selection.
		refresh();
	}

	/**
	 * @return 需要保存的图形对象，不含channel
	 */
	private List<GraphicalEditPart> getFragmentElementList() {
		List<GraphicalEditPart> selectedObjects = getOperationSet();
		List<GraphicalEditPart> list = new ArrayList<GraphicalEditPart>();
		for (GraphicalEditPart editpart : selectedObjects) {
			// Channels are left out of the fragment.
			if ((Object) editpart instanceof ChannelEditPart) {
				continue;
			}
			list.add(editpart);
		}
		return list;
	}

	@Override
	protected List createOperationSet() {
		List selection = getSelectedObjects();
		// Only the first selected object is type-checked. If it is an IGraphicalEditPart, the
		// whole selection is used unchanged; otherwise the operation set is empty and the action
		// is disabled.
		if (selection.isEmpty() ||
				!(selection.get(0) instanceof IGraphicalEditPart))
			return Collections.EMPTY_LIST;
		return selection;
	}
}
