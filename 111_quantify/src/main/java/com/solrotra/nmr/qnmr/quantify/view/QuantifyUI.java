/*
 * Runs the quantification step: internal-standard mode when constructed with method 5,
 * external-standard mode otherwise. init switches to manual integration, loads the saved report
 * list and integral data from the NMR file, and then parseQnmrEditParams turns each report into an
 * editable sample entry and redraws the saved regions on the target spectrum. Toolbar ids 1 to 4
 * open the parameter dialog, show the report, delete the selected regions, or delete all regions.
 * The parameter dialog recomputes integralDatas from the spectrum and replaces reportList on OK.
 * savePressed writes both lists back, and dispose restores the default tool and removes all
 * Integration children.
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
import com.solrotra.nmr.qnmr.quantify.dialog.AnalysisReportDialog;
import com.solrotra.nmr.qnmr.quantify.dialog.EditExternalParamsDialog;
import com.solrotra.nmr.qnmr.quantify.dialog.EditInternalParamsDialog;
import com.solrotra.nmr.qnmr.quantify.entity.CCFParam;
import com.solrotra.nmr.qnmr.quantify.entity.ReportParam;
import com.solrotra.nmr.qnmr.quantify.entity.SingleSampleParam;
import com.solrotra.nmr.qnmr.quantify.language.Messages;
import com.solrotra.nmr.qnmr.quantify.manager.QuantifyParamsManager;
import com.solrotra.nmr.qnmr.quantify.utils.CalculateUtils;
import com.solrotra.nmr.qnmr.quantify.utils.IOUtil;
import com.solrotra.nmr.qnmr.quantify.utils.RcpUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditDomain;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class QuantifyUI extends AbstractProcessUI {

	// 5为内标法，其它为外标法
	private int method = 5;
	// 分析方法编辑参数
	private List<SingleSampleParam> editParams = new ArrayList<SingleSampleParam>();
	// 参与计算的积分参数
	private List<QnmrIntegralData> integralDatas = new ArrayList<QnmrIntegralData>();
	// 计算结果
	private List<ReportParam> reportList = new ArrayList<ReportParam>();

	/**
	 * The given value replaces the default of 5 and selects the dialog that openQuantifyDialog
	 * opens.
	 */
	public QuantifyUI(int method) {
		this.method = method;
	}

	@Override
	protected void createProcessToolbar(Composite parent) {
		String[] tooltips = new String[] { Messages.MenuItem_Integration,
				Messages.MenuItem_Edit, Messages.MenuItem_Report,
				Messages.MenuItem_Delete, Messages.MenuItem_DeleteAll };
		String imagePath = "/resource/icons/";
		String[] images = new String[] { "integration25.png", "edit25.png",
				"report25.png", "integralDelete25.png",
				"integralDeleteAll25.png" };

		// Each id equals its array index: 0 integration, 1 edit, 2 report, 3 delete, 4 delete all,
		// matching the branches in widgetSelected.
		for (int i = 0; i < images.length; i++) {
			createToolbarButton(parent, tooltips[i],
					"com.solrotra.nmr.qnmr.quantify", imagePath + images[i], i);
		}

		super.createProcessToolbar(parent);
	}

	@Override
	protected void init() {
		super.init();
		// With no editor, both lists stay empty, so the report button only warns.
		if (this.editor != null) {
			this.editor.getEditDomain().setActiveTool(
					new ManualIntegrationTool());

			/**
			 * 恢复之前的积分面积以及报告列表内容
			 */
			reportList = IOUtil.loadQnmrReportFromNmrFile();
			// This loaded list is what savePressed writes back unless openQuantifyDialog replaces
			// it first.
			integralDatas = IOUtil.loadQnmrIntegralDataFromNmrFile();

			// This must run after both loads, because it reads reportList and integralDatas.
			parseQnmrEditParams();
		}

	}

	/**
	 * 解析要编辑的参数
	 */
	private void parseQnmrEditParams() {
		// Entries are appended, one SingleSampleParam per report, carrying the sample name,
		// weights, purity and hydrogen counts that the dialogs edit.
		for (ReportParam param : reportList) {
			SingleSampleParam data = new SingleSampleParam();
			data.setSampleName(param.getSampleName());
			data.setMoleWeight(param.getMoleWeight());
			data.setCompWeight(param.getCompWeight());
			data.setPurity(param.getPurity());
			data.sethNumOfEveryArea(param.gethNumOfEveryArea());
			editParams.add(data);
		}

		// The region restore matches ExternalSettingUI.init: ppm bounds become truncated indices,
		// and regions that fail to integrate are skipped.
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

				float[] igtValues = IntegratAlgorithm.integrat(dd.getTrace(),
						startIndex, endIndex);
				if (igtValues == null) {
					continue;
				}

				integration.setValues(igtValues);
				// The max/min over all related data sets is recalculated with the new region
				// before it is attached.
				List<DiagData> dds = IntegrateProcess.getAllDiagDatas(dd);
				IntegrateProcess.calAllIntegrationsMaxMin(dds, integration);
				dd.addChild(integration);

			}

		}

	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		// Id 0 (integration) is handled only by the superclass.
		int buttonId = getButtonId((Button) e.getSource());
		// 删除所有积分面积
		if (4 == buttonId) {
			deleteAllIntegrations();
		}
		// 删除积分面积
		else if (3 == buttonId) {
			deleteIntegrations();
		}
		// 定量参数设置
		else if (1 == buttonId) {
			openQuantifyDialog();
		}
		// 报告
		else if (2 == buttonId) {
			showReportDialog();

		}

	}

	private void deleteAllIntegrations() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			return;
		}

		if (!dd.contains(DPElementType.Integral)) {
			String message = Messages.No_Integration_region;
			NmrDPLog.doubleProWarn(message);
			return;
		}

		dd.clearChildren(Integration.class);
		List<DiagData> diagDatas = getAllDiagDatas();
		IntegrateProcess.calAllIntegrationsMaxMin(diagDatas);
	}

	/**
	 * 打开报告对话框
	 */
	private void showReportDialog() {
		// The report dialog opens only for a non-null, non-empty report list, and it receives the
		// current integral data and method.
		if (reportList != null && !reportList.isEmpty()) {
			new AnalysisReportDialog(RcpUtils.getShell(), reportList,
					integralDatas, method).open();
		} else {

			NmrDPLog.doubleProWarn(Messages.No_Report);
		}

	}

	private void deleteIntegrations() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			return;
		}

		List<Integration> integrations = dd.getChildren(Integration.class);
		List<Integration> deleted = new ArrayList<Integration>();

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

	private void openQuantifyDialog() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			return;
		}
		// integralDatas is replaced by the regions now on the spectrum before the dialog opens, so
		// a later save keeps the edited regions even if the dialog is cancelled.
		integralDatas = CalculateUtils.generateQnmrInteralList(dd);
		if (integralDatas.isEmpty()) {
			NmrDPLog.doubleProWarn(Messages.Add_Integration_First);
			return;
		}
		// 判断是内标法还是外标法
		if (method == 5) {
			EditInternalParamsDialog dialog = new EditInternalParamsDialog(
					RcpUtils.getShell(), editParams, integralDatas);
			// reportList changes only on OK with a non-empty result; otherwise the previous report
			// is kept.
			if (dialog.open() == Dialog.OK
					&& !dialog.getReportList().isEmpty()) {
				reportList = dialog.getReportList();

			}
		} else {
			// 如果原来没有校准因子则提示添加
			List<CCFParam> ccfparamList = QuantifyParamsManager.getInstance()
					.getCcfparamList();
			// External mode needs the calibration factors that ExternalSettingUI.init stores in
			// QuantifyParamsManager; without them it warns and stops.
			if (ccfparamList == null || ccfparamList.isEmpty()) {
				NmrDPLog.doubleProWarn(Messages.Add_CCF_First);
				return;
			}
			EditExternalParamsDialog dialog = new EditExternalParamsDialog(
					RcpUtils.getShell(), editParams, integralDatas);
			if (dialog.open() == Dialog.OK
					&& !dialog.getReportList().isEmpty()) {
				reportList = dialog.getReportList();
			}
		}

	}

	/**
	 * Returns the targeted edit part's model as DiagData, or null when nothing is targeted.
	 */
	private DiagData getTargetDiagData() {
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
		if (editPart != null) {
			return (DiagData) editPart.getModel();
		}

		return null;
	}

	private List<DiagData> getAllDiagDatas() {
		// Null is returned unless the editor is a DiagEditorPage, and deleteAllIntegrations passes
		// that result on unchecked.
		if (editor != null && editor instanceof DiagEditorPage) {
			return ((DiagEditorPage) editor).getDataSetNodes();
		}
		return null;
	}

	@Override
	protected void savePressed() {
		// The report and the integral data are saved together before the superclass save.
		IOUtil.saveQnmrReportToNmrFile(reportList);
		IOUtil.saveQnmrIntegralDataToNmrFile(integralDatas);
		super.savePressed();
	}

	@Override
	public void dispose() {
		if (editor != null) {
			EditDomain editDomain = editor.getEditDomain();
			// Only a DPDefaultEditDomain is switched back to its default tool.
			if (editDomain != null
					&& editDomain instanceof DPDefaultEditDomain) {
				editDomain.setActiveTool(editDomain.getDefaultTool());
			}
		}

		// Every node loses its Integration children, so the regions come back only from the file
		// on the next init.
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
