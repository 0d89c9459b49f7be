package com.solrotra.nmr.process.eliminatet1noise.tools;

import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.HorizontalLine;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.tools.FeedbackTool2D;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Two-click tool: left clicks alternate between placing a first and a second red horizontal line
 * on a 2D plot. Each line's info text holds the trace index it marks.
 */
public class DelT1NoiseTool extends FeedbackTool2D {

  /**
   * property which get the firstline
   */
  public static final String PRO_FIRST = "First_Line";
  /**
   * property which get the secondline
   */
  public static final String PRO_SECOND = "Second_Line";

  // attribute
  //-------------------------------------------------------------------------
  private HorizontalLine firstLine;

  private HorizontalLine secondLine;

  private Rectangle diagBounds = new Rectangle();

  private boolean isFirst = true;   //boolean value to
  //tell the difference between firstline and secondline


  /***************************************************************************
   * constructor
   */
  public DelT1NoiseTool() {

    super();
    setDefaultCursor(Cursors.CROSS);
    setDisabledCursor(Cursors.CROSS);

  }

  /***************************************************************************
   * override, the leftbutton can't drag the figure
   */
  public void performHandleMove() {

  }

  /***************************************************************************
   * override, when the lefbutton is down
   */
  public void performHandleDown(int button) {
    // Only the left button places lines; other buttons leave the lines and the first/second toggle
    // untouched.
    if (button == 1) {
      DiagEditPart2D diagEditPart2D = getDiagEditPart();
      if (diagEditPart2D == null) {
        NmrDPLog.proLogger().warn("DiagEditPart2D is null.");
        return;
      }
      DiagData2D newModel = (DiagData2D) diagEditPart2D.getModel();
      diagBounds = diagEditPart2D.getPrimaryFigure().getClientArea();
      // get the position information of current mouse location
      Rectangle currentLoc = new Rectangle(getLocation().x, getLocation().y,
          1, 1);

      // caculate the corresponding actual location of current mouse location
      PrecisionPoint p = newModel.convertPixelPointToDataPoint(new Point(currentLoc.y
          - diagBounds.y, currentLoc.y - diagBounds.y));

      int alltraceNum = DiagDataUtils2D.getTraceNum(newModel.getDatas());
      // Pixel rows grow downward while traces are counted from the other end, so the index is
      // flipped. For example, with 128 traces, p.y 0 gives trace 127 and p.y 127 gives trace 0.
      int traceNum = (DiagDataUtils2D.getTraceNum(newModel.getDatas()) - 1)
          - p.y;

      if (isFirst) {
        NmrDPLog.proLogger().debug("select firstLine.");
        // Clicking again for the same role replaces that line rather than stacking a third figure,
        // so at most two lines exist.
        if (firstLine != null) {
          // when there are two lines, delete the excess firstline
          removeFeedback(firstLine);
          firstLine = null;
        }

        firstLine = new HorizontalLine(ColorConstants.red);
        firstLine.setInfo(String.valueOf(traceNum));

        //set the maxY and minY of figure
        firstLine.setSpan(65);
        // Within the last eight trace indices the span widens from 65 to 85. For example, with 128
        // traces this applies to traces 120 through 127.
        if (traceNum >= alltraceNum - 8) {
          firstLine.setSpan(85);
        }

        // translate from "parent" to "relative" coordinates
        firstLine.translateToRelative(currentLoc);
        firstLine.setY(currentLoc.y - diagBounds.y);

        // set the location of horizontal Line by the feedback figure
        firstLine.setBounds(getFeedback().getBounds());
        // set location
        firstLine.validate();
        // add to feedbackLayer
        addFeedback(firstLine);
      }
      else {
        NmrDPLog.proLogger().debug("select secondLine.");
        if (secondLine != null) {
          removeFeedback(secondLine);
          secondLine = null;
        }

        secondLine = new HorizontalLine(ColorConstants.red);
        //set the maxY and minY of figure
        secondLine.setSpan(65);
        if (traceNum >= alltraceNum - 8) {
          secondLine.setSpan(85);
        }
        // translate from "parent" to "relative" coordinates
        secondLine.translateToRelative(currentLoc);
        secondLine.setY(currentLoc.y - diagBounds.y);
        secondLine.setInfo(String.valueOf(traceNum));
        // set the location of horizontal Line by the feedback figure
        secondLine.setBounds(getFeedback().getBounds());
        secondLine.validate();
        // add to feedbackLayer
        addFeedback(secondLine);
      }
      // Toggled only after a line is actually placed, so an early return on a missing edit part
      // keeps the same role for the next click.
      isFirst = !isFirst;
    }
  }

  /***************************************************************************
   * override, dragging mouse while press left button
   */
  public void performDragInProgress() {
  }

  /***************************************************************************
   * override, the mousebutton is up
   */
  public void performHandleUp() {
  }

  /**
   * Removes both lines. The owning UI calls this before switching tools so no red lines stay on
   * the plot.
   */
  public void eraseAllFeedback() {
    eraseSelectionFeedback();
  }

  /***************************************************************************
   * override, the tool is deactivate and follow do what you want to it
   */
  public void deactivate() {
    super.deactivate();
  }

  /***************************************************************************
   * private method, erase as the tool exits.
   */
  private void eraseSelectionFeedback() {
    if (firstLine != null) {
      removeFeedback(firstLine);
      firstLine = null;
    }

    if (secondLine != null) {
      removeFeedback(secondLine);
      secondLine = null;
    }

  }

  /***************************************************************************
   * override, through focus out lastType = mouse exited to handle here
   */
  protected boolean handleViewerExited() {
    if (super.handleViewerExited()) return true;
    return false;
  }

  /***************************************************************************
   * override, return tool type
   */
  public DPSelectionTool.ToolType getToolType() {
    return DPSelectionTool.ToolType.Radio;
  }

  /**
   * @return the trace of the first line
   */
  public int getFirstY() {
    IFigure feedback = getFeedback();
    // A trace is reported only when the feedback layer holds exactly two children; otherwise
    // Integer.MAX_VALUE means "no selection".
    if (feedback != null && feedback.getChildren().size() == 2) {
      NmrDPLog.proLogger().debug("First Y: " + firstLine.getInfo());
      return Integer.parseInt(firstLine.getInfo());
    }
    return Integer.MAX_VALUE;
  }

  /**
   * @return  the trace of the second line
   */
  public int getSecondY() {
    IFigure feedback = getFeedback();
    // Same two-children rule as getFirstY; Integer.MAX_VALUE means the second line is not
    // available.
    if (feedback != null && feedback.getChildren().size() == 2) {
      NmrDPLog.proLogger().debug("Second Y: " + secondLine.getInfo());
      return Integer.parseInt(secondLine.getInfo());
    }
    return Integer.MAX_VALUE;
  }
}
