package com.solrotra.nmr.process.diagram.tool;

import java.util.Collections;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.gef.tools.TargetingTool;
import org.eclipse.ui.IEditorPart;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;

/**
 * Base of the diagram drag tools. Left-button press, drag, release and plain moves are turned
 * into the perform* hooks; the target edit part is locked from press to release. A right-button
 * press selects the part under the pointer and is handed to performHandleDown too. The tool
 * stays active after a drag (it is reactivated, not unloaded).
 */
public abstract class DPAbstractDragTool extends TargetingTool {

	private DragTracker dragTracker;

	public DPAbstractDragTool() {
		setUnloadWhenFinished(false);
	}

	/** Tools that send no command have no command name. */
	@Override
	protected String getCommandName() {
		return null;
	}

	@Override
	protected boolean handleButtonDown(int button) {
		// a popup menu opened by the last right press may have taken its release
		if (isInState(STATE_INVALID))
			setState(STATE_INITIAL);
		if (button != 1) {
			// A right-click selects the part under the pointer, so the context menu's actions see it.
			if (button == 3 && isInState(STATE_INITIAL) && getCurrentViewer() != null) {
				// selecting a note may swap the active tool, which drops this tool's viewer
				EditPartViewer viewer = getCurrentViewer();
				EditPart part = viewer.findObjectAtExcluding(getLocation(), Collections.EMPTY_LIST,
						EditPart::isSelectable);
				if (part != null && part.isSelectable() && part.getSelected() == EditPart.SELECTED_NONE) {
					viewer.select(part);
					updateEditorActions(viewer);
				}
				// Tools such as the 2D phase peak picker take the popup's position from this press.
				performHandleDown(button);
			}
			setState(STATE_INVALID);
			handleInvalidInput();
			return true;
		}
		if (stateTransition(STATE_INITIAL, STATE_DRAG)) {
			// a press straight after the pointer entered has had no move to find its target
			updateTargetUnderMouse();
			performHandleDown(button);
			lockTargetEditPart(getTargetEditPart());
		}
		return true;
	}

	@Override
	protected boolean handleDragInProgress() {
		if (isInState(STATE_DRAG | STATE_DRAG_IN_PROGRESS)) {
			performDragInProgress();
		}
		return true;
	}

	@Override
	protected boolean handleButtonUp(int button) {
		if (stateTransition(STATE_DRAG | STATE_DRAG_IN_PROGRESS, STATE_TERMINAL)) {
			performHandleUp();
			handleFinished();
		} else if (isInState(STATE_INVALID) && !getCurrentInput().isAnyButtonDown()) {
			// after a right or middle press the tool takes presses and moves again
			setState(STATE_INITIAL);
		}
		return true;
	}

	@Override
	protected boolean handleMove() {
		if (isInState(STATE_INITIAL)) {
			updateTargetUnderMouse();
			performHandleMove();
		}
		return true;
	}

	@Override
	protected boolean handleViewerEntered() {
		updateTargetUnderMouse();
		performEntered();
		return true;
	}

	@Override
	protected boolean handleViewerExited() {
		return true;
	}

	/** Left button pressed (before the target is locked), or right button pressed. */
	public void performHandleDown(int button) {
	}

	/** Pointer dragged with the button held. */
	public void performDragInProgress() {
	}

	/** Button released after a press. */
	public void performHandleUp() {
	}

	/** Pointer moved without a button. */
	public void performHandleMove() {
	}

	/** Pointer entered the viewer. */
	protected void performEntered() {
	}

	protected DragTracker getDragTracker() {
		return dragTracker;
	}

	/** Replaces the drag tracker of the pressed part; the old one is deactivated. */
	protected void setDragTracker(DragTracker newDragTracker) {
		if (newDragTracker == dragTracker)
			return;
		if (dragTracker != null)
			dragTracker.deactivate();
		dragTracker = newDragTracker;
		if (dragTracker != null) {
			dragTracker.setEditDomain(getDomain());
			dragTracker.setViewer(getCurrentViewer());
			dragTracker.activate();
		}
	}

	/** Stops a running hover. */
	protected void resetHover() {
		if (isHoverActive())
			handleHoverStop();
		setHoverActive(false);
	}

	/** The popup menu is built at this press: the page's selection actions follow the new selection first. */
	private void updateEditorActions(EditPartViewer viewer) {
		IEditorPart editor = getDomain() instanceof DefaultEditDomain ? ((DefaultEditDomain) getDomain()).getEditorPart() : null;
		if (editor instanceof DiagCommonEditor)
			((DiagCommonEditor) editor).selectionChange((DiagCommonEditor) editor, viewer.getSelection());
	}

	/** A selection request at the current pointer location. */
	protected SelectionRequest getSelectionRequest() {
		SelectionRequest request = new SelectionRequest();
		request.setType(RequestConstants.REQ_SELECTION);
		request.setLocation(getLocation());
		return request;
	}

	@Override
	public void deactivate() {
		setDragTracker(null);
		super.deactivate();
	}

	/** Whether deactivate clears the tool's feedback; a UI that keeps it sets false. */
	private boolean needClear = true;

	public void setNeedClear(boolean needClear) {
		this.needClear = needClear;
	}

	protected boolean isNeedClear() {
		return needClear;
	}
}
