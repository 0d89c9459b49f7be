/*
 * Runs the trace-show mode of a process editor. The constructor shares one InfoFigure through
 * ExportTraceUtils and stores the editor's current tool there. init then picks what to install
 * from the input's show style and the workspace dimension. In style 1 with 2D or 3D processed
 * data, it installs a ShowTraceTool2D. In style 0 it hides the row and column buttons, then
 * installs a ShowTraceTool1D for 1D data or creates an ExportFid2DHander for 2D or 3D data. The
 * toolbar toggles set the 2D tool's row, column or cross display. dispose undoes the editor state
 * that init set up.
 */
package com.solrotra.nmr.analysis.traceshow.ui;

import com.solrotra.nmr.analysis.traceshow.handlers.ExportFid2DHander;
import com.solrotra.nmr.analysis.traceshow.helper.ExportTraceUtils;
import com.solrotra.nmr.analysis.traceshow.helper.ShowType;
import com.solrotra.nmr.analysis.traceshow.others.Messages;
import com.solrotra.nmr.analysis.traceshow.tools.ShowTraceTool1D;
import com.solrotra.nmr.analysis.traceshow.tools.ShowTraceTool2D;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ShowTraceUI extends AbstractProcessUI {
	// 按钮ID定义
	public int CrossBtnID = 0;
	public int RowBtnID = 1;
	public int ColBtnID = 2;
	// 所选择的绘图类型
	private ShowTraceTool2D showTraceTool2D = null;
	// 显示1D数据的图
	private ShowTraceTool1D showTraceTool1D = null;

	private Button button_Cross = null;

	// 二维至一维导出处理类
	private ExportFid2DHander exportFidHander = null;

	private InfoFigure infoFigure;

	/**
	 * Labels created with a non-null id, keyed by that id.
	 */
	private Map<Integer, Label> labels = new HashMap<Integer, Label>();

	public ShowTraceUI() {
		super();

		this.infoFigure = new InfoFigure();
		ExportTraceUtils.infoFigure = this.infoFigure;
		// Reads the active tool before init replaces it. This relies on the inherited editor field
		// already being set when the superclass constructor returns.
		ExportTraceUtils.oldTool = editor.getEditDomain().getActiveTool();

	}

	@Override
	public void init() {
		super.init();

		final DiagEditorInput input = (DiagEditorInput) editor
				.getEditorInput();
		final WorkSpace wks = getWorkspace();
		// Without a workspace nothing is installed, and widgetSelected and dispose then find null
		// tools.
		if (wks == null) {
			return;
		}

		if (input.getShowStyle() == 1) {
			CommonStruct.Dimension dim = wks.getDimension(CommonStruct.ParaType.PROC);
			// Style 1 only works for 2D or 3D processed data; otherwise no tool is installed.
			if (dim != CommonStruct.Dimension.DIM_2 && dim != CommonStruct.Dimension.DIM_3) {
				return;
			}
			showTraceTool2D = new ShowTraceTool2D(ShowType.BOTH, infoFigure);
			editor.getEditDomain().setActiveTool(showTraceTool2D);

		} else if (input.getShowStyle() == 0) {
			CommonStruct.Dimension dim = wks.getDimension();
			// 一维界面隐藏行列选择按钮
			SWTUtil.setVisible(false, new Control[] { getButton(RowBtnID) });
			SWTUtil.setVisible(false, new Control[] { getButton(ColBtnID) });

			// button_Cross is created in createProcessToolbar, so this assumes the toolbar was
			// built before init.
			button_Cross.setToolTipText(null);

			if (dim == CommonStruct.Dimension.DIM_1) // 一维
			{
				showTraceTool1D = new ShowTraceTool1D(infoFigure);
				editor.getEditDomain().setActiveTool(showTraceTool1D);

			} else if (dim == CommonStruct.Dimension.DIM_2 || dim == CommonStruct.Dimension.DIM_3) {
				// 释放内存
				if (exportFidHander != null) {
					exportFidHander.dispose();
					exportFidHander = null;
				}
				exportFidHander = new ExportFid2DHander(wks);
				ExportTraceUtils.exportFidHander = exportFidHander;
			}

		}
	}

	@Override
	protected void createProcessToolbar(Composite parent) {
		button_Cross = createToolbarButton(parent,
				SWT.TOGGLE, Messages.ShowTraceUI_showboth,
				"com.solrotra.nmr.analysis.traceshow",
				"/resource/icons/cross.png", CrossBtnID);
		// Cross is selected by default, matching ShowType.BOTH used when the 2D tool is created.
		button_Cross.setSelection(true);
		createToolbarButton(parent, SWT.TOGGLE, Messages.ShowTraceUI_showrow,
				"com.solrotra.nmr.analysis.traceshow",
				"/resource/icons/row.png", RowBtnID);
		createToolbarButton(parent, SWT.TOGGLE, Messages.ShowTraceUI_showcolumn,
				"com.solrotra.nmr.analysis.traceshow",
				"/resource/icons/col.png", ColBtnID);

		createToolbarButton(parent,
				com.solrotra.nmr.process.common.editor.others.Messages.AbstractProcessUI_exitButton,
				"com.solrotra.nmr.analysis.traceshow",
				"/resource/icons/exit25.png", EXIT_ID);

	}
	
	protected Label createLabel(Composite parent,String text,Integer id)
	{
		// Takes the parent's foreground colour, and stores the id as widget data when one is
		// given.
		Label label = SWTUtil.createLabel(parent, text, new GridData());
		label.setForeground(parent.getForeground());

		if(id != null)
		{
			label.setData(id);
			labels.put(id, label);
		}
		return label;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource() == null || !(e.getSource() instanceof Button))
			return;
		
		int buttonId =getButtonId((Button)e.getSource());
		// The toggles act as a single choice: selecting one clears the other two, then sets the 2D
		// tool's show type. With no 2D tool, only the button states change.
		if (CrossBtnID == buttonId) {
			getButton(RowBtnID).setSelection(false);
			getButton(ColBtnID).setSelection(false);
			if (showTraceTool2D != null)
				showTraceTool2D.setShowType(ShowType.BOTH);
		} else if (RowBtnID == buttonId) {
			getButton(CrossBtnID).setSelection(false);
			getButton(ColBtnID).setSelection(false);
			if (showTraceTool2D != null)
				showTraceTool2D.setShowType(ShowType.ROW);
		} else if (ColBtnID == buttonId) {
			getButton(CrossBtnID).setSelection(false);
			getButton(RowBtnID).setSelection(false);
			if (showTraceTool2D != null)
				showTraceTool2D.setShowType(ShowType.COLUMN);
		}
		else if (EXIT_ID == buttonId) {
			exitPressed();
		} 
	}

	@Override
	public void dispose() {
		DiagEditorInput input = (DiagEditorInput) editor.getEditorInput();

		if (exportFidHander != null) {
			// 判断是否是一维
			if (input.getShowStyle() == 0) {
				// 释放内存
				exportFidHander.dispose();
				exportFidHander = null;
				// 删除反馈层的内容
				IFigure feedback = EditPart2DUtils.getTargetDiagEditPart()
						.getLayer("Feedback Layer");
				try {
					feedback.remove(infoFigure);
				} catch (IllegalArgumentException e) {

				}
			}

			// 删除鼠标事件
			if (EditPart2DUtils.getTargetDiagEditPart() instanceof DiagEditPart) {
				DiagEditPart dep = (DiagEditPart) EditPart2DUtils
						.getTargetDiagEditPart();
				DiagFigure df = (DiagFigure) dep.getPrimaryFigure();
				df.removeMouseListener(exportFidHander);
				df.removeMouseListener(exportFidHander);
			}
		}
		// Puts the editor's default tool back and erases any tool feedback before the superclass
		// releases its own resources.
		editor.getEditDomain().setActiveTool(
				editor.getEditDomain().getDefaultTool());
		if (showTraceTool1D != null)
			showTraceTool1D.eraseAllFeedback();
		if (showTraceTool2D != null)
			showTraceTool2D.eraseAllFeedback();
		super.dispose();
	}

	@Override
	protected ProcessState getProcessState() {
		return ProcessState.ShowRowCol;
	}
}
