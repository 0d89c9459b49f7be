/*
 * Handles the action that sends shape parameters to a workspace. It first makes sure at least one
 * open workspace has an active pulse sequence with shaped pulses, loading each sequence through an
 * OSGi IPulseSeq service that is released after each workspace. It then range-checks the
 * parameters of the first selected shape and, if they pass, opens SetParaToWksDialog with the
 * view's shape text fields. Each failing check shows a warning and ends the action.
 */
package com.solrotra.nmr.sequence.shapekit.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;
import com.solrotra.nmr.pulseseq.psdata.PsShapedPulse;
import com.solrotra.nmr.sequence.shapekit.dialog.SetParaToWksDialog;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.ShapeParameterSet;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.view.ShapeKitView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;

public class SetToWorkspaceListener extends SelectionAdapter {
	/**
	 * Replaced on every run that gets past validation with the view's current list of shape texts.
	 */
	private List<Text> selectedShape = new ArrayList<Text>();

	@Override
	public void widgetSelected(SelectionEvent e) {
		Map<NmrDataID, NmrDataSet> datas = NmrDataCenter.getInstance()
				.getDatas();
		if (datas.isEmpty()) {
			MessageDialog.openWarning(null, Messages.ShapekitView_Warning,
					Messages.Toolbar_NoOpenedWorkspace);
			return;
		}
		boolean haspulseshape = false;
		// There is no break once shapes are found, so every WorkSpace among the open data sets is
		// loaded; other data set types are ignored.
		Iterator iterator = datas.keySet().iterator();
		while (iterator.hasNext()) {
			NmrDataID id = (NmrDataID) iterator.next();
			NmrDataSet set = datas.get(id);
			if (set instanceof WorkSpace) {
				WorkSpace wks = (WorkSpace) set;
				String psText = wks
						.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
				// Workspaces whose active pulse sequence text is null or empty are skipped.
				if (psText == null || psText.isEmpty()) {
					continue;
				}
				// A null list ends the whole action with only a log entry and no warning dialog.
				List<Object> refPulSeq = PulSeqFactory.getInstance()
						.getPsInstance();
				if (refPulSeq == null) {
					NmrLog4j.log().error("Get pulse sequence referrence failed!");
					return;
				}
				// 处理接口对象，过程中需要释放资源
				ServiceReference ref = (ServiceReference) refPulSeq.get(0);
				IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
				// A load failure releases the service and skips this workspace.
				if (!pulSeq.loadPulseSeq(psText)) {
					PulSeqFactory.getInstance().ungetService(ref);
					continue;
				}
				List<PsShapedPulse> shapes = pulSeq.getAllShapedPulses();
				if(shapes.size() > 0) {
					haspulseshape = true;
				}
				// The service is released after the shapes are counted, whether or not any were
				// found.
				PulSeqFactory.getInstance().ungetService(ref);
			}
		}
		// False here means no workspace had a loadable active sequence containing at least one
		// shaped pulse.
		if (!haspulseshape) {
			MessageDialog.openWarning(null, Messages.ShapekitView_Warning,
					Messages.Toolbar_NoValidWorkspace);
			return;
		}
		ShapeKitView view = DataCenter.getInstance().getShapeKitView();
		// The first selected shape's number is used as the index into the parameter set list, and
		// a clone of that set is validated.
		int num = view.getFirstShapeNum();
		ShapeParameterSet paramset = DataCenter
				.getInstance().getShapeParameterSetList().get(num).clone();
		boolean flag = checkParameterValues(paramset);
		if (!flag) {
			return;
		}
		selectedShape = DataCenter.getInstance().getShapeKitView()
				.getShapeTexts();
		SetParaToWksDialog dialog = new SetParaToWksDialog(Display.getCurrent()
				.getActiveShell(), selectedShape);
		dialog.open();
	}

