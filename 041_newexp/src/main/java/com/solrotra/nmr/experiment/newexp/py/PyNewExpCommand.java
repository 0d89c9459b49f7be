/*
 * Builds new experiment data files for script callers, starting either from a named system or user
 * template or from an existing data file. Both entry points refuse to run when the Python bridge
 * reports a stop. They build a WorkSpace, attach a parameter listener, optionally add probe
 * parameters, and stamp the user, sample, hardware IDs and zeroed counters and times. They then
 * mirror the active acquisition parameters into the status set, resolve the target path under a
 * same-name policy and write an HDF5 file. Pulse-sequence text is checked through an OSGi
 * pulse-sequence service that is taken and released around each use; when the text is empty or has
 * no pulses, the sequence named by the pulseseq parameter is loaded instead.
 */
package com.solrotra.nmr.experiment.newexp.py;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyNewExpCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.core.probeparams.ProbeParamsManager;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.experiment.template.language.Messages;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.experiment.template.util.TemplateUtil;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Python commands for creating new experiments.
 */
public class PyNewExpCommand implements IPyNewExpCmd {
	
	/** The LOGGER. */
	protected Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Returns the path actually written, which differs from filePath when policy 1 renames it. The
	 * stop check runs before any workspace or file work.
	 */
	@Override
	public String newExpT(String filePath, boolean system, String templateName, 
			int sameNamePolicy, boolean getProbe) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("ftf1 is stopped");
			throw new StopException("ftf1 is stopped.");
		}
        NmrLog4j.log().debug("newExpT begin");
		// Returns null for an empty template name, in which case the parameter steps below are
		// skipped; a template whose file is missing throws instead.
		WorkSpace workSpace = getWorkSpace(system, templateName);
		if (workSpace != null) {
			WorkspaceManager.getInstance().addJSListenerForActivePara(workSpace);
			if (getProbe) {
				getProbeParams(workSpace);
			}
			// The false argument is the isBackground flag, which setSomeParameters does not read;
			// copyActiveToStatus runs after it so the status set receives the values just stamped.
			setSomeParameters(workSpace, false);
			// copy acq active params to status
            copyActiveToStatus(workSpace);
		}
		// Verify whether the file exists
		String filePathNew = verifyFileExit(filePath, sameNamePolicy);
		// The path is resolved only after the workspace is built; under policy 0 the old file has
		// already been deleted here, so a false result leaves no file at that path.
		boolean result = new WnmrOut().createHDF5File(new File(filePathNew), workSpace,
				NmrUser.username, "", false);
        if (!result) {
        	throw new Exception("Failed to create the file: " + filePathNew);
        }
        NmrLog4j.log().debug("newExpT end");
		return filePathNew;
	}
	
	/**
	 * Unlike newExpT, a source that cannot be read is always an error here, and the workspace is
	 * built from the file's own parameter sets rather than a template.
	 */
	@Override
	public String newExpF(String inFilePath, String outFilePath, 
			int sameNamePolicy, boolean getProbe) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("ftf1 is stopped");
			throw new StopException("ftf1 is stopped.");
		}
        NmrLog4j.log().debug("newExpF begin");
		// Reads the whole source file with empty strings and both flags false.
		WorkSpace wsIn = new WnmrIn().readWorkSpaceInNmrFile(new File(inFilePath),
				"", "", false, false);
		if (wsIn == null) {
			throw new Exception("Failed to read " + inFilePath);
		}
		// A failure while building the new workspace is thrown there with its cause.
		WorkSpace wsOut = getWorkSpace(wsIn);
		// Needs no null check, because getWorkSpace(WorkSpace) either returns a workspace or
		// throws.
		WorkspaceManager.getInstance().addJSListenerForActivePara(wsOut);
		if (getProbe) {
			getProbeParams(wsOut);
		}
		setSomeParameters(wsOut, false);
		// copy acq active params to status
        copyActiveToStatus(wsOut);
		// Verify whether the file exists
		String outfilePathNew = verifyFileExit(outFilePath, sameNamePolicy);
		boolean result = new WnmrOut().createHDF5File(new File(outfilePathNew), wsOut,
				NmrUser.username, "", false);
        if (!result) {
        	throw new Exception("Failed to create file: " + outfilePathNew);
        }
        NmrLog4j.log().debug("newExpF end");
		return outfilePathNew;
	}
	
	/**
	 * * get workspace.
	 *
	 * @param workSpace the source work space
	 * @return the workspace
	 * @throws Exception if the source work space is null
	 */
	private WorkSpace getWorkSpace(WorkSpace workSpace) throws Exception {
        // Builds the new workspace from clone() results of the four parameter sets, so the edits
        // below are not made on the source's own set objects.
        if (workSpace == null) {
            throw new Exception("Input workspace is null!");
        }
        WorkSpace newExp = null;
        try {
            // If any of the four sets is absent, the resulting exception is caught below and
            // rethrown with its cause.
            ParameterSet acquActiveParaSet = workSpace.getParameterSet("acqupara").clone();
            ParameterSet acquStatusParaSet = workSpace.getParameterSet("acquparas").clone();
            ParameterSet procActiveParaSet = workSpace.getParameterSet("procpara").clone();
            ParameterSet procStatusParaSet = workSpace.getParameterSet("procparas").clone();
            // Each reverse flag is set to the global spectrum-reverse setting only when both proc
            // sets contain it; if procpara has "reverse1" but procparas lacks it, neither set is
            // changed.
            if (procActiveParaSet.contains("reverse") && procStatusParaSet.contains("reverse")) {
                procActiveParaSet.getParameter("reverse").setValue(NMRGlobal.getInstance().isSpecReverse());
                procStatusParaSet.getParameter("reverse").setValue(NMRGlobal.getInstance().isSpecReverse());
            }
            if (procActiveParaSet.contains("reverse1") && procStatusParaSet.contains("reverse1")) {
                procActiveParaSet.getParameter("reverse1").setValue(NMRGlobal.getInstance().isSpecReverse());
                procStatusParaSet.getParameter("reverse1").setValue(NMRGlobal.getInstance().isSpecReverse());
            }
            if (procActiveParaSet.contains("reverse2") && procStatusParaSet.contains("reverse2")) {
                procActiveParaSet.getParameter("reverse2").setValue(NMRGlobal.getInstance().isSpecReverse());
                procStatusParaSet.getParameter("reverse2").setValue(NMRGlobal.getInstance().isSpecReverse());
            }
            if (procActiveParaSet.contains("reverse3") && procStatusParaSet.contains("reverse3")) {
                procActiveParaSet.getParameter("reverse3").setValue(NMRGlobal.getInstance().isSpecReverse());
                procStatusParaSet.getParameter("reverse3").setValue(NMRGlobal.getInstance().isSpecReverse());
            }
            // Keeps the source workspace's name, whereas the template path uses "temp".
            newExp = new WorkSpace(workSpace.getName(), acquActiveParaSet, acquStatusParaSet,
                    procActiveParaSet, procStatusParaSet);
        	// acquparas_ui, procparas_ui
            NmrData acquParaSetUI = workSpace.getNmrData("acquparas_ui");
            NmrData procParaSetUI = workSpace.getNmrData("procparas_ui");
            // Both UI sets are copied only if both are present and of exactly the NmrDataSet class
            // (subclasses fail the getClass test); otherwise neither is added.
            if (acquParaSetUI != null && acquParaSetUI.getClass() == NmrDataSet.class
                    && procParaSetUI != null && procParaSetUI.getClass() == NmrDataSet.class) {
                newExp.addNmrData(acquParaSetUI.clone());
                newExp.addNmrData(procParaSetUI.clone());
            }
            // set pulses
            String psText = workSpace.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
            // Checks the text against the new workspace's own acqupara, whose pulseseq parameter
            // supplies the fallback; the same text is then stored as both the active and the
            // status sequence.
            psText = getPulseSequence(psText, newExp.getParameterSet("acqupara"));
            newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, psText);
            newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, psText);
            // set shapes
            Map<String, String> shapeMap = workSpace.getShapeMap();
            // A null or empty shape map leaves the new workspace's shapes untouched.
            if (shapeMap != null && !shapeMap.isEmpty()) {
                newExp.setShapeMap(shapeMap);
            }
        } catch (Exception e) {
            log.error("Failed to create new workspace from the existing workspace.", e);
            throw new Exception("Failed to create new workspace from the existing workspace.", e);
        }
        return newExp;
    }
	
	/**
	 * * get workspace from the template.
	 *
	 * @param isSystem whether the template is a system template
	 * @param template the template
	 * @return the work space
	 */
	private WorkSpace getWorkSpace(boolean isSystem, String template) 
			throws Exception {
        // An empty template name is logged and answered with null, not an exception;
        // templateSource is only used in the error text.
        log.debug("begin");
        // check input
        if (template.isEmpty()) {
        	log.error("Illegal argument: template.");
        	return null;
        }
        String templateSource = isSystem ? Messages.TemplateSelectionContainer_systemButton
                : Messages.TemplateSelectionContainer_userButton;
        File file = TemplateProvider.getInstance().getTemplateFile(isSystem, template);
        // A missing template file throws a localized message that names the source label and the
        // template.
        if (file == null) {
        	throw new Exception(NLS.bind(com.solrotra.nmr.experiment.newexp.util.Messages.NewExpWizardPage_templateNotExist,
    				templateSource, template));
        }
        try {
        	ParameterSet acquParams = TemplateProvider.getInstance().getParameters(isSystem,
        			template, "acqupara");
        	ParameterSet procParams = TemplateProvider.getInstance().getParameters(isSystem,
        			template, "procpara");
        	// actProc and acqParaSet are the same objects as procParams and acquParams, so the
        	// reverse and username edits happen before the clones at the next steps and therefore
        	// appear in the status sets as well.
        	ParameterSet actProc = procParams;
        	if (actProc.contains("reverse")) {
        		actProc.getParameter("reverse")
        			.setValue(NMRGlobal.getInstance().isSpecReverse());
        	}
        	if (actProc.contains("reverse1")) {
        		actProc.getParameter("reverse1")
        			.setValue(NMRGlobal.getInstance().isSpecReverse());
        	}
        	if (actProc.contains("reverse2")) {
        		actProc.getParameter("reverse2")
        			.setValue(NMRGlobal.getInstance().isSpecReverse());
        	}
        	if (actProc.contains("reverse3")) {
        		actProc.getParameter("reverse3")
        			.setValue(NMRGlobal.getInstance().isSpecReverse());
        	}
            //modify username when create respective workpace
            ParameterSet acqParaSet = acquParams;
            if (acqParaSet.contains("username")) {
            	acqParaSet.getParameter("username").setValue(NmrUser.username);
            } 
        	// The status sets are clones renamed to "acquparas" and "procparas", the names
        	// copyActiveToStatus and the other overload look up.
        	ParameterSet acquStatusParaSet = acquParams.clone();
        	acquStatusParaSet.setName("acquparas");
            ParameterSet procStatusParaSet = procParams.clone();
            procStatusParaSet.setName("procparas");
            WorkSpace newExp = new WorkSpace("temp", acquParams, acquStatusParaSet, procParams,
            		procStatusParaSet);
            // acquparas_ui, procparas_ui
            NmrData acquParaSetUI = TemplateProvider.getInstance().getUIParameters(isSystem,
            		template, "acqupara");
            // Each UI set is added on its own, whereas the file-based overload requires both.
            if (acquParaSetUI != null && acquParaSetUI.getClass() == NmrDataSet.class) {
                newExp.addNmrData(acquParaSetUI);
            }
            NmrData procParaSetUI = TemplateProvider.getInstance().getUIParameters(isSystem, 
          		  template, "procpara");
          if (procParaSetUI != null && procParaSetUI.getClass() == NmrDataSet.class) {
              newExp.addNmrData(procParaSetUI);
          }
            // set pulses
            String psText = TemplateProvider.getInstance().getPulseSequence(isSystem, template);
            // getPulseSequence can return null when the pulse-sequence service is unavailable, and
            // that null is stored as is.
            psText = getPulseSequence(psText, acquParams);
            newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, psText);
            newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, psText);
            // set shapes
            Map<String, String> mapShapes = TemplateProvider.getInstance().getShapes(file);
            if (mapShapes != null && !mapShapes.isEmpty()) {
            	newExp.setShapeMap(mapShapes);
            } 
            return newExp;
        } catch (Exception e) {
            // Any failure in the block, including a missing parameter set, becomes one exception
            // with a localized message; the original exception is not attached.
            throw new Exception(com.solrotra.nmr.experiment.newexp.util.Messages.NewExpWizardPage_failedToNewExpformTemplate);
        }
	}
	
	/**
     * Gets the psText, falling back to the pulse sequence named in the params
     * if the given text is empty or contains no pulses.
     * 
     * @param psText the pulse sequence text
     * @param acquActiveParaSet the active acqu params
     * @return the pulse sequence text
     */
    private String getPulseSequence(String psText, ParameterSet acquActiveParaSet) {
        // The text counts as valid only when it is non-empty and parses to at least one pulse. For
        // example, an empty string goes straight to getPs, while text yielding an empty pulse list
        // is parsed first and then replaced by getPs.
        boolean valid = true;
        if (psText.isEmpty()) {
            valid = false;
        } else {
            // The list holds the service reference at index 0 and the service object at index 1; a
            // null list returns null without any fallback.
            List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
            if (refPulSeq == null) {
                NmrLog4j.log().error("Get pulse sequence referrence failed!");
                return null;
            }
            @SuppressWarnings("unchecked")
            ServiceReference<IPulseSeq> ref = (ServiceReference<IPulseSeq>) refPulSeq.get(0);
            IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
            pulSeq.loadPulseSeq(psText);
            valid = pulSeq.getPsList().size() > 0;
            // unget the service
            PulSeqFactory.getInstance().ungetService(ref);
        }
        if (!valid) {
            return getPs(acquActiveParaSet);
        } else {
            return psText;
        }
    }

    /**
     * * get pulsesequence from params or files.
     *
     * @param params the params
     * @return the string
     */
    private String getPs(ParameterSet params) {
        // Only a string-typed pulseseq parameter is used; its value plus ".ps" is looked up
        // through TemplateUtil, so "abc" becomes "abc.ps". With no such parameter the result is an
        // empty string.
        Parameter psParam = params.getParameter("pulseseq");
        if (psParam != null && psParam instanceof ParameterString) {
            String psName = ((ParameterString) psParam).getSingleValue();
            return TemplateUtil.getPulseSequence(psName
                    + ".ps");
        }
        return "";
    }
	
	
    /**
	 * Get probe parameters.
	 * 
	 * @param workSpace the work space to fill with probe params.
	 */
	private void getProbeParams(WorkSpace workSpace) {
		// Passes an empty TreeNode array.
		new ProbeParamsManager().getProbeParams(workSpace, new TreeNode[0]);
	}
	
	/**
	 * Set the parameters that msnmr parameters not care about, e.g. ci, cs
	 * timestart, timeend etc.
	 * 
	 * @param workSpace
	 */
	private void setSomeParameters(WorkSpace workSpace, boolean isBackground) {
		// Stamps the workspace in a fixed order: solvent adjustment first, then the individual
		// acquisition values, which override anything the adjustment set. The 2D frqo1/sw1 step
		// runs only for multidimensional data. Each early return below just logs, so the callers
		// still go on and write the file.
		log.debug("begin");
        // check input
        if (workSpace == null) {
        	log.error("Illegal argument: workSpace.");
        	return;
        }
        // set solvent related params
        String solvent = NmrGlobal.getInstance().getSolvent();
        // The solvent comes from the global state, not from the workspace.
        ParameterManager.adjustWsToSystem(workSpace, solvent);
        // set vendor
        workSpace.setVendor(CommonStruct.DataVendor.SPINSTUDIOJ);
        // set parameter
        // username
        setParameter(workSpace, CommonStruct.ParaType.ACQU, "username", NmrUser.username);
        // sample
        setParameter(workSpace, CommonStruct.ParaType.ACQU, "sample", NmrGlobal.getInstance().getSample());
        // magnet
        setParameter(workSpace, CommonStruct.ParaType.ACQU, "magnet", CompManager.getInstance().getMagnet().id);
        // probe
        setParameter(workSpace, CommonStruct.ParaType.ACQU, "probe", CompManager.getInstance().getProbe().id);
        // console 
        setParameter(workSpace, CommonStruct.ParaType.ACQU, "console", CompManager.getInstance().getConsole().id);
        // Counters cs and ci are set to 0, and the three time fields get a fixed all-zero
        // placeholder string.
        setParameter(workSpace, CommonStruct.ParaType.ACQU, "cs", 0);
        setParameter(workSpace, CommonStruct.ParaType.ACQU, "ci", 0);// normal experiment
        String dateString = "0000-00-00 00:00:00";
        setParameter(workSpace, CommonStruct.ParaType.ACQU, "timestart", dateString);
        setParameter(workSpace, CommonStruct.ParaType.ACQU, "timesubmit", dateString);
        setParameter(workSpace, CommonStruct.ParaType.ACQU, "timefinish", dateString);
        // get dimension and actually dimension
        CommonStruct.Dimension dimension = workSpace.getDimension();
        // One-dimensional data needs nothing more; the pulse-sequence service is only taken for
        // higher dimensions.
        if (dimension == CommonStruct.Dimension.DIM_1) {
        	return;
        }
        // get pulse sequence instance from the loaded plug-in
        String pulseContent = workSpace.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
        List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
        if (refPulSeq == null) {
            NmrLog4j.log().error("Get pulse sequence referrence failed!");
            return;
        }
        @SuppressWarnings("unchecked")
        ServiceReference<IPulseSeq> ref = (ServiceReference<IPulseSeq>) refPulSeq.get(0);
        IPulseSeq ps = (IPulseSeq) refPulSeq.get(1);
        // On a failed load the service is released before returning, matching the release on the
        // success path below.
        boolean resullt = ps.loadPulseSeq(pulseContent);
        if (!resullt) {
        	log.error("Load pulse sequence from workspace failed!");
        	// unget the service
            PulSeqFactory.getInstance().ungetService(ref);
        	return;
        }
        int dim = ps.getDimension();
        Vector<Integer> dimFns = ps.getDimensionFns();
        Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> procParas = ps.getPsProcParams();
        // unget the service
        PulSeqFactory.getInstance().ungetService(ref);
        if (dimFns == null || dimFns.isEmpty() || procParas == null || procParas.isEmpty()) {
        	log.error("Get dimfn or procparas from pulse sequence failed!");
        	return;
        }
        // check if fn == fn1
        // fetch f1info value and (fn, fn1), it will affect how to handle frqo and frqo1
        // if f1info = 0.5, we does not modify them.
        com.solrotra.nmr.consolecomm.parameter.Parameter f1info_para = procParas.get("f1info");
        if (f1info_para == null) {
        	log.error("Get f1info from pulse sequence failed!");
        	return;
        }
        // The value is parsed from its string form; a non-numeric value throws
        // NumberFormatException, which is not caught here and reaches the caller.
        Double f1Info = Double.valueOf(f1info_para.getValue().toString());
        // Objects.equals compares the boxed Integer sizes by value. For example, sizes [256, 256]
        // with f1info 1.0 copy frqo into frqo1 and sw into sw1, while sizes [256, 512] or f1info
        // 0.5 leave both untouched.
        if (dim == 2 && Objects.equals(dimFns.get(0), dimFns.get(1)) 
        		&& Math.abs(f1Info - 1) < 1e-6) {
        	// set frqo1 = frqo, sw1 = sw
        	Parameter frqo_para = workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE,
 				   CommonStruct.ParaType.ACQU, "frqo");
        	Parameter frqo1_para = workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE,
				   CommonStruct.ParaType.ACQU, "frqo1");
        	// Each pair is copied only when both of its parameters exist in the active acquisition
        	// set.
        	if (frqo_para != null && frqo1_para != null) {
        		frqo1_para.setValueWithJS(frqo_para.getValue());
        	}
        	Parameter sw_para = workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE,
  				   CommonStruct.ParaType.ACQU, "sw");
            Parameter sw1_para = workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE,
  				   CommonStruct.ParaType.ACQU, "sw1");
            if (sw_para != null && sw1_para != null) {
            	sw1_para.setValueWithJS(sw_para.getValue());
            }
        }
	}

	/**
	 * Sets the specified parameter to workspace.
	 * 
	 * @param workSpace
	 * @param paraType acquire or process
	 * @param name the name of parameter to be set, such as 'username', 'cs', etc.
	 * @param value the value to be set for a parameter.
	 */
	private void setParameter(WorkSpace workSpace, CommonStruct.ParaType paraType,
			String name, Object value) {
		// Null or empty input is logged and ignored. Any exception from the lookup or setValue is
		// logged and swallowed, so one failed setting does not stop the ones after it.
		if (workSpace == null || name == null || name.isEmpty() || value == null) {
			log.error("Illegal argument: workspace|name|value");
			return;
		}
		try {
			// Logs every value at info level, including the username.
			log.info(paraType.toString() + " Param name: " + name + ", value: " + value.toString());
			workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE, paraType, name)
					 .setValue(value, true, false);
		} catch (Exception e) {
			log.error("Set param " + name + " value error.");
		}
	}
	
	/**
     * Copy acqu active params to status
     * 
     * @param workSpace
     */
    private void copyActiveToStatus(WorkSpace workSpace) {
        ParameterSet acquActiveParaSet = workSpace.getParameterSet("acqupara");
        // A missing or empty active set is only logged; the status set is left as it is.
        if (acquActiveParaSet == null || acquActiveParaSet.getParaMap().isEmpty()) {
            log.error("No active acqu params.");
        } else {
            ParameterSet acquStatusParaSet = workSpace.getParameterSet("acquparas");
            if (acquStatusParaSet == null) {
                try {
                    // If no status set exists, a clone of the active set renamed "acquparas" is
                    // added; a failed clone is logged and leaves the workspace without one.
                    acquStatusParaSet = acquActiveParaSet.clone();
                    acquStatusParaSet.setName("acquparas");
                    workSpace.addParameterSet(acquStatusParaSet);
                } catch (CloneNotSupportedException e) {
                    log.error("Failed to clone parameters: acqupara");
                }
            } else {
                Map<String, Parameter> acquActiveParams = acquActiveParaSet.getParaMap();
                Map<String, Parameter> acquStatusParams = acquStatusParaSet.getParaMap();
                // Names missing from the status set are added using the active set's Parameter
                // object, and existing ones take the active value. Parameters found only in the
                // status set are left unchanged.
                for (String paraName : acquActiveParams.keySet()) {
                    if (!acquStatusParams.containsKey(paraName)) {
                        acquStatusParaSet.addParameter(acquActiveParams.get(paraName));
                    } else {
                        acquStatusParams.get(paraName).setValue(
                                acquActiveParams.get(paraName).getValue(), true, false);
                    }
                }
            }
        }
    }
    
    /**
     * Verify the filePath according to sameNamePolicy
     * @param filePath
     * @param sameNamePolicy: 0,overwrite; 1(rename),append information about date at the end of the file name;
     *        otherwise an existing file is an error
     * @return the file path to use
     */
    private String verifyFileExit(String filePath, int sameNamePolicy) throws Exception {
    	// Policy 0 deletes the existing file and returns the same path, policy 1 returns a
    	// date-stamped path, and any other policy rejects an existing file. A path that does not
    	// exist is returned unchanged whatever the policy.
    	if (filePath == null || filePath.isEmpty()) {
    		throw new Exception("Input filePath is empty!");
    	}
    	File newFile = new File(filePath);
    	if (newFile.exists()) {
    		// overwrite
    		if (sameNamePolicy == 0) {
    			// A failed delete is an error, so overwrite never returns a path that still holds
    			// the old file.
    			if (!newFile.delete()) {
    				throw new Exception(filePath + " already exists. Failed to overwrite it!");
    			} else {
    				return filePath;
    			}
    		} else if (sameNamePolicy == 1) {
    			// rename, append information about date at the end of the file name
    			SimpleDateFormat sdf = new SimpleDateFormat("_yyyy-MM-dd_HH-mm-ss");
    			String dateInfo = sdf.format(new Date());
    			// filePath: Documents/ZKNmr/test.fid
    			int sep = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf(File.separatorChar));
    			int index = filePath.indexOf(".", sep + 1);
    			String outFilePath = "";
    			if (index < 0) {
    				outFilePath = filePath + dateInfo;
    			} else {
    				outFilePath = filePath.substring(0, index)
    						+ dateInfo + filePath.substring(index);
    			}
    			// The stamped path is returned without checking whether it exists.
    			return outFilePath;
    		} else {
    			throw new Exception(filePath + " already exists. Failed to create it!");
    		}
    	}
    	return filePath;
    }

}
