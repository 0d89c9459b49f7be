package com.solrotra.nmr.process.propertysheet.sections;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base of the diagram property sources: holds the selected element and writes changed display
 * settings into the workspace's show parameter set, in the forms the show parameters are stored
 * in (colors as {r, g, b}, flags as "true"/"false", widths as numbers).
 */
public abstract class AbstractPropertySource implements IPropertySource {

	protected DPElement element;

	public AbstractPropertySource(DPElement element) {
		this.element = element;
	}

	@Override
	public Object getEditableValue() {
		return null;
	}

	@Override
	public boolean isPropertySet(Object id) {
		return false;
	}

	@Override
	public void resetPropertyValue(Object id) {
	}

	/**
	 * Writes value under name into the show parameter set; a set or parameter that does not exist
	 * is left alone.
	 */
	protected void writeShowPara(NmrDataID nmrDataID, ParameterSet showParaSet, String name, Object value) {
		if (showParaSet == null || name == null) {
			return;
		}
		Parameter parameter = showParaSet.getParameter(name);
		if (parameter == null) {
			return;
		}
		Object stored = value;
		if (value instanceof RGB) {
			RGB rgb = (RGB) value;
			stored = new Integer[] { rgb.red, rgb.green, rgb.blue };
		} else if (value instanceof Boolean) {
			stored = String.valueOf(value);
		} else if (value instanceof Float) {
			stored = ((Float) value).doubleValue();
		}
		parameter.setValue(stored);
	}

	/**
	 * The illustration containers of the workspace the given diagram container belongs to.
	 */
	protected List<DiagContainer> getIllustrations(DiagContainer dc) {
		List<DiagContainer> list = new ArrayList<DiagContainer>();
		if (dc != null && dc.getParent() instanceof WorkspaceContainer) {
			list.addAll(((WorkspaceContainer) dc.getParent()).getIllustrations());
		}
		return list;
	}

	/**
	 * All 1D data nodes shown in the workspace of the given node.
	 */
	protected List<DiagData> getDataSetNodes(DiagData diagData) {
		List<DiagData> nodes = new ArrayList<DiagData>();
		if (diagData == null || !(diagData.getParent() instanceof DiagContainer)) {
			return nodes;
		}
		DPElement ws = diagData.getParent().getParent();
		if (!(ws instanceof WorkspaceContainer)) {
			nodes.add(diagData);
			return nodes;
		}
		for (DPElement dc : ws.getChildren()) {
			for (DPElement child : dc.getChildren()) {
				if (child instanceof DiagData) {
					nodes.add((DiagData) child);
				}
			}
		}
		return nodes;
	}
}
