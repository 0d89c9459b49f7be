/*
 * Edit part for one time slice of the sequence diagram: it holds element children, draws them in a
 * SliceFigure and ties each element to the rest of the diagram. When an element is added, several
 * things happen: its two labels go into the label figure of the SequenceEditPart at the root
 * contents, its figure is set to the channel named in its model, it becomes a channel-change
 * listener of the viewer, and it is registered with the matching ChannelEditPart. Removing an
 * element, or the slice itself, takes those labels back out of that shared label figure. The
 * figure's per-channel decon values are read once when the figure is created. After that, the
 * parent SlicesEditPart pushes any changes into the figure.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.Element;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.edit.policies.ElementNonResizableEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SequenceElementDragDropEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SliceCanonicalEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SliceCreationEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SliceItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.SliceFigure;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.util.PropertyChangeEvent;

public class SliceEditPart extends AbstractSequenceEditPart {

  public final static int VISUAL_ID = 3004;

  public SliceEditPart(View view) {
    super(view);
  } // SliceEditPart

  public SliceEditPart(View view, boolean isEditable, NmrDataID nmrDataID) {
    super(view, isEditable);
    // Only this constructor sets nmrDataId, which createFigure uses to look up the active
    // acquisition parameter set.
    this.nmrDataId = nmrDataID;
  } // SliceEditPart

  /**
   * Editable slices get creation, semantic, drag-drop and canonical policies, plus the layout
   * policy built below; the read-only variant adds only the canonical policy to the superclass's
   * set.
   */
  @Override
  protected void createEditAbleEditPolicies() {
    installEditPolicy("CreationPolicy", new SliceCreationEditPolicy(
        SequenceVisualIDRegistry.TYPED_INSTANCE));

    installEditPolicy("SemanticPolicy",
        new SliceItemSemanticEditPolicy());

    installEditPolicy("DragDropPolicy",
        new SequenceElementDragDropEditPolicy());

    installEditPolicy("Canonical",
        new SliceCanonicalEditPolicy());

    installEditPolicy(EditPolicy.LAYOUT_ROLE, createLayoutEditPolicy());
  } // createEditAbleEditPolicies

  @Override
  protected void createCannotBeEditedEditPolicies() {
    super.createCannotBeEditedEditPolicies();

    installEditPolicy("Canonical",
        new SliceCanonicalEditPolicy());
  } // createCannotBeEditedEditPolicies

  @SuppressWarnings("restriction")
  protected LayoutEditPolicy createLayoutEditPolicy() {
    org.eclipse.gmf.runtime.diagram.ui.editpolicies.LayoutEditPolicy lep = new org.eclipse.gmf.runtime.diagram.ui.editpolicies.LayoutEditPolicy() {

      @Override
      protected EditPolicy createChildEditPolicy(EditPart child) {
        // A child keeps any primary drag policy it already has. Only a child without one gets an
        // ElementNonResizableEditPolicy, so elements inside a slice cannot be resized through this
        // layout.
        EditPolicy result = child
            .getEditPolicy(org.eclipse.gef.EditPolicy.PRIMARY_DRAG_ROLE);
        if (result == null) {
          result = new ElementNonResizableEditPolicy();
        } // if
        return result;
      } // createChildEditPolicy

      // Returning null means this layout policy contributes no command for moving or creating
      // children; such requests get nothing from it and depend on the other installed policies.
      protected Command getMoveChildrenCommand(Request request) {
        return null;
      } // getMoveChildrenCommand

      protected Command getCreateCommand(CreateRequest request) {
        return null;
      } // getCreateCommand

    };
    return lep;
  } // createLayoutEditPolicy

  /**
   * A slice holds elements only: slices and control slices dragged over it are left to its
   * container, which puts them before or after it.
   */
  @Override
  public EditPart getTargetEditPart(Request request) {
    // Only the first part in the request is checked, so a mixed drag is judged by whichever part
    // comes first. Returning null lets GEF's target search pass this slice by and go on to another
    // edit part.
    if (request instanceof ChangeBoundsRequest && !(((ChangeBoundsRequest) request)
        .getEditParts().get(0) instanceof AbstractElementEditPart)) {
      return null;
    } // if
    return super.getTargetEditPart(request);
  } // getTargetEditPart

  @Override
  protected void addChild(EditPart child, int index) {
    // By the time super.addChild returns, GEF has already set this slice as the child's parent and
    // called addChildVisual, so the labels and figure channel are in place before the channel
    // registration below.
    super.addChild(child, index);
    if (child instanceof AbstractElementEditPart) {
      RootEditPart root = getRoot();
      if (root == null) {
        return;
      }

      // The root's first child must be a SequenceEditPart, since the cast below fails otherwise. A
      // missing root or empty root children end the method with the element registered with no
      // channel.
      List<EditPart> list = root.getChildren();
      if (list == null || list.isEmpty()) {
        return;
      }

      // Register the element with the edit part of its channel.
      EditPart container = list.get(0);
      ChannelsEditPart channelsEditPart = ((SequenceEditPart) container)
          .geChannelsEditPart();
      if (channelsEditPart == null) {
        return;
      }

      // Here, it is immediately after a element being in the Slice. They may be in a wrong channel.
      View view = (View) child.getModel();
      // The channel id comes from the semantic model, not from where the figure was dropped. If no
      // ChannelEditPart has this id, the element keeps the id but is not added to any channel.
      String id = ((Element) view.getElement()).getChannel();
      ((AbstractElementEditPart) child).setChannelId(id);
      ChannelEditPart channelEditPart = channelsEditPart
          .getChannelEditPartByID(id);
      if (channelEditPart != null) {
        channelEditPart.addElementEditParts((AbstractElementEditPart) child);
      } // if
    } // if
  } // addChild

  @Override
  protected void removeChild(EditPart child) {
    // Only the superclass removal runs here; GEF's removeChild calls removeChildVisual, which
    // takes the element's labels out.
    super.removeChild(child);

    if (child instanceof AbstractElementEditPart) {

    } // if

  } // removeChild

  @Override
  protected void addChildVisual(EditPart childEditPart, int index) {
    super.addChildVisual(childEditPart, index);

    // The viewer must be a SequenceDiagramGraphicalViewer here, because this cast is not guarded
    // the way addChannelChangeListener guards it.
    if (childEditPart instanceof AbstractElementEditPart) {
      ((SequenceDiagramGraphicalViewer) getViewer())
          .addChannelChangeListener((AbstractElementEditPart) childEditPart);

      // Labels will be added to the figure of sequence in order.

      SequenceEditPart sequenceEditPartRoot = (SequenceEditPart) getRoot()
          .getContents();
      // The label figure belongs to the SequenceEditPart at the root contents, not to this slice,
      // so element labels live outside the slice figure and must be removed explicitly later.
      Figure figureLabelsAreaCopy = sequenceEditPartRoot.getLabelFigure();

      if (figureLabelsAreaCopy != null) {
        // The bottom label is added before the top label; draw2d paints later children over
        // earlier ones, so where the two overlap the top label is drawn above.
        figureLabelsAreaCopy.add(
            ((AbstractElementEditPart) childEditPart).getBottomLabel(),
            new Rectangle(0, 0, -1, -1));
        figureLabelsAreaCopy.add(
            ((AbstractElementEditPart) childEditPart).getTopLabel(),
            new Rectangle(0, 0, -1, -1));
      } // if

      // Redraw the added element on the right channel.
      View view = (View) childEditPart.getModel();
      String id = ((Element) view.getElement()).getChannel();
      ((ElementFigure) ((AbstractElementEditPart) childEditPart).getFigure())
          .setChannel(id);
    } // if

  } // addChildVisual

  @Override
  protected void removeChildVisual(EditPart childEditPart) {
    // This is the reverse of addChildVisual for the two labels; a missing label figure leaves them
    // untouched.
    super.removeChildVisual(childEditPart);

    if (childEditPart instanceof AbstractElementEditPart) {

      SequenceEditPart sequenceEditPartRoot = (SequenceEditPart) getRoot()
          .getContents();
      Figure figureLabelsAreaCopy = sequenceEditPartRoot.getLabelFigure();

      if (figureLabelsAreaCopy != null) {
        figureLabelsAreaCopy
            .remove(((AbstractElementEditPart) childEditPart).getBottomLabel());
        figureLabelsAreaCopy
            .remove(((AbstractElementEditPart) childEditPart).getTopLabel());
      } // if

    } // if

  } // removeChildVisual

  @Override
  protected IFigure createFigure() {

    // Each decon parameter maps to one channel id, ChannelType.F's text followed by a number:
    // decon gives 1, decon1 gives 2, decon2 gives 3, decon3 gives 4. A null parameter set, or a
    // parameter that is absent, leaves that channel's value unset on the new figure.
    SliceFigure slicesFigure = new SliceFigure();

    ParameterSet paraSet = SequenceCorePlugin.getInstance().getParameterSet(
        nmrDataId, CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
    if (paraSet != null) {
      if (paraSet.contains("decon")) {
        Parameter para = paraSet.getParameter("decon");
        if (para != null) {
          slicesFigure.setChannelIdAndDecon(ChannelType.F.toString() + "1",
              para.getStringValue());
        } // if
      } // if

      if (paraSet.contains("decon1")) {
        Parameter para = paraSet.getParameter("decon1");
        if (para != null) {
          slicesFigure.setChannelIdAndDecon(ChannelType.F.toString() + "2",
              para.getStringValue());
        } // if
      } // if

      if (paraSet.contains("decon2")) {
        Parameter para = paraSet.getParameter("decon2");
        if (para != null) {
          slicesFigure.setChannelIdAndDecon(ChannelType.F.toString() + "3",
              para.getStringValue());
        } // if
      } // if

      if (paraSet.contains("decon3")) {
        Parameter para = paraSet.getParameter("decon3");
        if (para != null) {
          slicesFigure.setChannelIdAndDecon(ChannelType.F.toString() + "4",
              para.getStringValue());
        } // if
      } // if
    } // if

    return slicesFigure;
  } // createFigure

  @Override
  public void setParent(EditPart parent) {
    // GEF calls setParent(null) when this slice is removed from its container. That path does not
    // call removeChildVisual for the slice's own elements, so their labels in the shared label
    // figure are taken out here instead.
    super.setParent(parent);
    if (parent == null) {
      removeElement();
    } // if
  } // setParent

  private void removeElement() {
    // Both labels are removed from the bottom label's parent, on the rule that an element's two
    // labels share one parent figure. A null parent means the labels are already detached, and
    // that element is skipped.
    List<AbstractEditPart> list = getChildren();
    if (list != null) {
      Iterator<AbstractEditPart> part = list.iterator();
      while (part.hasNext()) {
        AbstractEditPart editPart = part.next();
        if (editPart instanceof AbstractElementEditPart) {
          Figure parent = (Figure) ((AbstractElementEditPart) editPart)
              .getBottomLabel().getParent();

          if (parent != null) {
              parent.remove(
                  ((AbstractElementEditPart) editPart).getBottomLabel());
              parent.remove(
                  ((AbstractElementEditPart) editPart).getTopLabel());
            } // if
        } // if  
      } // while
    } // if
  } // removeElement

  /**
   * Does nothing for any event.
   */
  public void propertyChange(PropertyChangeEvent e) {
  }

  @Override
  public void addChannelChangeListener() {
    // The loop casts every child to AbstractElementEditPart, so a child of another type throws
    // ClassCastException. Viewers other than SequenceDiagramGraphicalViewer are skipped entirely.
    EditPartViewer viewer = getViewer();
    if (viewer instanceof SequenceDiagramGraphicalViewer) {
      List<AbstractElementEditPart> children = getChildren();
      for (AbstractElementEditPart child : children) {
        ((SequenceDiagramGraphicalViewer) viewer)
            .addChannelChangeListener(child);
      }
    } // if
  } // addChannelChangeListener

  @Override
  public void removeChannelChangeListener() {
    // Removes the registrations made by addChannelChangeListener for the same children, under the
    // same type rule.
    EditPartViewer viewer = getViewer();
    if (viewer instanceof SequenceDiagramGraphicalViewer) {
      List<AbstractElementEditPart> children = getChildren();
      for (AbstractElementEditPart child : children) {
        ((SequenceDiagramGraphicalViewer) viewer)
            .removeChannelChangeListener(child);
      }
    } // if
  } // removeChannelChangeListener

  @Override
  public List<PhaseTable> getPhaseTableList() {
    // Collects the phase tables of every AbstractSequenceEditPart child, in child order, into one
    // list; children of other types add nothing. An empty slice gives an empty list, and only a
    // null children list falls back to the superclass.
    List<GraphicalEditPart> children = getChildren();
    if (children != null) {
      List<PhaseTable> list = new ArrayList<PhaseTable>(2);
      for (GraphicalEditPart element : children) {
        if (element instanceof AbstractSequenceEditPart) {
          list.addAll(((AbstractSequenceEditPart) element).getPhaseTableList());
        } // if
      } // for
      return list;
    } // if
    return super.getPhaseTableList();
  }

  /**
   * Get property value.
   */
  public String getPropertyValue() {
    // The result is the fixed prefix plus the figure's duration, scaled by convert2ActualValue to
    // the unit chosen by getUnit, followed by that unit. If the figure is not a SliceFigure, only
    // the prefix is returned.
    String propertyValue = "Time Slice: Duration = ";
    IFigure figure = getFigure();
    if (figure instanceof SliceFigure) {
      double value = ((SliceFigure) figure).getDuration();
      String unit = getUnit(value);
      double actualValue = convert2ActualValue(value, unit);
      propertyValue += String.valueOf(actualValue) + unit;
    }
    return propertyValue;
  }

} // SliceEditPart
