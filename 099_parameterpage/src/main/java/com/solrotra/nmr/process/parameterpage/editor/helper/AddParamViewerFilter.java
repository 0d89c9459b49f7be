/*
 * Filters viewer rows by the stored filter text. With no text, every element is shown. Otherwise a
 * parameter is shown if its name matches, and a parameter set is shown if any of its members'
 * names matches, as judged by StringUtils.isContains.
 */
package com.solrotra.nmr.process.parameterpage.editor.helper;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.utils.StringUtils;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * 添加参数过滤器
 */
public class AddParamViewerFilter extends ViewerFilter {

	private String _filterText = null;

	public String getFilterText() {
		return _filterText;
	}

	public void setFilterText(String filterText) {
		this._filterText = filterText;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		return canSelected(element);
	}

	private boolean canSelected(Object element) {
		// Null and empty text both turn filtering off, so either value clears the filter.
		if (_filterText == null || _filterText.isEmpty()) {
			return true;
		} else {
			if (element instanceof Parameter) {
				Parameter para = (Parameter) element;
				if (StringUtils.isContains(para.getName(), _filterText)) {
					return true;
				}
			} else if (element instanceof ParameterSet) {
				ParameterSet group = (ParameterSet) element;
				// A set with an empty parameter list falls through to the final false, so it is
				// hidden while a filter is active.
				List<Parameter> paras = group.getParameters();
				for (Parameter para : paras) {
					if (StringUtils.isContains(para.getName(), _filterText)) {
						return true;
					}
				}
			} else {
				// Elements of any other type are hidden whenever filter text is set.
				return false;
			}
		}

		return false;
	}
}
