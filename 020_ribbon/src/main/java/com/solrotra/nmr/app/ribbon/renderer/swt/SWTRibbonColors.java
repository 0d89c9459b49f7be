/*
 * Holds the SWT colors and fonts that the ribbon renderer draws with, as public fields that
 * callers read directly. init creates every color from fixed RGB values and creates four Segoe UI
 * fonts. loadFromProperties runs init first and then replaces each color whose property holds a
 * #rrggbb value, so properties only override the built-in defaults. Every Color and Font here is
 * an operating-system resource owned by this object and released by dispose.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;

/**
 * Ribbon 颜色管理
 */
public class SWTRibbonColors {

    /**
     * Each color field is null until init runs. loadFromProperties may dispose the current value
     * and assign a replacement, so a reference copied before that call can end up disposed.
     */
    public Color buttonHighlight;
    public Color buttonSelected;
    public Color ribbonBg;
    public Color contentBg;
    public Color tabBarBg;
    public Color tabSelectedBg;
    public Color tabHoverBg;
    public Color textColor;
    public Color tabTitleColor;
    public Color tabSelectedText;
    public Color groupTitleColor;
    public Color borderColor;
    public Color separatorColor;
    public Color submenuBorderColor;
    public Color popupBg;
    public Color statusSeparatorColor;

    /** Title bar color as a BGR integer */
    public int titleBarColorBGR;

    /** Tab label text color on hover */
    public Color tabHoverTextColor;

    /**
     * These fonts are created by init. tabSelectedFont is disposed and created again by
     * loadFromProperties, so a copied reference to it can end up disposed.
     */
    public Font tabSelectedFont;
    public Font tabFont;
    public Font itemFont;
    public Font groupTitleFont;

    /**
     * Assigns a newly created Color or Font to every field except titleBarColorBGR, which keeps
     * its current value (0 unless a title.bar.color property has set it).
     */
    public void init(Device display) {
        buttonHighlight = new Color(display, new RGB(220, 234, 247));
        buttonSelected = new Color(display, new RGB(208, 226, 240));
        ribbonBg = new Color(display, new RGB(240, 246, 252));
        contentBg = new Color(display, new RGB(243, 243, 243));
        tabBarBg = new Color(display, new RGB(43, 110, 166));
        tabSelectedBg = new Color(display, new RGB(255, 255, 255));
        tabHoverBg = new Color(display, new RGB(75, 132, 179));
        textColor = new Color(display, new RGB(44, 62, 80));
        tabTitleColor = new Color(display, new RGB(255, 255, 255));
        tabSelectedText = new Color(display, new RGB(26, 82, 118));
        groupTitleColor = new Color(display, new RGB(74, 148, 200));
        borderColor = new Color(display, new RGB(212, 212, 212));
        separatorColor = new Color(display, new RGB(215, 232, 246));
        submenuBorderColor = new Color(display, new RGB(168, 208, 240));
        popupBg = new Color(display, new RGB(240, 240, 240));
        statusSeparatorColor = new Color(display, new RGB(215, 232, 246));
        tabHoverTextColor = new Color(display, new RGB(255, 255, 255));

        tabFont = new Font(display, "Segoe UI", 9, SWT.NORMAL);
        itemFont = new Font(display, "Segoe UI", 8, SWT.NORMAL);
        groupTitleFont = new Font(display, "Segoe UI", 8, SWT.NORMAL);
        tabSelectedFont = new Font(display, "Segoe UI", 9, SWT.BOLD);
    }

