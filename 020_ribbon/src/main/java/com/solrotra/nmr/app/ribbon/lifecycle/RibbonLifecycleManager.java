package com.solrotra.nmr.app.ribbon.lifecycle;

import com.solrotra.nmr.app.ribbon.renderer.IRibbonRenderer;

/**
 * RibbonLifecycleManager: holds the current Ribbon menu renderer and status bar lifecycle
 * and coordinates their global disposal.
 */
public class RibbonLifecycleManager {

	/**
	 * Volatile so every thread sees the latest reference. These fields change only through the
	 * setters and dispose.
	 */
	private static volatile IRibbonRenderer renderer = null;
	private static volatile StatusBarLifecycle statusInstance = null;

    // Private constructor (static holder, not instantiable)
    private RibbonLifecycleManager() {}

    /**
     * Set the engine renderer (returned by RenderEngineSelector).
     */
    public static void setRenderer(IRibbonRenderer renderer) {
    	RibbonLifecycleManager.renderer = renderer;
    }

    /**
     * Get the current rendering engine.
     */
    public static IRibbonRenderer getRenderer() {
        return renderer;
    }

    /**
     * Get the current StatusBarLifecycle.
     */
    public static StatusBarLifecycle getStatus() {
        return statusInstance;
    }

    /**
     * Set the StatusBarLifecycle instance.
     */
    public static void setStatus(StatusBarLifecycle lifecycle) {
        RibbonLifecycleManager.statusInstance = lifecycle;
    }

    /**
     * Global disposal: dispose status bar and menu, then clear the references.
     */
    public static void dispose() {
        // The status bar is torn down before the menu. Each reference is cleared after disposal,
        // so a second call does nothing.
        if (statusInstance != null) {
            statusInstance.dispose();
            statusInstance = null;
        }
        if (renderer != null) {
            renderer.disposeMenu();
            renderer = null;
        }
    }
}
