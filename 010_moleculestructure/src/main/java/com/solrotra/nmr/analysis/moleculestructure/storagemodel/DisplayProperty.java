/*
 * Holds four on/off flags for what the structure view shows: carbon atoms, element indexes,
 * charges and isotopes. By default everything is shown except indexes, and the copy constructor
 * copies all four flags so a copy can be edited without changing the original.
 */
package com.solrotra.nmr.analysis.moleculestructure.storagemodel;

public class DisplayProperty {
    private boolean showCarbon = true;
    private boolean showIndex = false;
    private boolean showCharge = true;
    private boolean showIsotope = true;

    /**
     * dp must not be null, since its fields are read directly.
     */
    public DisplayProperty(DisplayProperty dp) {
        this.showCarbon = dp.showCarbon;
        this.showCharge = dp.showCharge;
        this.showIndex = dp.showIndex;
        this.showIsotope = dp.showIsotope;
    }
    
    public DisplayProperty() {
        // Do nothing
    }

    public boolean isShowCarbon() {
        return showCarbon;
    }

    public void setShowCarbon(boolean showCarbon) {
        this.showCarbon = showCarbon;
    }

    public boolean isShowIndex() {
        return showIndex;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    public boolean isShowCharge() {
        return showCharge;
    }

    public void setShowCharge(boolean showCharge) {
        this.showCharge = showCharge;
    }

    public boolean isShowIsotope() {
        return showIsotope;
    }

    public void setShowIsotope(boolean showIsotope) {
        this.showIsotope = showIsotope;
    }
    
}
