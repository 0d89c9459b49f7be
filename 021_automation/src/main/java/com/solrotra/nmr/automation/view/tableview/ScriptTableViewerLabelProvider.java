/*
 * Renders a table of ScriptInfo rows: column 1 shows only a checked or unchecked icon chosen by
 * isEnable, while columns 0, 2 and 3 show the id, the execute-after value and the script file as
 * text.
 */
package com.solrotra.nmr.automation.view.tableview;

import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.database.H2.bean.automation.ScriptInfo;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Script table columns: 0 script id (the hidden column edit and delete read), 1 enabled (icon),
 * 2 execute after, 3 script file.
 */
public class ScriptTableViewerLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 1) {
			// Column 1 carries this icon and no text, since getColumnText returns null for it.
			return AutomationUtil.getIconInfo(((ScriptInfo) element).isEnable() ? "checked.png" : "unchecked.png");
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Every row must be a ScriptInfo; the cast fails on any other element.
		ScriptInfo script = (ScriptInfo) element;
		if (columnIndex == 0) {
			return script.getId();
		} else if (columnIndex == 2) {
			return script.getExecuteAfter();
		} else if (columnIndex == 3) {
			return script.getScriptFile();
		}
		return null;
	}
}
