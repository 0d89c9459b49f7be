package com.solrotra.nmr.instrument.magnetctrl.extension;

/**
 * 磁控子view: one contribution to the magnet control extension point (Name, Index and the
 * handler built from its Class attribute).
 */
public class SubMagnetCtrlViewPkg {

	private String name;

	private int index;

	private SubMagnetCtrlViewHandler handler;

	public SubMagnetCtrlViewPkg(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public SubMagnetCtrlViewHandler getHandler() {
		return handler;
	}

	public void setHandler(SubMagnetCtrlViewHandler handler) {
		this.handler = handler;
	}
}
