/*
 * Implements the check-box counterpart of ExternalProjectionAction, whose tick is the inverse: it
 * is checked unless the matching mode parameter equals External. When run proceeds, it looks for a
 * stored projection/<dim> entry in the dataset file and, if the user confirms, deletes it from
 * both the file and the workspace. It then regenerates the projection from the workspace's own
 * data with positive style, sets the mode parameter to Internal, and writes that parameter back
 * into the file. It shares the "specshowparas" parameters and projection/<dim> paths with the
 * external action, so the two stay consistent.
 */
package com.solrotra.nmr.process.diagram2d.action;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.controller.ProjectionEditPart;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;
import com.solrotra.nmr.process.diagram2d.model.Projection;
import com.solrotra.nmr.process.diagram2d.model.ProjectionUtils;
import com.solrotra.nmr.process.diagram2d.model.VerticalProjection;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class InternalProjectionAction extends DPAbstractAction {

	/**
	 * Create an instance of this class
	 */
	public InternalProjectionAction() {
		// A check box whose tick is always the opposite of ExternalProjectionAction's tick for the
		// same projection.
		super(IAction.AS_CHECK_BOX);
		String id = "com.solrotra.nmr.process.diagram2d.popupaction.InternalProjection";
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.InternalProjectionAction_name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	protected boolean calculateEnabled() {
		// Enabled under the same conditions as ExternalProjectionAction; only the meaning of the
		// tick is inverted.
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (getWorkbenchPart() instanceof DiagEditorPage2D) {
			if (getSelectedObjects() == null) {
				return false;
			}
			// 判断是否选中了投影图
			if (getSelectedObjects().size() > 0
					&& getSelectedObjects().get(0) instanceof ProjectionEditPart) {
				WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
				ParameterSet parameterSet = workSpace.getParameterSet("specshowparas");
				ProjectionEditPart edit = (ProjectionEditPart) getSelectedObjects().get(0);
				if (edit.getModel() instanceof VerticalProjection) {
					String v_mode = parameterSet.getParameter("vertical_projection_mode").getStringValue();
					// A mode of External clears the tick, while null or any other value sets it.
					if(v_mode != null && v_mode.equals(CommonStruct.ProjectionSource.External.toString())){
						setChecked(false);
					}else{
						setChecked(true);
					}
				} else {
					String h_mode = parameterSet.getParameter("horizontal_projection_mode").getStringValue();
					if(h_mode != null && h_mode.equals(CommonStruct.ProjectionSource.External.toString())){
						setChecked(false);
					}else{
						setChecked(true);
					}	
				}
				return true;
			}
			return false;
		}
		return false;
	}

	public void run() {

		// 已经是内部投影直接返回
		if (isChecked()) {
			return;
		}

		NmrDataID nmrDataID = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		
		// A missing workspace or missing spectrum data ends the action with a warning before any
		// file access.
		if (workSpace == null) {
			NmrDPLog.doubleProWarn(Messages.nullWks);
			return;
		}
		SpectrumData data = workSpace.getSpectrumData();
		if (workSpace == null || data == null) {
			NmrDPLog.doubleProWarn(Messages.nullSpec);
			return;
		}

		// 1. 如果存在于文件目录下，删除这条数据
		// 2. 重新生成投影数据
		// 3. 更新参数

		// 获取当前显示平面的维度
		String planeInfo = workSpace.getShowPlaneInfo(true);
		String dim_first = DPCommUtils.getPlaneDim_First(planeInfo);
		String dim_second = DPCommUtils.getPlaneDim_Second(planeInfo);
		// Horizontal uses the first plane dimension and vertical the second, so these are exactly
		// the paths ExternalProjectionAction writes to.
		String projectionHName = "projection/" + dim_first;
		String projectionVName = "projection/" + dim_second;
		
		ProjectionEditPart edit = (ProjectionEditPart) getSelectedObjects().get(0);
		Projection model = (Projection) edit.getModel();

		ParameterSet parameterSet = workSpace.getParameterSet("specshowparas");
		// Without the parameter set there is nowhere to record the mode, so the action stops
		// before the model is touched.
		if (parameterSet == null) {
			NmrDPLog.proLogger().warn(Messages.InternalProjectionAction_nullSpecShowParams);
			return;
		}
		Parameter para = null;
		
		// The model's show style is reset to POSITIVE, and the same style is passed to
		// changeInternalData below.
		model.setShowStyle(ContourUtil.Sign.POSITIVE);
		
		ContourUtil.Sign style = ContourUtil.Sign.POSITIVE;
		
		if (model instanceof HorizontalProjection) {
			// 查看如果文件目录下是否存在这条路径,是否提示用删除数据
			if (new WnmrIn().exists(new File(nmrDataID.filePath), "/"
					+ projectionHName)) {
				try {
					boolean flag = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.InternalProjectionAction_deleteProjectionTitle, Messages.InternalProjectionAction_deleteProjection);
					if(flag){
						new WnmrOut().deleteObjectInNmrFile(new File(nmrDataID.filePath), "/" + projectionHName);
						workSpace.removeNmrData(projectionHName);
					}
				} catch (HDFException e) {
					e.printStackTrace();
				}

			}

			// 生成投影数据
			ProjectionUtils.changeInternalData(workSpace, edit, false, style);
			// 更新参数
			para = parameterSet.getParameter("horizontal_projection_mode");
			// The value is changed in memory first, and the file write after both branches
			// persists this same Parameter object.
			para.setValue(CommonStruct.ProjectionSource.Internal);

		} else {

			// 查看如果文件目录下是否存在这条路径,是否提示用删除数据
			if (new WnmrIn().exists(new File(nmrDataID.filePath), "/"
					+ projectionVName)) {
				try {
					boolean flag = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.InternalProjectionAction_deleteProjectionTitle, Messages.InternalProjectionAction_deleteProjection);
					if(flag){
						new WnmrOut().deleteObjectInNmrFile(new File(nmrDataID.filePath), "/" + projectionVName);
						workSpace.removeNmrData(projectionVName);
					}
				} catch (HDFException e) {
					e.printStackTrace();
				}

			}

			// 生成投影数据
			ProjectionUtils.changeInternalData(workSpace, edit, true, style);
			// 更新参数
			para = parameterSet.getParameter("vertical_projection_mode");
			para.setValue(CommonStruct.ProjectionSource.Internal);
		}

		// 更改参数写入文件系统
		try {
			// A failed write is only logged, so the in-memory mode stays Internal even when the
			// file keeps the old value.
			new WnmrOut().writeParameterInNmrFile(new File(nmrDataID.filePath),
					nmrDataID.treePath + "/" + parameterSet.getName(), para,
					false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
			e.printStackTrace();
		}
	}
}
