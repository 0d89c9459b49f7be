/*
 * Shows a Slice's duration in a disabled text next to a unit combo. refresh fills the text from
 * getSliceDuration, which also selects the combo entry matching the duration's magnitude. Picking
 * a unit recomputes the duration and shows it converted to that unit. Editability only enables the
 * combo.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Element;
import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.core.util.SequenceCoreUtil;
import com.solrotra.nmr.sequence.tabbedproperties.language.Messages;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class SlicePropertySection extends BaseSequencePropertySection {
	private Text durationValueText;
	private Combo unit;
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new GridLayout(1, true));
		
		Composite durationValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		durationValueComposite.setLayout(new GridLayout(3, false));
		
		getWidgetFactory().createCLabel(durationValueComposite, Messages.SlicePropertySection_value);
		durationValueText = getWidgetFactory().createText(durationValueComposite, "");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		durationValueText.setEnabled(false);
		
		unit = new Combo(durationValueComposite, SWT.READ_ONLY);
		unit.add("M");
		unit.add("K");
		unit.add("s");
		unit.add("m");
		unit.add("u");
		unit.add("n");
		
		initEvents();
	}

	private void initEvents() {
		this.unit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Saved before getSliceDuration runs, because that call reselects the combo by
				// magnitude and would override the user's choice.
				int index = unit.getSelectionIndex();
				Double time = getSliceDuration();
				// Restoring the saved index makes unit.getText() return the chosen unit for the
				// conversion below.
				unit.select(index);
				durationValueText.setText(String.valueOf(convert2ActualValue(time, unit.getText())));
			}
		});
	}

	public void refresh() {
		super.refresh();
		// Only the combo follows editability here; the value text stays disabled from creation.
		this.unit.setEnabled(isEditAble());
		Slice slice = (Slice) getSemanticModel();
		
		if(slice == null) return;
		
		// getSliceDuration also selects the unit combo as a side effect.
		SequenceCoreUtil.setText(durationValueText, String.valueOf(getSliceDuration()));
	}
	
	/**
	 * Returns 0 without a model. Otherwise it takes the largest per-child value, starting from
	 * 0.0, so an empty element list yields 0.0. A NumberFormatException also yields 0.0. Before
	 * returning, it selects the combo entry matching the result.
	 */
	private double getSliceDuration() {
		Slice slice = (Slice) getSemanticModel();
		if(slice == null) 
			return 0;
		double duration = 0.0;
		List<Element> children = slice.getElements();
		try {
			 for(Element child : children) {
				 double value = 0.0;
				 if(duration < value)
					 duration = value;
			 }
		}catch (NumberFormatException e) {
			return 0.0;
		}
		String unit = getUnit(duration);
		this.unit.select(this.unit.indexOf(unit));
		return duration;
	}
}
