/*
 * Shows a Channel's name in one labelled text field that createControls leaves disabled. The field
 * still carries a listener that writes its text into the channel name through a RecordingCommand
 * on the channel's transactional editing domain. refresh copies the model name back into the
 * field.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Channel;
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
 * 通道属性
 ***/
public class ChannelPropertySection extends BaseSequencePropertySection{

	private Text nameText ;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite composite =   getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new GridLayout(1,true));

		Composite nameComposite =   getWidgetFactory().createFlatFormComposite(composite);
		nameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameComposite.setLayout(new GridLayout(2,false));

		getWidgetFactory().createCLabel(nameComposite, Messages.ChannelPropertySection_name );
		nameText = getWidgetFactory().createText(nameComposite, "");
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// nameChangeListener is initialized as a field, so it already exists here: field
		// initializers run at construction, before createControls is called.
		nameText.addListener(SWT.KeyDown, nameChangeListener);
		nameText.addListener(SWT.FocusOut, nameChangeListener);

		nameText.setEnabled( false );
	}

	Listener nameChangeListener = new Listener(){
		@Override
		public void handleEvent(final Event event) {
			final Text valueText = (Text)event.widget;
			// Any event other than the Enter key returns here when forceFocus succeeds, so the
			// write below runs on Enter, or when the field cannot take focus.
			if (!(event.character == SWT.CR)) {
				if( valueText.forceFocus()) {
					return ;
				}
			}
			
			final Channel channel = (Channel)getSemanticModel();

			if( channel == null )
				return ;

			// Null when the channel belongs to no transactional editing domain; the edit is then
			// dropped.
			final TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain(channel);

			if( editingDomain == null ) {
				return ;
			}

			// Wrapping the change in a RecordingCommand runs it inside a write transaction and
			// puts it on the command stack, so it can be undone.
			editingDomain.getCommandStack().execute(new RecordingCommand(editingDomain){
				@Override
				protected void doExecute() {
					channel.setName( valueText.getText());
				}
			});
		}
	};

	@Override
	public void refresh() {
		super.refresh();

		final Channel  channel = (Channel)getSemanticModel();
		if( channel == null ) {
			return ;
		}
		
		SequenceCoreUtil.setText(nameText, channel.getName());
	}
}
