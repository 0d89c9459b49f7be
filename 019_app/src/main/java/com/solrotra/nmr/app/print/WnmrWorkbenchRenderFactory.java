/*
 * Renderer factory that routes every model window to one shared WnmrWBWRenderer. The renderer is
 * created and initialized on the first window request and reused afterwards, while every other UI
 * element gets the default renderer from the parent factory.
 */
package com.solrotra.nmr.app.print;

import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.renderers.swt.WBWRenderer;
import org.eclipse.e4.ui.workbench.renderers.swt.WorkbenchRendererFactory;

public class WnmrWorkbenchRenderFactory extends WorkbenchRendererFactory {
  private WBWRenderer wnmrWBWRender;

  public WnmrWorkbenchRenderFactory() {
    super();
  }

  @Override
  public AbstractPartRenderer getRenderer(MUIElement uiElement, Object parent) {
    if (uiElement instanceof MWindow) {
      if (wnmrWBWRender == null) {
        wnmrWBWRender = new WnmrWBWRenderer();
        initRenderer(wnmrWBWRender);
      }
      return wnmrWBWRender;
    }
    return super.getRenderer(uiElement, parent);
  }

}
