/*
 * Connects an AcquDiagData model to an AcquDiagFigure in a GEF diagram. When the model fires its
 * shared ACQU_PRO_DEFAULT property, propertyChange reruns refreshVisuals. That method reads the
 * model and copies either the area values or the resolution widths onto the figure, which is
 * created lazily. It then calls the base refresh.
 */
package com.solrotra.nmr.process.acqudiagram.editparts;

import com.solrotra.nmr.process.acqudiagram.figures.AcquDiagFigure;
import com.solrotra.nmr.process.acqudiagram.models.AcquDiagData;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.Figure;

public class AcquDiagEditPart extends DiagEditPart
{
    public AcquDiagEditPart()
    {
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        super.propertyChange(evt);
        // Every AcquDiagData setter fires this one property name, so any change to the area, the
        // flags or the widths triggers a full re-read here.
        if(evt.getPropertyName().equals(AcquDiagData.PRO_DEFAULT))
            refreshVisuals();
    }

    public Figure getPrimaryFigure()
    {
        if(primaryFigure == null)
            primaryFigure = new AcquDiagFigure();
        return primaryFigure;
    }

    public void refreshVisuals()
    {
        AcquDiagData diagData = (AcquDiagData)getModel();
        NmrDPLog.proLogger().debug("refreshVisuals AcquDiagFigure.");
        AcquDiagFigure figure = (AcquDiagFigure)getPrimaryFigure();
        // Spectrum data sends the three widths and otherwise the area is sent, so the figure keeps
        // its previous values for whichever set is not copied.
        if(diagData.isSpec())
        {
            figure.setShowSpecRes(diagData.isShowSpecRes());
            figure.setHalfWidth(diagData.getHalfWidth());
            figure.setMilliFiveWidth(diagData.getMilliFiveWidth());
            figure.setMilliOneWidth(diagData.getMilliOneWidth());
            figure.setShowFidArea(diagData.isShowFidArea());
        } else
        {
            figure.setFidArea(diagData.getFidArea());
            figure.setShowFidArea(diagData.isShowFidArea());
            figure.setShowSpecRes(diagData.isShowSpecRes());
        }
        super.refreshVisuals();
    }
}
