/*
 * Keeps two range markers, one for the signal range and one for the noise range, on the feedback
 * layer of a diagram edit part, and moves them whenever that diagram's coordinates change. The
 * constructor finds the target edit part from the editor and registers this object as a property
 * listener on its primary figure. Callers then supply the two marker figures and the four ppm
 * bounds. Each redraw maps the ppm bounds to pixels through the diagram's current x unit. dispose
 * restores the zoom tool's show type and detaches the listener and the markers.
 */
package com.solrotra.nmr.analysis.snr.handlers;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.ui.figures.TwoLineTipFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditDomain;

public class SNRFigHandler implements PropertyChangeListener {
    /**
     * Reference to the DiagEditor UI.
     */
    private DiagCommonEditor part;
    /**
     * Target DiagEditPart of the editor.
     */
    private DiagEditPart targetEditPart;

    private TwoLineTipFigure signalFigure;
    private TwoLineTipFigure noiseFigure;
    private IFigure feedback;
    /**
     * Marker bounds in ppm: indexes 0 and 1 are the signal range's start and end, and 2 and 3 are
     * the noise range's start and end, in the order updateFeedback reads them.
     */
    private float ppms[] = new float[4];

    public SNRFigHandler(DiagCommonEditor part) {
        this.part = part;
        initTargetEditPart();

        addListeners();
    }

    public void addListeners() {
        if (getTargetEditPart() == null) {
            return;
        }
        DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
        df.addPropertyChangeListener(this);
    }

    public void removeListeners() {
        if (getTargetEditPart() == null) {
            return;
        }
        DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
        df.removePropertyChangeListener(this);
    }

    /**
     * Looks up the edit part only if none is set yet, but fetches the feedback layer again on
     * every call.
     */
    protected void initTargetEditPart() {
        if (targetEditPart == null) {
            targetEditPart = EditPartUtils.getTargetDiagEditPart(part);
        }
        feedback = getTargetEditPart().getLayer("Feedback Layer");
    }

    /**
     * Returns null when no edit part is set; otherwise the layer is fetched once and cached.
     * removeFeedbacks and the figure setters call this, so they need a target edit part first.
     */
    public IFigure getFeedback() {
        if (getTargetEditPart() == null) {
            return null;
        }
        if (feedback == null) {
            feedback = getTargetEditPart().getLayer("Feedback Layer");
        }
        return feedback;
    }

    /**
     * @return the targetEditPart
     */
    public DiagEditPart getTargetEditPart() {
        return targetEditPart;
    }

    /**
     * @param targetEditPart
     *            the targetEditPart to set
     */
    public void setTargetEditPart(DiagEditPart targetEditPart) {
        // Switching to a different edit part detaches the listener from the old figure and removes
        // both markers from the old layer before rebinding the layer and the listener, so callers
        // must set the markers again afterwards; passing the current part does nothing.
        if (this.targetEditPart == null
                || !this.targetEditPart.equals(targetEditPart)) {

            reset();

            this.targetEditPart = targetEditPart;
            feedback = getTargetEditPart().getLayer("Feedback Layer");

            addListeners();
        }
    }

    /**
     * Restores the default tool's show type and removes listeners and
     * feedback figures.
     */
    public void dispose() {
        if (part != null) {
            EditDomain editDomain = part.getEditDomain();
            // Only a zoom-in default tool has its show type set back to Both; any other default
            // tool is left unchanged.
            if (editDomain.getDefaultTool() instanceof DPPartZoomInTool) {
                DPPartZoomInTool tool = (DPPartZoomInTool) editDomain
                        .getDefaultTool();
                tool.setShowType(UIStruct.Type.Both);
            }
        }

        reset();
    }

    /**
     * Removes all listeners, remove all feedback figures.
     */
    private void reset() {
        removeListeners();
        // Remove feedback Figure.
        removeFeedbacks();
    }

