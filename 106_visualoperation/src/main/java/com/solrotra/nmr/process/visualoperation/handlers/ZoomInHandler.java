/*
 * Zooms in on a spectrum diagram by one step per call. When a graphical editor is active, the zoom
 * runs through that editor's command stack. 1D pages and non-spec 2D pages get a command built by
 * ZoomCmdHelper, and spec 2D pages get a compound of ZoomEreaCommand2D. With no active editor, it
 * falls back to the shared static dd and changes that element's scale or visible range directly.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.visualoperation.commands.ZoomEreaCommand2D;
import com.solrotra.nmr.process.visualoperation.others.Messages;
import com.solrotra.nmr.process.visualoperation.utils.ZoomCmdHelper;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * Zoom in the diagram.
 * If no diagram editor is active, the element held in {@link #dd} is zoomed instead.
 */
public class ZoomInHandler extends DPAbstractHandler
{
  
  /**
   * The DiagData need to be zoomed.
   */
  public static DPElement dd= null;


  @Override
  public void performExecute(ExecutionEvent event)
  {
    // The editor lookup decides the path: null means the static dd fallback, otherwise one of the
    // command-stack branches below.
    DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
    if (editor == null) {
  	  // A null dd only produces a warning; neither instanceof branch below matches null, so the
  	  // method then returns with nothing changed.
  	  if (dd == null) {
  		  NmrDPLog.doubleProWarn(Messages.MoveHandler_switchFidSpec);
  	  }
  	  // For 1D data the Y scale is multiplied by 1.2 per call (1.0 becomes 1.2, then 1.44), and
  	  // the Y-axis update flag is set together with the new scale.
  	  if (dd instanceof DiagData) {
  		  ((DiagData) dd).setUpdateYAxis(true);
  	      ((DiagData) dd).setYScale(((DiagData) dd).getYScale() * 1.2);
  	  } else if (dd instanceof DiagData2D) {
  		  // For 2D data each axis loses 10% of its span at each end, so X from 0 to 100 becomes 10
  		  // to 90 and the span drops from 100 to 80; all four bounds are computed from the old
  		  // range before setShowIndexRange is called.
  		  float startX = (float) (((DiagData2D) dd).getStartX() + (((DiagData2D) dd).getEndX() - ((DiagData2D) dd).getStartX()) * 0.1);
  		  float endX = (float) (((DiagData2D) dd).getEndX() - (((DiagData2D) dd).getEndX() - ((DiagData2D) dd).getStartX()) * 0.1);
  		  float startY = (float) (((DiagData2D) dd).getStartY() + (((DiagData2D) dd).getEndY() - ((DiagData2D) dd).getStartY()) * 0.1);
  		  float endY = (float) (((DiagData2D) dd).getEndY() - (((DiagData2D) dd).getEndY() - ((DiagData2D) dd).getStartY()) * 0.1);
  		  ((DiagData2D) dd).setShowIndexRange(startX, endX, startY, endY);
  	  }
      // The fallback edits the model directly rather than going through any command stack.
      return;
    }
    
    // In the editor path, commands run through the editor's GEF command stack, so they join its
    // undo history.
    CommandStack cmdStack = (CommandStack) editor.getAdapter(CommandStack.class);
    
    if (editor instanceof DiagEditorPage) {
      cmdStack.execute(ZoomCmdHelper.createCommands(editor, true));
    } else if (editor instanceof DiagEditorPage2D) {
      // Non-spec 2D pages share the ZoomCmdHelper path with 1D pages; editor types that match
      // neither branch are left unchanged.
      if (!editor.isSpec()) {
        cmdStack.execute(ZoomCmdHelper.createCommands(editor, true));
      } else {
        executeZoomIn2D(editor.getDiagContainers(), cmdStack);
      }
    }
  }
  
  
  /**
   * Zoom in 2D spec or fid.
   * 
   * @param diagContainers
   *          The Diagram list to be zoomed.
   * @param cmdStack
   *          The command stack.
   */
  private void executeZoomIn2D(List<DiagContainer> diagContainers, CommandStack cmdStack)
  {
    // Gathers one zoom-in command per container so that a single stack entry zooms every 2D
    // diagram at once.
    CompoundCommand cmds = new CompoundCommand();
    for (DiagContainer container : diagContainers) {
      // Containers without a DiagData2D property are skipped.
      DPElement element = container.getProperty(DPElementType.DiagData2D);
      if (element != null) {
        ZoomEreaCommand2D cmd = new ZoomEreaCommand2D();
        cmd.setModel((DiagData2D) element);
        cmd.setZoomIn(true);
        cmds.add(cmd);
      }
    }
    
    // A CompoundCommand with no children reports canExecute false, so when no container holds 2D
    // data nothing is pushed to the stack.
    if (cmds.canExecute()) {
      cmdStack.execute(cmds);
    }
  }
}
