/*
 * Prints the active NMR workspace in a separate print workbench window. execute checks permission,
 * an active workspace with FID data and a "template" PROC parameter, creating that parameter as
 * "1D" or "2D" when absent, and asks for confirmation when the template name conflicts with the
 * dimension. It then loads the bundled default layout plus the data set's own saved layout or the
 * chosen template file, and fills both into LayoutSingleton. It clones the workspace container for
 * printing and opens the window and PrintGraphicalEditor only when WorkbenchController.PrintUI is
 * still null. The no-argument execute and jsPrint run the same path with an empty parameter map.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.prints.Activator;
import com.solrotra.nmr.process.prints.PrintEditorInput;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.action.PrintActionBarContributor;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.paramedit.ParamsReader;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.LayoutSingleton;
import com.solrotra.nmr.process.prints.utils.PageSetup;
import com.solrotra.nmr.process.prints.utils.PrintLayoutManager;
import com.solrotra.nmr.process.prints.view.PrintBaseView;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class PrintHandler extends AbstractHandler implements INMRGuideProcess {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A denied permission returns before any workspace or parameter is read or written.
		if (!verifyPermission("Print")) {
			return null;
		}
		// 获取工作空间
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		// The target edit part and data set id are fetched before the workspace checks;
		// id.filePath later locates the data set's saved layout.
		DiagEditPart diagEditPart = EditPartUtils.getTargetDiagEditPart();
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}
		if (workSpace.getFidData() == null) {
			NmrDPLog.doubleProError(Messages.noSpectrogramsWks);
			return false;
		}
		Dimension dimension = workSpace.getDimension();
		// When the workspace has no active template parameter, initPrintParam creates one; it
		// cannot return null here because workSpace was checked above.
		Parameter tempParam = workSpace.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "template");
		if (tempParam == null) {
			tempParam = initPrintParam(workSpace);
		}
		// The dimension check is a substring test on the name: a template named "1D_H" on a DIM_2
		// or DIM_3 spectrum asks the question, as does any name containing "2D" on DIM_1, while
		// other dimensions never ask.
		String tempValue = tempParam.getStringValue();
		// 检测谱图维度与模板是否匹配
		if ((dimension == Dimension.DIM_1 && tempValue.contains("2D"))
				|| (dimension == Dimension.DIM_2 && tempValue.contains("1D"))
				|| (dimension == Dimension.DIM_3 && tempValue.contains("1D"))) {
			MessageDialog d = new MessageDialog(Display.getDefault().getActiveShell(), Messages.Warning, null,
					Messages.PrintHandler_NotMatch, MessageDialog.QUESTION,
					new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
			// Anything but "Yes" (button 0), closing the dialog included, cancels the print.
			if (d.open() != 0) {
				// 选择no后返回
				return null;
			}
		}
		// 更新打印参数模板为选择的模板
		workSpace.setParameter(ParaStatus.STATUS, ParaType.PROC, "template", tempValue);
		// 取得参数
		Map parameters = event.getParameters();
		// 获取当前激活的编辑器
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editor instanceof NMREditor) {
			// Page 0 of the NMREditor is taken as the diagram editor; its spec flag and workspace
			// container are passed on to the print editor.
			DiagCommonEditor dataEditor = (DiagCommonEditor) (Object) ((NMREditor) editor).getPage(0);
			boolean isSpec = dataEditor.isSpec();
			// 获得当前打开的编辑器中的container
			Container wsContainer = dataEditor.getWorkspaceContainer();
			// 如果存在worspace就打印，否则就直接返回
			if (wsContainer != null) {
				try {
					String templateName = "";
					// Only DIM_1 uses the 1D default layout; every other dimension, 3D included,
					// loads the 2D one.
					if (dimension == Dimension.DIM_1) {
						templateName = "/printtemplate/1D.xml";
					} else {
						// 2D下就要换一个模版。
						templateName = "/printtemplate/2D.xml";
					}
					// The default layout is read from a resource bundled with the plugin and kept
					// in LayoutSingleton apart from the initial layout set below.
					InputStream fileStream = Activator.class.getResourceAsStream(templateName);
					java.util.List<PrintLayoutModel> defaultLayoutModels = new ParamsReader().readLayout(fileStream);
					LayoutSingleton.getInstance().setDefaultLayoutModels(defaultLayoutModels);
					// 得到workspace目录
					String wsPath = id.filePath;
					WnmrIn wnmrIn = new WnmrIn();// 打开自定义模板
					// A non-empty layout saved with the data set means it was customised before,
					// so it takes precedence over the template named by the parameter.
					String layout = wnmrIn.readTemp(wsPath, "");
					List<PrintLayoutModel> layoutModel = null;// 模板
					PageSetup pageSetup = null;
					if (layout != null && !layout.isEmpty()) {
						pageSetup = new ParamsReader().getPageSetup(layout);
						layoutModel = new ParamsReader().readLayoutFromString(layout);
						// 给layoutModel的各参数赋值
						PrintLayoutManager.getInstance().updateLayoutParams(workSpace, id, layoutModel);
					} else {
						// The template file is the parameter value plus ".xml" in the print
						// template directory, e.g. "1D_H" becomes <template dir>/1D_H.xml.
						String path = SystemPathManager.getDataPrintTempPath().getAbsolutePath() + File.separator
								+ tempParam.getStringValue() + ".xml";
						// If the template file is gone, the default templates are copied back and
						// the parameter is reset, and the reset template's path is read.
						if (!new File(path).exists()) {
							// 如果模版丢失就按照数据类型从官方重装模版。
							PrintLayoutManager.getInstance().CopyDefaultTemplate();
							// The reset parameter is "1D" or "2D" by dimension, so the path is
							// rebuilt from it rather than from the missing template's name.
							tempParam = initPrintParam(workSpace);
							path = SystemPathManager.getDataPrintTempPath().getAbsolutePath() + File.separator
									+ tempParam.getStringValue() + ".xml";
						}
						// 不存在自定义文件即谱图没有自定义过。
						// 文件名获取path
						pageSetup = new ParamsReader().getPageSetup(new File(path));// 选择的模板
						// Page setup and layout come from the same file; after filling the layout,
						// writeTemp records this template under the data set's "/template" folder.
						layoutModel = new ParamsReader().readLayout(new File(path));
						// 给layoutModel的各参数赋值
						PrintLayoutManager.getInstance().updateLayoutParams(workSpace, id, layoutModel);
						// 创建Processed data\印表头文件
						new WnmrOut().writeTemp(new File(wsPath), "/template", tempParam.getStringValue() + ".xml", "",
								false);
					}
					// The same layout list goes to LayoutSingleton and later to updateModel, so
					// both refer to one list instance.
					LayoutSingleton.getInstance().setInitLayoutModels(layoutModel);
					// Printing works on a clone so turning off the border and changing the layout
					// do not change the container shown in the data editor.
					Container newWsContainer = (Container) wsContainer.clone();

					// The clone is given a new Rectangle copied from the original's layout, so
					// later changes to its bounds cannot reach the original's rectangle.
					Rectangle wsContainerLayout = new Rectangle(wsContainer.getLayout());
					newWsContainer.setLayout(wsContainerLayout);
					WsFigRender render = (WsFigRender) newWsContainer.getFigureRender();
					render.setHasWsBorder(false);// 打印的时候不显示workspaceborder
					// The flag and title are set on each call, even when a print window is already
					// open and nothing else follows.
					WorkbenchController.flag = 2;
					WorkbenchController.setTitle("SpinStudioJ Printing");
					// When a print window already exists, only the singleton layouts are
					// refreshed; no new window or editor is opened.
					if (WorkbenchController.PrintUI == null) {
						// Any non-empty parameter map overrides the fixed title with its "title"
						// entry.
						if (parameters.size() > 0)
							WorkbenchController.setTitle((String) parameters.get("title"));
						WorkbenchController.PrintUI = PlatformUI.getWorkbench()
								.openWorkbenchWindow("com.solrotra.nmr.process.prints.perspective", null);
						// 实例化创建menu和 toolbar
						PrintActionBarContributor contributor = new PrintActionBarContributor(
								WorkbenchController.PrintUI.getShell());
						contributor.createActionBars();
						java.util.List<DPElement> diagContainers = newWsContainer
								.getChildren(DPElementType.DiagContainer);
						PrintEditorInput input = null;
						PrintGraphicalEditor printGraphicalEditor = null;
						// With a "dosy" parameter, the window and its action bars are created but
						// no print editor is opened.
						if (parameters.get("dosy") == null) {// 如果是dosy就不用走下面流程了
							// If the first diagram container holds any 1D data child, the editor
							// input is built as DIM_1 even when the workspace itself has more
							// dimensions.
							if (diagContainers.size() > 0) {
								DPElement dpElement = diagContainers.get(0);
								if (dpElement.getChildren(DPElementType.DiagData1D).size() > 0) {
									dimension = Dimension.DIM_1;
								}
							}
							input = new PrintEditorInput("Print", NmrDataCenter.getInstance().getActiveNmrDataSetID(),
									dimension);
							printGraphicalEditor = (PrintGraphicalEditor) WorkbenchController.PrintUI.getActivePage()
									.openEditor(input, "com.solrotra.nmr.process.prints.PrintGraphicalEditor", true);
							printGraphicalEditor.updateModel(newWsContainer, workSpace, layoutModel, pageSetup, isSpec,
									diagEditPart);
							PrintBaseView view = new PrintBaseView(DPPrintUtils.getPrintContainer());
							printGraphicalEditor.setProcessUI(view);
						}
					}

				} catch (WorkbenchException | CloneNotSupportedException | HDFException e) {
					// These failures are only printed; the method still ends by returning null.
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 初始化工作空间打印参数.
	 */
	private Parameter initPrintParam(WorkSpace ws) {
		// A null workspace is logged and yields null, which callers then dereference.
		if (ws == null) {
			NmrDPLog.proLogger().error("Input workspace is null.");
			return null;
		}
		Dimension dimension = ws.getDimension();
		// The parameter is initialised before both statuses are set, so the lookup at the end
		// finds an ACTIVE value.
		ParameterManager.initialWsPara(ws, ParaType.PROC, "template");
		// DIM_1 maps to "1D" and every other dimension to "2D", matching the default template
		// names.
		if (Dimension.DIM_1.equals(dimension)) {
			ws.setParameter(ParaStatus.ACTIVE, ParaType.PROC, "template", "1D");
			ws.setParameter(ParaStatus.STATUS, ParaType.PROC, "template", "1D");
		} else {
			ws.setParameter(ParaStatus.ACTIVE, ParaType.PROC, "template", "2D");
			ws.setParameter(ParaStatus.STATUS, ParaType.PROC, "template", "2D");
		}
		return ws.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "template");
	}

	/**
	 * 实现INMRGuideProcess接口方法.
	 * 
	 * @see INMRGuideProcess#execute()
	 */
	public void execute() {
		try {
			// The synthetic event has an empty parameter map, so no title override or "dosy"
			// branch applies; the permission check still runs.
			execute(new ExecutionEvent(null, new HashMap<>(), null, null));
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	@WrapToScript(alias = "print")
	public void jsPrint() {
		// asyncExec queues the print on the UI thread, so jsPrint returns before the print window
		// opens.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				execute();
			}
		});
	}
}
