/*
 * Builds a parameter table with a column of Add and Remove buttons and wires it to a ParameterSet
 * given as input. Each of the eleven columns gets an editing support keyed by a feature name:
 * free-text columns use ParamAttributeValueEditingSupport, and fixed-choice columns use
 * ParamAttributeArrayValueEditingSupport with its item list. Callers must set a content provider
 * and a label provider, then a ParameterSet input, since the button handlers cast the input to
 * ParameterSet. The object also registers itself with SequenceListener, and on a "source" event it
 * hands the new text to the plugin for parsing.
 */
package com.solrotra.nmr.sequence.diagram.paramsviewer;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.sequence.diagram.diagrameditor.SequenceDiagramEditorPlugin;
import com.solrotra.nmr.sequence.diagram.diagrameditor.paramDialog.NewParaDialog;
import com.solrotra.nmr.sequence.diagram.diagrameditor.paramsync.SequenceListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * 参数视图
 *
 */
public class ParamsTableViewer implements PropertyChangeListener{

	/**
	 * The input of this viewer is the ParameterSet that the Add and Remove handlers change.
	 */
	private TableViewer tableViewer;
	private Button addButton;
	private Button removeButton;
	private Table table;
	
	/**
	 * The parent's layout is replaced by a FillLayout so the content fills it. The content is a
	 * two-column grid, with the table on the left and the button column on the right. When
	 * editAble is false, the flag is passed to each cell editor and both buttons end up disabled.
	 */
	public ParamsTableViewer(Composite parent, boolean editAble) {
		
		parent.setLayout(new FillLayout());
		Composite contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayout(new GridLayout(2, false));
		
		// MULTI lets several rows be selected at once, and Remove deletes all of them.
		table = new Table(contentComposite,
				SWT.FULL_SELECTION | SWT.MULTI);
		
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(tableGridData);
		
		tableViewer = new TableViewer(table);
		// a cell is edited by double-clicking it
		TableViewerEditor.create(tableViewer, new ColumnViewerEditorActivationStrategy(tableViewer) {
			// Only a double-click on a selected cell, or an editor opened from code, starts
			// editing, so a single click just selects the row.
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
			}
		}, ColumnViewerEditor.DEFAULT);
		// Each column adds weight 1 with a 100-pixel minimum, so all columns share the width
		// equally. Column data must be added in the same order the columns are created.
		TableLayout layout = new TableLayout();
		table.setLayout(layout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
				
		// Column order here must match the indexes in ParamsTableLabelProvider.getColumnText, 0
		// for name through 10 for force, or cells show another column's text.
		TableViewerColumn idColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(1, 100, true));
		idColumn.getColumn().setText("name");
		idColumn.getColumn().setResizable(true);
		idColumn.setEditingSupport(new ParamAttributeValueEditingSupport(tableViewer, "name", editAble));
		
