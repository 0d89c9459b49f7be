/*
 * Base for actions that choose which contour sign a 2D projection shows, with each subclass
 * supplying the sign through getShowStyle. Enablement reads the projection-source mode from the
 * active workspace's "specshowparas" set. Only the internal source enables the action, ticking it
 * when the projection already shows that sign. For any other source the action is disabled, and
 * only the POS_NEG action stays ticked. Running an unticked action hands the selected projection,
 * the editor page and the sign to ProjectionUtils.changeProjectionStyle.
 */
package com.solrotra.nmr.process.diagram2d.action;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.controller.ProjectionEditPart;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;
import com.solrotra.nmr.process.diagram2d.model.Projection;
import com.solrotra.nmr.process.diagram2d.model.ProjectionUtils;
import com.solrotra.nmr.process.diagram2d.others.Messages;

public abstract class AbstractShowStyleProjectionAction extends DPAbstractAction {

	public AbstractShowStyleProjectionAction(int style) {
		super(style);
	}
	
	/**
	 * Sign applied by this action; it is compared with the projection's current style to decide
	 * the tick.
	 */
	abstract ContourUtil.Sign getShowStyle();

	/**
	 * Picks the horizontal or vertical projection-mode parameter by the selected model's type. It
	 * returns null, after logging a warning, when there is no active workspace or no
	 * "specshowparas" set. It needs a ProjectionEditPart first in the selection, which
	 * calculateEnabled checks before calling it.
	 */
	String getProjectionSource() {
		WorkSpace workSpace = NmrDataCenter
				.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog
					.doubleProWarn(Messages.nullWks);
			return null;
		}
		ParameterSet parameterSet = workSpace
				.getParameterSet("specshowparas");
		if (parameterSet == null) {
			NmrDPLog
					.proLogger()
					.warn(
							Messages.
									InternalProjectionAction_nullSpecShowParams);
			return null;
		}
		String result = null;
		ProjectionEditPart edit = (ProjectionEditPart) getSelectedObjects().get(
				0);
		Projection model = (Projection) edit.getModel();
		if (model instanceof HorizontalProjection) {
			Parameter para = parameterSet.getParameter("horizontal_projection_mode");
			result = para.getStringValue();
		} else {
			Parameter para = parameterSet.getParameter("vertical_projection_mode");
			result = para.getStringValue();
		}
		return result;
	}

	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null
				|| !(getWorkbenchPart() instanceof DiagEditorPage2D)
				|| getSelectedObjects() == null
				|| getSelectedObjects().size() <= 0
				|| !(getSelectedObjects().get(0) instanceof ProjectionEditPart)) {
			return false;
		}
		
		// The constant is compared against the result, so a null source takes the else branch and
		// disables the action instead of throwing.
		if(CommonStruct.ProjectionSource.Internal.toString().equals(
						getProjectionSource())){
			ProjectionEditPart edit = (ProjectionEditPart) getSelectedObjects().get(
					0);
			setChecked(ProjectionUtils.isCheck((Projection)edit.getModel(), getShowStyle()));
		}else{
			setChecked(getShowStyle().equals(ContourUtil.Sign.POS_NEG));
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		// A ticked action already matches the projection's style, so running it again does
		// nothing.
		if(!this.isChecked()){
			ProjectionEditPart edit = (ProjectionEditPart) getSelectedObjects().get(
					0);
			DiagEditorPage2D diag2D = (DiagEditorPage2D) getWorkbenchPart();
			ProjectionUtils.changeProjectionStyle(edit, diag2D, getShowStyle());
		}
	}
}
