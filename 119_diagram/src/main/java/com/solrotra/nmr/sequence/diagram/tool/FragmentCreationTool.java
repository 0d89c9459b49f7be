/*
 * Palette tool whose request follows the mouse: each move sets the request's location and looks
 * for the target under it. A left-button release on a target opens a file dialog, puts the chosen
 * fragment into the request and runs the command the target returns. Cancelling the dialog runs
 * nothing but still ends the tool.
 */
package com.solrotra.nmr.sequence.diagram.tool;

import com.solrotra.nmr.sequence.core.request.CreateFragmentRequest;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import org.eclipse.draw2d.Cursors;
import org.eclipse.emf.common.util.URI;
import org.eclipse.gef.Request;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.tools.TargetingTool;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Palette tool that inserts a sequence fragment (.pso file) where the mouse is released: the file
 * is chosen then, read with SequenceDiagramEditorUtil.openPSO and sent to the part under the
 * mouse as a CreateFragmentRequest.
 */
public class FragmentCreationTool extends TargetingTool {

	public FragmentCreationTool() {
		setDefaultCursor(SharedCursors.CURSOR_TREE_ADD);
		setDisabledCursor(Cursors.NO);
	}

	@Override
	protected String getCommandName() {
		return CreateFragmentRequest.CREATE_FRAGMENT_REQ;
	}

	@Override
	protected Request createTargetRequest() {
		return new CreateFragmentRequest();
	}

	/**
	 * Keeps the request's location at the mouse so the target edit part can place the fragment
	 * there.
	 */
	@Override
	protected void updateTargetRequest() {
		((CreateFragmentRequest) getTargetRequest()).setLocation(getLocation());
	}

	@Override
	protected boolean handleMove() {
		// The location is set first, so the part found under the mouse is asked with the current
		// point.
		updateTargetRequest();
		updateTargetUnderMouse();
		return true;
	}

	@Override
	protected boolean handleButtonUp(int button) {
		// Only button 1 (left) over a target starts the insert; any other release returns false
		// and is left to the default handling.
		if (button != 1 || getTargetEditPart() == null) {
			return false;
		}
		FileDialog dialog = new FileDialog(getCurrentViewer().getControl().getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.pso" }); //$NON-NLS-1$
		// Null when the dialog is cancelled; then no command runs.
		String path = dialog.open();
		if (path != null) {
			((CreateFragmentRequest) getTargetRequest()).setSequenceFragment(
					SequenceDiagramEditorUtil.openPSO(URI.createFileURI(path)));
			// The target is asked for its command only now, once the request holds both the
			// location and the fragment.
			setCurrentCommand(getCommand());
			executeCurrentCommand();
		}
		// Ends the tool whether or not a file was chosen.
		handleFinished();
		return true;
	}
}
