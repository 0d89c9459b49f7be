package com.solrotra.nmr.sequence.diagram.paramsviewer;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.sequence.diagram.diagrameditor.paramsync.SequenceListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;

/**
 * 修改参数属性值编辑
 *
 */
public class ParamAttributeValueEditingSupport extends EditingSupport {

	/**
	 * One editor per column, built on the first edit and then reused.
	 */
	private CellEditor editor;
	private String feature;
	private boolean editAble = true;
	public ParamAttributeValueEditingSupport(TableViewer viewer, String feature, boolean editAble) {
		super(viewer);
		this.feature = feature;
		this.editAble = editAble;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		if (editor==null)
		{
			// With editing off, the text editor is created read-only.
			if (!editAble) {
				editor = new TextCellEditor(((TableViewer)this.getViewer()).getTable(), SWT.READ_ONLY);
			}else
			editor = new TextCellEditor(((TableViewer)this.getViewer()).getTable());
		}
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		if (element instanceof Parameter)
		{
			Parameter param = (Parameter) element;
			
			if (feature.equals("name")) {
				return param.getName();
			} else if (feature.equals("value")) { 
				return valueText(param);
			} else if (feature.equals("rules")) {
				return param.getRules().toString();
			} else if (feature.equals("trigger")) {
				return param.getTrigger();
			} else {
				// Any other feature is looked up by the same key in the attribute map; a missing one
				// opens as empty text, since the text editor takes only a String.
				String attribute = param.getAttribute(feature);
				return attribute == null ? "" : attribute;
			}
		}
		
		return "";
	}

	/**
	 * The value with all its digits (NaN and Infinity as Java writes them); getStringValue rounds a
	 * real to the Param's digits for display.
	 */
	public static String valueText(Parameter param) {
		if (!(param.getValue() instanceof Double))
			return param.getStringValue();
		double value = (Double) param.getValue();
		return Double.isFinite(value) ? BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() : Double.toString(value);
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		if (element instanceof Parameter)
		{
			Parameter param = (Parameter)element;
			
			// Stays true for rules and trigger, so edits to those always refresh the row.
			boolean result = true;
			
			if (feature.equals("name"))
			{
				result = param.setName((String)value);
			}
			else if (feature.equals("value"))
			{
				result = param.setValue(value);
				// a value the parameter's type accepted is handed on to the editor that writes the file
				if (result) {
					SequenceListener.getInstance().fireParameterChange(param, feature);
				}
			} else if (feature.equals("rules")) {
				String newValue = ((String)value);
				// Accepts the bracketed list form that getValue produces. For example, "[a,b]"
				// becomes "a,b" and then ["a","b"]. Items are not trimmed, and "[]" yields one
				// empty rule.
				if (newValue.startsWith("[") && newValue.endsWith("]"))
				{
					newValue = newValue.substring(1, newValue.length()-1);
				}
				List<String>rules = new ArrayList<>();
				if (newValue.contains(","))
				{
					String[] array = newValue.split(",");
					// The list from Arrays.asList is fixed-size, unlike the ArrayList used for a
					// single rule.
					rules = Arrays.asList(array);
				}else {
					rules.add(newValue);
				}
				
				param.setRules(rules);
			} else if (feature.equals("trigger")) {
				param.setTrigger((String) value);
			} else {
				LinkedHashMap<String, String> attribute = (LinkedHashMap<String, String>) param.getAttributes();
				// Three-argument replace only changes a key that is already present, so editing an
				// attribute the map lacks adds nothing.
				attribute.replace(feature, attribute.get(feature), (String) value);
				
				result = param.setAttributes(attribute);
				// an attribute the parameter holds is handed on as the value is
				if (attribute.containsKey(feature)) {
					SequenceListener.getInstance().fireParameterChange(param, feature);
				}
			}
			if (result)
			{
				// A null property array makes the viewer relabel the whole row.
				getViewer().update(element, null);
			}
		}

	}

}