    public void removeFeedbacks() {
        // Each marker is removed from the layer and its field cleared, so updateFeedback and
        // setPpms skip it until a new one is set.
        if (signalFigure != null) {
            getFeedback().remove(signalFigure);
            signalFigure = null;
        }
        if (noiseFigure != null) {
            getFeedback().remove(noiseFigure);
            noiseFigure = null;
        }

    }

    /**
     * Updates the feedback figures when the diagram coordinates change.
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The property name must match exactly; every other event is ignored.
        if (evt.getPropertyName().equals("Coordinate_Change")) {
            updateFeedback();
        }
    }

    private void updateFeedback() {
        // There is nothing to position until at least one marker figure has been set.
        if (signalFigure == null && noiseFigure == null) {
            return;
        }
        if (targetEditPart != null) {
            DiagData dd = (DiagData) targetEditPart.getModel();

            if (signalFigure != null) {
                // Each marker spans the whole feedback layer, and only its start and end X change.
                // A ppm bound is first converted into a value in the diagram's current x unit and
                // then into a pixel within the layer bounds, so the markers keep their ppm
                // positions whatever unit the axis shows.
                signalFigure.setBounds(getFeedback().getBounds());
                signalFigure
                        .setStartX(DiagDataUtils.getXPixelByXValue(dd,
                                getFeedback().getBounds(), DiagDataUtils
                                        .getXValue(dd, ppms[0],
                                                SpecXUnit.ppm.toString(),
                                                dd.getxUnit().toString())));
                signalFigure
                        .setEndX(DiagDataUtils.getXPixelByXValue(dd,
                                getFeedback().getBounds(), DiagDataUtils
                                        .getXValue(dd, ppms[1],
                                                SpecXUnit.ppm.toString(),
                                                dd.getxUnit().toString())));
            }

            if (noiseFigure != null) {
                noiseFigure.setBounds(getFeedback().getBounds());
                noiseFigure
                        .setStartX(DiagDataUtils.getXPixelByXValue(dd,
                                getFeedback().getBounds(), DiagDataUtils
                                        .getXValue(dd, ppms[2],
                                                SpecXUnit.ppm.toString(),
                                                dd.getxUnit().toString())));
                noiseFigure
                        .setEndX(DiagDataUtils.getXPixelByXValue(dd,
                                getFeedback().getBounds(), DiagDataUtils
                                        .getXValue(dd, ppms[3],
                                                SpecXUnit.ppm.toString(),
                                                dd.getxUnit().toString())));
            }
        }

    }

    public void setPpms(float[] ppms) {
        if (ppms != null) {
            // The array is kept by reference, not copied, so later changes the caller makes to it
            // take effect at the next coordinate change; the markers are repositioned and
            // repainted at once.
            this.ppms = ppms;

            updateFeedback();
            if (signalFigure != null) {
                signalFigure.repaint();
            }
            if (noiseFigure != null) {
                noiseFigure.repaint();
            }
        }

    }

    public float[] getPpms() {
        return ppms;
    }

    public TwoLineTipFigure getSignalFigure() {
        return signalFigure;
    }

    public void setSignalFigure(TwoLineTipFigure signalFigure) {
        this.signalFigure = signalFigure;
        // Light green for signal and dark green for noise tell the two markers apart. The figure
        // is added to the feedback layer immediately, so an edit part must already be set.
        this.signalFigure.setDefaultColor(ColorConstants.lightGreen);
        getFeedback().add(this.signalFigure);
    }

    public TwoLineTipFigure getNoiseFigure() {
        return noiseFigure;
    }

    public void setNoiseFigure(TwoLineTipFigure noiseFigure) {
        this.noiseFigure = noiseFigure;
        this.noiseFigure.setDefaultColor(ColorConstants.darkGreen);
        // Only the noise marker has its tip placement flag set to false, so its tip is placed
        // differently from the signal marker's.
        this.noiseFigure.setTipAboveBelow(false);
        getFeedback().add(this.noiseFigure);
    }

}
