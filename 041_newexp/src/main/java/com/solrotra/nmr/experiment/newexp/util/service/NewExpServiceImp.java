/*
 * Opens and drives the new-experiment wizard, either as a dialog or silently to build a selective
 * 1D experiment from a parameter object. newExperiment turns a file path into a workspace folder
 * selection and shows the dialog, returning the new file's path on OK. The public openNewExpWizard
 * maps a numeric code to a command id and shows the dialog with an empty selection. createSelExp1d
 * configures a wizard without showing it, builds a WorkSpace, overwrites its shape, pulse, power,
 * scan and optional mixing-time parameters, then creates the experiment file in the background.
 */
package com.solrotra.nmr.experiment.newexp.util.service;

import com.solrotra.nmr.common.interfaces.IExpCreate;
import com.solrotra.nmr.common.param.SelExpParam;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.experiment.newexp.ui.wizards.NewExpWizard;
import com.solrotra.nmr.experiment.newexp.util.Messages;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewExpServiceImp implements IExpCreate{
	/**
	 * fPath serves twice: its parent folder becomes the wizard's selection, and the full path is
	 * the source for copied parameters.
	 */
	public String	newExperiment(String fPath){
		IWorkbenchWindow workbenchW = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IStructuredSelection selectionToPass = transformFilePath(fPath);
		return openNewExpWizard(workbenchW.getWorkbench(), selectionToPass, "com.solrotra.nmr.experiment.newexp.ui.handlers.popupMenu.NewExperiment",
				null, true,fPath);

	}

	/**
	 * Returns the wizard's new file path when the dialog ends with OK, otherwise null; the system
	 * flag is applied only together with a non-empty template.
	 */
	private String openNewExpWizard(IWorkbench workbench, IStructuredSelection selection, String commandId,
			String template, boolean system,String desFilePath) {
		NewExpWizard wizard = new NewExpWizard();
		wizard.setCommandId(commandId);
		if (desFilePath != null && !desFilePath.isEmpty()) {
			wizard.setFilePathForCopyParam(desFilePath);
		}
		if (template != null && !template.isEmpty()) {
			wizard.setTemplate(template);
			wizard.setSystem(system);
		}
		wizard.init(workbench, selection);
		// Display.getCurrent() is only non-null on the UI thread, so callers must run there.
		WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
		// The shell exists only after create(), so resizing has to follow it.
		dialog.create();
		Shell shell = dialog.getShell();
		// Width comes from the byte length of the message, so multibyte characters count more than
		// once; e.g. 40 bytes gives the pixel width of 40 characters, doubled, and 500 is used if
		// that is smaller.
		int chars = Messages.WizardNewExpBasicPage_curWksParams.getBytes().length;
		int width = SWTUtil.convertWidthInCharsToPixels(shell.getFont(), chars);
		width *= 2;
		shell.setSize(Math.max(500, width), shell.getSize().y);

		if (dialog.open() == Window.OK) {
			return wizard.getNewFilePath();
		}
		return null;
	}

	@Override
	public boolean createSelExp1d(Object obj) {
		// Null or any other type is logged and yields false.
		if (obj != null && obj instanceof SelExpParam) {
			SelExpParam selExpParam = (SelExpParam) obj;
			String template = selExpParam.getTemplateName();
			String pathOfCopyFile = selExpParam.getPathOfCopyFile();
			// Built with "/": expDir "/data/u1" and expName "h1" give "/data/u1/h1.nmr".
			String filePath = selExpParam.getExpDir() + "/" + selExpParam.getExpName() + ".nmr";
			boolean getProbeParam = selExpParam.isGetProbeParam();
			IWorkbench workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench();
			IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
			NewExpWizard wizard = new NewExpWizard();
			wizard.setCommandId("com.solrotra.nmr.experiment.newexp.ui.handlers.popupMenu.NewExperiment");
			// Solvent suppression replaces the command id set just above.
			if (selExpParam.isSolventSuppress()) {
				wizard.setCommandId("com.solrotra.nmr.experiment.newexp.nodss.view.NewExperiment");
			}
			if (template != null && !template.isEmpty()) {
				wizard.setTemplate(template);
				wizard.setSystem(true);
			}
			if (pathOfCopyFile != null && !pathOfCopyFile.isEmpty()) {
				wizard.setFilePathForCopyParam(pathOfCopyFile);
			}
			wizard.init(workbench, selectionToPass);
			wizard.setGetProbe(getProbeParam);
			wizard.setCopyParams(true);
			// The probe and copy-params flags are set before this build; a null result aborts with
			// false.
			WorkSpace workSpace = wizard.buildWorkSpace();
			if (workSpace == null) {
				NmrLog4j.log().error("getSelExpWorkSpace error,workSpace is null");
				return false;
			}
			// 设置其他参数
			setWorkSpaceParameters(workSpace, selExpParam);
			wizard.setWorkSpace(workSpace);
			return wizard.createExpAtBackground(filePath);
		} else {
			NmrLog4j.log().error("selExpParams is null or format error");
			return false;
		}
	}

	/**
	 * Writes the selected shape and its settings into the "acqupara" set; any parameter not found
	 * there is skipped without notice.
	 */
	private void setWorkSpaceParameters(WorkSpace workspace,SelExpParam selExpParam) {

		if (workspace == null) {
			NmrLog4j.log().error("Workspace is closed!");
			return;
		}
		ParameterSet acquActiveParaSet = workspace.getParameterSet("acqupara");
		    //获取形状脉冲参数名：形状、脉冲长度、能量
		    List<String> shapeParamName = selExpParam.getShapeParamName();
			String pulse = "pulseshape1";
			String sp = "sp1";
			String splvl ="splvl1";
		    // Custom names are taken only when exactly three are given, in the order shape,
		    // length, power; otherwise the "1" defaults stay.
		    if(shapeParamName.size()==3) {
				pulse = shapeParamName.get(0);
				sp = shapeParamName.get(1);
				splvl = shapeParamName.get(2);
			}
			Parameter pulseshape = acquActiveParaSet.getParameter(pulse);
            String shapeName = selExpParam.getShape();
            if (pulseshape != null) {
				pulseshape.setValue(shapeName);
			}

            //设置shap的具体参数
			workspace.getShapeMap().clear();
			// The map was cleared first, so this shape is the only one left, and it is added even
			// when the shape parameter is absent.
			workspace.addShape(shapeName,selExpParam.getContent());

			//设置脉冲长度
			Parameter pulseLength = acquActiveParaSet.getParameter(sp);
			if(pulseLength!= null) {
				// Two decimals, e.g. 12.345 becomes "12.35"; unlike the others this value goes
				// through setValueWithJS.
				pulseLength.setValueWithJS(String.format("%.2f",selExpParam.getPulseLength()));
			}
			//设置能量lvl
			Parameter pulsePower = acquActiveParaSet.getParameter(splvl);

			if(pulsePower!= null) {
				// Three decimals, e.g. 0.12345 becomes "0.123".
				pulsePower.setValue(String.format("%.3f",selExpParam.getPower()));
			}

			//设置ns
			Parameter nsParam = acquActiveParaSet.getParameter("ns");
			if(nsParam!= null) {
				nsParam.setValue(selExpParam.getNs());
			}

			// Mixing time is written only for selective NOE.
			if(selExpParam.isSelNoe()) {
				Parameter mixingtimeParam = acquActiveParaSet.getParameter("mixingtime");
				if(mixingtimeParam!= null) {
					mixingtimeParam.setValue(selExpParam.getMixingTime());
				}
			}

	}

	@Override
	public boolean openNewExpWizard(Integer commandID, String template) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
		String commmand=null;
		// Null or 0 picks the menu command, 1 popup, 2 nod view, 3 nodss view; other values leave
		// the command null. The method returns true whatever the dialog result.
		if(commandID == null|| commandID == 0) {
			commmand = "com.solrotra.nmr.experiment.newexp.ui.handlers.menu.NewExperiment";
		}else if(commandID == 1){
			commmand = "com.solrotra.nmr.experiment.newexp.ui.handlers.popupMenu.NewExperiment";
		}else if(commandID == 2){
			commmand = "com.solrotra.nmr.experiment.newexp.nod.view.NewExperiment";
		}else if(commandID == 3){
			commmand = "com.solrotra.nmr.experiment.newexp.nodss.view.NewExperiment";
		}

		openNewExpWizard(window.getWorkbench(), selectionToPass, commmand, template, true,null);
		return true;
	}
	/**
	 * Maps an absolute file path to its parent folder inside the workspace: with wksRoot "C:\ws"
	 * and username "u", "C:/ws/exp/a.nmr" becomes "u/exp/a.nmr", then "u/exp". The path must
	 * contain a "/" after replacement.
	 */
	private IStructuredSelection transformFilePath(String filePath) {
		Object selection = StructuredSelection.EMPTY;
		if (filePath != null && !filePath.isEmpty()) {
			String dealPath = NmrUser.wksRoot.replace(File.separator, "/");
			filePath = filePath.replace(dealPath, NmrUser.username);
			filePath = filePath.substring(0, filePath.lastIndexOf("/"));
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// getFolder returns a handle whether or not the folder exists.
			IFolder folder = root.getFolder(new Path(filePath));
			TreePath treePath = new TreePath(new Object[] { folder });
			selection = new TreeSelection(treePath);
		}
		return (IStructuredSelection) selection;
	}

}
