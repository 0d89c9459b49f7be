/*
 * Declares the calls for embedding the ribbon into a shell at startup, disposing it again, and
 * changing the status bar font.
 */
package com.solrotra.nmr.app.ribbon.interfaces;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.IActionBarConfigurer;

public interface IRibbonLifecycle {

    void embedOnStartup(Shell shell, IActionBarConfigurer configurer);

    void disposeRibbon(Shell shell);

    void updateStatusBarFont(Font font);
}
