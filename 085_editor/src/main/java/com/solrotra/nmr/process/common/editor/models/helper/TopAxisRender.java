/*
 * Keeps the top axis figure's colours and visibility in step with property change events. Each
 * event whose name matches one of the three keys below updates the inherited foreground,
 * background or visible setting, and initRenderConfig sets the starting state.
 */
package com.solrotra.nmr.process.common.editor.models.helper;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import java.beans.PropertyChangeSupport;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;

/**
 * The render of figure of top axis.
 */
public class TopAxisRender extends FigureRender {
    public static final String FORE_COLOR = "TopAxisForecolor"; //$NON-NLS-1$
    public static final String BACK_COLOR = "TopAxisBackcolor"; //$NON-NLS-1$
    public static final String VISIBLE = "TopAxisVisible"; //$NON-NLS-1$

    public TopAxisRender(PropertyChangeSupport changeSupport) {
        super(changeSupport);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        switch (event.getProperty()) {
        case FORE_COLOR:
            // The new value must be an RGB, which ResourcesBuffer turns into a Color; any other
            // type fails the cast.
            setForegroundColor(ResourcesBuffer.getColor((RGB)event.getNewValue()));
            break;
        case BACK_COLOR:
            setBackgroundColor(ResourcesBuffer.getColor((RGB)event.getNewValue()));
            break;
        case VISIBLE:
            // A null new value fails when it is unboxed to a boolean.
            setVisible((Boolean)event.getNewValue());
        default:
            break;
        }
    }

    @Override
    protected void initRenderConfig() {
        setForegroundColor(ColorConstants.black);
        setBackgroundColor(ColorConstants.white);
        // The axis starts hidden until a VISIBLE event carries true.
        setVisible(false);
    }
    

}