		TableViewerColumn discriptionColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(1,100,true));
		// The header text is only a label; the attribute key used for editing is "description",
		// the same key the label provider reads for column 1.
		discriptionColumn.getColumn().setText("discription");
		discriptionColumn.getColumn().setResizable(true);
		discriptionColumn.setEditingSupport(new ParamAttributeValueEditingSupport(tableViewer, "description", editAble));
		
		TableViewerColumn valueColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(1,100,true));
		valueColumn.getColumn().setText("value");
		valueColumn.getColumn().setResizable(true);
		valueColumn.setEditingSupport(new ParamAttributeValueEditingSupport(tableViewer, "value", editAble));
		
		TableViewerColumn allowarrayColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(1,100,true));
		allowarrayColumn.getColumn().setText("allowarray");
		allowarrayColumn.getColumn().setResizable(true);
		// The combo editor maps the attribute text to its index in this list, so "true" opens as 0
		// and "false" as 1.
		allowarrayColumn.setEditingSupport(new ParamAttributeArrayValueEditingSupport(tableViewer,"allowarray", new String[] {"true","false"}, editAble));
		
		TableViewerColumn typeColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(1,100,true));
		typeColumn.getColumn().setText("type");
		typeColumn.getColumn().setResizable(true);
		typeColumn.setEditingSupport(new ParamAttributeArrayValueEditingSupport(tableViewer, "type",new String[]{"string","real","integer", "long"}, editAble));
		
		TableViewerColumn digitsColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(1,100,true));
		digitsColumn.getColumn().setText("digits");
		digitsColumn.getColumn().setResizable(true);
		digitsColumn.setEditingSupport(new ParamAttributeValueEditingSupport(tableViewer, "digits", editAble));
		
		TableViewerColumn unitColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(1,100,true));
		unitColumn.getColumn().setText("unit");
		unitColumn.getColumn().setResizable(true);
		unitColumn.setEditingSupport(new ParamAttributeArrayValueEditingSupport(tableViewer, "unit",new String[] {"M","K", "s", "m", "u"}, editAble));

		TableViewerColumn minColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(1,100,true));
		minColumn.getColumn().setText("min");
		minColumn.getColumn().setResizable(true);
		minColumn.setEditingSupport(new ParamAttributeValueEditingSupport(tableViewer, "min", editAble));
		
		TableViewerColumn maxColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(1,100,true));
		maxColumn.getColumn().setText("max");
		maxColumn.getColumn().setResizable(true);
		maxColumn.setEditingSupport(new ParamAttributeValueEditingSupport(tableViewer, "max", editAble));
		
		TableViewerColumn commonColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(1,100,true));
		commonColumn.getColumn().setText("probeparam");
		commonColumn.getColumn().setResizable(true);
		commonColumn.setEditingSupport(new ParamAttributeValueEditingSupport(tableViewer, "probeparam", editAble));
		
		TableViewerColumn forceColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(1,100,true));
		forceColumn.getColumn().setText("force");
		forceColumn.getColumn().setResizable(true);
		// That editor's getValue handles only allowarray, type and unit, so this combo opens with
		// no item selected.
		forceColumn.setEditingSupport(new ParamAttributeArrayValueEditingSupport(tableViewer, "force", new String[] {"true","false"}, editAble));
		
		Composite buttonComposite = new Composite(contentComposite, SWT.NONE);
		GridData buttonCompositeData = new GridData(GridData.FILL_VERTICAL);
		// Fixes the button column at 100 pixels while the table takes the rest of the width.
		buttonCompositeData.widthHint = 100;
		buttonComposite.setLayoutData(buttonCompositeData);
		buttonComposite.setLayout(new GridLayout(1, false));

		addButton = new Button(buttonComposite, SWT.NONE);
		GridData buttonsGridData = new GridData(GridData.FILL_HORIZONTAL);
		addButton.setLayoutData(buttonsGridData);
		addButton.setText("Add");
		
		buttonComposite.setLayout(new GridLayout(1, false));
		removeButton = new Button(buttonComposite, SWT.NONE);
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.setText("Remove");
		// Remove stays disabled until a row is selected in an editable table.
		removeButton.setEnabled(false);

		// Listeners are attached last because they refer to the table and both buttons created
		// above.
		initEvents(editAble);
	}
	
	private void initEvents(boolean editAble) {
		// 注册参数同步监听事件
		SequenceListener.getInstance().addPropertyChangeListener(2, this);
		if (editAble) {
			table.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					removeButton.setEnabled(true);
				}
			});
			addButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					NewParaDialog dialog = new NewParaDialog(null, null);
	
					int result =  dialog.open();
					
					// Only OK adds the dialog's Parameter to the ParameterSet input; any other
					// result leaves the set unchanged.
					if (result == Dialog.OK)
					{
						((ParameterSet) tableViewer.getInput()).addParameter(dialog.getParameter());
					}
				}
			});
			
			removeButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Each selected Parameter is removed from the set's own parameter list; the
					// loop walks the selection's list, not that one.
					List<Parameter> selecteds = selectedParam();
					for (Parameter param : selecteds) {
						((ParameterSet) tableViewer.getInput()).getParameters().remove(param);
					}
				}
			});
		}else {
			// editAble is false in this branch, so both buttons are disabled and no handlers are
			// attached.
			addButton.setEnabled(editAble);
			removeButton.setEnabled(editAble);
		}
	}
	
	private List<Parameter> selectedParam()
	{
		// The selection is cast unchecked, so it must hold only Parameter rows.
		return tableViewer.getStructuredSelection().toList();
	}
	
	public void setInput(Object input)
	{
		tableViewer.setInput(input);
	}
	
	/**
	 * JFace needs the content provider in place before setInput is called.
	 */
	public void setContentProvider(IContentProvider provider)
	{
		tableViewer.setContentProvider(provider);
	}
	
	public void setLabelProvider(IBaseLabelProvider labelProvider)
	{
		tableViewer.setLabelProvider(labelProvider);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// 参数同步
		if (evt.getPropertyName().equals("source")) {
			// A "source" event must carry a String new value, or this cast throws.
			String psText = (String) evt.getNewValue();
			SequenceDiagramEditorPlugin.getInstance().parseSequenceParam(psText);
		}
	}
}
