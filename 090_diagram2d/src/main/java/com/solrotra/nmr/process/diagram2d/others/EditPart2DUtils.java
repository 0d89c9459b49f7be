/*
 * Finds the raw-data edit part of the active graphical editor by asking the first container edit
 * part for its 2D data part, and falls back to the 1D part when there is no 2D part. Both lookups
 * return null when the editor is null, when the container list is null or empty, or when its first
 * entry is not a DiagContainerEditPart.
 */
package com.solrotra.nmr.process.diagram2d.others;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.editparts.DiagCommonEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;

import java.util.List;

public class EditPart2DUtils {
	
	/**
	 * 获取活动的图形编辑器中的原始数据编辑部分
	 * Fid数据返回DiagEditPart, 2D数据返回DiagEditPart2D
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends DiagCommonEditPart> T getTargetDiagEditPart() {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		// The 2D lookup runs a second time when it succeeds. The cast to T is unchecked, so a
		// caller expecting the wrong type gets a ClassCastException at its own assignment, not
		// here.
		if (getTargetDiagEditPart2D(editor) != null)
			return (T) getTargetDiagEditPart2D(editor);
		else
			return (T) getTargetDiagEditPart_Fid(editor);
	}
	
	
	/**
	 * 获取活动的图形编辑器中的2D原始数据编辑部分
	 * @param editor
	 * @return
	 */
	public static DiagEditPart2D getTargetDiagEditPart2D(DiagCommonEditor editor) {
		if (editor == null) 
			return null;

		List<DPAbstractEditPart> dceps = editor.getDiagContainerEditParts();
		if (dceps == null || dceps.isEmpty()) {
			return null;
		} else {
			// 默认获取0号DiagContainerEditPart下的2D原始数据
			if (dceps.get(0) instanceof DiagContainerEditPart)
				return (DiagEditPart2D) ((DiagContainerEditPart) dceps.get(0)).getEditPart(DPElementType.DiagData2D);
			else
				return null;
		}
	}
	
	/**
	 * 获取活动的图形编辑器中的第一原始数据编辑部分(1D)
	 * @param editor
	 * @return
	 */
	public static DiagEditPart getTargetDiagEditPart_Fid(DiagCommonEditor editor) {

		if (editor == null)
			return null;

		List<DPAbstractEditPart> dceps = editor.getDiagContainerEditParts();
		if (dceps == null || dceps.isEmpty()) {
			return null;
		} else {
			// 默认获取0号DiagContainerEditPart下的第一个元素，即1D原始数据
			if (dceps.get(0) instanceof DiagContainerEditPart)
				return (DiagEditPart) ((DiagContainerEditPart) dceps.get(0)).getEditPart(DPElementType.DiagData1D);
			else
				return null;
		}
	}

}
