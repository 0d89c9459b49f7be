/*
 * Top-level diagram edit part for a pulse sequence. It builds the root figure, which holds a color
 * legend, a label container, a stacked content pane, a blue name label and a property text figure,
 * all placed by SequenceLayout through Rectangle constraints. Between activate and deactivate it
 * listens to three sources. Resizing the viewer's SWT control revalidates the content pane. The
 * viewer's "zoom level", "shift channel" and "property value" properties adjust the layout or the
 * property text. Preference store changes recolor the legend. Child views are sorted so the
 * channels pane precedes the slices pane, and the name label follows the Sequence name through EMF
 * notifications.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.sequence.Channels;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.PhaseTables;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.Slices;
import com.solrotra.nmr.sequence.core.edit.policies.SequenceCanonicalEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SequenceItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.LegendFigure;
import com.solrotra.nmr.sequence.core.figures.PaneContainerFigure;
import com.solrotra.nmr.sequence.core.figures.PropertyFigure;
import com.solrotra.nmr.sequence.core.layout.LabelLayout;
import com.solrotra.nmr.sequence.core.layout.SequenceLayout;
import com.solrotra.nmr.sequence.core.util.TypographyUtil;
import com.solrotra.nmr.sequence.preference.PreferencePlugin;
import com.solrotra.nmr.sequence.preference.util.PreferencesUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.gef.tools.DeselectAllTracker;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.tools.DragEditPartsTrackerEx;
import org.eclipse.gmf.runtime.notation.Shape;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

public class SequenceEditPart extends DiagramEditPart implements
		ControlListener, PropertyChangeListener, IPropertyChangeListener
{
    public static final String MODEL_ID = "Sequence";
    public static final int VISUAL_ID = 1000;
    /**
     * Stays true when the one-argument constructor is used; it is read back only through
     * isEditable.
     */
    private boolean editable = true;

    /**
     * Created lazily by getContentPane and shared by createFigure and the resize, zoom and shift
     * handlers, which each revalidate this same instance.
     */
    private IFigure contentPane;
    private Figure labelContainerFigure;
    /**
     * Assigned in createFigure, which must run before handleNotificationEvent sets its text on a
     * name change.
     */
    private Label pulseSequenceNameLabel;
    private PropertyFigure propertyFigure;
    private LegendFigure legendFigure;

    public SequenceEditPart(View view)
    {
        super(view);
    }

    public SequenceEditPart(View view, boolean editAble)
    {
        this(view);
        this.editable = editAble;
    }

    public void activate()
    {
        super.activate();

        // Removing before adding keeps a repeated activate from registering this part on the
        // control or the viewer twice.
        getViewer().getControl().removeControlListener(this);
        getViewer().getControl().addControlListener(this);
        getViewer().removePropertyChangeListener(this);
        getViewer().addPropertyChangeListener(this);
        // Feeds color preference changes to the JFace propertyChange overload, which refreshes the
        // legend.
        PreferencePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);

    }

    public void deactivate()
    {
        super.deactivate();
        getViewer().getControl().removeControlListener(this);
        getViewer().removePropertyChangeListener(this);
        PreferencePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
    }

    protected void createDefaultEditPolicies()
    {
        super.createDefaultEditPolicies();
        // Both policies are registered under string role keys; a later install with the same key
        // would replace them.
        installEditPolicy("Canonical",
                new SequenceCanonicalEditPolicy());
        installEditPolicy("SemanticPolicy", new SequenceItemSemanticEditPolicy());
        // Removes the inherited popup bar and layout policies by their role keys, so the diagram
        // surface gets neither.
        removeEditPolicy("PopupBarEditPolicy");
        removeEditPolicy("LayoutEditPolicy");
    }

    /**
     * Visible child views, with the channels pane ordered before the slices pane.
     */
    @SuppressWarnings("unchecked")
    protected List<View> getModelChildren()
    {
        Object model = getModel();
        if (model == null || !(model instanceof View))
        {
            return Collections.emptyList();
        }
        // Copies into a new ArrayList, so sorting never reorders the list returned by
        // getVisibleChildren.
        List<View> result = new ArrayList<View>(((View) model).getVisibleChildren());
        // Only a pair of Shape views whose elements are Channels and Slices is ordered, and every
        // other pair compares as 0. For example, the order [slices view, channels view] becomes
        // [channels view, slices view].
        Collections.sort(result, new Comparator<View>()
        {
            @Override
            public int compare(View o1, View o2)
            {
                if (o1 instanceof Shape && o2 instanceof Shape)
                {
                    EObject e1 = o1.getElement();
                    EObject e2 = o2.getElement();
                    if (e1 instanceof Channels && e2 instanceof Channels)
                    {
                        return 0;
                    }
                    if (e1 instanceof Channels && e2 instanceof Slices)
                    {
                        return -1;
                    }
                    if (e1 instanceof Slices && e2 instanceof Channels)
                    {
                        return 1;
                    }
                }
                return 0;
            }
        });
        return result;
    }

    public IFigure getContentPane()
    {

        if (contentPane == null)
        {
            // StackLayout lets each child fill the pane's client area, so the slices and channels
            // panes overlap in the same region.
            contentPane = new PaneContainerFigure();
            contentPane.setLayoutManager(new StackLayout());
        }
        return contentPane;
    }

    public Label getPulseSequenceNameLabel()
    {
        return pulseSequenceNameLabel;
    }

    protected IFigure createFigure()
    {
        IFigure figure = super.createFigure();

        // When the superclass yields no figure, none of the children below are built.
        if (figure == null)
        {
            return null;
        }
        figure.addMouseListener(new MouseListener()
        {
            @Override
            public void mousePressed(MouseEvent me)
            {
                // Clearing the viewer property makes the viewer call propertyChange here when the
                // stored value changes, and that call empties the property figure's text.
                getViewer().setProperty("property value", "");
            }

            @Override
            public void mouseReleased(MouseEvent me)
            {
            }

            @Override
            public void mouseDoubleClicked(MouseEvent me)
            {
            }
        });

        // Each child added below gets a Rectangle constraint with -1 width and height, which
        // SequenceLayout reads when placing it.
        figure.setLayoutManager(new SequenceLayout());
        LegendFigure legendFigure = getLegendFigure();
        figure.add(legendFigure);
        figure.setConstraint(legendFigure, new Rectangle(0, 10, -1, -1));

        // This call to getContentPane creates the pane before it is added on the next line. The
        // label container is constrained by the pane's bounds at that moment.
        figure.add(getLabelFigure(), getContentPane().getBounds());
        figure.add(getContentPane());

        pulseSequenceNameLabel = new Label();
        if (pulseSequenceNameLabel != null)
        {

            // This cast assumes the view's element is a Sequence.
            pulseSequenceNameLabel.setText(((Sequence) ((View) getModel()).getElement()).getName());
            pulseSequenceNameLabel.setFont(TypographyUtil.getSPNameLabelFont());
            pulseSequenceNameLabel.setForegroundColor(ColorConstants.blue);
            figure.add(pulseSequenceNameLabel);
            figure.setConstraint(pulseSequenceNameLabel, new Rectangle(20, 10, -1, -1));
        }

        PropertyFigure propertyFigure = getPropertyFigure();
        if (propertyFigure != null)
        {
            figure.add(propertyFigure);
            figure.setConstraint(propertyFigure, new Rectangle(10, 10, -1, -1));
        }
        return figure;
    }

    private LegendFigure getLegendFigure()
    {
        if (legendFigure == null)
        {
            legendFigure = new LegendFigure(PreferencesUtil.getTimeSColor(),
                    PreferencesUtil.getTimeMSColor(), PreferencesUtil.getTimeUSColor(),
                    PreferencesUtil.getTimeNSColor(), PreferencesUtil.getPhaseColor(),
                    PreferencesUtil.getPowerColor());
        }
        return legendFigure;
    }

    private PropertyFigure getPropertyFigure()
    {

        if (propertyFigure == null)
        {
            propertyFigure = new PropertyFigure("");
        }
        return propertyFigure;
    }

    /**
     * 处理相位表，返回字符串;
     *
     */
    public String phaseTableToString()
    {
        // Builds "name:" followed by "id = value " for each phase table. For example, a sequence
        // "seq" with tables p1=0 and p2=90 gives "seq:p1 = 0 p2 = 90 " with a trailing space, and
        // a sequence with no tables gives just "seq:".
        Sequence sequence = (Sequence) ((View) getModel()).getElement();

        String phase = sequence.getName() + ":";

        if (sequence != null)
        {
            PhaseTables phaseTables = sequence.getPhaseTables();
            if (phaseTables != null)
            {
                List<PhaseTable> phaseTableList = phaseTables.getPhaseTable();
                if (phaseTableList != null)
                {
                    for (PhaseTable phaseTable : phaseTableList)
                    {
                        phase +=
                                phaseTable.getId() + " = " + phaseTable.getValue()
                                        + " ";
                    }
                    return phase;
                }

            }
        }

        return phase;
    }

    @Override
    protected void handleNotificationEvent(Notification event)
    {
        super.handleNotificationEvent(event);
        // Only a change to the Sequence name feature updates the label, and the label takes the
        // notification's new string value.
        if (SequencePackage.eINSTANCE.getSequence_Name().equals(event.getFeature()))
        {
            pulseSequenceNameLabel.setText(event.getNewStringValue());
        }
    }

    public Figure getLabelFigure()
    {
        if (this.labelContainerFigure == null)
        {
            this.labelContainerFigure = new Figure();
            this.labelContainerFigure.setLayoutManager(new LabelLayout());
        }

        return labelContainerFigure;
    }

    /**
     * Looks up the child by semantic hint SlicesEditPart.VISUAL_ID;
     * returns null when it is absent or of another type.
     */
    public SlicesEditPart getSlicePaneEditPart()
    {
        SlicesEditPart slicesEditPart = null;
        // A GMF semantic hint is the child's visual ID as a string. The instanceof test below
        // turns a child of another type into null.
        IGraphicalEditPart editPart =
                getChildBySemanticHint(String.valueOf(SlicesEditPart.VISUAL_ID));
        if (editPart != null)
        {
            if (editPart instanceof SlicesEditPart)
            {
                slicesEditPart = (SlicesEditPart) editPart;
            }
        }

        return slicesEditPart;
    }

    /**
     * Same lookup with hint ChannelsEditPart.VISUAL_ID.
     */
    public ChannelsEditPart geChannelsEditPart()
    {
        ChannelsEditPart channelsEditPart = null;
        IGraphicalEditPart editPart =
                getChildBySemanticHint(String.valueOf(ChannelsEditPart.VISUAL_ID));
        if (editPart != null)
        {
            if (editPart instanceof ChannelsEditPart)
            {
                channelsEditPart = (ChannelsEditPart) editPart;
            }
        }

        return channelsEditPart;
    }

    @Override
    public void controlMoved(ControlEvent e)
    {

    }

    @Override
    public void controlResized(ControlEvent e)
    {
        // Revalidation makes the layout run again after the control changes size.
        getContentPane().revalidate();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("zoom level"))
        {
            LayoutManager layoutManager = this.getFigure().getLayoutManager();
            if (layoutManager == null)
            {
                return;
            }
            if (layoutManager instanceof SequenceLayout)
            {
                ((SequenceLayout) layoutManager).setZoom(Double.valueOf(evt.getNewValue().toString()));
                getContentPane().revalidate();
            }
        }
        else if (evt.getPropertyName().equals("property value"))
        {

            // This cast requires the property's value to be a String. A figure-level mouse press
            // sets the value to "".
            getPropertyFigure().setPropertyText((String) evt.getNewValue());
        }
        else if (evt.getPropertyName().equals("shift channel"))
        {
            LayoutManager layoutManager = this.getFigure().getLayoutManager();
            if (layoutManager == null)
            {
                return;
            }
            if (layoutManager instanceof SequenceLayout)
            {
                // A String value resets the shift. Any other value is parsed as an integer through
                // toString; for example, Integer 20 gives setShift(20).
                if (evt.getNewValue() instanceof String)
                {
                    // 重新偏移
                    ((SequenceLayout) layoutManager).resetShift();
                }
                else
                {
                    ((SequenceLayout) layoutManager).setShift(Integer.valueOf(evt.getNewValue()
                            .toString()));
                }
                getContentPane().revalidate();
            }
        }
    }

    @Override
    public DragTracker getDragTracker(Request req)
    {
        // Right mouse button deselects everything
        if (req instanceof SelectionRequest
                && ((SelectionRequest) req).getLastButtonPressed() == 3)
        {
            return new DeselectAllTracker(this);
        }

        // Any other request gets GMF's drag tracker for this part.
        return new DragEditPartsTrackerEx(this);
    }

    @Override
    public void propertyChange(
            org.eclipse.jface.util.PropertyChangeEvent event)
    {
        // getLegendFigure creates the legend if needed, so a preference change that arrives before
        // createFigure still updates a figure.
        LegendFigure legendFigure = this.getLegendFigure();
        if (legendFigure == null)
        {
            return;
        }

        // Each preference key refreshes one legend color from PreferencesUtil. Keys not listed
        // here are ignored.
        switch (event.getProperty())
        {
            case "sTime":
                legendFigure.setsColor(PreferencesUtil.getTimeSColor());
                break;
            case "msTime":
                legendFigure.setMsColor(PreferencesUtil.getTimeMSColor());
                break;
            case "usTime":
                legendFigure.setUsColor(PreferencesUtil.getTimeUSColor());
                break;
            case "nsTime":
                legendFigure.setNsColor(PreferencesUtil.getTimeNSColor());
                break;
            case "phase":
                legendFigure.setPhaseColor(PreferencesUtil.getPhaseColor());
                break;
            case "power":
                legendFigure.setPowerColor(PreferencesUtil.getPowerColor());
                break;
        }
    }

    /**
     * @return the editable
     */
    public boolean isEditable()
    {
        return editable;
    }

}
