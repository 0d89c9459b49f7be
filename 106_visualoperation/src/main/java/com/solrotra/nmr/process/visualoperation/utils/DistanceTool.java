/*
 * Mouse tool that measures along the X axis of a 1D diagram and shows cursor readouts. While the
 * mouse moves, it draws a pivot line with the X value, index range and intensity under the
 * pointer. While dragging, it draws a two-line selection clipped to the diagram's feedback bounds
 * and labels it with the distance between its edges, in ppm and Hz for spectra or in seconds for
 * FIDs. Releasing the button removes the selection figure and keeps the pivot line.
 */
package com.solrotra.nmr.process.visualoperation.utils;

import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;
import com.solrotra.nmr.process.common.ui.figures.PivotLineInfoFigure;
import com.solrotra.nmr.process.common.ui.figures.TwoLineTipFigure;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.diagram.tool.FeedbackTool;
import com.solrotra.nmr.process.visualoperation.others.Messages;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.swt.widgets.Control;

public class DistanceTool extends FeedbackTool
{
  /**
   * Vertical cursor line with text readouts, redrawn on every mouse move.
   */
  private PivotLineInfoFigure pivotLineFigure;
  /**
   * Marks the two edges of the dragged span and carries the distance text.
   */
  private TwoLineTipFigure selectionFigure = new TwoLineTipFigure();
  public DistanceTool()
  {
    selectionFigure.setDefaultColor(ColorConstants.red);
    pivotLineFigure = new PivotLineInfoFigure(ColorConstants.red);
  }
  
  @Override
  protected String getCommandName() {
    // Also used as the type of the target request built below.
    return "selection";
  }

  @Override
  protected Request createTargetRequest()
  {
    SelectionRequest request = new SelectionRequest();
    request.setType(getCommandName());
    return request;
  }
  
  @Override
  protected void updateTargetRequest()
  {
    SelectionRequest request = (SelectionRequest)getTargetRequest();
    request.setLocation(getLocation());
  }

  @Override
  public void performHandleDown(int button) {
  }
  
  @Override
  protected void performExited() {
    removeFeedback(pivotLineFigure);
  }
  
  /**
   * Spans the drag start and the current location, passing the leftmost point first when the drag
   * moves left.
   */
  private Rectangle getSelectionRectangle() {
    if (getStartLocation().x > getLocation().x)
      return new Rectangle(getLocation(), getStartLocation());
    return new Rectangle(getStartLocation(), getLocation());
  }
  
  public void performDragInProgress() {
    Figure feedback = getFeedback();
    if (feedback == null) {
      return;
    }

    Rectangle rect = getSelectionRectangle();

    addFeedback(selectionFigure);
    selectionFigure.translateToRelative(rect);
    // The span always covers the full feedback height; only X comes from the mouse.
    rect.y = ((IFigure)feedback).getBounds().y;
    rect.height = ((IFigure)feedback).getBounds().height;
    int maxX = ((IFigure)feedback).getBounds().x + ((IFigure)feedback).getBounds().width;
    // Clipping example with feedback x=50 and width=200 (maxX=250): a rect at x=200 with width 80
    // ends at 280, so width becomes 250-200-1=49.
    if (rect.x + rect.width > maxX){
      rect.width = maxX - rect.x - 1;
    }
    // Left clipping example: x=40 with width 100 becomes x=50 with width 40+100-50=90, so the
    // right edge stays at 140.
    if (rect.x < ((IFigure)feedback).getBounds().x){
      rect.width = rect.x + rect.width - ((IFigure)feedback).getBounds().x;
      rect.x = ((IFigure)feedback).getBounds().x;
    }

    selectionFigure.setStartX(rect.x);
    selectionFigure.setEndX(rect.getBottomRight().x);
    selectionFigure.setBounds(getFeedback().getBounds());

    DiagEditPart dep = getDiagEditPart();
    DiagFigure diagFigure = (DiagFigure)dep.getPrimaryFigure();
    DiagData dd = (DiagData)dep.getModel();
    // Pixel edges are mapped to data indices and then to ppm; the ppm values also feed the Hz
    // conversion below.
    float startIndex = diagFigure.getIndexByX(rect.getTopLeft().x);
    float startPPM = DiagDataUtils.getXValueByIndex(dd, startIndex, SpecXUnit.ppm.toString());
    float endIndex = diagFigure.getIndexByX(rect.getBottomRight().x);
    float endPPM = DiagDataUtils.getXValueByIndex(dd, endIndex, SpecXUnit.ppm.toString());
    
    StringBuilder sb = new StringBuilder(Messages.DistanceTool_Distance);
    if (dd.isSpec()) {
      // The spectrum text shows start minus end without taking the absolute value, so the sign
      // follows the axis direction.
      float startHz =  UnitConverter.ppmToHz(startPPM, dd.getFrqb());
      float endHz =  UnitConverter.ppmToHz(endPPM, dd.getFrqb());
      sb.append(MathUtils.getStrForNDecimal(startPPM - endPPM, 3)).append(" ppm / ");
      sb.append(MathUtils.getStrForNDecimal(startHz - endHz, 3)).append(" Hz");
    } else {
      // The FID text uses the absolute difference in seconds, rounded to 3 decimals.
      float sec = DiagDataUtils.getXValueByIndex(dd, diagFigure.getIndexByX(rect.x), FidXUnit.Sec.toString());
      float sec1 = DiagDataUtils.getXValueByIndex(dd, diagFigure.getIndexByX(rect.getBottomRight().x), FidXUnit.Sec.toString());
      sb.append(MathUtils.getStrForNDecimal(Math.abs(sec - sec1), 3)).append(" s ");
    }
    selectionFigure.setTip(sb.toString());
    selectionFigure.validate();
  }

