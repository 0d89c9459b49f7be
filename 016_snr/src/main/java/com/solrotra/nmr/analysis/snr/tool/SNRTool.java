/*
 * Lets the user drag across a spectrum to pick a signal region first and then a noise region for a
 * signal-to-noise calculation. While the mouse moves, a red vertical pivot line follows it. While
 * dragging, a red two-line figure marks the span, clipped to the feedback layer. The span's edges
 * are converted to ppm and Hz and written into the shared SNRFigHandler's ppms array. On release
 * the span becomes a fixed signal figure, or a noise figure once a signal exists, and listeners
 * get a property change carrying the ppms array.
 */
package com.solrotra.nmr.analysis.snr.tool;

import com.solrotra.nmr.analysis.snr.handlers.SNRFigHandler;
import com.solrotra.nmr.analysis.snr.ui.ISNRConstants;
import com.solrotra.nmr.analysis.snr.ui.SNRUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.PivotLineFigure;
import com.solrotra.nmr.process.common.ui.figures.TwoLineTipFigure;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.diagram.tool.FeedbackTool;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.swt.widgets.Control;

/**
 * SNR signal and noise region selection tool
 *
 */
public class SNRTool extends FeedbackTool
{
	/**
	 * Property names fired on release; the old value is null, so PropertyChangeSupport does not
	 * drop the event as unchanged.
	 */
	public static final String PRO_SIGNAL = "Signal"; //$NON-NLS-1$
	public static final String PRO_NOISE = "Noise"; //$NON-NLS-1$

	private PivotLineFigure pivotLineFigure;

	private TwoLineTipFigure selectionFigure;

	/**
	 * Set by the first drag step and cleared only when a release creates a figure or on reset, so
	 * a click without a drag creates nothing.
	 */
	private boolean selected = false;

	protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	/**
	 * Holds the ppms array and the fixed figures. Null unless the active editor's process UI is an
	 * SNRUI or setSnrFigHandler is called; then drags store no values and release only logs an
	 * error.
	 */
	private SNRFigHandler snrFigHandler = null;

