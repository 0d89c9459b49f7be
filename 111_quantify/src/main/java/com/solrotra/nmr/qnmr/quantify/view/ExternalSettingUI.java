/*
 * Drives the calibration-settings step of quantification in a spectrum editor. On init it switches
 * the editor to manual integration, rebuilds the integration regions saved in the NMR file onto
 * the targeted spectrum, and loads the stored calibration factor list into the shared
 * QuantifyParamsManager. Toolbar ids 1, 3 and 4 are routed through widgetSelected to open the
 * settings dialog with the summed absolute integral, delete the selected regions, or delete all
 * regions. Saving writes the current regions back to the NMR file before the superclass save, and
 * dispose restores the default tool and strips every Integration child from all data set nodes.
 */
package com.solrotra.nmr.qnmr.quantify.view;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.tool.ManualIntegrationTool;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.QnmrIntegralData;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.IntegratAlgorithm;
import com.solrotra.nmr.qnmr.quantify.dialog.ExternalSettingDialog;
import com.solrotra.nmr.qnmr.quantify.language.Messages;
import com.solrotra.nmr.qnmr.quantify.manager.QuantifyParamsManager;
import com.solrotra.nmr.qnmr.quantify.utils.CalculateUtils;
import com.solrotra.nmr.qnmr.quantify.utils.IOUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditDomain;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 校正参数设置页面
 */
public class ExternalSettingUI extends AbstractProcessUI {

	@Override
	protected void createProcessToolbar(Composite parenet) {

		String[] tooltips = new String[] { Messages.MenuItem_Integration,
				Messages.MenuItem_Edit, Messages.MenuItem_Delete,
				Messages.MenuItem_DeleteAll };
		String imagePath = "/resource/icons/";
		String[] images = new String[] { "integration25.png", "edit25.png",
				"integralDelete25.png", "integralDeleteAll25.png" };

		// 按钮编号跳过2，与删除按钮编号3、4保持一致
		int count = 0;
		// Worked ids: i = 0 and 1 keep ids 0 and 1, while i = 2 and 3 become 3 and 4, which are
		// the ids widgetSelected tests for delete and delete-all.
		for (int i = 0; i < images.length; i++) {
			if (i > 1) {
				count = i + 1;
			} else {
				count = i;
			}
			createToolbarButton(parenet, tooltips[i],
					"com.solrotra.nmr.qnmr.quantify", imagePath + images[i], count);
		}

		// The base class buttons are added after this class's own buttons.
		super.createProcessToolbar(parenet);
	}

	@Override
	protected void init() {
		super.init();

		if (this.editor != null) {
			// dispose later puts the default tool back.
			this.editor.getEditDomain().setActiveTool(
					new ManualIntegrationTool());
			/**
			 * 恢复之前的积分面积
			 */
			// 读取NMR文件中已保存的积分数据
			List<QnmrIntegralData> integralDatas = IOUtil
					.loadQnmrIntegralDataFromNmrFile();
			// With no target spectrum, the saved regions are not restored, but the calibration
			// factor list below is still loaded.
			DiagData dd = getTargetDiagData();
			if (dd != null) {
				for (QnmrIntegralData param : integralDatas) {
					Integration integration = new Integration();
					// 获取起始和结束点
					int startIndex = (int) DiagDataUtils.getIndexByXValue(dd,
							param.getFromF1(), SpecXUnit.ppm.toString());
					int endIndex = (int) DiagDataUtils.getIndexByXValue(dd,
							param.getToF1(), SpecXUnit.ppm.toString());
					// 设置Integration属性并积分
					integration.setStartIndex(startIndex);
					integration.setEndIndex(endIndex);
					integration.setLabelValue(param.getRefValue());
					integration.setIntegralLinesVisible(true);
					integration.setIntegralLabelsVisible(true);
					float[] igtValues = IntegratAlgorithm.integrat(
							dd.getTrace(), startIndex, endIndex);
					// If a region cannot be integrated, it is skipped and never attached.
					if (igtValues == null) {
						continue;
					}
					integration.setValues(igtValues);
					// The max/min across every related data set is recalculated with the new
					// region before it is added as a child.
					List<DiagData> dds = IntegrateProcess.getAllDiagDatas(dd);
					IntegrateProcess
							.calAllIntegrationsMaxMin(dds, integration);
					dd.addChild(integration);
				}
			}

		}
		// 初始化校正因子参数
		QuantifyParamsManager.getInstance().setCcfparamList(
				IOUtil.readCCFParamList());
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		// The id is the number given to createToolbarButton, so id 0 (integration) is left to the
		// superclass handler.
		int buttonId = getButtonId((Button) e.getSource());
		// 删除所有积分面积
		if (4 == buttonId) {
			deleteAllIntegrations();
		}
		// 删除积分面积
		else if (3 == buttonId) {
			deleteIntegrations();
		}
		// 校正参数设置
		else if (1 == buttonId) {
			openSettingDialog();
		}

	}

