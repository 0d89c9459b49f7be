/*
 * Replaces the pulse-sequence entries in the print page's parameter block with current values from
 * the active workspace. run reads the workspace's pulse parameter names and finds the first
 * ParamsModel among the editor's print container children. It parses that model's parameter text
 * into PrintParamModel entries, drops any whose name is a pulse parameter, and appends one
 * PULSESEQUENCE entry per name with its value from the acquparas set. The list is serialized back
 * with the workspace dimension, and the model is told to refresh its figure.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.editparts.ParamsEditPart;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.layoutmodel.PrintParamModel;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintStruct;
import com.solrotra.nmr.process.prints.paramedit.ParamsReader;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.PrintParaUtils;

import java.util.List;

/**
 * load the info of paras from pulse
 * 
 * 
 */
public class LoadPsParasAction extends DPAbstractAction {

	/**
	 * constructor
	 */
	public LoadPsParasAction() {
		// The same string serves as both the action id and the command definition id.
		String id = "com.solrotra.nmr.process.prints.popupactions." + "loadpsparas";
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.LoadPsParasAction_loadPS);
		// Enablement is computed when it is queried rather than on each selection change.
		setLazyEnablementCalculation(true);
	}

	@Override
	protected boolean calculateEnabled() {
		// selected editParts
		if (getSelectedObjects() != null && getSelectedObjects().size() > 0
				&& getSelectedObjects().get(0) instanceof ParamsEditPart) {
			return true;
		}

		return false;
	}

	@Override
	public void run() {
		WorkSpace ws = (WorkSpace) NmrDataCenter.getInstance().getActiveNmrDataSet();
		// get pulse paras
		List<String> pulseParas = PrintParaUtils.getPulseParas(ws);
		// get experiment status paras
		ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
		ParamsModel paramsModel = null;
		// get printcontainer from the printEditor
		PrintGraphicalEditor editor = DPPrintUtils.getActiveNmrEditor();
		// With no active print editor, or no ParamsModel in its container, the parameter text is
		// left unchanged.
		if (editor == null) {
			return;
		}
		List<DPElement> children = editor.getPrintContainer().getChildren();
		for (DPElement element : children) {
			if (element instanceof ParamsModel) {
				paramsModel = (ParamsModel) element;
				break;
			}
		}

		if (paramsModel == null) {
			return;
		}
		// get params structure info
		ParamsReader reader = new ParamsReader();
		List<PrintParamModel> printParamModels = reader.getParamModels(paramsModel.getParamsInfo());
		for (int i = 0; i < printParamModels.size(); i++) {
			PrintParamModel model = printParamModels.get(i);
			// Decrementing i after a removal revisits the index the next entry shifted into; e.g.
			// [a, b, c] with pulse names a and b removes a, rechecks index 0, removes b, then
			// keeps c.
			if (pulseParas.contains(model.getName())) {
				printParamModels.remove(model);
				i--;
			}
			
		}
		// add the new pulse paras
		for (String pulsePara : pulseParas) {
			// search value of pulse para
			String value = ParamSetUtils.getStrParamter(acquStatusParaSet, pulsePara);
			printParamModels.add(new PrintParamModel(pulsePara, value,
					PrintStruct.ParamType.PULSESEQUENCE));
		}
		String paramInfoNew = reader.getParamInfo2(printParamModels, ws.getDimension());
		paramsModel.setParamsInfo(paramInfoNew);
		paramsModel.fireRefreshVisual();
		
	}
}