  public void performHandleUp()
  {
    // Ends the drag by updating the request, releasing the locked edit part and removing only the
    // selection figure.
    updateTargetRequest();
    unlockTargetEditPart();
    
    removeFeedback(selectionFigure);
  }
  public void resetSelectedFigure()
  {
    removeAllFeedbacks();
  }
  private void removeAllFeedbacks() {
    removeFeedback(pivotLineFigure);
    removeFeedback(selectionFigure);
  }
  @Override
  public void deactivate()
  {
    // Feedback removal and deactivation both depend on isNeedClear; when it is false the tool
    // stays active and its figures stay shown.
    if (isNeedClear()) {
      removeAllFeedbacks();
      super.deactivate();
    }
  }

  @Override
  public void performHandleMove()
  {
    if (getFeedback() != null) {
      // The pivot figure is removed and added again on every move, so it appears only once.
      removeFeedback(pivotLineFigure);
      DiagEditPart editPart = getDiagEditPart();
      if (editPart == null) {
        return;
      }
      DiagFigure df = (DiagFigure) editPart.getPrimaryFigure();
      DiagData dd = (DiagData) editPart.getModel();

      // A 1x1 rectangle at the pointer is translated to figure coordinates; its left edge and the
      // next pixel give the index range that the pixel covers.
      Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
      addFeedback(pivotLineFigure);
      pivotLineFigure.translateToRelative(rt);
      int xPixel = rt.getTopLeft().x;
      float startIndex = df.getIndexByX(xPixel);
      float endIndex = df.getIndexByX(xPixel+1);

      // Readouts update only when the start index lies within 0 to dataSize-1; otherwise the old
      // titles stay and only the line bounds are refreshed below.
      if (startIndex >= 0 && startIndex < dd.getDataSize()) {
        String xValue = "";
        if (dd.isSpec()) {
          float ppm = MathUtils.keepNDecimal(DiagDataUtils.getXValueByIndex(dd, startIndex, SpecXUnit.ppm.toString()), 5);
          float hz = MathUtils.keepNDecimal(DiagDataUtils.getXValueByIndex(dd, startIndex, SpecXUnit.Hz.toString()), 5);
          xValue = ppm + " ppm / " + hz + " Hz";
        } else {
          float sec = MathUtils.keepNDecimal(DiagDataUtils.getXValueByIndex(dd, startIndex, FidXUnit.Sec.toString()), 3);
          xValue = sec + " sec";
        }
        if (startIndex == dd.getDataSize()) {
          startIndex = dd.getDataSize() - 1;
        }
        // The end index of the last pixel can reach dataSize, so it is clamped to the last valid
        // index before being shown.
        if (endIndex == dd.getDataSize()) {
          endIndex = dd.getDataSize() - 1;
        }
        String yValue = "value = ";
        // The intensity is read from the real or imaginary trace, depending on which one the data
        // displays.
        if (dd.isReal()) {
          float intension = MathUtils.keepNDecimal(dd.getTrace().getRealData()[(int)startIndex], 2);
          yValue += intension;
        } else {
          float intension = MathUtils.keepNDecimal(dd.getTrace().getImagData()[(int)startIndex], 2);
          yValue += intension;
        }
        String index = "index = " + (int)startIndex + " - " + (int)endIndex;
        pivotLineFigure.setX(xPixel);
        String[] titles = {xValue, index, yValue};
        DiagFigRender dfr = (DiagFigRender) dd.getFigureRender();
        // Titles appear only when the renderer enables cursor info, shifted down 25 pixels when
        // the diagram shows a title.
        if (dfr.isShowCursorInfo()) {
          if (dfr.isShowTitle()) {
            pivotLineFigure.setyOffset(25);
          } else {
            pivotLineFigure.setyOffset(0);
          }
          pivotLineFigure.setTitles(titles);
        } else {
          pivotLineFigure.setTitles(null);
        }
      }

      // The pivot figure always spans the full feedback bounds, even when no readout was updated.
      Rectangle rect = getFeedback().getBounds().getCopy();
      pivotLineFigure.setBounds(rect);
      pivotLineFigure.repaint();
    }
  }
  protected void reactivate()
  {
    // The viewer is kept before the parent's deactivate runs and is set back only if its control
    // still exists, is not disposed and has focus; this restart skips the isNeedClear check in
    // this class's deactivate.
    EditPartViewer viewer = getCurrentViewer();
    super.deactivate();
    activate();
    if (viewer != null) {
      Control c = viewer.getControl();
      if (c != null && !(c.isDisposed()) && c.isFocusControl()) {
        setViewer(viewer);
      }
    }
  }
  
  public DPSelectionTool.ToolType getToolType()
  {
    // Reports this tool as a radio-type tool to DPSelectionTool.
    return DPSelectionTool.ToolType.Radio;
  }
}
