/*
 * Registers the default values of the diagram display settings in the plugin's preference store,
 * so reads of a key with no stored value return these values and DiagPrefPage's performDefaults
 * can fetch them. Colors go through PreferenceConverter as RGB values, and unit and title-position
 * settings are stored as the toString of a FidXUnit, SpecXUnit or TitlePositionIn2D constant,
 * which the page's read-only combos later select by matching text.
 */
package com.solrotra.nmr.process.common.editor.pref;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.Activator;
import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;

public class DPPrefInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        // Each key set here must match the literal strings used in DPPrefPageUtil and
        // DiagPrefPage. A misspelled key would read the store's own fallback (false, 0 or an empty
        // string) instead of these defaults.
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();

        store.setDefault("show_grid", false);
        PreferenceConverter.setDefault(store, "grid_color", ColorConstants.lightGray
                .getRGB());
        store.setDefault("show_border", false);
        PreferenceConverter.setDefault(store, "border_color", ColorConstants.gray.getRGB());
        store.setDefault("border_line_width", 1);

        PreferenceConverter.setDefault(store, "foreground_color",
                ColorConstants.blue.getRGB());
        PreferenceConverter.setDefault(store, "background_color",
                ColorConstants.white.getRGB());
        // line_width is registered as a float (1f) so getFloat and getDefaultFloat return 1.0,
        // which the page shows as "1".
        store.setDefault("line_width", 1f);
        store.setDefault("line_width_3d_position", 1);

        store.setDefault("use_antialias", true);

        store.setDefault("show_title", true);
        store.setDefault("show_cursor_info", true);
        store.setDefault("fid_x_unit", FidXUnit.Sec.toString());
        store.setDefault("spec_x_unit", SpecXUnit.ppm.toString());

        store.setDefault("title_position_2D", CommonStruct.TitlePositionIn2D.InsideSpec.toString());

        PreferenceConverter.setDefault(store, "positive_color", ColorConstants.blue
                .getRGB());
        PreferenceConverter.setDefault(store, "negative_color", ColorConstants.darkGreen
                .getRGB());

        // Index 0 is the first row of the page's color list, the grid color.
        store.setDefault("DIAG_PREF_COLORLIST_SELECT", 0);
    }
}
