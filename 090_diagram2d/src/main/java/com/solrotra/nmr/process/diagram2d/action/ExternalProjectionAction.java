/*
 * Implements a check-box menu action on the 2D diagram editor that replaces the selected
 * projection with 1D data from an external source. calculateEnabled enables it only when the first
 * selected object is a projection. It also ticks the action when the matching mode parameter in
 * the active workspace's "specshowparas" set equals External. run reads projection/<dim> from the
 * current file, and if that entry exists a SelectDialog offers to reuse it or pick another .nmr
 * file; otherwise a file dialog opens at once. The chosen 1D workspace is written into the current
 * file under projection/<dim>, the mode parameter is set to External and persisted, and the
 * display is then switched through ProjectionUtils.changeExternalData.
 */
package com.solrotra.nmr.process.diagram2d.action;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ExternalProjectionAction extends DPAbstractAction {

	/**
	 * Lets the user choose between the projection stored in the current file
	 * and one read from an external file.
	 */
	private class SelectDialog extends Dialog {

		/**
		 * run compares the result of open() against these two codes. Because they differ from
		 * JFace's OK (0) and CANCEL (1), closing the window by other means falls into run's cancel
		 * branch.
		 */
		public final int inReturenCode = 10;
		public final int outReturenCode = 11;

		@Override
		protected Control createButtonBar(Composite parent) {
			// Returning null suppresses the standard OK/Cancel bar, so the dialog ends only
			// through the two choice buttons or by closing the shell.
			return null;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH
					| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
			// Two columns: the info label spans both (horizontal span 2), and the two choice
			// buttons sit side by side beneath it.
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.marginWidth = 5;
			gridLayout.marginHeight = 15;
			gridLayout.verticalSpacing = 15;
			gridLayout.horizontalSpacing = 5;
			composite.setLayout(gridLayout);
			Label label = SWTUtils
					.addLabel(
							composite,
							Messages.ExternalProjectionAction_selectInfo,
							new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));

			// The label font is the parent's first FontData enlarged by two points, for example 9
			// becomes 11, fetched through ResourcesBuffer rather than created here.
			FontData fontData = parent.getFont().getFontData()[0];
			label.setFont(ResourcesBuffer.getFont(fontData.getName(),
					fontData.getHeight() + 2, SWT.NORMAL));
			Button btnIn = SWTUtils.addButton(composite,
					Messages.ExternalProjectionAction_selectIn, new GridData(
							SWT.BEGINNING, SWT.BOTTOM, true, false));
			btnIn.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The code must be set before close(), because open() returns whatever return
					// code the dialog holds when its blocking loop ends.
					setReturnCode(inReturenCode);
					close();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			Button btnOut = SWTUtils.addButton(composite,
					Messages.ExternalProjectionAction_selectOut,
					new GridData(SWT.BEGINNING, SWT.BOTTOM, true, false));

			btnOut.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					setReturnCode(outReturenCode);
					close();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			return composite;
		}

		protected SelectDialog(Shell parentShell) {
			super(parentShell);
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.ExternalProjectionAction_selectTitle);
		}
	}

	public ExternalProjectionAction() {
		// As a check box, the menu item shows a tick for "this projection is External", and
		// calculateEnabled refreshes that tick.
		super(IAction.AS_CHECK_BOX);
		String id = "com.solrotra.nmr.process.diagram2d.popupaction.ExternalProjection";
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.ExternalProjectionAction_name);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	@Override
	protected boolean calculateEnabled() {
		// Enablement needs a 2D diagram editor whose first selected object is a
		// ProjectionEditPart. The checked state is updated as a side effect each time enablement
		// is computed.
		if (getWorkbenchPart() == null)
			return false;
		if (!(getWorkbenchPart() instanceof DiagEditorPage2D))
			return false;
		// 判断是否选中了投影图
		if (getSelectedObjects() == null) {
			return false;
		}
		if (!(getSelectedObjects().size() > 0)) {
			return false;
		}
		if (!(getSelectedObjects().get(0) instanceof ProjectionEditPart)) {
			return false;
		}

		// Assumes an active workspace whose "specshowparas" set holds both mode parameters. Any
		// model that is not a VerticalProjection is treated as horizontal.
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		ParameterSet parameterSet = workSpace
				.getParameterSet("specshowparas");
		ProjectionEditPart edit = (ProjectionEditPart) getSelectedObjects()
				.get(0);
		if (edit.getModel() instanceof VerticalProjection) {
			String v_mode = parameterSet.getParameter("vertical_projection_mode").getStringValue();
			// The tick is set only on an exact match with ProjectionSource.External's string form;
			// null or any other value clears it.
			if(v_mode != null && v_mode.equals(CommonStruct.ProjectionSource.External.toString())){
				setChecked(true);
			}else{
				setChecked(false);
			}
		} else {
			String h_mode = parameterSet.getParameter("horizontal_projection_mode").getStringValue();
			if(h_mode != null && h_mode.equals(CommonStruct.ProjectionSource.External.toString())){
				setChecked(true);
			}else{
				setChecked(false);
			}	
		}
		return true;

	}

	/**
	 * 
	 * 右键菜单中，外部投影图。</br> 1、查看当前二维谱图中，第二维路径下是否存在/projection/D2
	 * 如果存在，则弹出对话框，让用户选择使用内部投影，还是外部投影
	 * 2、如果使用内部投影，则从投影图选择相应坐标轴上的投影图 3、如果使用外部投影，则弹出文件对话框，选择外部数据源
	 * 4、根据坐标轴，将第二维或者第一维轴上的投影图，写入到/projection目录下 5、这时，更改二维图的显示，投影数据为该数据源 6、设置
	 * 投影模式参数为External；
	 * 
	 */
	@Override
	public void run() {
		

		WnmrIn wnmrIn = new WnmrIn();
		NmrDataID currNmrDataID = NmrDataCenter.getInstance()
				.getActiveNmrDataSetID();
		WorkSpace currWorkSpace = NmrDataCenter.getInstance()
				.getActiveWorkSpace();
		// Without an active dataset and workspace there is no file to write into, so the user is
		// warned and nothing changes.
		if (currNmrDataID == null || currWorkSpace == null) {
			MessageDialog.openWarning(null, Messages.ExternalProjectionAction_messageDialog_title_warn,Messages.noActiveWks);
			return;
		}

		// 获取当前显示平面的维度
		String planeInfo = currWorkSpace.getShowPlaneInfo(true);
		String dim_first = DPCommUtils.getPlaneDim_First(planeInfo);
		String dim_second = DPCommUtils.getPlaneDim_Second(planeInfo);

		ProjectionEditPart edit = (ProjectionEditPart) getSelectedObjects()
				.get(0);

		// Vertical projections use the plane's second dimension and horizontal ones the first. For
		// example, if getPlaneDim_Second returns "D2", a vertical projection uses "projection/D2".
		boolean isVertical = true;
		String projectionName = "projection/" + dim_second;
		if (edit.getModel() instanceof HorizontalProjection) {
			isVertical = false;
			projectionName = "projection/" + dim_first;
		}

		// 1、查看当前二维谱图中，第二维路径下是否存在/projection/D2

		File currFile = new File(currNmrDataID.filePath);
		WorkSpace wsProjection = null;
		boolean inCurrFile = true;
		// A failed read is treated like an absent entry: the reuse choice is not offered and the
		// user goes straight to the file dialog.
		try {
			wsProjection = wnmrIn.readWorkSpaceInNmrFile(currFile,
					projectionName, "", false, false);
		} catch (HDFException e) {
			
			inCurrFile = false;
		}

		if (wsProjection == null) {
			inCurrFile = false;
		} else {
			// 如果存在，则弹出对话框，让用户选择使用内部投影，还是外部投影
			SelectDialog sDialog = new SelectDialog(Display.getCurrent()
					.getActiveShell());
			// Only the two button codes continue; any other result returns before anything is read
			// or written.
			int returnCode = sDialog.open();
			// 使用当前文件中的数据，读取投影
			if (returnCode == sDialog.inReturenCode) {
				// 从投影图选择相应坐标轴上的投影图
				inCurrFile = true;
			} else if (returnCode == sDialog.outReturenCode){
				inCurrFile = false;
			}else {  // 取消
				return;
			}
		}
		// 如果使用外部投影，则弹出文件对话框，选择外部数据源
		if (!inCurrFile) {
			FileDialog directoryDialog = new FileDialog(Display.getCurrent()
					.getActiveShell());
			directoryDialog.setText(Messages.ExternalProjectionAction_Msg_Title);
			// The dialog starts in the folder of the current file and is filtered to *.nmr files.
			directoryDialog.setFilterPath(currFile.getParent());
			directoryDialog.setFilterExtensions(new String[] { "*.nmr" });
			String dir = directoryDialog.open();
			if (dir == null) {
				return;
			}
			// The file-type check and the password check each end the action without a message
			// when they fail.
			if (!Util.isNmrFile(new File(dir), true)) {
				return;
			}

			if (!Util.verifyPassWord(dir)) {
				return;
			}
			try {
				// A failed read is logged and aborts before the current file is touched.
				wsProjection = wnmrIn.readWorkSpaceInNmrFile(new File(dir), "",
						"", false, false);
			} catch (HDFException e) {
				NmrDPLog.doubleProError(Messages.ExternalProjectionAction_readH5Failed);
				return;
			}
		}

		// Whichever source was used, only a workspace whose PROC dimension is DIM_1 and that has
		// spectrum data is accepted. A 2D file picked by mistake is rejected here, before any
		// write.
		if (wsProjection == null
				|| wsProjection.getDimension(CommonStruct.ParaType.PROC) != CommonStruct.Dimension.DIM_1
				|| wsProjection.getSpectrumData() == null) {
			NmrDPLog.doubleProError(Messages.ExternalProjectionAction_wsInvalid);
			return;
		}

		WnmrOut wnmrOut = new WnmrOut();

		ParameterSet specShow2D = currWorkSpace.getParameterSet("specshowparas");

		// Both branches run the same three steps, write data, set the mode and persist the mode,
		// using the horizontal or vertical path and parameter.
		if (!isVertical) {

			try {
				// After renaming, the data lands at the same projection/<dim> path that was
				// checked at the start. A failed data write aborts before the mode is changed.
				wsProjection.setName(projectionName);
				wnmrOut.writeWorkSpaceInNmrFile(currFile,
						"/" + wsProjection.getName(), wsProjection, "", false);
			} catch (HDFException e) {
				NmrDPLog.doubleProError(Messages.ExternalProjectionAction_writeHProFailed);
				return;
			}
			Parameter h_project_mode = specShow2D
					.getParameter("horizontal_projection_mode");
			// The mode is persisted after the data. If this write fails, the in-memory parameter
			// gets its previous value back, and the display is not changed.
			Object h_old_mode = h_project_mode.getValue();
			h_project_mode.setValue(CommonStruct.ProjectionSource.External);
			try {
				// The parameter is stored under the dataset's treePath plus the set name. For
				// example, a treePath of "/data" gives "/data/specshowparas".
				wnmrOut.writeParameterInNmrFile(currFile, currNmrDataID.treePath + "/" + specShow2D.getName(), h_project_mode, false);
			} catch (HDFException e) {
				if (h_old_mode != null) {
					h_project_mode.setValue(h_old_mode);
				}
				NmrDPLog.doubleProError(NLS.bind(Messages.ExternalProjectionAction_writeParaFailed,"horizontal_projection_mode"));
				return;
			}
		} else {
			try {
				wsProjection.setName(projectionName);
				wnmrOut.writeWorkSpaceInNmrFile(currFile,
						"/" + wsProjection.getName(), wsProjection, "", false);
			} catch (HDFException e) {
				NmrDPLog.doubleProError(Messages.ExternalProjectionAction_writeVProFailed);
				return;
			}
			Parameter v_project_mode = specShow2D
					.getParameter("vertical_projection_mode");
			// As in the horizontal branch, the previous value is kept so it can be restored if
			// persisting the new mode fails.
			Object v_old_mode = v_project_mode.getValue();
			v_project_mode.setValue(CommonStruct.ProjectionSource.External);
			try {
				wnmrOut.writeParameterInNmrFile(new File(currNmrDataID.filePath),
						currNmrDataID.treePath + "/" + specShow2D.getName(), v_project_mode, false);
			} catch (HDFException e) {
				if (v_old_mode != null) {
					v_project_mode.setValue(v_old_mode);
				}
				NmrDPLog.doubleProError(NLS.bind(Messages.ExternalProjectionAction_writeParaFailed,"vertical_projection_mode"));
				return;
			}
		}
		// Reached only after both the data and the mode were written. The projection display data
		// is built from the current workspace and the accepted 1D workspace.
		SpectrumData projectionSpecData = ProjectionUtils.getProjectionData(
				currWorkSpace, wsProjection, isVertical);

		// External projections are shown with both signs (POS_NEG), whereas
		// InternalProjectionAction resets the model to POSITIVE.
		ContourUtil.Sign style = ContourUtil.Sign.POS_NEG;
		ProjectionUtils.changeExternalData(currWorkSpace, projectionSpecData,
				(Projection) edit.getModel(), isVertical, style);
		
	}

}