	public SNRTool()
	{
		selectionFigure = new TwoLineTipFigure();
		selectionFigure.setDefaultColor(ColorConstants.red);

		pivotLineFigure = new PivotLineFigure(ColorConstants.red);
		
		// set snr figure handler
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor != null && editor.getProcessUI() instanceof SNRUI){
			snrFigHandler = ((SNRUI)editor.getProcessUI()).getSnrFigHandler();
		}
	}
	
	@Override
	protected String getCommandName()
	{
		return "selection"; //$NON-NLS-1$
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
		SelectionRequest request = (SelectionRequest) getTargetRequest();
		request.setLocation(getLocation());
	}

	@Override
	public void performHandleDown(int drawing)
	{
		
	}

	@Override
	protected void performExited()
	{
		// Only the pivot line is hidden here; the selection figure is removed by performHandleUp.
		removeFeedback(pivotLineFigure);
	}

	/**
	 * 
	 * @return the rectangle spanned by the drag start and the current location
	 */
	private Rectangle getSelectionRectangle()
	{
		// Passes the point with the smaller x first, so a right-to-left drag gives the same span
		// as a left-to-right one: start x=200 and current x=120 give a rectangle starting at 120.
		if (getStartLocation().x > getLocation().x)
		{
			return new Rectangle(getLocation(), getStartLocation());
		}
		else
		{
			return new Rectangle(getStartLocation(), getLocation());
		}
	}

	@Override
	public void performDragInProgress()
	{
		if (isIllustration())
			return;

		Figure feedback = getFeedback();
		if (feedback == null)
			return;

		this.selected = true;

		Rectangle rect = getSelectionRectangle();

		addFeedback(selectionFigure);
		// Converts the absolute mouse rectangle into relative coordinates before it is clipped
		// against the feedback bounds.
		selectionFigure.translateToRelative(rect);

		// The span always covers the full feedback height; only its x extent comes from the mouse.
		rect.y = feedback.getBounds().y;
		rect.height = feedback.getBounds().height;

		int maxX = feedback.getBounds().x + feedback.getBounds().width;

		// Clips both ends to the feedback layer. With bounds x=10 and width=100, maxX=110. A rect
		// with x=100 and width=30 gets width 9, ending at 109. A rect with x=5 and width=20
		// becomes x=10 with width 15.
		if (rect.x + rect.width > maxX)
		{
			rect.width = maxX - rect.x - 1;
		}

		if (rect.x < feedback.getBounds().x)
		{
			rect.width = rect.x + rect.width - feedback.getBounds().x;
			rect.x = feedback.getBounds().x;
		}

		selectionFigure.setStartX(rect.x);
		selectionFigure.setEndX(rect.getBottomRight().x);

		selectionFigure.setBounds(getFeedback().getBounds());

		DiagEditPart dep = getDiagEditPart();
		DiagFigure diagFigure = (DiagFigure) dep.getPrimaryFigure();
		DiagData dd = (DiagData) dep.getModel();

		float startPPM = 0, endPPM = 0;
		float startHz = 0, endHz = 0;

		// Edges are read as axis values in the diagram's unit, with kHz and MHz scaled to Hz; any
		// other unit leaves all four values at zero.
		if (dd.getxUnit().equals("ppm")) //$NON-NLS-1$
		{
			startPPM = DiagDataUtils.getXValueByLocation(dd, rect.getTopLeft(), diagFigure.getBounds());
			endPPM = DiagDataUtils.getXValueByLocation(dd, rect.getBottomRight(), diagFigure.getBounds());
		}
		else if (dd.getxUnit().equals("Hz")) //$NON-NLS-1$
		{
			startHz = DiagDataUtils.getXValueByLocation(dd, rect.getTopLeft(), diagFigure.getBounds());
			endHz = DiagDataUtils.getXValueByLocation(dd, rect.getBottomRight(), diagFigure.getBounds());
		}
		else if (dd.getxUnit().equals("KHz")) //$NON-NLS-1$
		{
			startHz = DiagDataUtils.getXValueByLocation(dd, rect.getTopLeft(), diagFigure.getBounds()) * 1e3f;
			endHz = DiagDataUtils.getXValueByLocation(dd, rect.getBottomRight(), diagFigure.getBounds()) * 1e3f;
		}
		else if (dd.getxUnit().equals("MHz")) //$NON-NLS-1$
		{
			startHz = DiagDataUtils.getXValueByLocation(dd, rect.getTopLeft(), diagFigure.getBounds()) * 1e6f;
			endHz = DiagDataUtils.getXValueByLocation(dd, rect.getBottomRight(), diagFigure.getBounds()) * 1e6f;
		}

		// Only one pair was filled above; the other is derived from it with the diagram's base
		// frequency frqb.
		if (startHz == 0 && endHz == 0)
		{
			startHz = UnitConverter.ppmToHz(startPPM, dd.getFrqb());
			endHz = UnitConverter.ppmToHz(endPPM, dd.getFrqb());
		}
		else if (startPPM == 0 && endPPM == 0)
		{
			startPPM = UnitConverter.hzToPPM(startHz, dd.getFrqb());
			endPPM = UnitConverter.hzToPPM(endHz, dd.getFrqb());
		}

		if (snrFigHandler != null)
		{
			// Signal slots are filled until a signal figure exists, then noise slots; once both
			// figures exist a drag only shows its span.
			if (snrFigHandler.getSignalFigure() == null)
			{
				snrFigHandler.getPpms()[ISNRConstants.LSIGNAL_ID] = startPPM;
				snrFigHandler.getPpms()[ISNRConstants.RSIGNAL_ID] = endPPM;
			}
			else if (snrFigHandler.getNoiseFigure() == null)
			{
				snrFigHandler.getPpms()[ISNRConstants.LNOISE_ID] = startPPM;
				snrFigHandler.getPpms()[ISNRConstants.RNOISE_ID] = endPPM;
			}
		}

		// Show the selection width in the tooltip
		StringBuilder sb = new StringBuilder("Width = "); //$NON-NLS-1$
		// Width is the left-edge value minus the right-edge value, to two decimals; release copies
		// this tip into the fixed figure.
		sb.append(MathUtils.getStrForNDecimal(startPPM - endPPM, 2)).append(" ppm / "); //$NON-NLS-1$
		sb.append(MathUtils.getStrForNDecimal(startHz - endHz, 2)).append(" Hz"); //$NON-NLS-1$
		selectionFigure.setTip(sb.toString());
		selectionFigure.validate();
	}

	@Override
	public void performHandleUp()
	{
		if (isIllustration())
			return;

		// Feedback is removed before the handler check, so it disappears even when the handler is
		// missing.
		updateTargetRequest();
		unlockTargetEditPart();
		removeFeedback(selectionFigure);
		
		if (snrFigHandler == null) 
		{
			NmrDPLog.proLogger().error("SNRFigHandler = null"); //$NON-NLS-1$
			return;
		}

		if (selected)
		{
			// The handler's ppms already hold this span's values from the last drag step, so the
			// event passes them as they are.
			if (snrFigHandler.getSignalFigure() == null)
			{
				TwoLineTipFigure signalFigure = new TwoLineTipFigure();
				signalFigure.setBounds(getFeedback().getBounds());
				signalFigure.setStartX(selectionFigure.getStartX());
				signalFigure.setEndX(selectionFigure.getEndX());
				signalFigure.setTip("Signal " + selectionFigure.getTip()); //$NON-NLS-1$
				signalFigure.validate();

				snrFigHandler.setSignalFigure(signalFigure);
				this.selected = false;

				firePropertyChange(PRO_SIGNAL, null, snrFigHandler.getPpms());
			}
			else if (snrFigHandler.getNoiseFigure() == null)
			{
				TwoLineTipFigure noiseFigure = new TwoLineTipFigure();
				noiseFigure.setBounds(getFeedback().getBounds());
				noiseFigure.setStartX(selectionFigure.getStartX());
				noiseFigure.setEndX(selectionFigure.getEndX());
				noiseFigure.setTip("Noise " + selectionFigure.getTip()); //$NON-NLS-1$
				noiseFigure.validate();

				snrFigHandler.setNoiseFigure(noiseFigure);
				this.selected = false;

				firePropertyChange(PRO_NOISE, null, snrFigHandler.getPpms());
			}
		}
	}

	/**
	 * Reset selected figure
	 */
	public void resetSelectedFigure()
	{
		// Also drops a pending selection so the next release cannot turn an old drag into a
		// figure.
		removeAllFeedbacks();

		if (snrFigHandler != null)
		{
			snrFigHandler.removeFeedbacks();
		}

		this.selected = false;
	}

	/**
	 * Remove all feedbacks
	 */
	private void removeAllFeedbacks()
	{
		removeFeedback(pivotLineFigure);
		removeFeedback(selectionFigure);
	}

	/**
	 * When isNeedClear() returns false, the feedback stays and super.deactivate is not called.
	 */
	@Override
	public void deactivate()
	{
		// clear feedbacks before deactivating
		if (isNeedClear())
		{
			removeAllFeedbacks();
			super.deactivate();
		}
	}
	
	@Override
	public void performHandleMove()
	{
		if (isIllustration())
			return;
		
		// Removing and re-adding redraws the line at each move; the 1x1 rectangle only carries the
		// mouse point through the coordinate translation.
		if (this.getFeedback() != null){	
			removeFeedback(this.pivotLineFigure);
			Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
			addFeedback(this.pivotLineFigure);
			pivotLineFigure.translateToRelative(rt);
			pivotLineFigure.setX(rt.getTopLeft().x);
			pivotLineFigure.setBounds(this.getFeedback().getBounds());
			pivotLineFigure.validate();
		}
	}

	@Override
	protected void reactivate()
	{
		// The viewer from before the deactivate/activate cycle is restored only if its control
		// still exists and has focus.
		EditPartViewer viewer = getCurrentViewer();
		super.deactivate();
		activate();

		if (viewer != null)
		{
			Control c = viewer.getControl();
			if (c != null && !c.isDisposed() && c.isFocusControl())
				setViewer(viewer);
		}
	}

	public void firePropertyChange(String prop, Object oldValue, Object newValue)
	{
		listeners.firePropertyChange(prop, oldValue, newValue);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.addPropertyChangeListener(listener);
	}
	
	public DPSelectionTool.ToolType getToolType()
	{
		return DPSelectionTool.ToolType.Radio;
	}

	/**
	 * Replaces the handler found at construction; later drags and releases use this one.
	 */
	public void setSnrFigHandler(SNRFigHandler snrFigHandler)
	{
		this.snrFigHandler = snrFigHandler;
	}
}
