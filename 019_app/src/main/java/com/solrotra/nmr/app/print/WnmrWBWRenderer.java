/*
 * Window renderer that gives window shells a trimmed, application-modal style while
 * WorkbenchController.flag equals PRINT (2), and the default style otherwise.
 */
package com.solrotra.nmr.app.print;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.workbench.renderers.swt.WBWRenderer;
import org.eclipse.swt.SWT;

public class WnmrWBWRenderer extends WBWRenderer {

  public WnmrWBWRenderer() {
    super();
  }
  
  @Override
  public int getStyleOverride(MUIElement mElement) {
    if(WorkbenchController.flag==2){
      // print view window style
      return SWT.SHELL_TRIM | SWT.APPLICATION_MODAL;
    }
    return super.getStyleOverride(mElement);
  }

}
