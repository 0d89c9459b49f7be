/*
 * Turns mouse gestures over a spectrum into integration requests. Moving the mouse keeps a red
 * pivot line under the cursor and writes the matching data index into the diagram model. A press
 * starts a band figure at the press x, and any drag widens the band and sets canRequest. On
 * release, the tool either builds an IntegrationRequest from the band's pixel edges and runs the
 * target edit part's command, or, when there was no drag, clears the selection of the diagram's
 * Integration children. The band figure is created lazily and dropped after each request, so each
 * press starts with a new one.
 */
package com.solrotra.nmr.analysis.integration.tool;

import com.solrotra.nmr.analysis.integration.figure.TwoLineFig;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.request.IntegrationRequest;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.PivotLineFigure;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.FeedbackTool;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class ManualIntegrationTool extends FeedbackTool {
    /**
     * Press and latest drag positions, both already translated into feedback-layer coordinates;
     * only their x values shape the band.
     */
    private Point startPoint = new Point();
    private Point endPoint = new Point();

    private TwoLineFig twoLineFig;
    /**
     * Set by the first drag event after a press and reset on release. It decides whether release
     * runs a request or only deselects, and it makes getEditPart hold on to its target during the
     * drag.
     */
    private boolean canRequest = false;
    private PivotLineFigure pivotLineFigure = new PivotLineFigure(ColorConstants.red);

    /**
     * Built once for the class with the display of the thread that loads it, with the hotspot at
     * the image's top-left corner.
     */
    private static final Cursor integraCursor = new Cursor(Display.getCurrent(),
            ResourcesBuffer.getImageData("com.solrotra.nmr.analysis.integration", "/resource/icons/integration25.png"), 0, 0);

    public ManualIntegrationTool() {
        super();
        setDefaultCursor(integraCursor);
    }

    protected String getCommandName() {
        return "IntegrationRequest";
    }

    protected Request createTargetRequest() {
        Request request = new IntegrationRequest();
        request.setType(getCommandName());
        return request;
    }

    public void performHandleMove() {
        if (getFeedback() != null) {
            // The pivot line is taken out and added back on every move, so the layer keeps one
            // copy that is placed again at the cursor.
            removeFeedback(this.pivotLineFigure);

            // A 1x1 rectangle at the cursor lets translateToRelative map the absolute mouse
            // location into the figure's coordinates.
            Rectangle rt = new Rectangle(this.getLocation().x, this.getLocation().y, 1, 1);

            addFeedback(this.pivotLineFigure);
            this.pivotLineFigure.translateToRelative(rt);
            this.pivotLineFigure.setX(rt.getTopLeft().x);
            // The line takes the bounds of the whole feedback area, so it spans the full plot
            // height at the translated x.
            this.pivotLineFigure.setBounds(getFeedback().getBounds());
            this.pivotLineFigure.validate();

            int xPixel = rt.getTopLeft().x;
            DiagEditPart editPart = getDiagEditPart();
            if (editPart != null) {
                DiagData diagData = (DiagData) editPart.getModel();
                DiagFigure df = (DiagFigure) (Object) editPart.getPrimaryFigure();
                // The pixel x becomes a float data index, and only values in 0..dataSize inclusive
                // reach the model. For example, a cursor left of the data that maps to -2.5 leaves
                // the model index as it was.
                float startIndex = df.getIndexByX(xPixel);
                if ((startIndex >= 0) && (startIndex <= diagData.getDataSize()))
                    diagData.setIndex(startIndex);
            }
        }
    }

    public void performHandleDown(int button) {
        // The press location is converted into feedback coordinates, and the band starts there one
        // pixel wide, at the feedback area's y and full height.
        Rectangle rect = new Rectangle(getStartLocation().x, getStartLocation().y, 1, 1);
        getFeedback().translateToRelative(rect);

        Rectangle feedbackBounds = getFeedback().getBounds();
        getTwoLineFig().setBounds(new Rectangle(rect.x, feedbackBounds.y, 1, feedbackBounds.height));
        addFeedback(getTwoLineFig());
        startPoint = rect.getTopLeft();
    }

    public void performDragInProgress() {
        // Any drag, however short, marks the gesture as a region request for performHandleUp.
        this.canRequest = true;
        Rectangle rect = new Rectangle(this.getLocation().x, this.getLocation().y, 1, 1);
        getFeedback().translateToRelative(rect);
        endPoint = rect.getTopLeft();

        updateFeedback();
    }

    protected void performExited() {
        removeFeedback(this.pivotLineFigure);
    }

    private TwoLineFig getTwoLineFig() {
        if (twoLineFig == null) {
            twoLineFig = new TwoLineFig();
        }

        return twoLineFig;
    }

    private void updateFeedback() {
        Rectangle feedbackBounds = getFeedback().getBounds();
        // The band gets a non-negative width whichever way the drag goes. For example, start 100
        // and end 40 give x 40 and width 60.
        if (startPoint.x > endPoint.x) {
            getTwoLineFig().setBounds(new Rectangle(endPoint.x, feedbackBounds.y, startPoint.x - endPoint.x,
                    feedbackBounds.height));
        } else {
            getTwoLineFig().setBounds(new Rectangle(startPoint.x, feedbackBounds.y, endPoint.x - startPoint.x,
                    feedbackBounds.height));
        }
    }

    public void performHandleUp() {
        // A click with no drag does not create a region; it clears the selected flag of each
        // selected Integration child of the diagram.
        if (!this.canRequest) {
            DiagEditPart ddEditpart = this.getDiagEditPart();
            if (ddEditpart == null)
                return;
            DiagData dd = (DiagData) ddEditpart.getModel();
            List<Integration> integrationList = dd.getChildren(Integration.class);
            for (Integration integration : integrationList) {
                if (integration.isSelected())
                    integration.setSelected(false);
            }
        } else {
            // The order matters. The request needs the band's indexes before the target edit part
            // turns it into a command, and the band can be erased only afterwards because
            // getIndexes reads its bounds.
            updateTargetRequest();
            setCurrentCommand(getCommand());
            executeCurrentCommand();
            eraseSelectionFeedback();
            unlockTargetEditPart();
        }
        // Reset so that the next gesture counts as a plain click until a drag event arrives.
        this.canRequest = false;
    }

    protected void updateTargetRequest() {
        IntegrationRequest request = (IntegrationRequest) this.getTargetRequest();
        // A band of zero width, as when the drag ends back at the press x, leaves the request's
        // indexes untouched.
        if (this.twoLineFig != null && this.twoLineFig.getBounds().width != 0) {
            int[] indexes = getIndexes();
            if (indexes != null) {
                request.setStartIndex(indexes[0]);
                request.setEndIndex(indexes[1]);
            }
        }
    }

    /**
     * During a drag, the current target is kept when the pointer crosses a WSContainerEditPart, or
     * when the current target is selected and the part under the pointer is not. In every other
     * case, and whenever no drag is in progress, the part under the pointer is used.
     */
    @Override
    protected EditPart getEditPart() {
        EditPart newTarget = super.getEditPart();

        if (this.canRequest) {
            EditPart oldTarget = this.getTargetEditPart();

            // when drag mouse to create a integration region,only DiagEidtPart or
            // Integration region can be response.
            if (newTarget != null && newTarget instanceof WSContainerEditPart)
                return oldTarget;

            if (oldTarget != null && oldTarget.getSelected() != EditPart.SELECTED_NONE && newTarget != null
                    && newTarget.getSelected() == EditPart.SELECTED_NONE)
                return oldTarget;
        }

        return newTarget;
    }

    /**
     * Maps the band's left and right pixel edges back to data coordinates through the diagram's
     * coordinate transform, rounds them, and clamps them to the data's start and end truncated to
     * int. For example, with startX 0 and endX 1023, edges mapping to -3.4 and 1200.6 give 0 and
     * 1023. It logs and returns null when there is no DiagEditPart.
     */
    private int[] getIndexes() {
        DiagEditPart dep = getDiagEditPart();
        if (dep == null) {
            NmrDPLog.proLogger().error("Get corresponding DiagEditPart error.");
            return null;
        }

        DiagFigure df = (DiagFigure) (Object) dep.getPrimaryFigure();

        int[] indexes = new int[2];
        indexes[0] = Math.round(df.getCoordinateTf().inverseTransformX(twoLineFig.getBounds().getTopLeft().x));
        indexes[1] = Math.round(df.getCoordinateTf().inverseTransformX(twoLineFig.getBounds().getTopRight().x));

        DiagData dd = (DiagData) dep.getModel();
        int startX = (int) dd.getStartX();
        int endX = (int) dd.getEndX();

        if (indexes[0] < startX)
            indexes[0] = startX;

        if (indexes[1] > endX)
            indexes[1] = endX;

        return indexes;
    }

    @Override
    public void deactivate() {
        // Both the pivot line and any half-drawn band are removed, so no feedback is left behind
        // when the tool is switched off.
        this.removeFeedback(this.pivotLineFigure);
        eraseSelectionFeedback();
        super.deactivate();
    }

    private void eraseSelectionFeedback() {
        // Clearing the field makes getTwoLineFig build a new figure on the next press.
        if (this.twoLineFig != null) {
            removeFeedback(this.twoLineFig);
            this.twoLineFig = null;
        }
    }

    protected Command getCommand() {
        // With no targeted edit part there is no command; otherwise the target builds one from the
        // prepared request.
        if (getTargetEditPart() == null)
            return null;
        return getTargetEditPart().getCommand(getTargetRequest());
    }

    public DPSelectionTool.ToolType getToolType() {
        return DPSelectionTool.ToolType.Radio;
    }

}
