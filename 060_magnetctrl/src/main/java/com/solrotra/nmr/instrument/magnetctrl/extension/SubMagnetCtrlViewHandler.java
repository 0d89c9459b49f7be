/*
 * Base type for extension classes that build one extra magnet control page inside the composite
 * they are given.
 */
package com.solrotra.nmr.instrument.magnetctrl.extension;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

/**
 * 磁控子view接口 
 */
public abstract class SubMagnetCtrlViewHandler {
	
	public abstract Composite getSubMagnetCtrlView(Composite composite, int style, ScrolledComposite node);

}
