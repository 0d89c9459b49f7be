/*
 * Property tab for a whole sequence: title, description and dimension fields, plus a two-column
 * table of each phase table's id and value. setInput remembers the selected SequenceEditPart,
 * getSequence reaches the Sequence through that part's notation View, and refresh copies the
 * sequence into the widgets. Each text field has one listener for both KeyDown and FocusOut. That
 * listener writes the field's text into the sequence through a RecordingCommand on the sequence's
 * transactional editing domain.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.PhaseTables;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.core.edit.parts.SequenceEditPart;
import com.solrotra.nmr.sequence.core.util.SequenceCoreUtil;
import com.solrotra.nmr.sequence.tabbedproperties.language.Messages;

import java.util.List;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class PulseSequencePropertySection extends AbstractPropertySection {

	private Text titleText;

	private Text descriptionText;

	private Text dimension;

	private Table phaseTable;

	/**
	 * Set only by setInput and never cleared. It is null until the first sequence selection, and
	 * every path that reaches the model returns early while it is null.
	 */
	private SequenceEditPart sequenceEditPart;

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new GridLayout(1, true));

		Composite titleComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		titleComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		titleComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(titleComposite,
				Messages.PulseSequencePropertySection_title);
		titleText = getWidgetFactory().createText(titleComposite, "");
		titleText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The listener fields are initialised when the section is constructed, before
		// createControls runs, so they are non-null here.
		titleText.addListener(SWT.KeyDown, titleChangeListener);
		titleText.addListener(SWT.FocusOut, titleChangeListener);

		getWidgetFactory().createCLabel(composite,
				Messages.PulseSequencePropertySection_description);
		descriptionText = getWidgetFactory().createText(composite, "",
				SWT.V_SCROLL | SWT.WRAP);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 100;
		descriptionText.setLayoutData(gridData);
		descriptionText.addListener(SWT.KeyDown,
				descriptionChangeListener);
		descriptionText.addListener(SWT.FocusOut, descriptionChangeListener);

		Composite dimensionComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		dimensionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dimensionComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(dimensionComposite,
				Messages.PulseSequencePropertySection_dimension);
		dimension = getWidgetFactory().createText(dimensionComposite, "");
		dimension.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dimension.addListener(SWT.KeyDown, dimensionChangeListener);
		dimension.addListener(SWT.FocusOut, dimensionChangeListener);

		phaseTable = getWidgetFactory().createTable(composite, SWT.NONE);
		phaseTable.setHeaderVisible(true);
		phaseTable.setLinesVisible(true);

		// Column order matters: refresh fills each row as {id, value}, so the first column holds
		// ids and the second holds values.
		TableColumn col1 = new TableColumn(phaseTable, SWT.NONE);
		col1.setText(Messages.PulseSequencePropertySection_phase);
		col1.setWidth(100);

		TableColumn col2 = new TableColumn(phaseTable, SWT.NONE);
		col2.setText(Messages.PulseSequencePropertySection_phase_table);
		col2.setWidth(100);

		phaseTable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);

		if (!(selection instanceof IStructuredSelection)) {
			return;
		}

		Object input = ((IStructuredSelection) selection).getFirstElement();
		// A selection whose first element is not a SequenceEditPart returns here and leaves the
		// edit part from an earlier call in place.
		if (!(input instanceof SequenceEditPart)) {
			return;
		}

		sequenceEditPart = (SequenceEditPart) input;
	}

	@Override
	public void refresh() {
		super.refresh();

		Sequence sequence = getSequence();
		if (sequence == null) {
			return;
		}

		SequenceCoreUtil.setText(titleText, sequence.getName());
		SequenceCoreUtil.setText(descriptionText, sequence.getDescription());
		SequenceCoreUtil.setText(dimension, sequence.getDimension());

		// Rows are rebuilt from scratch on every refresh; a missing or empty PhaseTables leaves
		// the table with no rows.
		phaseTable.removeAll();
		PhaseTables phaseTables = sequence.getPhaseTables();
		if (phaseTables == null || phaseTables.getPhaseTable().isEmpty()) {
			// do nothing
		} else {
			List<PhaseTable> phaseTableList = phaseTables.getPhaseTable();

			// The loop variable is named phaseTable1 because phaseTable already names the table
			// widget.
			for (PhaseTable phaseTable1 : phaseTableList) {
				String id = phaseTable1.getId();
				String value = phaseTable1.getValue();
				new TableItem(phaseTable, SWT.NONE).setText(new String[] { id,
						value });
			}
		}

		// Fields follow the edit part's editability here, and only when an edit part is present.
		if (sequenceEditPart != null) {
			titleText.setEditable(sequenceEditPart.isEditable());
			descriptionText.setEditable(sequenceEditPart.isEditable());
			dimension.setEditable(sequenceEditPart.isEditable());
		}

	}

	private Sequence getSequence() {
		if (sequenceEditPart == null) {
			return null;
		}
		// The edit part's model must be a notation View whose element is a Sequence; anything else
		// throws ClassCastException.
		Sequence sequence = (Sequence) ((View) sequenceEditPart.getModel())
				.getElement();
		return sequence;
	}

	/**
	 * The three listener fields differ only in the setter they call. Each returns quietly when the
	 * sequence or its editing domain is null.
	 */
	Listener titleChangeListener = new Listener() {

		public void handleEvent(Event event) {
			final Text valueText = (Text) event.widget;

			// Writes on Enter or when the field loses focus. Any other key press returns without
			// touching the model.
			if (event.type == SWT.KeyDown && event.character != SWT.CR) {
				return;
			}

			final Sequence sequence = getSequence();
			if (sequence == null) {
				return;
			}

			TransactionalEditingDomain domain = TransactionUtil
					.getEditingDomain(sequence);
			if (domain == null) {
				return;
			}

			// The write runs as a RecordingCommand on the domain's command stack, because
			// transactional EMF models accept changes only inside a transaction, and the stack
			// records it for undo. The text is read in doExecute, when the command runs.
			domain.getCommandStack().execute(
					new RecordingCommand(domain) {

						@Override
						protected void doExecute() {
							sequence.setName(valueText.getText());
						}

					});

		}

	};

	Listener descriptionChangeListener = new Listener() {

		public void handleEvent(Event event) {
			final Text valueText = (Text) event.widget;

			// Same Enter-or-focus-out rule as the title listener.
			if (event.type == SWT.KeyDown && event.character != SWT.CR) {
				return;
			}

			final Sequence sequence = getSequence();
			if (sequence == null) {
				return;
			}

			TransactionalEditingDomain domain = TransactionUtil
					.getEditingDomain(sequence);
			if (domain == null) {
				return;
			}

			domain.getCommandStack().execute(
					new RecordingCommand(domain) {

						@Override
						protected void doExecute() {
							sequence.setDescription(valueText.getText());
						}

					});
		}

	};

	Listener dimensionChangeListener = new Listener() {

		public void handleEvent(Event event) {
			final Text valueText = (Text) event.widget;

			if (event.type == SWT.KeyDown && event.character != SWT.CR) {
				return;
			}

			final Sequence sequence = getSequence();
			if (sequence == null) {
				return;
			}

			TransactionalEditingDomain domain = TransactionUtil
					.getEditingDomain(sequence);
			if (domain == null) {
				return;
			}

			domain.getCommandStack().execute(
					new RecordingCommand(domain) {

						@Override
						protected void doExecute() {
							sequence.setDimension(valueText.getText());
						}

					});
		}

	};

}
