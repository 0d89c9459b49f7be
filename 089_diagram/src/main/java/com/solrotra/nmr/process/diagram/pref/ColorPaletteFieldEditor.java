/*
 * A field editor that lists each registered palette as a row of radio button, color strip and
 * display name inside one group, with the 10-color palettes above a separator and the 20-color
 * palettes below. Each radio carries its palette name, and clicking it sets selectedPaletteName
 * and fires a VALUE change. Loading reads the stored name or the default and checks the matching
 * radio; storing writes the name back. The SWT Colors created for the strips are collected in a
 * list and disposed together with the top composite.
 */
package com.solrotra.nmr.process.diagram.pref;

import com.solrotra.nmr.process.diagram.others.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ColorPaletteFieldEditor extends FieldEditor {

	/**
	 * Pixel size of one color block; a 10-color strip is 10 × 14 plus 9 one-pixel gaps, which
	 * comes to 149 pixels wide before the border.
	 */
	private static final int COLOR_BLOCK_WIDTH = 14;

	private static final int COLOR_BLOCK_HEIGHT = 18;

	private Composite topComposite;
	
	private Group paletteGroup;

	/**
	 * One radio per palette, in creation order; updateSelection and setEnabled walk this list.
	 */
	private final List<Button> radioButtons = new ArrayList<>();

	/**
	 * Colors created with new Color belong to this editor and must be disposed by it.
	 */
	private final List<Color> swtColors = new ArrayList<>();

	private String selectedPaletteName;

	private String oldValue = ""; //$NON-NLS-1$

	public ColorPaletteFieldEditor() {
	}

	public ColorPaletteFieldEditor(String name, String labelText, Composite parent) {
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
		topComposite = new Composite(parent, SWT.NONE);
		GridData topGD = new GridData(GridData.FILL_HORIZONTAL);
		topGD.horizontalSpan = numColumns;
		topComposite.setLayoutData(topGD);

		GridLayout topLayout = new GridLayout(1, false);
		topLayout.marginWidth = 0;
		topLayout.marginHeight = 0;
		topLayout.verticalSpacing = 5;
		topComposite.setLayout(topLayout);

		// When the composite is disposed, every collected Color is freed and the list cleared, so
		// nothing holds on to disposed Colors.
		topComposite.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				for (Color c : swtColors) {
					if (c != null && !c.isDisposed()) {
						c.dispose();
					}
				}
				swtColors.clear();
			}
		});
		
		paletteGroup = new Group(topComposite, SWT.NONE);
		paletteGroup.setText(Messages.ColorPaletteFieldEditor_ColorMap);
		// Three columns, for radio, strip and name, so each palette fills exactly one row.
		GridLayout groupLayout = new GridLayout(3, false);
		groupLayout.marginWidth = 8;
		groupLayout.marginHeight = 5;
		groupLayout.verticalSpacing = 3;
		groupLayout.horizontalSpacing = 8;
		paletteGroup.setLayout(groupLayout);
		paletteGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createPaletteSection(ColorPaletteRegistry.getPalettes10(), "10 色色卡");
		
		Label separator = new Label(paletteGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
		// The separator spans all three columns so that it takes a full row between the two
		// sections.
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		createPaletteSection(ColorPaletteRegistry.getPalettes20(), "20 色色卡");
	}

	private void createPaletteSection(List<ColorPalette> palettes, String sectionTitle) {
		for (final ColorPalette palette : palettes) {
			Button radio = new Button(paletteGroup, SWT.RADIO);
			radio.setText(""); //$NON-NLS-1$
			radio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			// The name stored under "paletteName" is what updateSelection reads back to decide
			// which radio to check.
			radio.setData("paletteName", palette.getName()); //$NON-NLS-1$
			radio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A radio that loses selection also gets an event, so only the one now checked
					// updates the name.
					Button btn = (Button) e.widget;
					if (btn.getSelection()) {
						selectedPaletteName = palette.getName();
						valueChanged();
					}
				}
			});
			radioButtons.add(radio);

			Composite strip = createColorStrip(paletteGroup, palette.getColors());
			strip.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			Label nameLabel = new Label(paletteGroup, SWT.NONE);
			nameLabel.setText(palette.getDisplayName());
			nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		}
	}

	private Composite createColorStrip(Composite parent, RGB[] rgbs) {
		Composite strip = new Composite(parent, SWT.BORDER);
		// One equal-width column per color keeps the blocks in a single row; the black background
		// shows through the one-pixel gaps as dividers.
		GridLayout layout = new GridLayout(rgbs.length, true);
		layout.horizontalSpacing = 1;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		strip.setLayout(layout);
		strip.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));

		for (RGB rgb : rgbs) {
			Label colorLabel = new Label(strip, SWT.NONE);
			// Each block gets its own Color, added to swtColors for disposal.
			Color color = new Color(parent.getDisplay(), rgb);
			colorLabel.setBackground(color);
			GridData gd = new GridData();
			gd.widthHint = COLOR_BLOCK_WIDTH;
			gd.heightHint = COLOR_BLOCK_HEIGHT;
			colorLabel.setLayoutData(gd);
			swtColors.add(color);
		}
		return strip;
	}

	@Override
	protected void doLoad() {
		if (getPreferenceStore() == null) {
			return;
		}
		selectedPaletteName = getPreferenceStore().getString(getPreferenceName());
		// An empty stored name falls back to the store default.
		if (selectedPaletteName == null || selectedPaletteName.isEmpty()) {
			selectedPaletteName = getPreferenceStore().getDefaultString(getPreferenceName());
		}
		oldValue = selectedPaletteName != null ? selectedPaletteName : ""; //$NON-NLS-1$
		updateSelection();
	}

	@Override
	protected void doLoadDefault() {
		if (getPreferenceStore() == null) {
			return;
		}
		selectedPaletteName = getPreferenceStore().getDefaultString(getPreferenceName());
		oldValue = selectedPaletteName != null ? selectedPaletteName : ""; //$NON-NLS-1$
		updateSelection();
	}

	@Override
	protected void doStore() {
		if (selectedPaletteName != null) {
			getPreferenceStore().setValue(getPreferenceName(), selectedPaletteName);
		}
	}

	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		// As in the mode editor, the inherited label handling runs only if a standard label
		// exists.
		if (getLabelControl() != null) {
			super.setEnabled(enabled, parent);
		}
		if (topComposite != null && !topComposite.isDisposed()) {
			topComposite.setEnabled(enabled);
		}
		// The group and each radio are also disabled directly, on top of the top composite.
		if (paletteGroup != null && !paletteGroup.isDisposed()) {
			paletteGroup.setEnabled(enabled);
		}
		for (Button btn : radioButtons) {
			if (btn != null && !btn.isDisposed()) {
				btn.setEnabled(enabled);
			}
		}
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}

	public String getSelectedPaletteName() {
		return selectedPaletteName;
	}

	private void updateSelection() {
		// If the name is still empty, the first palette from getAllPalettes is chosen; a stored
		// name that matches no radio leaves all radios unchecked.
		if (selectedPaletteName == null || selectedPaletteName.isEmpty()) {
			List<ColorPalette> all = ColorPaletteRegistry.getAllPalettes();
			if (!all.isEmpty()) {
				selectedPaletteName = all.get(0).getName();
			}
		}
		for (Button radio : radioButtons) {
			String paletteName = (String) radio.getData("paletteName"); //$NON-NLS-1$
			boolean selected = paletteName != null && paletteName.equals(selectedPaletteName);
			radio.setSelection(selected);
		}
	}

	/**
	 * With the default "Tab10", picking that palette sets presentsDefaultValue to true; the event
	 * then fires from the previous name to the new one.
	 */
	private void valueChanged() {
		String newValue = selectedPaletteName != null ? selectedPaletteName : ""; //$NON-NLS-1$
		if (getPreferenceStore() != null) {
			String defaultValue = getPreferenceStore().getDefaultString(getPreferenceName());
			setPresentsDefaultValue(newValue.equals(defaultValue));
		}
		fireValueChanged(VALUE, oldValue, newValue);
		oldValue = newValue;
	}
}
