/*
 * Provides the editor panel for measuring signal-to-noise on a spectrum: it adds an SNR toolbar
 * button, and on init it builds one SNRFigHandler and SNRTool and makes that tool active.
 * Selection changes in the same workbench part point the handler at the selected container's 1D
 * data edit part. Dispose tears the handler down and puts back the default tool if the SNR tool is
 * still active. Five signal/noise ppm values per dataset are kept in one settings file, each
 * dataset in its own section keyed by filePath|treePath.
 */
package com.solrotra.nmr.analysis.snr.ui;

import com.solrotra.nmr.analysis.snr.handlers.SNRFigHandler;
import com.solrotra.nmr.analysis.snr.jscommands.JsSnrCommand;
import com.solrotra.nmr.analysis.snr.others.Messages;
import com.solrotra.nmr.analysis.snr.tool.SNRTool;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.AxisEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;

import java.io.IOException;
import java.util.List;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;

public class SNRUI extends AbstractProcessUI {

	/**
	 * Created once in init and shared with the SNRTool; it stays null until init runs, which is
	 * why selectChanged and dispose check it.
	 */
	private SNRFigHandler snrFigHandler = null;
	/**
	 * One in-memory settings tree named "root", created on first load or save and reused; each
	 * dataset is a child section of it.
	 */
	private IDialogSettings settings = null;
	/**
	 * Filled in by init from the workspace through JsSnrCommand, with 200F passed as the second
	 * argument.
	 */
	private float noiseWidth = 0.0F;
	
	@Override
	protected void createProcessToolbar(Composite parent) {		
		createToolbarButton(parent, Messages.SNRUI_snr, "com.solrotra.nmr.analysis.snr", 
				"/resource/icons/snr25.png", 0);
		
		super.createProcessToolbar(parent);
		
		// The inherited Save button is hidden only after the inherited toolbar has been built.
		SWTUtil.setVisible(false, new Control[] { getButton(SAVE_ID) });
	}

	@Override
	protected void init() {
		super.init();
		
		noiseWidth = JsSnrCommand.getNoiseWidth(getWorkspace(), 200F);
		
		// The guard keeps a repeated init from creating a second handler and tool.
		if (snrFigHandler == null) {
			snrFigHandler = new SNRFigHandler(editor);
			
			SNRTool tool = new SNRTool();
			tool.setNeedClear(false);
			tool.setSnrFigHandler(snrFigHandler);
	
			editor.getEditDomain().setActiveTool(tool);
	
			// hand the SNR tool to the sibling axes so they restore it after their own interaction
			targetEditPart = EditPartUtils.getTargetDiagEditPart();
			if (targetEditPart != null) {
				// The cast requires the target's parent to be a DiagContainerEditPart; any other
				// parent throws ClassCastException.
				DiagContainerEditPart docEP = (DiagContainerEditPart) targetEditPart.getParent();
				List<? extends EditPart> siblings = docEP.getChildren();
				for (EditPart siblingEP : siblings) {
					if (siblingEP instanceof AxisEditPart) {
						AxisEditPart xEP = (AxisEditPart) siblingEP;
						xEP.setOldTool(tool);
					}
				}
			}
		}
	}
	
	protected void selectChanged(IWorkbenchPart oldPart, IWorkbenchPart newPart,
			ISelection selection) {
		// Only a non-empty selection made inside the same part is handled; a switch between parts
		// is ignored.
		if (oldPart == newPart && selection != null && !selection.isEmpty()) {
			if (selection instanceof IStructuredSelection) {
				Object obj = ((IStructuredSelection) selection).getFirstElement();
				if (obj == null || !(obj instanceof DiagContainerEditPart)) {
					return;
				}
				DiagContainerEditPart dcEditPart = (DiagContainerEditPart) obj;
				obj = dcEditPart.getEditPart(DPElementType.DiagData1D);
				@SuppressWarnings("unchecked")
				DiagEditPart target = (DiagEditPart) obj;
				if (snrFigHandler != null) {
					snrFigHandler.setTargetEditPart(target);
				}
			}
		}
	}
	
