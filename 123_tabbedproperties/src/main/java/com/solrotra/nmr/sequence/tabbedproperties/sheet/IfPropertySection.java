/*
 * Property panel for an If element with one text field for its condition. Pressing Enter or
 * leaving the field writes the text into the model through an undoable RecordingCommand, and
 * refresh copies the model's condition back and sets whether the field is enabled.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.If;
import com.solrotra.nmr.sequence.core.util.SequenceCoreUtil;
import com.solrotra.nmr.sequence.tabbedproperties.language.Messages;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * IF结点属性页
 */
public class IfPropertySection extends BaseSequencePropertySection {

	/**条件表达式*/
	private Text conditionExpreText;
	
	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {

		super.createControls(parent, aTabbedPropertySheetPage);

		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new GridLayout(1, true));
		
		Composite conditionComposite = getWidgetFactory().createFlatFormComposite(composite);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		conditionComposite.setLayoutData(gridData);
		conditionComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(conditionComposite,
				Messages.IfPropertySection_condition);
		this.conditionExpreText = getWidgetFactory().createText(conditionComposite,"");
		this.conditionExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		this.initEvents();
	}
	
	/**
	 * 添加事件
	 */
	private void initEvents(){
		// Enter and focus loss commit. Any other key press returns without touching the model.
		Listener conditionExpreChangeListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Taken from the event, so the same listener serves both key presses and focus
				// loss.
				final Text valueText = (Text)event.widget;
				if(event.type == SWT.KeyDown && event.character != SWT.CR){
					//不处理
				}else{
					// Looked up when the event fires; with no model selected the edit is dropped.
					final If eObject = (If)getSemanticModel();
					if(eObject==null){
						return;
					}
					TransactionalEditingDomain domain = TransactionUtil
							.getEditingDomain(eObject);
					// The change is recorded for undo on the domain's command stack and made
					// inside a write transaction.
					domain.getCommandStack().execute(
							new RecordingCommand(domain) {
								@Override
								protected void doExecute() {
									// The condition is stored exactly as typed, with no parsing or
									// checking; an empty field stores an empty string.
									eObject.setCondition(valueText.getText());
									// Runs inside the same command, after the condition has been
									// set.
									savePSDEditorText();
								}
							});
				}
			}
		};
		this.conditionExpreText.addListener(SWT.KeyDown,conditionExpreChangeListener );
		this.conditionExpreText.addListener(SWT.FocusOut, conditionExpreChangeListener);
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// The enabled state is applied before the null check, so it holds even with no model.
		this.conditionExpreText.setEnabled(this.isEditAble());
		If ifS = (If) getSemanticModel();
		if (ifS == null) {
			return;
		}
		SequenceCoreUtil.setText(this.conditionExpreText, ifS.getCondition());
	}
}
