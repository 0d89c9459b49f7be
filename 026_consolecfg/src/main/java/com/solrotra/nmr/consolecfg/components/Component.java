/*
 * Base type for every console component. It provides an id, an int type code, and print and
 * getXml, which return an empty string unless a subclass overrides them.
 */
package com.solrotra.nmr.consolecfg.components;

public class Component {
    public String      id;

    /**
     * A value of -1 means no type has been assigned. Each subclass constructor sets one of the
     * codes below.
     */
    public int         type      = -1;

    /**
     * The type codes are final instance fields numbered 0 to 15, so a subclass reaches them
     * through this.
     */
    final public int   comp_magnet        = 0;
    final public int   comp_probehead     = 1;
    final public int   comp_preamplifier  = 2;
    final public int   comp_rfPowerAmp    = 3;
    final public int   comp_frequencysource = 4;
    final public int   comp_master        = 5;
    final public int   comp_xmtr          = 6;
    final public int   comp_recv          = 7;
    final public int   comp_host          = 8;
    final public int   comp_shimpower     = 9;
    final public int   comp_console       = 10;
    final public int        comp_autosamplechanger = 11;
    final public int   comp_spinctrl      = 12;
    final public int   comp_tempctrl      = 13;
    final public int        comp_gradient        = 14;
    final public int        comp_opcua           = 15;

    public Component() {
        // The id starts as an empty string instead of null. Subclasses that declare their own id
        // field hide this one.
        this.id = "";
    }

    public String print() {
        return "";
    }

    public String getXml() {
        return "";
    }

}