	@Override
	public void dispose() {
		if (snrFigHandler != null) {
			snrFigHandler.dispose();
		}
		if (editor != null) {
			EditDomain editDomain = editor.getEditDomain();
			if (editDomain != null) {
				// The tool is reset only if the SNR tool is still active, so a tool chosen
				// elsewhere is left in place.
				if (editDomain.getActiveTool() instanceof SNRTool) {
					editDomain.setActiveTool(editDomain.getDefaultTool());
				}
			}
		}
		super.dispose();
	}

	public SNRFigHandler getSnrFigHandler() {
		return snrFigHandler;
	}

	protected ProcessState getProcessState() {
		return ProcessState.CalulateSNR;
	}

	public float getNoiseWidth() {
		return noiseWidth;
	}
	
	public void setNoiseWidth(float noiseWidth) {
		this.noiseWidth = noiseWidth;
	}

	/**
	 * Returns {lSignal, rSignal, lNoise, rNoise, nWidth} from the current dataset's section. It
	 * returns null when that section is absent, or after logging when the file can't be read or a
	 * stored value isn't a number.
	 */
	public float[] loadDialogSettings() {
		if (settings == null) {
			settings = new DialogSettings("root");
		}
		
		if (settings == null) {
			return null;
		}
		
		try {
			// The file is reloaded on each call, so a missing file raises an IOException and the
			// method returns null.
			settings.load(ISNRConstants.STATE_FILE.getAbsolutePath());
			
			NmrDataID nmrID = editor.getWorkSpaceID();
			// For example, filePath "a.fid" and treePath "1" give the section name "a.fid|1".
			String sectionName = nmrID.filePath + "|" + nmrID.treePath;
			
			IDialogSettings section = settings.getSection(sectionName);
			if (section == null) {
				return null;
			}
			
			float[] ppms = new float[5];
			ppms[0] = section.getFloat("lSignal");
			ppms[1] = section.getFloat("rSignal");
			ppms[2] = section.getFloat("lNoise");
			ppms[3] = section.getFloat("rNoise");
			ppms[4] = section.getFloat("nWidth");
			
			return ppms;
			
		} catch (IOException | NumberFormatException e) {
			NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
		}
		
		return null;
	}

	/**
	 * Takes exactly five values, in the same order that loadDialogSettings returns them; any other
	 * length is logged and nothing is written.
	 */
	public void saveDialogSettings(float[] ppms) {
		if (ppms == null || ppms.length != 5) {
			NmrDPLog.proLogger().error("Illegal argument: ppms");
			return;
		}
		
		if (settings == null) {
			settings = new DialogSettings("root");
		}
		
		if (settings == null) {
			return;
		}
		
		try {
			// Reread the file so that sections saved by other editors since the last load are kept.
			if (ISNRConstants.STATE_FILE.exists()) {
				settings.load(ISNRConstants.STATE_FILE.getAbsolutePath());
			}
		} catch (IOException e) {
			NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
		}
		
		NmrDataID nmrID = editor.getWorkSpaceID();
		String sectionName = nmrID.filePath + "|" + nmrID.treePath;
		
		IDialogSettings section = settings.getSection(sectionName);
		// The first save for a dataset creates its section; later saves overwrite the same five
		// keys.
		if (section == null) {
			section = new DialogSettings(sectionName);
			
			settings.addSection(section);
		}
		
		if (section != null) {
			section.put("lSignal", ppms[0]);
			section.put("rSignal", ppms[1]);
			section.put("lNoise", ppms[2]);
			section.put("rNoise", ppms[3]);
			section.put("nWidth", ppms[4]);
		}
		
		try {
			// The whole tree is written, every dataset's section included, and a write failure is
			// logged, not thrown.
			settings.save(ISNRConstants.STATE_FILE.getAbsolutePath());
		} catch (IOException e) {
			NmrDPLog.proLogger().error("Save IDialogSettings error.\n" + e.getClass().getName() + ": " + e.getMessage());
		}
	}
	
}