    /**
     * Starts from the init defaults and overrides them key by key. A key keeps its default when it
     * is missing or empty, is not seven characters after trimming, does not start with #, or has
     * non-hex digits. For example, tab.bar.bg=#1A5276 disposes the default (43,110,166) color and
     * assigns (26,82,118).
     */
    public void loadFromProperties(java.util.Properties props, Device display) {
        init(display);

        buttonHighlight = loadColor(props, "button.highlight", display, buttonHighlight);
        buttonSelected = loadColor(props, "button.selected", display, buttonSelected);
        ribbonBg = loadColor(props, "ribbon.bg", display, ribbonBg);
        contentBg = loadColor(props, "content.bg", display, contentBg);
        tabBarBg = loadColor(props, "tab.bar.bg", display, tabBarBg);
        tabSelectedBg = loadColor(props, "tab.selected.bg", display, tabSelectedBg);
        tabHoverBg = loadColor(props, "tab.hover.bg", display, tabHoverBg);
        textColor = loadColor(props, "text.color", display, textColor);
        tabTitleColor = loadColor(props, "tab.title.color", display, tabTitleColor);
        tabSelectedText = loadColor(props, "tab.selected.text", display, tabSelectedText);
        groupTitleColor = loadColor(props, "group.title.color", display, groupTitleColor);
        borderColor = loadColor(props, "border.color", display, borderColor);
        separatorColor = loadColor(props, "separator.color", display, separatorColor);
        submenuBorderColor = loadColor(props, "submenu.border.color", display, submenuBorderColor);
        popupBg = loadColor(props, "popup.bg", display, popupBg);
        statusSeparatorColor = loadColor(props, "status.separator.color", display, statusSeparatorColor);
        tabHoverTextColor = loadColor(props, "tab.hover.text.color", display, tabHoverTextColor);

        // Title bar color (#rrggbb, stored as BGR)
        String titleBarHex = props.getProperty("title.bar.color");
        // Uses the same format rules as loadColor, but the result is an int rather than a Color,
        // so nothing needs disposing. For example, #2B6EA6 gives r=43, g=110, b=166, and
        // (166<<16)|(110<<8)|43 = 0xA66E2B, with blue in the high byte. A missing or malformed
        // value leaves the previous value in place.
        if (titleBarHex != null && titleBarHex.trim().startsWith("#") && titleBarHex.trim().length() == 7) {
            try {
                int r = Integer.parseInt(titleBarHex.trim().substring(1, 3), 16);
                int g = Integer.parseInt(titleBarHex.trim().substring(3, 5), 16);
                int b = Integer.parseInt(titleBarHex.trim().substring(5, 7), 16);
                titleBarColorBGR = (b << 16) | (g << 8) | r;
            } catch (NumberFormatException e) {
                // keep current value
            }
        }

        // Replaces the bold tab font that init just created with an identical new one, disposing
        // the old one first.
        disposeFont(tabSelectedFont);
        tabSelectedFont = new Font(display, "Segoe UI", 9, SWT.BOLD);
    }

    /**
     * Returns defaultVal unchanged when the value cannot be used; otherwise it disposes defaultVal
     * and returns a new Color. The caller must assign the result back to the field, because after
     * a successful parse defaultVal is disposed.
     */
    private static Color loadColor(java.util.Properties props, String key, Device display, Color defaultVal) {
        String value = props.getProperty(key);
        if (value == null || value.isEmpty()) return defaultVal;
        try {
            value = value.trim();
            if (!value.startsWith("#") || value.length() != 7) return defaultVal;
            int r = Integer.parseInt(value.substring(1, 3), 16);
            int g = Integer.parseInt(value.substring(3, 5), 16);
            int b = Integer.parseInt(value.substring(5, 7), 16);
            // Disposal happens only after all three hex pairs have parsed, so a
            // NumberFormatException never leaves the field pointing at a disposed color.
            if (defaultVal != null && !defaultVal.isDisposed()) defaultVal.dispose();
            return new Color(display, new RGB(r, g, b));
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * Releases all seventeen color fields and four font fields. The null and isDisposed checks in
     * the helpers skip any field that was never initialised or is already disposed, so a second
     * call has no effect.
     */
    public void dispose() {
        disposeColor(buttonHighlight);
        disposeColor(buttonSelected);
        disposeColor(ribbonBg);
        disposeColor(contentBg);
        disposeColor(tabBarBg);
        disposeColor(tabSelectedBg);
        disposeColor(tabHoverBg);
        disposeColor(textColor);
        disposeColor(tabTitleColor);
        disposeColor(tabSelectedText);
        disposeColor(groupTitleColor);
        disposeColor(borderColor);
        disposeColor(separatorColor);
        disposeColor(submenuBorderColor);
        disposeColor(popupBg);
        disposeColor(statusSeparatorColor);
        disposeColor(tabHoverTextColor);

        disposeFont(tabFont);
        disposeFont(itemFont);
        disposeFont(groupTitleFont);
        disposeFont(tabSelectedFont);
    }

    private static void disposeColor(Color c) {
        if (c != null && !c.isDisposed()) c.dispose();
    }

    private static void disposeFont(Font f) {
        if (f != null && !f.isDisposed()) f.dispose();
    }
}
