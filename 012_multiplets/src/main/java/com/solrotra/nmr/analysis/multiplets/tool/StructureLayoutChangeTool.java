/*
 * A GEF selection tool whose drag handling passes each mouse drag straight to the standard
 * selection tool behaviour.
 */
package com.solrotra.nmr.analysis.multiplets.tool;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.tools.SelectionTool;
import org.eclipse.swt.events.MouseEvent;

public class StructureLayoutChangeTool extends SelectionTool {
  
  public StructureLayoutChangeTool() {
    
  }
  
  @Override
  public void mouseDrag(MouseEvent e, EditPartViewer viewer) {
    super.mouseDrag(e, viewer);
    
  }
  
  
}
