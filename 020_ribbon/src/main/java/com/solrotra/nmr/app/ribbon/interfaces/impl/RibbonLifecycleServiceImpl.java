/*
 * Implements the ribbon lifecycle calls. Embedding and disposal pass straight to
 * RibbonStartupHelper's static methods. The font update reads the status bar lifecycle that
 * RibbonLifecycleManager holds statically, then applies the font to the reparented message label
 * and to every status control wrapper along with all its descendants. Until embedding has
 * registered a status bar, or after disposal has cleared it, the font call does nothing.
 */
package com.solrotra.nmr.app.ribbon.interfaces.impl;

import com.solrotra.nmr.app.ribbon.interfaces.IRibbonLifecycle;
import com.solrotra.nmr.app.ribbon.lifecycle.RibbonLifecycleManager;
import com.solrotra.nmr.app.ribbon.lifecycle.RibbonStartupHelper;
import com.solrotra.nmr.app.ribbon.lifecycle.StatusBarLifecycle;
import com.solrotra.nmr.app.ribbon.lifecycle.StatusRibbonBuilder;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.List;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.slf4j.Logger;

public class RibbonLifecycleServiceImpl implements IRibbonLifecycle {
	
	private static final Logger logger=LoggerFactory.getLogger(RibbonLifecycleServiceImpl.class);

    @Override
    public void embedOnStartup(Shell shell, IActionBarConfigurer configurer) {
        RibbonStartupHelper.embedOnStartup(shell, configurer);
    }

    @Override
    public void disposeRibbon(Shell shell) {
        RibbonStartupHelper.disposeRibbon(shell);
    }

    @Override
    public void updateStatusBarFont(Font font) {
    	StatusBarLifecycle statusLC = RibbonLifecycleManager.getStatus();
        // This is null when the status config had no groups, so no status bar was embedded, or
        // after disposeRibbon has cleared it; the font change is then dropped.
        if (statusLC == null) return;

        Control msgLabel = statusLC.getReparentedMessageLabel();
        // The label is set only after the delayed, timer-driven reparenting succeeds, so right
        // after startup it can still be null.
        if (msgLabel != null && !msgLabel.isDisposed()) {
            msgLabel.setFont(font);
        }
        StatusRibbonBuilder builder = statusLC.getBuilder();
        if (builder != null) {
            List<StatusRibbonBuilder.ControlItemHandle> handles = builder.getControlHandles();
            for (StatusRibbonBuilder.ControlItemHandle handle : handles) {
                Composite wrapper = handle.getWrapper();
                if (wrapper != null && !wrapper.isDisposed()) {
                    // The wrapper's nested children get the font too, so the labels inside each
                    // status item change along with it.
                    updateFontRecursive(wrapper, font);
                }
            }
        }
    }

    private void updateFontRecursive(Control control, Font font) {
        // A null font or a disposed control stops the walk at that node, so the children of a
        // disposed composite are never visited.
        if (control == null || font == null || control.isDisposed()) return;
        control.setFont(font);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                updateFontRecursive(child, font);
            }
        }
    }
}
