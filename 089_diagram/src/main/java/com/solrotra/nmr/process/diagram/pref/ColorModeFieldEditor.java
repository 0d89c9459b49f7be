/*
 * A field editor that shows a label and two radio buttons for choosing gradient or palette mode,
 * and keeps the chosen string in selectedMode. Loading reads the stored value, falls back to the
 * store default and then to gradient, and sets the radios to match; storing writes selectedMode
 * back. Each click on a radio sets selectedMode and fires a VALUE change from the previous value
 * to the new one, which the preference page listens for. All widgets sit in one composite that
 * spans the whole row.
 */
package com.solrotra.nmr.process.diagram.pref;

import com.solrotra.nmr.process.diagram.others.Messages;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ColorModeFieldEditor extends FieldEditor {

	/**
	 * These strings must stay equal to Array1DPrefHelper's constants: the page compares against
	 * these while the helper reads the stored value.
	 */
	public static final String MODE_GRADIENT = "GRADIENT"; //$NON-NLS-1$

	public static final String MODE_PALETTE = "PALETTE"; //$NON-NLS-1$

	private Composite topComposite;

	private Button gradientRadio;

	private Button paletteRadio;

	private String selectedMode;

	/**
	 * The value last reported or loaded; it is sent as the old value of the next VALUE event.
	 */
	private String oldValue = ""; //$NON-NLS-1$

	public ColorModeFieldEditor() {
	}

	public ColorModeFieldEditor(String name, String labelText, Composite parent) {
		init(name, labelText);
		createControl(parent);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		if (topComposite != null && topComposite.getLayoutData() instanceof GridData) {
			((GridData) topComposite.getLayoutData()).horizontalSpan = numColumns;
		}
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// Everything is placed in this composite so that the editor fills one grid cell, matching
		// getNumberOfControls returning 1.
		topComposite = new Composite(parent, SWT.NONE);
		GridData topGD = new GridData(GridData.FILL_HORIZONTAL);
		topGD.horizontalSpan = numColumns;
		topComposite.setLayoutData(topGD);

		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 15;
		topComposite.setLayout(layout);

		Label label = new Label(topComposite, SWT.NONE);
		label.setText(Messages.ColorModeFieldEditor_ColorMode);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		gradientRadio = new Button(topComposite, SWT.RADIO);
		gradientRadio.setText(Messages.ColorModeFieldEditor_GradientColor);
		gradientRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		gradientRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio that loses selection as well, so only
				// the newly checked button updates the mode.
				if (gradientRadio.getSelection()) {
					selectedMode = MODE_GRADIENT;
					valueChanged();
				}
			}
		});

		paletteRadio = new Button(topComposite, SWT.RADIO);
		paletteRadio.setText(Messages.ColorModeFieldEditor_ColorMap);
		paletteRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		paletteRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (paletteRadio.getSelection()) {
					selectedMode = MODE_PALETTE;
					valueChanged();
				}
			}
		});
	}

	@Override
	protected void doLoad() {
		if (getPreferenceStore() == null) {
			return;
		}
		// If both the stored value and the default are empty, updateSelection then settles on
		// gradient.
		selectedMode = getPreferenceStore().getString(getPreferenceName());
		if (selectedMode == null || selectedMode.isEmpty()) {
			selectedMode = getPreferenceStore().getDefaultString(getPreferenceName());
		}
		oldValue = selectedMode != null ? selectedMode : ""; //$NON-NLS-1$
		updateSelection();
	}

	@Override
	protected void doLoadDefault() {
		if (getPreferenceStore() == null) {
			return;
		}
		selectedMode = getPreferenceStore().getDefaultString(getPreferenceName());
		oldValue = selectedMode != null ? selectedMode : ""; //$NON-NLS-1$
		updateSelection();
	}

	@Override
	protected void doStore() {
		// Nothing is written while selectedMode is still null, that is, before any load has set
		// it.
		if (selectedMode != null) {
			getPreferenceStore().setValue(getPreferenceName(), selectedMode);
		}
	}

	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		// The editor builds its own Label, so the inherited label handling runs only if a standard
		// label control exists.
		if (getLabelControl() != null) {
			super.setEnabled(enabled, parent);
		}
		if (topComposite != null && !topComposite.isDisposed()) {
			// Disabling the composite blocks input to the label and both radios inside it.
			topComposite.setEnabled(enabled);
		}
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}

	public String getSelectedMode() {
		return selectedMode;
	}

	/**
	 * An empty mode becomes gradient; a value that matches neither constant leaves both radios
	 * unchecked.
	 */
	private void updateSelection() {
		if (selectedMode == null || selectedMode.isEmpty()) {
			selectedMode = MODE_GRADIENT;
		}
		gradientRadio.setSelection(MODE_GRADIENT.equals(selectedMode));
		paletteRadio.setSelection(MODE_PALETTE.equals(selectedMode));
	}

	/**
	 * Marks whether the new value equals the store default, fires old to new, then remembers the
	 * new value; loading GRADIENT and clicking the palette radio fires GRADIENT to PALETTE.
	 */
	private void valueChanged() {
		String newValue = selectedMode != null ? selectedMode : ""; //$NON-NLS-1$
		if (getPreferenceStore() != null) {
			String defaultValue = getPreferenceStore().getDefaultString(getPreferenceName());
			setPresentsDefaultValue(newValue.equals(defaultValue));
		}
		fireValueChanged(VALUE, oldValue, newValue);
		oldValue = newValue;
	}
}
