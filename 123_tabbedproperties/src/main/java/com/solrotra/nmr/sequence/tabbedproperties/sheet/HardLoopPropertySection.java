/*
 * Property panel for a HardLoop with one text field for its loop count. createControls builds the
 * labelled field and calls initEvents, which commits the text to the model on Enter or focus loss
 * inside an undoable recording command; refresh writes the model's count back into the field and
 * sets whether it is enabled.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.HardLoop;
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
 * 循环结点属性页
 */
public class HardLoopPropertySection extends BaseSequencePropertySection {

	/**循环次数*/
	private Text countExpreText;
	
	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {

		super.createControls(parent, aTabbedPropertySheetPage);

		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new GridLayout(1, true));
		
		Composite countComposite = getWidgetFactory().createFlatFormComposite(composite);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		countComposite.setLayoutData(gridData);
		countComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(countComposite,
				Messages.LoopPropertySection_count);
		countExpreText = getWidgetFactory().createText(countComposite,"");
		countExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		this.initEvents();
	}
	
	/**
	 * 添加事件
	 */
	private void initEvents(){
		// Enter and focus loss commit. Any other key press returns without touching the model.
		Listener countExpreChangeListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The widget comes from the event, so one listener instance can serve both event
				// types.
				final Text valueText = (Text)event.widget;
				if(event.type == SWT.KeyDown && event.character != SWT.CR){
					//不处理
				}else{
					// The model is looked up when the event fires; with no model nothing is
					// committed.
					final HardLoop eObject = (HardLoop)getSemanticModel();
					if(eObject==null){
						return;
					}
					TransactionalEditingDomain domain = TransactionUtil
							.getEditingDomain(eObject);
					// Running a RecordingCommand on the domain's command stack records the change
					// for undo and makes it inside a write transaction.
					domain.getCommandStack().execute(
							new RecordingCommand(domain) {
								@Override
								protected void doExecute() {
									String value = valueText.getText();
									boolean isSuccess = true;
									double count = 0;
									try{
										// Parsing only checks the sign; the original text, not the
										// parsed number, is what gets stored. Example: "8" is
										// stored as "8", "-2" becomes "0" in both model and field,
										// and a non-numeric or empty entry fails to parse and is
										// stored unchanged.
										count = Double.valueOf(value);
									}catch(Exception e){
										isSuccess = false;
									}
									if(isSuccess && count<0){
										value="0";
										valueText.setText("0");
									}
									eObject.setCount(value);
									// Runs inside the same command, after the count has been set.
									savePSDEditorText();
								}
							});
				}
			}
		};
		this.countExpreText.addListener(SWT.KeyDown,countExpreChangeListener );
		this.countExpreText.addListener(SWT.FocusOut, countExpreChangeListener);
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// The enabled state is set even when there is no model.
		this.countExpreText.setEnabled(this.isEditAble());
		HardLoop loop = (HardLoop) getSemanticModel();
		if (loop == null) {
			return;
		}
		SequenceCoreUtil.setText(this.countExpreText, loop.getCount());
	}
}
