/*
 * Hides tree rows whose names do not contain the filter text: a parameter stays if its own name
 * matches, and a group stays if any of its parameters matches. A null or empty filter shows
 * everything. Setting the text does not filter by itself; the viewer applies the filter on its
 * next refresh.
 */
package com.solrotra.nmr.process.parameterpage.editor.helper;

import com.solrotra.nmr.process.common.utils.StringUtils;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterElement;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterGroup;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * 参数查找过滤器
 */
public class ParamsViewerFilter extends ViewerFilter {

	/**
	 * 过滤文本
	 */
	private String filterText;
	
	public String getFilterText() {
		return filterText;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	/**
	 * 判断树的节点是否可以显示
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// 判断当前元素是否能够选中
		return canSelected(element);
	}

	/**
	 * 判断当前元素是否能够被选中
	 */
	private boolean canSelected(Object element) {
		// 如果无过滤文本，则表示无过滤条件，直接返回
		if (filterText == null || filterText.isEmpty()) {
			return true;
		}
	
		// Rows of any other element type are hidden while a filter is set.
		if (element instanceof UIParameterElement) {
			UIParameterElement para = (UIParameterElement) element;
			// 如果参数名包含过滤文本，则选中
			if (StringUtils.isContains(para.getName(), filterText)) {
				return true;
			}
		} else if (element instanceof UIParameterGroup) {
			UIParameterGroup group = (UIParameterGroup) element;
			// 如果分组里包含过滤文本的参数元素，则该分组应被选中

			List<UIParameterElement> paras = group.getAllParameters();
			// A group is kept as soon as one parameter matches, so its matching children still
			// have a parent to appear under.
			for (UIParameterElement para : paras) {
				String paraName = para.getName();
				if (StringUtils.isContains(paraName, filterText)) {
					return true;
				}
			}
		}
		// 默认不可被选中
		return false;
	}
}
