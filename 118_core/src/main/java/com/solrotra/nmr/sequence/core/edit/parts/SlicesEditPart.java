/*
 * Edit part for the pane that holds the slices of a sequence; its children can be SliceEditPart,
 * AbstractControlEditPart and DecouplingEditPart parts. While active, it listens to the active
 * acquisition parameter set and to its decon, decon1, decon2 and decon3 parameters. Its java.beans
 * propertyChange pushes each value change, each added decon parameter and each removed one into
 * every child SliceFigure. SliceEditPart reads the same parameters once when its figure is
 * created, so these updates keep later changes in step. The pane also passes channel-change
 * listener registration on to its slice and control children, and registers the viewer on
 * DecouplingEditPart figures.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.edit.policies.CreateFragmentEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.CustomCreationEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.CustomFlowLayoutLayoutEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SequenceElementDragDropEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SlicePaneCanonicalEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SlicePaneItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.SliceFigure;
import com.solrotra.nmr.sequence.core.figures.SlicesFigure;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.util.PropertyChangeEvent;

public class SlicesEditPart extends AbstractSequenceEditPart
    implements PropertyChangeListener {

  public final static int VISUAL_ID = 3002;

  public SlicesEditPart(View view) {
    super(view);
  } // SlicesEditPart

  public SlicesEditPart(View view, boolean isEditable, NmrDataID nmrDataID) {
    super(view, isEditable);
    // nmrDataId selects the parameter set that activate and deactivate look up; the one-argument
    // constructor does not set it here.
    nmrDataId = nmrDataID;
  } // SlicesEditPart  

  @Override
  public void activate() {
    // The set is listened to so that the addParameter and removeParameter events reach
    // propertyChange; the four parameters are listened to for value changes. Removing before
    // adding keeps this pane from being registered twice on a source across repeated activate
    // calls.
    super.activate();

    ParameterSet paraSet = SequenceCorePlugin.getInstance().getParameterSet(
        nmrDataId, CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
    if (paraSet != null) {
      paraSet.removePropertyChangeListener(this);
      paraSet.addPropertyChangeListener(this);

      if (paraSet.contains("decon")) {
        Parameter para = paraSet.getParameter("decon");
        if (para != null) {
          para.removePropertyChangeListener(this);
          para.addPropertyChangeListener(this);
        } // if 
      } // if

      if (paraSet.contains("decon1")) {
        Parameter para = paraSet.getParameter("decon1");
        if (para != null) {
          para.removePropertyChangeListener(this);
          para.addPropertyChangeListener(this);
        } // if 
      } // if

      if (paraSet.contains("decon2")) {
        Parameter para = paraSet.getParameter("decon2");
        if (para != null) {
          para.removePropertyChangeListener(this);
          para.addPropertyChangeListener(this);
        } // if 
      } // if

      if (paraSet.contains("decon3")) {
        Parameter para = paraSet.getParameter("decon3");
        if (para != null) {
          para.removePropertyChangeListener(this);
          para.addPropertyChangeListener(this);
        } // if 
      } // if
    } // if
  } // activate

  @Override
  public void deactivate() {
    // Removes the registrations made by activate, from the set and from each of the four
    // parameters that exist at this moment.
    super.deactivate();

    ParameterSet paraSet = SequenceCorePlugin.getInstance().getParameterSet(
        nmrDataId, CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
    if (paraSet != null) {
      paraSet.removePropertyChangeListener(this);

      if (paraSet.contains("decon")) {
        Parameter para = paraSet.getParameter("decon");
        if (para != null) {
          para.removePropertyChangeListener(this);
        } // if   
      } // if

      if (paraSet.contains("decon1")) {
        Parameter para = paraSet.getParameter("decon1");
        if (para != null) {
          para.removePropertyChangeListener(this);
        } // if   
      } // if
      if (paraSet.contains("decon2")) {
        Parameter para = paraSet.getParameter("decon2");
        if (para != null) {
          para.removePropertyChangeListener(this);
        } // if   
      } // if
      if (paraSet.contains("decon3")) {
        Parameter para = paraSet.getParameter("decon3");
        if (para != null) {
          para.removePropertyChangeListener(this);
        } // if   
      } // if
    } // if
  } // deactivate

  @Override
  protected IFigure createFigure() {
    // The pane figure gets nmrDataId directly; it is the child slice figures that carry the decon
    // values.
    return new SlicesFigure(nmrDataId);
  }

  @Override
  protected void createEditAbleEditPolicies() {
    // Editable panes get creation, semantic, drag-drop and canonical policies, a layout policy
    // bound to the model's slices feature, and a fragment-creation policy; read-only panes add
    // only the canonical policy to the superclass's set.
    installEditPolicy("CreationPolicy",
        new CustomCreationEditPolicy());

    installEditPolicy("SemanticPolicy",
        new SlicePaneItemSemanticEditPolicy());

    installEditPolicy("DragDropPolicy",
        new SequenceElementDragDropEditPolicy());

    installEditPolicy("Canonical",
        new SlicePaneCanonicalEditPolicy());

    installEditPolicy("LayoutEditPolicy",
        new CustomFlowLayoutLayoutEditPolicy(
            SequencePackage.Literals.SLICES__SLICES));

    installEditPolicy("create fragment", new CreateFragmentEditPolicy()); //$NON-NLS-1$
  } // createEditAbleEditPolicies

  @Override
  protected void createCannotBeEditedEditPolicies() {
    super.createCannotBeEditedEditPolicies();

    installEditPolicy("Canonical",
        new SlicePaneCanonicalEditPolicy());
  } // createCannotBeEditedEditPolicies

  @Override
  protected void addChild(EditPart child, int index) {
    super.addChild(child, index);

    // Only when the viewer is a SequenceDiagramGraphicalViewer is it added as a property-change
    // listener on a DecouplingEditPart's figure; removeChild undoes this.
    if (child instanceof DecouplingEditPart) {
      if (getViewer() instanceof SequenceDiagramGraphicalViewer) {
        ((DecouplingEditPart) child).getFigure()
            .addPropertyChangeListener(
                (SequenceDiagramGraphicalViewer) getViewer());
      }
    } // if
  } // addChild

  @Override
  protected void removeChild(EditPart child) {
    super.removeChild(child);

    if (child instanceof DecouplingEditPart) {
      // The figure's bounds are zeroed while the viewer is still registered on it, and only then
      // is the viewer removed as a listener.
      if (getViewer() instanceof SequenceDiagramGraphicalViewer) {
        ((DecouplingEditPart) child).getFigure()
            .setBounds(new Rectangle(0, 0, 0, 0));
        ((DecouplingEditPart) child).getFigure()
            .removePropertyChangeListener(
                (SequenceDiagramGraphicalViewer) getViewer());
      }
    } // if
  } // removeChild

  @Override
  public void addChannelChangeListener() {
    EditPartViewer viewer = getViewer();
    if (viewer instanceof SequenceDiagramGraphicalViewer) {
      List<GraphicalEditPart> children = getChildren();
      for (GraphicalEditPart child : children) {
        // Only SliceEditPart and AbstractControlEditPart children pass the call on; any other
        // child, DecouplingEditPart included, is skipped.
        if (child instanceof SliceEditPart) {
          ((SliceEditPart) child).addChannelChangeListener();
        } else if (child instanceof AbstractControlEditPart) {
          ((AbstractControlEditPart) child).addChannelChangeListener();
        } // else
      } // for
    } // if
  } // addChannelChangeListener

  @Override
  public void removeChannelChangeListener() {
    EditPartViewer viewer = getViewer();
    if (viewer instanceof SequenceDiagramGraphicalViewer) {
      // Reverses addChannelChangeListener for the same kinds of children.
      List<GraphicalEditPart> children = getChildren();
      for (GraphicalEditPart child : children) {
        if (child instanceof SliceEditPart) {
          ((SliceEditPart) child).removeChannelChangeListener();
        } else if (child instanceof AbstractControlEditPart) {
          ((AbstractControlEditPart) child).removeChannelChangeListener();
        } // else 
      } // for
    } // if
  } // removeChannelChangeListener

  @Override
  public boolean isSelectable() {
    // The pane itself can never be selected.
    return false;
  } // isSelectable

  /**
   * This jface overload does nothing; parameter events arrive through the java.beans method below.
   */
  public void propertyChange(PropertyChangeEvent e) {
  }

  @Override
  public EditPart getTargetEditPart(Request request) {
    // channels dragged over the slices are left to the channel pane beneath
    if (request instanceof ChangeBoundsRequest && ((ChangeBoundsRequest) request)
        .getEditParts().get(0) instanceof ChannelEditPart) {
      return null;
    }
    return super.getTargetEditPart(request);
  }

  @Override
  public Command getCommand(Request request) {
    return super.getCommand(request);
  }

  public void propertyChange(
      java.beans.PropertyChangeEvent evt) {
    // Example: a value change on decon2 gives channelIndex "2", which becomes 2 + 1 = 3, so
    // channel ChannelType.F's text plus "3" gets the new value in every slice. A suffix that is
    // not an integer makes Integer.valueOf throw NumberFormatException. Event names other than
    // value, addParameter and removeParameter are ignored.
    if (evt.getPropertyName().equals("value")) {
      // A decoupling parameter changed: update that channel in every slice.
      Parameter para = (Parameter) evt.getSource();
      String name = para.getName();
      if (name.startsWith("decon")) {
        // A bare "decon" has no suffix, so it maps straight to channel 1; parsing its empty suffix
        // would throw.
        String channelId = "";

        if (name.equals("decon")) {
          channelId = ChannelType.F.toString() + "1";
        } else {
          String channelIndex = name.replace("decon", "");
          channelId = ChannelType.F.toString()
              + String.valueOf(Integer.valueOf(channelIndex) + 1);
        } // else

        // With no children there is no slice figure to update, so the method returns. Among the
        // children, only SliceEditPart figures are updated, and each is cast to SliceFigure.
        List<EditPart> sliceEditParts = getChildren();
        if (sliceEditParts == null || sliceEditParts.isEmpty()) {
          return;
        }

        for (EditPart editPart : sliceEditParts) {
          if (editPart instanceof SliceEditPart) {
            SliceEditPart sliceEditPart = (SliceEditPart) editPart;
            ((SliceFigure) sliceEditPart.getFigure())
                .setChannelIdAndDecon(channelId, para.getStringValue());
          } // if
        } // for
      }
    } else if (evt.getPropertyName().equals("addParameter")) {
      // A newly added decon parameter gets this pane as a listener, so its later value changes
      // reach the value branch above. Its current value is also pushed at once; for example,
      // adding decon1 sets channel ChannelType.F's text plus "2" in every slice.
      if (evt.getNewValue() instanceof Parameter) {
        Parameter para = (Parameter) evt.getNewValue();
        String name = para.getName();
        if (name.startsWith("decon")) {
          para.removePropertyChangeListener(this);
          para.addPropertyChangeListener(this);

          String channelId = "";
          if (name.equals("decon")) {
            channelId = ChannelType.F.toString() + "1";
          } else {
            String channelIndex = name.replace("decon", "");
            channelId = ChannelType.F.toString()
                + String.valueOf(Integer.valueOf(channelIndex) + 1);
          } // else

          List<EditPart> sliceEditParts = getChildren();
          if (sliceEditParts == null || sliceEditParts.isEmpty()) {
            return;
          }

          for (EditPart editPart : sliceEditParts) {
            if (editPart instanceof SliceEditPart) {
              SliceEditPart sliceEditPart = (SliceEditPart) editPart;
              ((SliceFigure) sliceEditPart.getFigure())
                  .setChannelIdAndDecon(channelId, para.getStringValue());
            } // if
          } // for
        }
      }
    } else if (evt.getPropertyName().equals("removeParameter")) {
      // The removed parameter arrives as the event's new value. Its listener is detached, and
      // every slice figure is given an empty channel id and value, whichever decon name was
      // removed.
      if (evt.getNewValue() instanceof Parameter) {
        Parameter para = (Parameter) evt.getNewValue();
        String name = para.getName();
        if (name.startsWith("decon")) {
          para.removePropertyChangeListener(this);

          List<EditPart> sliceEditParts = getChildren();
          if (sliceEditParts == null || sliceEditParts.isEmpty()) {
            return;
          }

          for (EditPart editPart : sliceEditParts) {
            if (editPart instanceof SliceEditPart) {
              SliceEditPart sliceEditPart = (SliceEditPart) editPart;
              ((SliceFigure) sliceEditPart.getFigure())
                  .setChannelIdAndDecon("", "");
            } // if
          } // for
        }
      }
    }
  }

} // SlicesEditPart