	/**
	 * Each known key is checked only when the set holds a value for it; the string is parsed with
	 * Integer.valueOf or Double.valueOf, so text that does not parse throws NumberFormatException.
	 * The first failed bound shows a warning built as ValueLimitedName + key + ValueLimited +
	 * bound and returns false; true means every present value passed.
	 */
	private boolean checkParameterValues(ShapeParameterSet paramset) {
		String size = (String) paramset.getParamValue("size");
		if (size != null) {
			// Strict bound on an integer: "1" is rejected, "2" passes.
			if (Integer.valueOf(size) <= 1) {
				MessageDialog
						.openWarning(null, Messages.ShapekitView_Warning,
								Messages.SwtUtils_ValueLimitedName + "size"
										+ Messages.SwtUtils_ValueLimited + ">1!");
				return false;
			}
		}

		String pl = (String) paramset.getParamValue("pulse_length");
		if (pl != null) {
			// Strict bound: pulse_length must be above zero, so 0 fails and 0.001 passes.
			if (Double.valueOf(pl) <= 0) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "pulse_length"
								+ Messages.SwtUtils_ValueLimited + ">0!");
				return false;
			}
		}

		String tl = (String) paramset.getParamValue("truncationLevel");
		if (tl != null) {
			if (Double.valueOf(tl) <= 0) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "truncationLevel"
								+ Messages.SwtUtils_ValueLimited + ">0!");
				return false;
			}
		}

		// Both limits are read first, then rightLimit is checked before leftLimit, so with both
		// invalid only the rightLimit warning appears.
		String rl = (String) paramset.getParamValue("rightLimit");
		String ll = (String) paramset.getParamValue("leftLimit");
		if (rl != null) {
			if (Integer.valueOf(rl) <= 0) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "rightLimit"
								+ Messages.SwtUtils_ValueLimited + ">0!");
				return false;
			}
		}
		if (ll != null) {
			if (Integer.valueOf(ll) <= 0) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "leftLimit"
								+ Messages.SwtUtils_ValueLimited + ">0!");
				return false;
			}
		}

		String sweepwidth_1spulse = (String) paramset
				.getParamValue("sweepwidth_1spulse");
		if (sweepwidth_1spulse != null) {
			// Inclusive bound: 6 passes, 5.9 fails.
			if (Double.valueOf(sweepwidth_1spulse) < 6) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "sweepwidth_1spulse"
								+ Messages.SwtUtils_ValueLimited + ">=6!");
				return false;
			}
		}

		String uFactor = (String) paramset.getParamValue("uFactor");
		if (uFactor != null) {
			// Inclusive bound: 1.8 passes, 1.79 fails.
			if (Double.valueOf(uFactor) < 1.8) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "uFactor"
								+ Messages.SwtUtils_ValueLimited + ">=1.8!");
				return false;
			}
		}

		String bFactor = (String) paramset.getParamValue("bFactor");
		if (bFactor != null) {
			if (Double.valueOf(bFactor) < 1.0) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "bFactor"
								+ Messages.SwtUtils_ValueLimited + ">=1!");
				return false;
			}
		}

		String lengthForBasicElem = (String) paramset
				.getParamValue("lengthForBasicElem");
		if (lengthForBasicElem != null) {
			// Parsed as a double with a strict bound, so 1.5 passes while 1 fails.
			if (Double.valueOf(lengthForBasicElem) <= 1) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "lengthForBasicElem"
								+ Messages.SwtUtils_ValueLimited + ">1!");
				return false;
			}
		}

		String percentageToBeSmoothed = (String) paramset
				.getParamValue("percentageToBeSmoothed");
		if (percentageToBeSmoothed != null) {
			// Inclusive bound: exactly 1 is accepted.
			if (Double.valueOf(percentageToBeSmoothed) < 1) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "percentageToBeSmoothed"
								+ Messages.SwtUtils_ValueLimited + ">=1!");
				return false;
			}
		}

		String xi = (String) paramset.getParamValue("xi");
		if (xi != null) {
			if (Double.valueOf(xi) <= 0) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "xi"
								+ Messages.SwtUtils_ValueLimited + ">0!");
				return false;
			}
		}

		String tanK = (String) paramset.getParamValue("tanK");
		if (tanK != null) {
			if (Double.valueOf(tanK) <= 0) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "tanK"
								+ Messages.SwtUtils_ValueLimited + ">0!");
				return false;
			}
		}

		String powerIndex = (String) paramset.getParamValue("powerIndex");
		if (powerIndex != null) {
			if (Double.valueOf(powerIndex) <= 0) {
				MessageDialog.openWarning(null,
						Messages.ShapekitView_Warning,
						Messages.SwtUtils_ValueLimitedName + "powerIndex"
								+ Messages.SwtUtils_ValueLimited + ">0!");
				return false;
			}
		}

		return true;
	}
}
