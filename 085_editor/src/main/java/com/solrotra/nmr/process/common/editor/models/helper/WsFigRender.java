/*
 * Holds three display flags for the workspace figure: border, molecule structure and title. The
 * border flag is read from the preference store in initRenderConfig and then follows PREF_BBORDER
 * events. The setters report changes through the inherited firePropertyChange so that listeners
 * can react.
 */
package com.solrotra.nmr.process.common.editor.models.helper;

import java.beans.PropertyChangeSupport;

import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * The render of figure of workspace.
 */
public class WsFigRender extends FigureRender {

    /**
     * Serves both as the preference store key read in initRenderConfig and as the event property
     * name handled in propertyChange.
     */
    public static final String PREF_BBORDER = "PrefBorder";  //$NON-NLS-1$
    public static final String STRUCTURE_SHOW = "Structure_show";  //$NON-NLS-1$

    private boolean hasWsBorder;

    /** Whether show the molecule structure. */
    private boolean showStructure = false;

    private boolean showTitle = true;

    public WsFigRender(PropertyChangeSupport changeSupport) {
        super(changeSupport);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        switch (event.getProperty()) {
        case PREF_BBORDER:
            setHasWsBorder((Boolean)event.getNewValue());
            break;

        default:
            break;
        }
    }

    @Override
    protected void initRenderConfig() {
        // Without a preference store the border flag keeps its default of false.
        if (getPreferenceStore() != null)
            hasWsBorder = getPreferenceStore().getBoolean(PREF_BBORDER);
    }

    public boolean isHasWsBorder() {
        return hasWsBorder;
    }

    public void setHasWsBorder(boolean hasBorder) {
        if (hasWsBorder != hasBorder) {
            hasWsBorder = hasBorder;
            // Fires only on a real change, with a null old value and the same generic name that
            // setShowTitle uses, so the name alone does not tell which flag changed.
            firePropertyChange("Pro_Figure_Render", null, hasBorder); //$NON-NLS-1$
        }
    }

    public boolean isShowStructure() {
        return showStructure;
    }

    public void setShowStructure(boolean showStructure) {
        Boolean oldBoolean = this.showStructure;
        this.showStructure = showStructure;
        // Unlike the other two setters, this one calls firePropertyChange on every call, passing
        // the previous value as the old value.
        firePropertyChange(STRUCTURE_SHOW, oldBoolean, showStructure);
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        if (this.showTitle != showTitle) {
            this.showTitle = showTitle;
            firePropertyChange("Pro_Figure_Render", null, showTitle); //$NON-NLS-1$
        }
    }
}
