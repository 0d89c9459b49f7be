package com.solrotra.nmr.sequence.shapekit.action;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.tool.SelectRegionTool;

import org.eclipse.gef.EditDomain;
import org.eclipse.jface.action.Action;

/**
 * Context action that switches the active editor between the region selection tool and its
 * default (zoom) tool. inZoom is shared, so the view can leave zoom mode when it leaves region
 * selection.
 */
public class ZoomAction extends Action {

	public static boolean inZoom = false;

	public ZoomAction() {
		setText(inZoom ? Messages.ZoomAction_Exit : Messages.ZoomAction_Zoomin);
	}

	@Override
	public void run() {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor == null) {
			return;
		}
		EditDomain domain = editor.getEditDomain();
		domain.setActiveTool(inZoom ? new SelectRegionTool() : domain.getDefaultTool());
		inZoom = !inZoom;
	}
}