	private void openSettingDialog() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			return;
		}

		List<Integration> integrations = dd.getChildren(Integration.class);

		if (integrations.size() < 1) {
			NmrDPLog.doubleProWarn(Messages.Add_Integration_First);
			return;
		}

		// The absolute values of all regions are summed; for example, regions of 2.0 and 3.5 give
		// 5.5, which is handed to the dialog.
		double sumIntegraValue = 0;
		for (Integration integration : integrations) {
			sumIntegraValue += integration.getAbsValue();
		}

		// 外标设置Dialog
		ExternalSettingDialog dialog = new ExternalSettingDialog(Display
				.getDefault().getActiveShell(), sumIntegraValue);
		dialog.open();

	}

	private void deleteAllIntegrations() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			return;
		}

		// The warning is shown and nothing is cleared when there is no integral element.
		if (!dd.contains(DPElementType.Integral)) {
			String message = Messages.No_Integration_region;
			NmrDPLog.doubleProWarn(message);
			return;
		}

		dd.clearChildren(Integration.class);
		// After clearing, the max/min is recalculated over every data set node; getAllDiagDatas
		// yields null when the editor is not a DiagEditorPage.
		List<DiagData> diagDatas = getAllDiagDatas();
		IntegrateProcess.calAllIntegrationsMaxMin(diagDatas);
	}

	private void deleteIntegrations() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			return;
		}

		List<Integration> integrations = dd.getChildren(Integration.class);

		List<Integration> deleted = new ArrayList<Integration>();

		// The selected regions are gathered into a separate list first, then removed in one call.
		for (Integration i : integrations) {
			if (i.isSelected()) {
				deleted.add(i);
			}
		}
		if (deleted.isEmpty()) {
			String message = Messages.No_Selection_region;
			NmrDPLog.doubleProWarn(message);
			return;
		}

		dd.removeChildren(deleted);
	}

	/**
	 * Returns the model of the targeted edit part, or null when there is no target; every action
	 * here stops early on null.
	 */
	private DiagData getTargetDiagData() {
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
		if (editPart != null) {
			return (DiagData) editPart.getModel();
		}

		return null;
	}

	private List<DiagData> getAllDiagDatas() {
		if (editor != null && editor instanceof DiagEditorPage) {
			return ((DiagEditorPage) editor).getDataSetNodes();
		}
		return null;
	}

	@Override
	protected void savePressed() {
		// 保存到NMR文件
		List<QnmrIntegralData> integralDatas = CalculateUtils
				.generateQnmrInteralList(getTargetDiagData());
		IOUtil.saveQnmrIntegralDataToNmrFile(integralDatas);
		super.savePressed();
	}

	@Override
	public void dispose() {
		if (editor != null) {
			EditDomain editDomain = editor.getEditDomain();
			// Only a DPDefaultEditDomain gets its default tool back.
			if (editDomain != null
					&& editDomain instanceof DPDefaultEditDomain) {
				editDomain.setActiveTool(editDomain.getDefaultTool());
			}
		}

		// All regions are removed from every node, so they show only while this view is open and
		// are reloaded from the file on the next init.
		if (editor instanceof DiagEditorPage) {
			List<DiagData> dds = ((DiagEditorPage) editor).getDataSetNodes();
			for (DiagData dd : dds) {
				dd.clearChildren(Integration.class);
			}
		}

		super.dispose();
	}

	protected ProcessState getProcessState() {
		return ProcessState.Quantify;
	}

}
