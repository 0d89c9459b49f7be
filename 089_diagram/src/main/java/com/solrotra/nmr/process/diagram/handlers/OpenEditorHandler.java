/*
 * Opens NMR data picked in a navigator tree, from a menu item or from command parameters. It opens
 * the data either in an NMR editor or as an extra 1D trace overlaid in the active multi-spectrum
 * display. execute resolves an NmrDataID, a show style and a params style. When the active editor
 * is in MultiSpecDisplay state it passes the id to addOneSpecInMultiDisplay; otherwise it checks
 * the open-editor limit and calls openEditor. Both routes validate the file first. Overlays per
 * page are tracked in a MultiSettings object keyed by the standard workspace id. Listeners added
 * on each execute are removed in dispose.
 */
package com.solrotra.nmr.process.diagram.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.PsData;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.figures.helper.FigureUtil;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.DiagramUpdate;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.others.Messages;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.workspace.helper.MultiSettings;
import com.solrotra.nmr.process.workspace.helper.MultiSettingsManager;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefUtil;

import java.io.File;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.Figure;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class implements {@link #execute(ExecutionEvent)}, which is called to
 * open an editor.
 */
public class OpenEditorHandler extends AbstractHandler {

	/**
	 * The selection must be a TreeSelection whose first element and first tree path both resolve,
	 * or execute logs an error and returns.
	 */
	public static final String ID = "com.solrotra.nmr.process.diagram.commands.openeditor";
	
	/**
	 * 无限制打开编辑器
	 */
	public static final String ID_NO_RESTRICTIONS = "com.solrotra.nmr.process.diagram.commands.openeditor2";

	/**
	 * Here the parameter stored under the NmrDataID class name is a plain file path string,
	 * wrapped into an id with an empty tree path.
	 */
	public static final String ID_NMRPATH = "com.solrotra.nmr.process.diagram.commands.openeditor3";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		NmrDPLog.proLogger().debug("begin");

		// Fetched first because its process state later decides between overlaying the data and
		// opening an editor.
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		DiagramUpdate.addListeners();

		String commandId = event.getCommand().getId();
		Object object = null;
		NmrDataID nmrDataId = null;
		// Defaults: show style 1 is kept where a spectrum exists and set to 0 for FID data; params
		// style 7 becomes 8 only for a proc parameter set.
		int showStyle = 1;
		int paramsStyle = 7;

		ISelection iSelection = HandlerUtil.getCurrentSelection(event);
		if (commandId.equals(ID)) {
			if (iSelection != null && iSelection instanceof TreeSelection) {
				TreeSelection ts = (TreeSelection) iSelection;
				object = ts.getFirstElement();

				TreePath[] treePaths = ts.getPaths();
				if (treePaths.length > 0) {
					nmrDataId = NavigatorUtil.getId(treePaths[0]);
				}
			}

			if (null == object || null == nmrDataId) {
				NmrDPLog.proLogger().error("ISelection is empty.");
				return null;
			}

			// A selected IFile is the whole data file, so its id is used unchanged.
			if (object instanceof IFile) {
				showStyle = wsContainSpec(nmrDataId) ? 1 : 0;
			} else {
				// For nodes inside the file, the tree path is cut to its parent, e.g. "/ws1/fid"
				// becomes "/ws1"; separators are turned into "/", and a path with no parent falls
				// back to "/".
				File nowFile = new File(nmrDataId.treePath);
				String temp = nowFile.getParent();
				nmrDataId.treePath = (temp != null) ? temp.replace(File.separator, "/") : "/";

				if (object instanceof FidData) {
					showStyle = 0;
				} else if (object instanceof SpectrumData) {
					showStyle = 1;
				} else {
					// Other node types check for a spectrum under the file's root path "/", not
					// under the trimmed tree path.
					showStyle = wsContainSpec(new NmrDataID(nmrDataId.filePath, "/")) ? 1 : 0;
				}

				if (object instanceof ParameterSet) {
					ParameterSet ps = (ParameterSet) object;
					String psName = ps.getName();

					// Only parameter sets named exactly "procpara" or "procparas" switch the
					// params style.
					if (psName.equals("procpara") || psName.equals("procparas")) {
						paramsStyle = 8;
					}
				}
			}

		} else if (commandId.equals(ID_NO_RESTRICTIONS)) {
			// With a menu trigger, the "Python Editor" item opens the PsData page (page type 2)
			// for the first tree path with show style 0; any other menu text is read as a
			// recent-history entry.
			Object trigger = event.getTrigger();
			if (trigger != null) {
				Widget m = ((Event) trigger).widget;
				if (m != null && m instanceof MenuItem) {
					String selectedMenuItem = ((MenuItem) m).getText().trim();
					if (!selectedMenuItem.isEmpty() && selectedMenuItem.equals("Python Editor")) {
						if (iSelection != null && iSelection instanceof TreeSelection) {
							object = new PsData();
							
							TreeSelection ts = (TreeSelection) iSelection;
							TreePath[] treePaths = ts.getPaths();
							if (treePaths.length > 0) {
								nmrDataId = NavigatorUtil.getId(treePaths[0]);
								showStyle = 0;
							}
						}
					} else {
						nmrDataId = getRecentOpenedWorkSpaceId(trigger);
						showStyle = nmrDataId != null && wsContainSpec(nmrDataId) ? 1 : 0;
					}
				}
			} else {
				// Without a trigger, the caller must put a non-null NmrDataID in the parameters,
				// since wsContainSpec dereferences it.
				nmrDataId = (NmrDataID) event.getParameters().get(NmrDataID.class.getName());
				showStyle = wsContainSpec(nmrDataId) ? 1 : 0;
				
				object = new PsData();
			}

		} else if (commandId.equals(ID_NMRPATH)) {
			String nmrPath = (String) event.getParameters().get(NmrDataID.class.getName());
			nmrDataId = new NmrDataID(nmrPath, "");
			showStyle = wsContainSpec(nmrDataId) ? 1 : 0;
		}

		// A null id, e.g. from an unparsable history label or an unknown command, opens nothing.
		if (nmrDataId != null) {
			if (editor != null && ProcessState.MultiSpecDisplay == editor.getWorkSpace().getProcessState()) {

				// In multi-spectrum display the data becomes an overlay instead of a new editor;
				// the result is not used.
				addOneSpecInMultiDisplay(nmrDataId);

			} else {
				// The editor limit is checked only for data not yet loaded in the data center, so
				// reopening loaded data is never blocked by it.
				if (!NmrDataCenter.getInstance().contains(nmrDataId) && !verifyOpenedWorkSpaceNum()) {
					return null;
				}
				final int pageType = getEditorPageType(object);
				openEditor(pageType, nmrDataId, showStyle, paramsStyle);
			}
		}
		NmrDPLog.proLogger().debug("end");
		return null;
	}

	/**
	 * Runs its checks in this order and stops at the first failure: the file exists and its root
	 * has enough usable space, it is an NMR file, the password verifies, and it is neither being
	 * repackaged nor processed.
	 */
	public boolean isDataValid(NmrDataID nmrDataID) {
		if (!verifyDiskSpace(nmrDataID.filePath)) {
			return false;
		}

		boolean isNmrFile = Util.isNmrFile(new File(nmrDataID.filePath), true);
		if (!isNmrFile) {
			return false;
		}

		boolean isPasswordValid = Util.verifyPassWord(nmrDataID);
		if (!isPasswordValid) {
			return false;
		}

		if (RepackagingState.isRepacking(nmrDataID.filePath)) {
			NMRLog.warn(Messages.RePackNmrFileProcessingStart);
			return false;
		}
		
		if (RepackagingState.isProcessing(nmrDataID.filePath)) {
			NMRLog.warn(Messages.NmrFileIsBeningProcessed);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same checks as isDataValid except the disk-space check, used for each overlay path.
	 */
	public boolean isDataValidForMult(NmrDataID nmrDataID) {
		boolean isNmrFile = Util.isNmrFile(new File(nmrDataID.filePath), true);
		if (!isNmrFile) {
			return false;
		}

		boolean isPasswordValid = Util.verifyPassWord(nmrDataID);
		if (!isPasswordValid) {
			return false;
		}

		if (RepackagingState.isRepacking(nmrDataID.filePath)) {
			NMRLog.warn(Messages.RePackNmrFileProcessingStart);
			return false;
		}
		
		if (RepackagingState.isProcessing(nmrDataID.filePath)) {
			NMRLog.warn(Messages.NmrFileIsBeningProcessed);
			return false;
		}

		return true;
	}
	
	/**
	 * Always passes in multi-spectrum display, since overlays open no new editor. Otherwise, with
	 * a limit of 5 and 5 NMREditor parts open, it shows a warning and returns false.
	 */
	@SuppressWarnings("deprecation")
	public boolean verifyOpenedWorkSpaceNum() {
		NmrDPLog.proLogger().debug("begin");

		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor != null && ProcessState.MultiSpecDisplay == editor.getWorkSpace().getProcessState()) {
			NmrDPLog.proLogger().info("Current editor's processing state is " + ProcessState.MultiSpecDisplay.toString());
			return true;
		}

		int openedNum = 0;

		IEditorReference[] editorRefs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
		for (IEditorReference editorRef : editorRefs) {
			// getEditor(false) does not restore editors, so editors not yet restored return null
			// and are not counted.
			IEditorPart editorPart = editorRef.getEditor(false);
			if (editorPart != null && editorPart instanceof NMREditor) {
				openedNum++;
			}
		}

		int maxOpenThreshold = NmrEditorPrefUtil.getMaxOpenedNum();

		NmrDPLog.proLogger().info("Max opened workspace number is " + maxOpenThreshold + ". And the opened number is " + openedNum + ".");

		if (openedNum >= maxOpenThreshold) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
					Messages.OpenEditorHandler_messageDialog_title_warn,
					NLS.bind(Messages.OpenEditorHandler_messageDialog_message_maxLimit, maxOpenThreshold));
			return false;
		}

		NmrDPLog.proLogger().debug("end");
		return true;
	}

	/**
	 * Reads a history index from the first two characters of the menu label. For example, "3
	 * a.nmr" gives "3 " trimmed to 3, which maps to history slot 2. A label that does not start
	 * with a number yields null.
	 */
	private NmrDataID getRecentOpenedWorkSpaceId(Object trigger) {
		NmrDataID id = null;

		if (trigger != null && trigger instanceof Event) {
			Widget w = ((Event) trigger).widget;
			if (w != null && w instanceof MenuItem) {
				String openedWS = ((MenuItem) w).getText().trim();
				if (!openedWS.isEmpty()) {
					int num = 100;
					try {
						num = Integer.parseInt(openedWS.substring(0, 2).trim());
					} catch (NumberFormatException e) {
						return null;
					}
					// History slots are 0-based while menu labels start at 1.
					String newOpenedWS = NmrHistory.getInstance().getPath(num - 1);
					// An entry is split at the first "|": the part before it is the file path, the
					// part after it the tree path; without "|" the tree path is empty.
					int cursor = newOpenedWS.indexOf("|");
					if (cursor != -1) {
						id = new NmrDataID(newOpenedWS.substring(0, cursor), newOpenedWS.substring(cursor + 1));
					} else {
						id = new NmrDataID(newOpenedWS, "");
					}
				}
			}
		}

		return id;
	}

	/**
	 * Validates the file, loads it through OpenNmrEditorHelper.initData, then opens the NMR editor
	 * with an input carrying both styles. Each failure is logged and returns without opening.
	 */
	public void openEditor(final int pageType, NmrDataID nmrDataid, int showStyle, int paramsStyle) {
		NmrDPLog.proLogger().debug("begin");

		if (!isDataValid(nmrDataid)) {
			return;
		}

		if (!OpenNmrEditorHelper.initData(nmrDataid)) {
			NmrDPLog.proLogger().error("Init workspace data error.");
			return;
		}

		NmrDPLog.proLogger().info("Id: " + nmrDataid.toString() + " showStyle: " + showStyle + " paramsStyle: " + paramsStyle);

		try {
			DiagEditorInput input = new DiagEditorInput(new File(nmrDataid.filePath).getName(), nmrDataid);
			input.setShowStyle(showStyle);
			input.setParamsStyle(paramsStyle);

			NmrDPLog.proLogger().debug("IWorkbenchPage.openEditor begin");
			IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.openEditor(input, "com.solrotra.nmr.process.workspace.nmreditor");
			NmrDPLog.proLogger().debug("IWorkbenchPage.openEditor end");

			if (editorPart == null || !(editorPart instanceof NMREditor)) {
				NmrDPLog.doubleProError(Messages.OpenEditorHandler_openfailed);
				return;
			}

			NMREditor editor = (NMREditor) editorPart;

			// initData succeeded, so the data center is expected to hold this workspace.
			WorkSpace currWorkSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(nmrDataid);
			// Page and style changes are applied only while the workspace is in Default state.
			if (ProcessState.Default == currWorkSpace.getProcessState()) {
				editor.setActiveEditorPage(pageType);

				DiagEditorInput curInput = (DiagEditorInput) editor.getEditorInput();
				// refreshByChange receives the old and new value, so it runs before the input is
				// updated; reversing the order would pass equal values.
				editor.refreshByChange("DiagShowStyle", curInput.getShowStyle(), showStyle);
				curInput.setShowStyle(showStyle);
				editor.refreshByChange("ParamShowStyle", curInput.getParamsStyle(), paramsStyle);
				curInput.setParamsStyle(paramsStyle);

				editor.setFocus();
			}

			// The path is recorded in history after any successful open, whatever the process
			// state.
			NmrHistory.getInstance().addPath(nmrDataid.toShowString(), true);
		} catch (PartInitException e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}

		NmrDPLog.proLogger().debug("end");
	}

	/**
	 * Rebuilds the overlays of one page. It clears the current overlays and, if nmrdispValid,
	 * reloads the path list from the file's multdisp record into reset settings. It then selects
	 * the page and overlays each valid path on it. It returns true once the page has paths, even
	 * if some fail to open.
	 */
	public boolean openSomeSpecInMultiDisp(NmrDataID standardID, int currPageIndex, boolean nmrdispValid) {
		NmrDPLog.proLogger().info("**addExistMultDispSpec begin**");

		DiagEditPart targetEditPart = EditPartUtils.getTargetDiagEditPart();
		if (targetEditPart == null) {
			NmrDPLog.proLogger().error("targetEditPart is null. addExistMultDispSpec failed.");
			return false;
		}

		// Cleared first so overlays of the previously shown page do not stay on screen.
		targetEditPart.clearOtherModels(false);

		WnmrIn wnmrIn = new WnmrIn();
		MultiSettings ms = MultiSettingsManager.getInstance().get(standardID);

		if (nmrdispValid) {
			// get workspace list from multdisp
			ms.reset();

			if (standardID == null || targetEditPart == null) {
				NmrDPLog.proLogger().error("Input id is null. addExistMultDispSpec failed.");
				return false;
			}
			List<String> wsList = null;
			try {
				wsList = wnmrIn.readMultdisp(standardID.filePath, standardID.treePath);
			} catch (HDFException e) {
				return false;
			}
			if (wsList == null || wsList.size() == 0) {
				return false;
			}
			
			// Entries that fail validation are dropped silently and never enter the settings.
			for (String filePath : wsList) {
				if (isDataValidForMult(new NmrDataID(filePath, ""))) {
					ms.addPath(filePath);
				}
			}
		}

		ms.setCurrPageIndex(currPageIndex);
		List<String> currPathList = ms.calCurrPathList();

		if (currPathList == null || currPathList.isEmpty()) {
			return false;
		}

		for (String filePath : currPathList) {
			NmrDataID currID = new NmrDataID(filePath, "");
			if(!isDataValidForMult(currID)) {
				continue;
			}
			
			WorkSpace standardWS = null;
			try {
				// Each workspace is read directly from its file with empty tree path and password
				// strings.
				standardWS = wnmrIn.readWorkSpaceInNmrFile(new File(filePath), "", "", false, false);
			} catch (HDFException e1) {
				NmrDPLog.proLogger().error("Read workspace failed: " + filePath);
				continue;
			}

			boolean isOpened = openOneSpecInMultiDisplay(currID, standardWS);
			if (!isOpened) {
				// A path that cannot be shown is removed so the settings match what is displayed.
				ms.removePath(filePath);
				NmrDPLog.proLogger().warn("Open in multidisplay failed: " + filePath);
			}
		}

		return true;
	}

	/**
	 * Returns true with a warning when the path is already overlaid, and false for the standard
	 * workspace itself. After adding the path, if the current page is not the last, it moves to
	 * the last page and rebuilds it. For example, with 3 pages at index 0 it selects index 2 and
	 * calls openSomeSpecInMultiDisp with nmrdispValid false, keeping the added path.
	 */
	public boolean addOneSpecInMultiDisplay(NmrDataID currID) {
		/*
		 * sanity check
		 */
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor == null || ProcessState.MultiSpecDisplay != editor.getWorkSpace().getProcessState()) {
			NmrDPLog.proLogger().error("Current process state is not multispec display!");
			return false;
		}

		if(!isDataValidForMult(currID)) {
			return false;
		}
		
		NmrDataID standardID = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		MultiSettings ms = MultiSettingsManager.getInstance().get(standardID);
		if (ms.contains(currID.filePath)) {
			NmrDPLog.doubleProWarn(Messages.OpenEditorHandler_wsOpened);
			return true;
		}

		// 如果当前打开的工作空间是该页工作空间，则打开失败
		if(standardID.equals(currID)) {
			NmrDPLog.doubleProWarn(Messages.OpenEditorHandler_wsOpened);
			return false;
		}

		// Added before opening so page counts include it; it is removed again if opening fails.
		ms.addPath(currID.filePath);

		// 判断是否为最后一页
		final int index = ms.getCurrPageIndex();
		if (index != ms.calAllPageNum() - 1) {
			int lastpageIndex = ms.calAllPageNum() - 1;
			
			// 当前页设置到最后一页
			ms.setCurrPageIndex(lastpageIndex);

			return openSomeSpecInMultiDisp(standardID, lastpageIndex, false);
		}

		WnmrIn nmrin = new WnmrIn();
		// A workspace already in the data center is reused; otherwise it is read from the file
		// with the current user's password.
		WorkSpace standardWS = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(currID);

		/*
		 * read workspace
		 */
		if (standardWS == null) {
			try {
				standardWS = nmrin.readWorkSpaceInNmrFile(new File(currID.filePath), currID.treePath, NmrUser.password, false, false);
			} catch (HDFException e) {
				NmrDPLog.proLogger().error(e.getMessage());
				return false;
			}
		}

		boolean isOpened = openOneSpecInMultiDisplay(currID, standardWS);
		if(!isOpened) {
			ms.removePath(currID.filePath);
			NmrDPLog.proLogger().warn("Open in multidisplay failed: " + currID.filePath);
		}
		
		return isOpened;
	}

	/**
	 * Accepts only a workspace with spectrum data, a 1D processing dimension and exactly one
	 * trace, whose nucleus matches the active workspace or is accepted by the user. It then builds
	 * a MultiSpecDiagData that copies the target diagram's display settings and maps its x ranges
	 * into the new trace's steps. It returns true even when addNmrDataId rejects the id and no
	 * model is added.
	 */
	private boolean openOneSpecInMultiDisplay(NmrDataID currID, WorkSpace standardWS) {
		/*
		 * sanity check
		 */
		if (standardWS == null) {
			NmrDPLog.proLogger().error("Input workSpace is null!");
			return false;
		}

		SpectrumData spectrumData = standardWS.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.doubleProError(Messages.OpenEditorHandler_messageDialog_message_noSpec);
			return false;
		}
		Dimension currWSDim = standardWS.getDimension(ParaType.PROC);
		if (Dimension.DIM_1 != currWSDim) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), 
					Messages.OpenEditorHandler_messageDialog_title_wksError,
					NLS.bind(Messages.OpenEditorHandler_messageDialog_message_invalidDim, currWSDim));
			return false;
		}

		if (spectrumData.getTraceNum() != 1) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), 
					Messages.OpenEditorHandler_messageDialog_title_wksError,
					Messages.OpenEditorHandler_messageDialog_message_arraySpec);
			return false;
		}

		/*
		 * nuclei match check
		 */
		WorkSpace activeWs = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyNuclei(activeWs, standardWS)) {
			return false;
		}

		/*
		 * get parameters
		 */
		int channel = standardWS.getCurrchannel();
		// The suffix depends on the current channel and the first dimension, so "frqb" is looked
		// up under the channel-specific name.
		String append1 = ParameterManager.getNucAppendName(channel, DimensionType.D1, standardWS.getDimFns(ParaStatus.STATUS));

		ParameterSet acquParams = standardWS.getParameterSet("acquparas");
		ParameterSet procParams = standardWS.getParameterSet("procparas");

		if (!acquParams.contains("frqb" + append1) || !procParams.contains("reffrq")) {
			NmrDPLog.proLogger().error("parameter frqb or reffrq does not exist!");
			return false;
		}

		final float frqb = ParamSetUtils.getParamter(acquParams, "frqb" + append1);
		final float reffrq = ParamSetUtils.getParamter(procParams, "reffrq");
		final Float stride = UnitConverter.getUnitPPM(acquParams, spectrumData);
		// A null stride from UnitConverter means the trace cannot be aligned, so nothing is added.
		if (stride == null) {
			return false;
		}
		/*
		 * create model
		 */
		DiagEditPart targetEditPart = EditPartUtils.getTargetDiagEditPart();

		if (targetEditPart.addNmrDataId(currID)) {
			final DiagData diagData = (DiagData) targetEditPart.getModel();
			MultiSpecDiagData model = new MultiSpecDiagData();
			model.setIsSpec(true);
			model.setyMaxMin(diagData.getyMaxMin());
			model.setTrace(spectrumData.getTrace(0));

			model.setYScale(diagData.getYScale());
			model.setYOffsetS(diagData.getYOffsetS());
			model.setBaselineStyle(diagData.getBaselineStyle());

			model.setLayout(diagData.getLayout().getCopy());
			model.setSize(diagData.getSize().getCopy());

			// add new parameters
			model.setStride(stride);
			model.setRefFrq(reffrq);
			model.setFrqb(frqb);

			// The reference offset in new-trace steps: with reffrq 1000, target refFrq 900 and
			// stride 10, start is 10; a 1024-point target with stride 10 gives end 10 + 1024*10/10
			// = 1034.
			float start = (reffrq - diagData.getRefFrq()) / stride;
			float end = start + diagData.getTrace().getRealData().length * diagData.getStride() / stride;
			model.setxOriginalRange(start, end);

			// Maps the target's visible window: with startX 100, endX 300, both strides 10 and the
			// frequencies above, start is (1000 + 1000 - 900)/10 = 110 and end 110 + 200 = 310.
			float startXPpmNew = (reffrq + diagData.getStartX() * diagData.getStride() - diagData.getRefFrq()) / stride;
			float endXPpmNew = startXPpmNew + (diagData.getEndX() - diagData.getStartX()) * diagData.getStride() / stride;
			model.setxRange(startXPpmNew, endXPpmNew);

			// The edit part listens so property changes on the overlay reach the diagram.
			model.addPropertyChangeListener(targetEditPart);
			((DiagFigRender) model.getFigureRender()).setShowPeaks(true);

			// add data
			Figure figure = targetEditPart.addOtherModel(model, null, false);
			// Peaks of the overlaid workspace are drawn onto the figure just created for it.
			FigureUtil.addPeaks(standardWS, model, figure, false);
		}

		return true;
	}

	/**
	 * Tests whether the node at the tree path plus "/spec" exists in the file, e.g. "/ws1" checks
	 * "/ws1/spec".
	 */
	private boolean wsContainSpec(NmrDataID nmrDataID) {
		WnmrIn nmrin = new WnmrIn();
		if (nmrin.exists(new File(nmrDataID.filePath), nmrDataID.treePath + "/spec")) {
			return true;
		}

		return false;
	}

	@Override
	public void dispose() {
		// Balances the DiagramUpdate.addListeners call made in execute.
		DiagramUpdate.removeListeners();

		super.dispose();
	}

	/**
	 * Compares the acquisition "nuc" parameter of each workspace, named with the suffix for its
	 * current channel and first displayed dimension. Equal strings pass; otherwise the user is
	 * asked, and answering yes accepts the mismatch.
	 */
	private boolean verifyNuclei(WorkSpace ws1, WorkSpace ws2) {
		DimensionType dType1 = DPCommUtils.getDimType_First(ws1.getDimension(), ws1.getShowPlaneInfo(true));
		int channel = ws1.getCurrchannel();
		String suffix1 = ParameterManager.getNucAppendName(channel, dType1, ws1.getDimFns(ParaStatus.STATUS));
		String nuc1 = ws1.getParameter(ParaStatus.STATUS, ParaType.ACQU, "nuc" + suffix1).getStringValue();

		DimensionType dType2 = DPCommUtils.getDimType_First(ws2.getDimension(), ws2.getShowPlaneInfo(true));
		int channel2 = ws2.getCurrchannel();
		String suffix2 = ParameterManager.getNucAppendName(channel2, dType2, ws2.getDimFns(ParaStatus.STATUS));
		String nuc2 = ws2.getParameter(ParaStatus.STATUS, ParaType.ACQU, "nuc" + suffix2).getStringValue();

		if (nuc1.equals(nuc2)) {
			return true;
		}

		boolean openQuestion = MessageDialog.openQuestion(null, 
				Messages.OpenEditorHandler_Warning,
				NLS.bind(Messages.OpenEditorHandler_NotMatch, nuc1, nuc2));

		return openQuestion;
	}

	/**
	 * 200 << 20 is 209,715,200 bytes (200 MiB); the cast to long happens before the shift.
	 */
	long max_up_file_space = (long) 200 << 20;

	private boolean verifyDiskSpace(String nmrFilePath) {
		File nmrFile = new File(nmrFilePath);
		if (!nmrFile.exists()) {
			NMRLog.error(Messages.OpenEditorHandler_notExist + nmrFilePath);
			return false;
		}
		// Usable space is measured on the root of the file's path, such as a drive root, not on
		// the file's own directory.
		File dir = nmrFile.toPath().getRoot().toFile();
        long freeSpace = dir.getUsableSpace();
		if (freeSpace < max_up_file_space) {
			MessageDialog.openWarning(null, 
					Messages.OpenEditorHandler_Warning, 
					NLS.bind(Messages.OpenEditorHandler_noSpace, dir.getAbsolutePath()));

			return false;
		}

		return true;
	}

	/**
	 * Maps the clicked object to an editor page index: 0 for FID or spectrum data, a file or null;
	 * 1 for parameter sets; 2 for PsData; 4 for peak lists; 5 for integral lists; other types give
	 * 0.
	 */
	private int getEditorPageType(Object clickedObject) {
		int editorType = 0;

		if (clickedObject == null || clickedObject instanceof IFile) {

		} else if (clickedObject instanceof AbstractFidSpectrumData) {
			editorType = 0;
		} else if (clickedObject instanceof ParameterSet) {
			editorType = 1;
		} else if (clickedObject instanceof PsData) {
			editorType = 2;
		} else if (clickedObject instanceof PeakList) {
			editorType = 4;
		} else if (clickedObject instanceof IntegralList) {
			editorType = 5;
		}

		return editorType;
	}

}
