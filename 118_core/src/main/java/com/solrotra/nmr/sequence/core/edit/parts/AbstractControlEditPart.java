/*
 * Base edit part for nodes whose children are slices or further control parts. It passes
 * channel-listener registration and removal down its child tree, and detaches its children when it
 * is itself detached. It also merges the phase tables of its child parts, while subclasses supply
 * getPropertyValue.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.util.PropertyChangeEvent;

public abstract class AbstractControlEditPart extends AbstractSequenceEditPart {

  public AbstractControlEditPart(View view, boolean editAble) {
    super(view, editAble);
  }

  /**
   * @param view the view object
   */
  public AbstractControlEditPart(View view) {
    super(view);
  }

  @Override
  public void addChannelChangeListener() {
    EditPartViewer viewer = getViewer();
    if (viewer == null)
      return;

    // The walk runs only under a SequenceDiagramGraphicalViewer, so in any other viewer nothing is
    // registered; recursing into nested control parts reaches slices at any depth.
    if (viewer instanceof SequenceDiagramGraphicalViewer) {
      List<GraphicalEditPart> children = getChildren();
      if (children == null)
        return;

      for (GraphicalEditPart child : children) {
        if (child instanceof SliceEditPart)
          ((SliceEditPart) child).addChannelChangeListener();
        else if (child instanceof AbstractControlEditPart)
          ((AbstractControlEditPart) child).addChannelChangeListener();
      }
      return;
    }
  }

  @Override
  public void removeChannelChangeListener() {
    EditPartViewer viewer = getViewer();
    if (viewer == null)
      return;

    // Mirrors addChannelChangeListener child for child, so every slice reached there has its
    // listener removed here.
    if (viewer instanceof SequenceDiagramGraphicalViewer) {
      List<GraphicalEditPart> children = getChildren();
      if (children == null)
        return;

      for (GraphicalEditPart child : children) {
        if (child instanceof SliceEditPart)
          ((SliceEditPart) child).removeChannelChangeListener();
        else if (child instanceof AbstractControlEditPart)
          ((AbstractControlEditPart) child).removeChannelChangeListener();
      }
      return;
    }
  }

  @Override
  public void setParent(EditPart parent) {
    super.setParent(parent);
    // A null parent means this part is leaving the tree, so its children are detached too; nested
    // control parts repeat this through their own setParent.
    if (parent == null)
      removeChildren();
  }

  private void removeChildren() {
    Iterator<AbstractEditPart> editparts = getChildren().iterator();
    if (editparts == null)
      return;

    AbstractEditPart editpart;
    while (editparts.hasNext()) {
      editpart = editparts.next();
      // Only the child's parent link is cleared here, and the child stays in this part's child
      // list.
      editpart.setParent(null);
    }
    return;
  }

  public abstract String getPropertyValue();

  /**
   * Property changes are ignored at this level.
   */
  public void propertyChange(PropertyChangeEvent event) {}

  @Override
  public List<PhaseTable> getPhaseTableList() {
    List<GraphicalEditPart> children = this.getChildren();
    if (children != null) {
      // Child phase tables are concatenated in child order with duplicates kept, so two children
      // holding one table each give a list of two. With no sequence children the result is empty;
      // the superclass result is used only when getChildren returns null.
      List<PhaseTable> phaseTableList = new ArrayList<PhaseTable>(2);
      for (GraphicalEditPart child : children) {
        if (child instanceof AbstractSequenceEditPart)
          phaseTableList.addAll(((AbstractSequenceEditPart) child)
              .getPhaseTableList());
      }
      return phaseTableList;
    }
    return super.getPhaseTableList();
  }
}
