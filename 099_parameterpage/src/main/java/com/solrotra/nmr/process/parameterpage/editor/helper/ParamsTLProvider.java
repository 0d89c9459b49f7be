/*
 * Supplies text, background and font for a three-column table whose rows are parameter groups and
 * parameter elements. Column 0 shows the name, column 1 the value and column 2 the description;
 * groups fill only column 0. The para status, set in the constructor or later through
 * setParaStatus, decides whether value cells look editable. In STATUS mode every cell is greyed.
 */
package com.solrotra.nmr.process.parameterpage.editor.helper;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.process.common.utils.StringUtils;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterElement;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterGroup;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ParamsTLProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider, ITableColorProvider {

	private CommonStruct.ParaStatus paraStatus = null;

	public ParamsTLProvider(CommonStruct.ParaStatus paraStatus) {
		this.paraStatus = paraStatus;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means property-based viewer updates never relabel elements through this
		// provider.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {

		if (element instanceof UIParameterGroup) {
			switch (columnIndex) {
			case 0:
				String name = ((UIParameterGroup) element).getDisplayName();
				name = StringUtils.firstCharUp(name);
				return name;
			default:
				return "";
			}
		} else if (element instanceof UIParameterElement) {
			switch (columnIndex) {
			case 0:
				return ((UIParameterElement) element).getName();
			case 1:
				Parameter parameter = ((UIParameterElement) element)
						.getParameter();
				return parameter.getStringValue().trim();
			case 2:
				return ((UIParameterElement) element).getDescription();
			default:
				break;
			}
		}

		// Unknown element types, and element columns past 2, get null text.
		return null;
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {

		return null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		// This one light grey marks cells that cannot be edited; the other cells return null and
		// keep the table default.
		Color unEditedColor = ResourcesBuffer.getColor(0xf3, 0xf1, 0xf1);
		if (element instanceof UIParameterGroup) {
			return unEditedColor;
		} else {
			if (this.paraStatus == CommonStruct.ParaStatus.STATUS) {
				return unEditedColor;
			}
			
			// 参数名称，参数描述列不可编辑，需要将其背景色置灰
			if (columnIndex != 1)
				return unEditedColor;			
			
			// Only value-column cells reach this point. A cell is greyed only when the READONLY
			// attribute is exactly "true"; "TRUE" or a missing attribute leaves the default
			// background.
			if (element instanceof UIParameterElement) {
				// 查看Paramter是否可编辑
				Parameter para = ((UIParameterElement) element).getParameter();
				String readonly = para.getAttribute(ParaAttributes.READONLY
						.toString());
				if (readonly != null && readonly.equals("true")) {
					return unEditedColor;
				}
			}

		}

		return null;
	}

	@Override
	public Font getFont(Object element, int columnIndex) {

		// Display.getCurrent() is non-null only on the UI thread, so this method must be called
		// there.
		FontData fontData = Display.getCurrent().getSystemFont().getFontData()[0];
		if (element instanceof UIParameterGroup) {

			return ResourcesBuffer.getFont(fontData.getName(),
					fontData.getHeight(), SWT.BOLD);
		}

		return ResourcesBuffer.getFont(fontData.getName(),
				fontData.getHeight(), SWT.NORMAL);
	}

	/**
	 * Only stores the status; nothing here refreshes the viewer, so colours change when cells are
	 * next redrawn.
	 */
	public void setParaStatus(CommonStruct.ParaStatus paraStatus) {
		this.paraStatus = paraStatus;
	}

}
