/*
 * Holds the values shown by the acquisition diagram: flags for area and resolution text, the area
 * itself and the resolution widths. Each setter stores the new value and fires ACQU_PRO_DEFAULT
 * with old and new values. Listeners such as AcquDiagEditPart therefore react to every field
 * through one property name rather than one per field. The constructor calls
 * setUseShowParams(false) on the base class.
 */
package com.solrotra.nmr.process.acqudiagram.models;

import com.solrotra.nmr.process.diagram.model.DiagData;

public class AcquDiagData extends DiagData
{

    /**
     * This is the property name that every setter here fires; AcquDiagEditPart compares against it
     * to decide when to refresh.
     */
    public static final String PRO_DEFAULT = "ACQU_PRO_DEFAULT";
    public static final String HALF_CHANGE = "HALF_CHANGE";
    public static final String MILFIVE_CHANGE = "MILfIVE_CHANGE";
    public static final String MILONE_CHANGE = "MILONE_CHANGE";
    private boolean showFidArea;
    private float fidArea;
    private boolean showSpecRes;
    private float specResolution;
    private float halfWidth;
    private float milliFiveWidth;
    private float milliOneWidth;

    public AcquDiagData()
    {
        setUseShowParams(false);
    }

    public boolean isShowFidArea()
    {
        return showFidArea;
    }

    public void setShowFidArea(boolean showFidArea)
    {
        // The previous flag is boxed before the field is overwritten so the event carries the real
        // old value.
        Boolean b = Boolean.valueOf(this.showFidArea);
        this.showFidArea = showFidArea;
        firePropertyChange("ACQU_PRO_DEFAULT", b, Boolean.valueOf(showFidArea));
    }

    public float getFidArea()
    {
        return fidArea;
    }

    public void setFidArea(float fidArea)
    {
        // Sentinel old value so the change event fires even for an unchanged area
        Float f = Float.valueOf(3.40282347E+038F);
        this.fidArea = fidArea;
        firePropertyChange("ACQU_PRO_DEFAULT", f, Float.valueOf(fidArea));
    }

    public boolean isShowSpecRes()
    {
        return showSpecRes;
    }

    public void setShowSpecRes(boolean showSpecRes)
    {
        Boolean b = Boolean.valueOf(this.showSpecRes);
        this.showSpecRes = showSpecRes;
        firePropertyChange("ACQU_PRO_DEFAULT", b, Boolean.valueOf(showSpecRes));
    }

    public float getSpecResolution()
    {
        return specResolution;
    }

    public void setSpecResolution(float specResolution)
    {
        Float f = Float.valueOf(this.specResolution);
        this.specResolution = specResolution;
        firePropertyChange("ACQU_PRO_DEFAULT", f, Float.valueOf(specResolution));
    }

    public float getHalfWidth()
    {
        return halfWidth;
    }

    /**
     * The half, 0.55% and 0.11% widths reach the figure only when isSpec is true, as
     * AcquDiagEditPart.refreshVisuals copies them only in that branch.
     */
    public void setHalfWidth(float halfWidth)
    {
        Float f = Float.valueOf(this.halfWidth);
        this.halfWidth = halfWidth;
        firePropertyChange("ACQU_PRO_DEFAULT", f, Float.valueOf(halfWidth));
    }

    public float getMilliFiveWidth()
    {
        return milliFiveWidth;
    }

    public void setMilliFiveWidth(float milliFiveWidth)
    {
        Float f = Float.valueOf(this.milliFiveWidth);
        this.milliFiveWidth = milliFiveWidth;
        firePropertyChange("ACQU_PRO_DEFAULT", f, Float.valueOf(milliFiveWidth));
    }

    public float getMilliOneWidth()
    {
        return milliOneWidth;
    }

    public void setMilliOneWidth(float milliOneWidth)
    {
        Float f = Float.valueOf(this.milliOneWidth);
        this.milliOneWidth = milliOneWidth;
        firePropertyChange("ACQU_PRO_DEFAULT", f, Float.valueOf(milliOneWidth));
    }
}
