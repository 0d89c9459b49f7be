/*
 * Base checkbox action that switches a DiagCommonEditor between FID and spectrum display and
 * between real and imaginary parts. Each subclass fixes a pair (showFidSpec, showRealImage), and
 * the constructor picks the label from the second value. calculateEnabled ticks the box when the
 * editor input already holds that pair and mirrors it onto the FID/Spec submenus. run applies the
 * pair through performExecute only when isChecked is false, which updates the input, the data set,
 * the property sheet and the console focus.
 */
package com.solrotra.nmr.process.diagramswitch.actions;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.actions.helper.DPContexMenuProvider;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.figures.helper.DPEditPartUtil;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagramswitch.others.Messages;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import java.util.List;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ShowFidSpecAction extends DPAbstractAction {
	// 0：FID，1：Spec
	private int showFidSpec = 1;
	// 2：实部，3：虚部
	private int showRealImage = 2;

	/**
	 * super(AS_CHECK_BOX) makes the action a toggle, and a showRealImage other than 2 or 3 leaves
	 * the text unset.
	 */
	public ShowFidSpecAction(String id, int showFidSpec, int showRealImage) {
		super(AS_CHECK_BOX);
		setId(id);
		setActionDefinitionId(id);
		this.showFidSpec = showFidSpec;
		this.showRealImage = showRealImage;

		if (getShowRealImage() == 2) {
			setText(Messages.real);
		} else if (getShowRealImage() == 3) {
			setText(Messages.image);
		}
	}

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof DiagCommonEditor)) {
			return false;
		}
		DiagCommonEditor editor = (DiagCommonEditor) getWorkbenchPart();
		// This base version is enabled only in the Default process state, which also holds for the
		// spectrum subclasses because they do not override this method.
		if (!(ProcessState.Default == editor.getWorkSpace().getProcessState())) {
			return false;
		}
		if (editor.getEditorType() != 0) { // 二维窗口不处理
			return false;
		}

		// 是否被选中
		boolean bCk = isCheck(editor, getShowFidSpec(), getShowRealImage());
		setChecked(bCk);
		// 只有当被选中的项才设置菜单状态
		if (bCk) {
			DPContexMenuProvider menuProvider = editor.getMenuProvider();
			if (getShowFidSpec() == 0) { // 显示FID
				menuProvider.setSubMenuChecked(Messages.fid, bCk);
				menuProvider.setSubMenuChecked(Messages.spec, !bCk);
			} else if (getShowFidSpec() == 1) { // 显示Spec
				menuProvider.setSubMenuChecked(Messages.fid, !bCk);
				menuProvider.setSubMenuChecked(Messages.spec, bCk);
			}
		}

		List objs = getSelectedObjects();
		if (objs.isEmpty()) {
			return false;
		}
		if (objs.get(0) instanceof DPAbstractEditPart) {
			DPAbstractEditPart ce = (DPAbstractEditPart) objs.get(0);

			DPElementType elementType = ce.getType();
			if (elementType.equals(DPElementType.DiagContainer)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void run() {
		if (!isChecked()) { // 已经被选中则什么也不用处理
			performExecute((DiagCommonEditor) getWorkbenchPart(),
					getShowFidSpec(), getShowRealImage());
		}
	}

	/**
	 * @return the showFidSpec
	 */
	public int getShowFidSpec() {
		return showFidSpec;
	}

	/**
	 * @param showFidSpec
	 *            the showFidSpec to set
	 */
	public void setShowFidSpec(int showFidSpec) {
		this.showFidSpec = showFidSpec;
	}

	/**
	 * @return the showRealImage
	 */
	public int getShowRealImage() {
		return showRealImage;
	}

	/**
	 * @param showRealImage
	 *            the showRealImage to set
	 */
	public void setShowRealImage(int showRealImage) {
		this.showRealImage = showRealImage;
	}

	/**
	 * 设置显示方式
	 * 
	 * @param dce
	 * @param showStyle
	 * @param reImStyle
	 */
	private void performExecute(DiagCommonEditor dce, int showStyle,
			int reImStyle) {

		DiagEditorInput editorInput = (DiagEditorInput) dce.getEditorInput();

		// 是否切换实虚
		if (editorInput.getReImStyle() != reImStyle) {
			// The re/im style is written before the spectrum check below, so a switch to spectrum
			// that aborts for lack of data still leaves the new re/im style in the input.
			editorInput.setReImStyle(reImStyle);
		}

		// 非示fid是，检查是否有频谱图数据
		if (showStyle == 1) {
			Object fic = dce.getWorkSpace().getSpectrumData();
			if (fic == null) {
				NmrDPLog.doubleProInfo("No spectrum.");
				return;
			}
		}
		// updateDataSet receives true for spectrum and false for FID. It is called even when the
		// show style stays the same, for example on a real-to-imaginary switch within the FID
		// view.
		dce.updateDataSet(showStyle == 1);

		// 是否切换显示fid或spec
		if (editorInput.getShowStyle() != showStyle) {
			// The property sheet is refreshed only when the FID/Spec view actually changes, and
			// only after the input holds the new style, so the refreshed tabs read the updated
			// value.
			editorInput.setShowStyle(showStyle);

			updatePropertySheet();
		}

		// 激活命令行窗口
		DPEditPartUtil.activeNmrConsole();
	}

	private void updatePropertySheet() {
		// Walks from the workbench window to the active page, the Properties view and its current
		// page, returning quietly at any missing or non-tabbed link, so only a
		// TabbedPropertySheetPage is ever refreshed.
		IWorkbenchWindow win = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		IWorkbenchPage page = win.getActivePage();

		IViewPart view = page
				.findView("org.eclipse.ui.views.PropertySheet");
		if (view == null)
			return;

		if (!(view instanceof PropertySheet))
			return;
		IPage delegate = ((PropertySheet) view).getCurrentPage();
		if (delegate == null)
			return;

		if (!(delegate instanceof TabbedPropertySheetPage))
			return;
		try {
			TabbedPropertySheetPage page2 = ((TabbedPropertySheetPage) delegate);
			page2.refresh();
		} catch (Exception e) {
			// A refresh failure is logged rather than rethrown, so a property-sheet error does not
			// abort the display switch.
			NmrDPLog.proLogger().error(e.getMessage());
		}
	}

	/**
	 * 是否已经被选中
	 * 
	 * @param dce
	 * @return
	 */
	protected boolean isCheck(DiagCommonEditor dce, int showStyle,
			int reImStyle) {
		// Example: an input with show style 1 and re/im style 3 returns true only for the pair (1,
		// 3), which is the spectrum imaginary-part action.
		DiagEditorInput editorInput = (DiagEditorInput) dce.getEditorInput();
		if (editorInput.getShowStyle() == showStyle
				&& editorInput.getReImStyle() == reImStyle) {
			return true;
		}

		return false;
	}
}
