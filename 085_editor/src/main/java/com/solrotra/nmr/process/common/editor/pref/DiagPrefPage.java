/*
 * Builds a workbench preference page that edits the diagram settings whose defaults
 * DPPrefInitializer registers. createContents builds a general group of check buttons, spinners, a
 * line-width text field and combos, plus a color list paired with a color selector, then calls
 * init to load the current store values into them. Edits stay in the widgets and in the
 * selectedRGB buffer until performOk validates the line width and writes everything back;
 * performDefaults only refills widgets and buffer from the store defaults. The order of the
 * colorItems map ties each list row to one selectedRGB slot.
 */
package com.solrotra.nmr.process.common.editor.pref;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.Activator;
import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.Messages;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DiagPrefPage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Check buttons keyed by preference key. init, performDefaults and performOk loop over this
	 * map, so a button added through createCheckButton is loaded, reset and saved with no further
	 * code.
	 */
	private Map<String, Button> buttons = new HashMap<String, Button>();
	/**
	 * Preference key to display label for each color. LinkedHashMap keeps insertion order, so the
	 * n-th entry is both list row n and selectedRGB[n].
	 */
	private Map<String, String> colorItems = new LinkedHashMap<String, String>();

	private Spinner borderLineWidthSpinner;
	private Text lineWidthText;
	private Spinner d3LineWidthSpinner;
	private Combo fidUnitCombo = null;
	private Combo specUnitCombo = null;
	private Combo titlePos2DCombo = null;

	private List colorList;
	private ColorSelector colorSelector;
	/**
	 * Working copy of the colors, parallel to colorItems; the selector writes here and the store
	 * is only updated in performOk.
	 */
	private RGB[] selectedRGB = null;

	/**
	 * Create the preference page.
	 */
	public DiagPrefPage() {
	}

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// getPreferenceStore in init(), performDefaults and performOk returns this store.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void setControl(Control newControl) {
		super.setControl(newControl);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		createGeneralGroup(composite);
		createColorsGroup(composite);
		// Runs after both groups are built, since it fills the widgets they create.
		init();
		return composite;
	}

	private void createGeneralGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.DiagPrefPage_generalGroup);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 5;
		gl.marginHeight = 5;
		gl.verticalSpacing = 3;
		gl.horizontalSpacing = 0;
		group.setLayout(gl);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Buttons spanning both columns take a full row; show_border takes one cell so the
		// border-width spinner sits beside it.
		createCheckButton(group, "show_grid", Messages.DiagPrefPage_gridButton,
				new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		createCheckButton(group, "show_border", Messages.DiagPrefPage_borderButton, null);
		borderLineWidthSpinner = new Spinner(group, SWT.BORDER);
		borderLineWidthSpinner.setMinimum(1);
		borderLineWidthSpinner.setMaximum(50);
		borderLineWidthSpinner.setIncrement(1);
		borderLineWidthSpinner.setPageIncrement(10);
		borderLineWidthSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createCheckButton(group, "use_antialias", Messages.DiagPrefPage_useAntialiasButton,
				new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		Label label = new Label(group, SWT.NONE);
		label.setText(Messages.DiagPrefPage_lineWidthLabel);
		lineWidthText = new Text(group, SWT.BORDER);
		// Five characters are enough for values such as "50" or "12.5".
		lineWidthText.setTextLimit(5);
		GridData lwTextGd = new GridData(GridData.FILL_HORIZONTAL);
		lwTextGd.widthHint = 50;
		lineWidthText.setLayoutData(lwTextGd);
		lineWidthText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Rebuilds the text as it would be after the edit. With "1." and "5" typed at
				// position 2 the result is "1.5", which matches; a second dot, a letter or a
				// second decimal digit as in "1.55" is refused. An empty result is allowed so the
				// field can be cleared.
				String newText = lineWidthText.getText().substring(0, e.start) + e.text
						+ lineWidthText.getText().substring(e.end);
				e.doit = newText.isEmpty() || newText.matches("\\d*\\.?\\d?"); //$NON-NLS-1$
			}
		});
		createCheckButton(group, "show_title", Messages.DiagPrefPage_titleButton,
				new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		SWTUtil.createLabel(group, Messages.DiagPrefPage_TitlePositionOf2D, new GridData());
		titlePos2DCombo = SWTUtil.createCombo(group, SWT.READ_ONLY,
				CommonStruct.TitlePositionIn2D.toArray(), new GridData(GridData.FILL_HORIZONTAL));
		createCheckButton(group, "show_cursor_info", Messages.DiagPrefPage_cursorInfoButton,
				new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		SWTUtil.createLabel(group, Messages.DiagPrefPage_fidUnitLabel, new GridData());
		fidUnitCombo = SWTUtil.createCombo(group, SWT.READ_ONLY, FidXUnit.toArray(),
				new GridData(GridData.FILL_HORIZONTAL));
		SWTUtil.createLabel(group, Messages.DiagPrefPage_specUnitLabel, new GridData());
		specUnitCombo = SWTUtil.createCombo(group, SWT.READ_ONLY, SpecXUnit.toArray(),
				new GridData(GridData.FILL_HORIZONTAL));

		// This empty label goes into the outer two-column composite, filling the cell beside the
		// group so the colors label starts on a new row.
		SWTUtil.createLabel(parent, "", new GridData());

		Label d3Label = new Label(group, SWT.NONE);
		d3Label.setText(Messages.DiagPrefPage_lineWidth3D);
		d3LineWidthSpinner = new Spinner(group, SWT.BORDER);
		d3LineWidthSpinner.setMinimum(1);
		d3LineWidthSpinner.setMaximum(50);
		d3LineWidthSpinner.setIncrement(1);
		d3LineWidthSpinner.setPageIncrement(10);
		d3LineWidthSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	private void createColorsGroup(Composite parent) {
		SWTUtil.createLabel(parent, Messages.DiagPrefPage_colorLabel, new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1));
		// Single selection; the row index doubles as the index into selectedRGB.
		colorList = new List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		colorList.setLayoutData(new GridData(GridData.FILL_BOTH));
		colorList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Shows the buffered color of the chosen row in the selector.
				setColorSelector(colorList.getSelectionIndex());
			}
		});
		colorSelector = new ColorSelector(parent);
		colorSelector.getButton().setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1));
		colorSelector.addListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// The picked color is kept in the buffer slot of the selected row, not written to
				// the store yet.
				selectedRGB[colorList.getSelectionIndex()] = (RGB) event.getNewValue();
			}
		});
	}

	/**
	 * Null layout data becomes a plain one-cell GridData. The preference key is kept both as the
	 * widget's data and as the map key.
	 */
	private Button createCheckButton(Composite parent, String id, String label, Object layoutData) {
		if (layoutData == null) {
			layoutData = new GridData();
		}
		Button button = SWTUtils.addButton(parent, label, layoutData, SWT.CHECK);
		button.setFont(JFaceResources.getDialogFont());
		button.setData(id);
		buttons.put(id, button);
		return button;
	}

	/**
	 * Returns null for any key not registered through createCheckButton.
	 */
	protected Button getButton(String id) {
		return buttons.get(id);
	}

	private void setColorSelector(int colorIndex) {
		// An index outside selectedRGB, such as -1 with no row selected or a saved index past the
		// six colors, is ignored and the selector keeps its current color.
		try {
			colorSelector.setColorValue(selectedRGB[colorIndex]);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	private void init() {
		IPreferenceStore store = getPreferenceStore();
		for (Map.Entry<String, Button> entry : buttons.entrySet()) {
			entry.getValue().setSelection(store.getBoolean(entry.getKey()));
		}
		borderLineWidthSpinner.setSelection(store.getInt("border_line_width"));
		float lineWidthVal = store.getFloat("line_width");
		// Whole values are shown without a fraction: 1.0 becomes "1", while 2.5 stays "2.5".
		lineWidthText.setText(lineWidthVal == (int) lineWidthVal ? String.valueOf((int) lineWidthVal) : String
				.valueOf(lineWidthVal));
		d3LineWidthSpinner.setSelection(store.getInt("line_width_3d_position"));
		fidUnitCombo.setText(store.getString("fid_x_unit"));
		specUnitCombo.setText(store.getString("spec_x_unit"));
		titlePos2DCombo.setText(store.getString("title_position_2D"));

		// colorItems must be filled before selectedRGB is sized and filled in the same key order
		// below.
		initColorItems();
		selectedRGB = new RGB[colorItems.size()];
		int index = 0;
		for (Map.Entry<String, String> entry : colorItems.entrySet()) {
			selectedRGB[index] = PreferenceConverter.getColor(store, entry.getKey());
			index++;
		}
		// Rows come from the same map as selectedRGB, so row n and slot n describe one color.
		colorList.setItems(colorItems.values().toArray(new String[colorItems.size()]));
		// Restores the row selected when the page was last saved and shows its color.
		int colorIndex = store.getInt("DIAG_PREF_COLORLIST_SELECT");
		colorList.setSelection(colorIndex);
		setColorSelector(colorIndex);
	}

	private void initColorItems() {
		colorItems.put("grid_color", Messages.DiagPrefPage_gridColor);
		colorItems.put("border_color", Messages.DiagPrefPage_borderColor);
		colorItems.put("foreground_color", Messages.DiagPrefPage_foregroundColor);
		colorItems.put("background_color", Messages.DiagPrefPage_backgroundColor);
		colorItems.put("positive_color", Messages.DiagPrefPage_posColor);
		colorItems.put("negative_color", Messages.DiagPrefPage_negColor);
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore store = getPreferenceStore();
		// Only widgets and the color buffer change here; stored values stay as they are until
		// performOk.
		for (Map.Entry<String, Button> entry : buttons.entrySet()) {
			entry.getValue().setSelection(store.getDefaultBoolean(entry.getKey()));
		}
		borderLineWidthSpinner.setSelection(store.getDefaultInt("border_line_width"));

		float defaultLineWidth = store.getDefaultFloat("line_width");
		lineWidthText.setText(defaultLineWidth == (int) defaultLineWidth ? String.valueOf((int) defaultLineWidth)
				: String.valueOf(defaultLineWidth));

		d3LineWidthSpinner.setSelection(store.getDefaultInt("line_width_3d_position"));
		fidUnitCombo.setText(store.getDefaultString("fid_x_unit"));
		specUnitCombo.setText(store.getDefaultString("spec_x_unit"));
		titlePos2DCombo.setText(store.getDefaultString("title_position_2D"));

		int index = 0;
		for (String key : colorItems.keySet()) {
			selectedRGB[index] = PreferenceConverter.getDefaultColor(store, key);
			index++;
		}
		// Refreshes the selector so the selected row shows its default color.
		setColorSelector(colorList.getSelectionIndex());
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// Clears the message left by an earlier failed attempt before validating again.
		setErrorMessage(null);
		float lineWidthValue;
		try {
			// Valid widths lie in (0, 50]: "0" fails the range check, "50" passes, and an empty
			// field or a lone "." throws NumberFormatException. Returning false keeps the page
			// open with the message shown.
			lineWidthValue = Float.parseFloat(lineWidthText.getText().trim());
			if (lineWidthValue <= 0 || lineWidthValue > 50) {
				this.setErrorMessage(Messages.DiagPrefPage_lineWidthInvalid);
				return false;
			}
		} catch (NumberFormatException e) {
			this.setErrorMessage(Messages.DiagPrefPage_lineWidthInvalid);
			return false;
		}

		IPreferenceStore store = getPreferenceStore();
		for (Map.Entry<String, Button> entry : buttons.entrySet()) {
			// Each check button's state is saved under its own key.
			store.setValue(entry.getKey(), entry.getValue().getSelection());
		}
		store.setValue("border_line_width", borderLineWidthSpinner.getSelection());
		store.setValue("line_width", lineWidthValue);
		store.setValue("line_width_3d_position", d3LineWidthSpinner.getSelection());
		store.setValue("fid_x_unit", fidUnitCombo.getText());
		store.setValue("spec_x_unit", specUnitCombo.getText());
		store.setValue("title_position_2D", titlePos2DCombo.getText());

		int index = 0;
		for (String key : colorItems.keySet()) {
			// Writes each buffered color under the key at the same position in colorItems.
			PreferenceConverter.setValue(store, key, selectedRGB[index]);
			index++;
		}
		// Save the selection index of color list
		DPPrefPageUtil.setValueOfFidColorListIndex(colorList.getSelectionIndex());

		return super.performOk();
	}

}
