/*
 * A workbench preference page that edits the trace-coloring keys in the plugin's store through
 * three custom field editors: a mode selector, a start and end gradient color pair, and a palette
 * chooser. After loading, and whenever the mode editor fires a VALUE change, the gradient editor
 * is enabled only in gradient mode and the palette editor only otherwise. The parent grid is
 * forced to four columns, and each editor is asked to adjust to that width.
 */
package com.solrotra.nmr.process.diagram.pref;

import com.solrotra.nmr.process.diagram.Activator;
import com.solrotra.nmr.process.diagram.others.Messages;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class Array1DPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	private ColorModeFieldEditor modeFieldEditor;

	private GradientColorFieldEditor gradientColorEditor;

	private ColorPaletteFieldEditor paletteFieldEditor;

	public Array1DPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		getFieldEditorParent();

		modeFieldEditor = new ColorModeFieldEditor(
				Array1DPrefHelper.SPECTRUM_COLOR_MODE,
				"颜色模式",
				getFieldEditorParent());
		addField(modeFieldEditor);

		gradientColorEditor = new GradientColorFieldEditor(Array1DPrefHelper.SPECTRUM_GRADIENT_START_COLOR, Array1DPrefHelper.SPECTRUM_GRADIENT_END_COLOR,
				Messages.Array1DPrefPage_gradientStart, Messages.Array1DPrefPage_gradientEnd,
				"",
				getFieldEditorParent());
		addField(gradientColorEditor);

		paletteFieldEditor = new ColorPaletteFieldEditor(
				Array1DPrefHelper.SPECTRUM_COLOR_PALETTE,
				"",
				getFieldEditorParent());
		addField(paletteFieldEditor);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// Only VALUE events from the mode editor change enablement; events from the other editors
		// are still passed to super first.
		if (event.getSource() == modeFieldEditor && FieldEditor.VALUE.equals(event.getProperty())) {
			updateEditorsEnabledState();
		}
	}

	@Override
	protected void initialize() {
		// super.initialize loads each editor's stored value, so the enablement step after it reads
		// the mode that was just loaded.
		super.initialize();
		updateEditorsEnabledState();
	}

	private void updateEditorsEnabledState() {
		// Guards calls that arrive before createFieldEditors has assigned all three editors.
		if (modeFieldEditor == null || gradientColorEditor == null || paletteFieldEditor == null) {
			return;
		}
		// A null mode, as when nothing was loaded, does not equal gradient, so it enables the
		// palette editor.
		boolean gradient = ColorModeFieldEditor.MODE_GRADIENT.equals(modeFieldEditor.getSelectedMode());
		Composite parent = getFieldEditorParent();
		gradientColorEditor.setEnabled(gradient, parent);
		paletteFieldEditor.setEnabled(!gradient, parent);
	}

	@Override
	protected void adjustGridLayout() {
		// Runs after super so the four-column count replaces the one super computed, and each
		// editor then widens its span to match.
		super.adjustGridLayout();
		Composite parent = getFieldEditorParent();
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns = 4;
		if (modeFieldEditor != null) {
			modeFieldEditor.adjustForNumColumns(4);
		}
		if (gradientColorEditor != null) {
			gradientColorEditor.adjustForNumColumns(4);
		}
		if (paletteFieldEditor != null) {
			paletteFieldEditor.adjustForNumColumns(4);
		}
	}
}
