/*
 * Fourier-transform commands for NMR data, run either on the current workspace held by the
 * PythonDataCenter singleton or on a WorkSpace4Python passed in by a script. Every command follows
 * the same path: stop if the script is halted, run the inherited lock, permission and state
 * checks, then transform. The transform goes through performFTProcess and performFTProcess4Wks,
 * which pick the 1D, 2D or 3D routine in FFTUtils by the workspace's dimension. Afterwards each
 * command adjusts the procparas and procpara parameter sets, saves results whose processed
 * dimension is below DIM_3, and writes a DPLog entry. The abs and pwr commands also convert the
 * spectrum: in memory below three dimensions, and for 3D data through SpectrumConverter3D followed
 * by reloading one plane into the workspace. The no-argument methods carry WrapToScript, and the
 * Object overloads repeat the same steps on the given workspace and its id.
 */
package com.solrotra.nmr.process.common.pythoncommands;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.common.jscommands.JsCommonCommand;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.others.ShowStyleParamsUtil;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.FFTUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.common.utils.SpectrumConverter;
import com.solrotra.nmr.process.common.utils.SpectrumConverter3D;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;

import java.io.File;

import org.eclipse.ease.modules.WrapToScript;

/**
 * Extends PyCommand, which provides the check methods (file lock, permission, dimension support,
 * FID presence, state) and getDimension, and implements IFtCommand. It declares no fields. Every
 * command reads its workspace and NmrDataID at call time, either from PythonDataCenter or from the
 * WorkSpace4Python argument, so all state lives in those objects and in the data file the id
 * points to.
 */
public class PyFTCommand extends PyCommand implements com.solrotra.nmr.common.interfaces.py.IFtCommand {

    /**
     * Transforms the axis labelled f1 of a 2D or 3D acquisition with the FMP_NAME algorithm list.
     * It then sets every window entry present in the status set to NONE, and saves the spectrum
     * unless the processed data is three-dimensional. Unlike ftf2 it does not touch specstyle, and
     * like the other single-axis commands it does no reference update.
     */
    @WrapToScript
    public void ftf1() throws Exception {
        // The stop test comes first, so a halted script ends with a StopException before any lock,
        // permission or data step has run; nothing has been changed yet when this throws.
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("ftf1 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("ftf1 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        // These inherited checks return nothing and their results are not used, so a refusal has
        // to surface as an exception. They all run before performFTProcess, which means a refused
        // command leaves the spectrum and parameters as they were.
        verifyFileLock();
        verifyPermission("Fourier Transform");
        // Admits only acquisitions whose ACQU dimension is DIM_2 or DIM_3. ft, ftabs, ftpwr and
        // the wft all-axis commands make no such call and reach performFTProcess4Wks with any
        // dimension.
        support(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_2, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData();
        isValidState();
        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        // getDn gets both the acquisition dimension and the label "f1", so the resulting
        // DimensionType depends on both. The same value is passed to the transform and to
        // DPLog.getFTParas, so the log describes the axis that was actually processed.
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f1");

        // Looks up the current id and workspace itself. When performFTProcess4Wks returns false it
        // throws "ftf1 failed.", so none of the parameter, save or log steps below run after a
        // failed transform.
        performFTProcess("ftf1", FTCompositeProcess.FMP_NAME, dimensionType);

        // The workspace is fetched again instead of being handed back by performFTProcess. This
        // null check covers the second lookup, whose result could differ only if the current
        // workspace changed between the two calls.
        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        // procparas is the set the code treats as the status set. Each of wdw, wdw1 and wdw2 is
        // set to WDWStyle.NONE only if present, so a set holding just some of them is updated for
        // those and skips the rest without error. The commands whose names start with wft leave
        // these entries alone.
        ParameterSet statusProcParams = ws.getParameterSet("procparas");
        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        // The id is read after the transform and supplies the file and tree path for both the save
        // and the log entry.
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();

        // The test compares positions in the Dimension enum. Processed data ordered below DIM_3 is
        // written through WorkSpaceUtils.save, while a 3D result gets no save call from this
        // command.
        if (ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            WorkSpaceUtils.save(ws.getSpectrumData(), id);
        }

        // Logs under the name "ftf1" with the FMP_NAME parameters for the resolved axis, against
        // the same file and tree path the save used.
        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftf1",
                DPLog.getFTParas(ws, FTCompositeProcess.FMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Transforms the f2 axis of a 2D or 3D acquisition with FMP_NAME. Compared with ftf1 it does
     * two more things: it sets specstyle to PHASED in both parameter sets, and it saves with a
     * compareSI flag derived from the resolved axis. Window entries are cleared as in ftf1, and no
     * reference update is made.
     */
    @WrapToScript
    public void ftf2() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("ftf2 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("ftf2 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyFileLock();
        verifyPermission("Fourier Transform");
        // Same DIM_2-or-DIM_3 gate as ftf1; a 1D acquisition is refused here before the axis label
        // is resolved.
        support(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_2, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData();
        isValidState();
        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        // Only the label differs from ftf1; the DimensionType that comes back decides the
        // compareSI value further down.
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f2");
        performFTProcess("ftf2", FTCompositeProcess.FMP_NAME, dimensionType);

        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        ParameterSet statusProcParams = ws.getParameterSet("procparas");
        // procpara is the set the code treats as the active set, and specstyle is kept in step
        // between it and the status set.
        ParameterSet activeProcParams = ws.getParameterSet("procpara");

        // Both sets are updated only when both hold specstyle. If either lacks it, neither
        // changes, so the two sets never end up disagreeing because of this step.
        if (activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
        }
        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }

        NmrDataID id = PythonDataCenter.getInstance().getCurrID();

        if (ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            // compareSI is false only when getDn resolved "f2" to D1 and true for any other
            // DimensionType. It selects the three-argument save overload, which ftf1 does not
            // call.
            boolean compareSI = dimensionType != com.solrotra.nmr.common.struct.CommonStruct.DimensionType.D1;
            WorkSpaceUtils.save(ws.getSpectrumData(), id, compareSI);
        }

        // The log entry records "ftf2" and the FMP_NAME parameters for the same DimensionType that
        // drove the transform and the compareSI choice.
        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftf2",
                DPLog.getFTParas(ws, FTCompositeProcess.FMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Transforms the f3 axis of a 3D acquisition with FMP_NAME, sets specstyle to PHASED when both
     * sets hold it, and clears the window entries. No save and no reference update follow. The
     * support check admits only DIM_3, and the other commands save only below DIM_3. The
     * WrapToScript alias repeats the method name.
     */
    @WrapToScript(alias = "ftf3")
    public void ftf3() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("ftf3 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("ftf3 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyFileLock();
        verifyPermission("Fourier Transform");
        // Only DIM_3 passes, narrower than the DIM_2-or-DIM_3 check of ftf1 and ftf2, since the
        // "f3" label is resolved against a three-dimensional acquisition.
        support(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData();
        isValidState();

        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f3");
        // On success the transformed 3D data is left as FFTUtils handled it, and the rest of the
        // method changes only parameters and the log.
        performFTProcess("ftf3", FTCompositeProcess.FMP_NAME, dimensionType);

        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        ParameterSet statusProcParams = ws.getParameterSet("procparas");
        ParameterSet activeProcParams = ws.getParameterSet("procpara");

        // Same both-or-neither rule for specstyle as ftf2: PHASED is written to both sets or to
        // neither.
        if (activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
        }
        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }

        NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        // No save step precedes this log call; the id is used only for its file and tree path.
        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftf3",
                DPLog.getFTParas(ws, FTCompositeProcess.FMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Transforms every axis with the FMP_NAME algorithms and makes no support call, so any
     * dimension handled by performFTProcess4Wks is accepted. It then clears the window entries.
     * For data below three dimensions it also saves the spectrum and updates the reference.
     * specstyle is left unchanged.
     */
    @WrapToScript
    public void ft() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info(" ft is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException(" ft is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyFileLock();
        verifyPermission("Fourier Transform");
        hasFidData();
        isValidState();
        // With DimensionType.ALL the 2D and 3D routines receive every axis. A 1D workspace goes to
        // do1DFTProcess, which takes no dimension type at all.
        performFTProcess("ft", FTCompositeProcess.FMP_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        // Only the status set is needed here, because ft changes no specstyle and the window
        // entries live in procparas.
        ParameterSet statusProcParams = ws.getParameterSet("procparas");

        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();

        if (ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            // The save comes before the reference update. That call receives only the id, not the
            // in-memory spectrum.
            WorkSpaceUtils.save(ws.getSpectrumData(), id);
            // As the console ft: a set not referenced yet gets its reference (reffrq) here.
            JsCommonCommand.updadtaReferenceByPP(id);
        }

        // DimensionType.ALL is logged to match the transform, so the entry describes all axes
        // rather than one.
        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ft",
                DPLog.getFTParas(ws, FTCompositeProcess.FMP_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Transforms every axis with the FT_NAME algorithms, then converts the result to an
     * absolute-value spectrum. It sets specstyle to ABSOLUTE in both sets and clears the window
     * entries. Below three dimensions the conversion happens in memory through SpectrumConverter
     * and is saved. For 3D data SpectrumConverter3D works from the id and the workspace is then
     * given one plane read back from the file.
     */
    @WrapToScript
    public void ftabs() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("ftabs is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("ftabs is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyFileLock();
        verifyPermission("Fourier Transform");
        hasFidData();
        isValidState();
        // The process name passed here is "ft", not "ftabs". FFTUtils receives that name and the
        // failure message uses it, so a failed ftabs reports "ft failed.", while the log entry
        // below is still written as "ftabs".
        performFTProcess("ft", FTCompositeProcess.FT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();

        // The PROC dimension chooses the path: below DIM_3 the spectrum object in the workspace is
        // converted, and otherwise the file-based 3D converter is used.
        if (ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal()
                < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            // acqmode1 is read from the STATUS ACQU set. When that parameter is missing the mode
            // stays UNDEFINED; otherwise its string is mapped by AcquMode.getEnumValue.
            Parameter acquModePara = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquModePara != null) {
                acquMode = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquModePara.getStringValue());
            }
            // The converter receives the transformed spectrum, the PROC dimension and the
            // acquisition mode. The SpectrumData returned by convertToAbsolute is set on the
            // workspace and then saved, so the workspace and the saved data hold the same
            // converted spectrum.
            SpectrumConverter c = new SpectrumConverter(ws.getSpectrumData(), ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC), acquMode);
            SpectrumData absolute = c.convertToAbsolute();
            ws.setSpectrumData(absolute);
            WorkSpaceUtils.save(absolute, id);
            // As in ft, the reference update follows the save and is given only the id.
            JsCommonCommand.updadtaReferenceByPP(id);
        } else {
            // The 3D path needs two modes. acqmode1 and acqmode2 each fall back to UNDEFINED on
            // their own, so one missing parameter does not affect the other.
            Parameter acquMode1Para = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode1 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode1Para != null) {
                acquMode1 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode1Para.getStringValue());
            }
            Parameter acquMode2Para = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode2");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode2 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode2Para != null) {
                acquMode2 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode2Para.getStringValue());
            }

            // This converter is given the id rather than the workspace spectrum. Its conversion
            // call returns nothing this method uses, so the workspace is refreshed separately on
            // the next lines.
            SpectrumConverter3D c3D = new SpectrumConverter3D(id, acquMode1, acquMode2);
            c3D.convertToAbsolute();
            // Reads plane "F3-F2-0" from the spec node behind the id and puts it into the
            // workspace as a 2D SpectrumData, so after a 3D ftabs the workspace holds that single
            // plane.
            update3DWsSpec(ws, id, "F3-F2-0");
        }

        // Here the log is written before specstyle changes. In wftabs and wftpwr it comes after
        // the style change.
        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftabs",
                DPLog.getFTParas(ws, FTCompositeProcess.FT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));

        ParameterSet statusProcParams = ws.getParameterSet("procparas");
        ParameterSet activeProcParams = ws.getParameterSet("procpara");

        // No contains check comes before these two calls, so both sets are expected to hold
        // specstyle at this point. wftabs instead checks each set on its own.
        activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
        statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Power-spectrum counterpart of ftabs. It runs the same checks, FT_NAME transform under the
     * name "ft", PROC-dimension branching, 3D plane reload and window reset, but calls
     * convertToPower and sets specstyle to POWER. A failure therefore also reads "ft failed.",
     * while the log records "ftpwr".
     */
    @WrapToScript
    public void ftpwr() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("ftpwr is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("ftpwr is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyFileLock();
        verifyPermission("Fourier Transform");
        hasFidData();
        isValidState();
        // FT_NAME, like ftabs and unlike ft, which uses FMP_NAME; the log entry below names the
        // same list.
        performFTProcess("ft", FTCompositeProcess.FT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();

        if (ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal()
                < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            // Mode lookup identical to ftabs: a missing acqmode1 leaves UNDEFINED for the
            // converter.
            Parameter acquModePara = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquModePara != null) {
                acquMode = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquModePara.getStringValue());
            }
            SpectrumConverter c = new SpectrumConverter(ws.getSpectrumData(), ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC), acquMode);
            // convertToPower takes the place of convertToAbsolute; the returned spectrum is set on
            // the workspace before it is saved, exactly as in ftabs.
            SpectrumData power = c.convertToPower();
            ws.setSpectrumData(power);
            WorkSpaceUtils.save(power, id);
            JsCommonCommand.updadtaReferenceByPP(id);
        } else {
            Parameter acquMode1Para = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode1 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode1Para != null) {
                acquMode1 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode1Para.getStringValue());
            }
            Parameter acquMode2Para = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode2");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode2 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode2Para != null) {
                acquMode2 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode2Para.getStringValue());
            }

            // Both modes go to the 3D converter together with the id; the workspace is refreshed
            // afterwards with plane "F3-F2-0".
            SpectrumConverter3D c3D = new SpectrumConverter3D(id, acquMode1, acquMode2);
            c3D.convertToPower();
            update3DWsSpec(ws, id, "F3-F2-0");
        }

        // Logged before the style change, as in ftabs.
        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftpwr",
                DPLog.getFTParas(ws, FTCompositeProcess.FT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));

        ParameterSet statusProcParams = ws.getParameterSet("procparas");
        ParameterSet activeProcParams = ws.getParameterSet("procpara");

        // As in ftabs, POWER is written to both sets without a prior contains check.
        activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
        statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Transforms every axis with the WFMP_NAME algorithms, then saves the result and updates the
     * reference below three dimensions, and logs as "wft". Unlike ft it leaves the window entries
     * and specstyle unchanged. It passes "wfp" as the process name, so a failed run reports "wfp
     * failed.".
     */
    @WrapToScript
    public void wft() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wft is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wft is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyFileLock();
        verifyPermission("Fourier Transform");
        hasFidData();
        isValidState();
        // The name "wfp" is what FFTUtils receives and what a failure message would quote; the log
        // name "wft" is passed separately further down.
        performFTProcess("wfp", FTCompositeProcess.WFMP_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        NmrDataID id = PythonDataCenter.getInstance().getCurrID();

        // 3D results are neither saved nor re-referenced, matching ft.
        if (ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            WorkSpaceUtils.save(ws.getSpectrumData(), id);
            JsCommonCommand.updadtaReferenceByPP(id);
        }

        // The log uses WFMP_NAME, the same list as the transform, with DimensionType.ALL.
        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wft",
                DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Transforms every axis with the WFT_NAME algorithms under the process name "wft", then
     * converts to absolute values the way ftabs does. It differs from ftabs in three ways: it
     * leaves the window entries alone, checks each set for specstyle separately, and writes the
     * log after the style change.
     */
    @WrapToScript
    public void wftabs() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wftabs is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wftabs is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyFileLock();
        verifyPermission("Fourier Transform");
        hasFidData();
        isValidState();
        // wft uses WFMP_NAME while its abs and pwr forms use WFT_NAME. ft and ftabs/ftpwr split
        // the same way between FMP_NAME and FT_NAME.
        performFTProcess("wft", FTCompositeProcess.WFT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();

        if (ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal()
                < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {

            // Below DIM_3 only acqmode1 matters; it falls back to UNDEFINED when the STATUS ACQU
            // set lacks it.
            Parameter acquModePara = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquModePara != null) {
                acquMode = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquModePara.getStringValue());
            }
            // The converted spectrum replaces the workspace one and is saved, then the reference
            // is updated from the id, in that order.
            SpectrumConverter c = new SpectrumConverter(ws.getSpectrumData(), ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC), acquMode);
            SpectrumData absolute = c.convertToAbsolute();
            ws.setSpectrumData(absolute);
            WorkSpaceUtils.save(absolute, id);
            JsCommonCommand.updadtaReferenceByPP(id);
        } else {
            Parameter acquMode1Para = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode1 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode1Para != null) {
                acquMode1 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode1Para.getStringValue());
            }
            Parameter acquMode2Para = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode2");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode2 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode2Para != null) {
                acquMode2 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode2Para.getStringValue());
            }

            // 3D conversion runs from the id with both modes, and the workspace is then replaced
            // by plane "F3-F2-0".
            SpectrumConverter3D c3D = new SpectrumConverter3D(id, acquMode1, acquMode2);
            c3D.convertToAbsolute();
            update3DWsSpec(ws, id, "F3-F2-0");
        }

        ParameterSet statusProcParams = ws.getParameterSet("procparas");
        ParameterSet activeProcParams = ws.getParameterSet("procpara");

        // Each set is updated when it holds specstyle, independently of the other. One set may
        // become ABSOLUTE while the other keeps its value, unlike the both-or-neither rule in
        // ftf2.
        if (activeProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
        }
        if (statusProcParams.contains("specstyle")) {
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
        }

        // Written after the style change; the parameters come from WFT_NAME with all axes.
        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftabs",
                DPLog.getFTParas(ws, FTCompositeProcess.WFT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Power counterpart of wftabs. It uses the same WFT_NAME transform under the name "wft", the
     * same in-memory and 3D branches, and the per-set specstyle checks, but calls convertToPower
     * and writes POWER. Window entries are kept.
     */
    @WrapToScript
    public void wftpwr() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wftpwr is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wftpwr is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyFileLock();
        verifyPermission("Fourier Transform");
        hasFidData();
        isValidState();
        // A failure here reports "wft failed." because the process name is shared with wftabs.
        performFTProcess("wft", FTCompositeProcess.WFT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();

        if (ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal()
                < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            Parameter acquModePara = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquModePara != null) {
                acquMode = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquModePara.getStringValue());
            }
            // The in-memory converter gets the PROC dimension, as in the other no-argument abs and
            // pwr commands.
            SpectrumConverter c = new SpectrumConverter(ws.getSpectrumData(), ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC), acquMode);
            SpectrumData power = c.convertToPower();
            ws.setSpectrumData(power);
            WorkSpaceUtils.save(power, id);
            JsCommonCommand.updadtaReferenceByPP(id);
        } else {
            Parameter acquMode1Para = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode1 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode1Para != null) {
                acquMode1 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode1Para.getStringValue());
            }
            Parameter acquMode2Para = ws.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode2");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode2 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode2Para != null) {
                acquMode2 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode2Para.getStringValue());
            }

            // The 3D power conversion again runs from the id, after which plane "F3-F2-0" replaces
            // the workspace spectrum.
            SpectrumConverter3D c3D = new SpectrumConverter3D(id, acquMode1, acquMode2);
            c3D.convertToPower();
            update3DWsSpec(ws, id, "F3-F2-0");
        }

        ParameterSet statusProcParams = ws.getParameterSet("procparas");
        ParameterSet activeProcParams = ws.getParameterSet("procpara");

        // POWER is written independently to each set that holds specstyle.
        if (activeProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
        }
        if (statusProcParams.contains("specstyle")) {
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
        }

        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftpwr",
                DPLog.getFTParas(ws, FTCompositeProcess.WFT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * f1 counterpart of ftf1 with the WFMP_NAME algorithms. It has the same DIM_2-or-DIM_3 gate
     * and saves below DIM_3. It resets no window entries and changes no specstyle, so this command
     * writes nothing to the parameter sets itself.
     */
    @WrapToScript
    public void wftf1() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wftf1 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wftf1 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyFileLock();
        verifyPermission("Fourier Transform");
        support(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_2, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData();
        isValidState();
        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f1");
        // Here the process name matches the log name, so a failure reads "wftf1 failed.".
        performFTProcess("wftf1", FTCompositeProcess.WFMP_NAME, dimensionType);

        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        // The two-argument save is used, as in ftf1; only the f2 commands pass compareSI.
        if (ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            WorkSpaceUtils.save(ws.getSpectrumData(), id);
        }

        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftf1",
                DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * f2 counterpart of ftf2 with WFMP_NAME. specstyle becomes PHASED when both sets hold it, and
     * the save uses the compareSI flag, but the window entries are left as they are.
     */
    @WrapToScript
    public void wftf2() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wftf2 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wftf2 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyFileLock();
        verifyPermission("Fourier Transform");
        support(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_2, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData();
        isValidState();
        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f2");
        performFTProcess("wftf2", FTCompositeProcess.WFMP_NAME, dimensionType);

        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        ParameterSet statusProcParams = ws.getParameterSet("procparas");
        ParameterSet activeProcParams = ws.getParameterSet("procpara");

        // Both sets or neither, as in ftf2.
        if (activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
        }

        NmrDataID id = PythonDataCenter.getInstance().getCurrID();

        if (ws.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            // As in ftf2: false for a D1 axis, true for any other resolved type.
            boolean compareSI = dimensionType != com.solrotra.nmr.common.struct.CommonStruct.DimensionType.D1;
            WorkSpaceUtils.save(ws.getSpectrumData(), id, compareSI);
        }

        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftf2",
                DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * 3D-only f3 transform with WFMP_NAME. Like ftf3 it saves nothing and does no reference
     * update. It sets specstyle to PHASED when both sets hold it and leaves the window entries
     * untouched.
     */
    @WrapToScript
    public void wftf3() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wftf3 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wftf3 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyFileLock();
        verifyPermission("Fourier Transform");
        // The DIM_3-only gate mirrors ftf3.
        support(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData();
        isValidState();
        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f3");
        performFTProcess("wftf3", FTCompositeProcess.WFMP_NAME, dimensionType);

        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (ws == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        ParameterSet statusProcParams = ws.getParameterSet("procparas");
        ParameterSet activeProcParams = ws.getParameterSet("procpara");

        // The only parameter change this command makes is this pair of PHASED writes.
        if (activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
        }
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();

        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftf3",
                DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Dispatches on workSpace.getDimension() without a ParaType, the same value the Object
     * overloads of the abs and pwr commands pass to SpectrumConverter. DIM_1 goes to do1DFTProcess
     * without dimType, while DIM_2 and DIM_3 go to their routines with it. A null workspace or any
     * other dimension yields false, and both performFTProcess forms turn false into an exception.
     * The id's filePath and treePath arrive as nmrFilePath and inFilePath.
     */
    private boolean performFTProcess4Wks(String nmrFilePath, String inFilePath, WorkSpace workSpace,
                                         String processName, String[] algorithmNames,
                                         com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimType) {
        //check params
        if (workSpace == null) {
            // A null workspace is logged with the file path and reported as false rather than
            // thrown.
            NmrDPLog.proLogger().error("workspace does not exist, workspace path is " + nmrFilePath);
            return false;
        }
        //do complex process
        com.solrotra.nmr.common.struct.CommonStruct.Dimension dimension = workSpace.getDimension();
        // Starts false so that a dimension matching none of the three branches is reported as a
        // failure.
        boolean result = false;
        if (dimension == com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_1) {
            // The 1D routine gets processName and the algorithm list but no dimension type, since
            // a single axis needs no selection.
            result = FFTUtils.do1DFTProcess(nmrFilePath, inFilePath, workSpace, processName, algorithmNames);
        } else if (dimension == com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_2) {
            result = FFTUtils.do2DFTProcess(nmrFilePath, inFilePath, workSpace, processName, algorithmNames, dimType);
        } else if (dimension == com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3) {
            // The 3D routine receives dimType, so single-axis commands reach it with the one type
            // resolved from "f1", "f2" or "f3", and the all-axis commands with ALL.
            result = FFTUtils.do3DFTProcess(nmrFilePath, inFilePath, workSpace, processName, algorithmNames, dimType);
        }
        return result;
    }

    /**
     * Runs the transform on the current id and workspace from PythonDataCenter. A missing
     * workspace raises noActiveWks, and a false result raises the process name followed by "
     * failed.", so the name chosen by each command is what the user sees on failure.
     */
    private void performFTProcess(String processName, String[] algorithmNames, com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimType) throws Exception {
        // The id is taken before the workspace check, and its filePath and treePath are what
        // FFTUtils receives.
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (workSpace == null) {
            throw new Exception(Messages.noActiveWks);
        }
        if (!performFTProcess4Wks(id.filePath, id.treePath, workSpace, processName, algorithmNames, dimType)) {
            throw new Exception(processName + " failed.");
        }
    }


    /**
     * Replaces the workspace spectrum with one 2D plane read from the data file, sized from the
     * status procparas set. A null workspace or id returns without any change. An empty plane
     * label falls back to "F3-F2-0", which is also the label every caller in this class passes.
     */
    private void update3DWsSpec(WorkSpace ws, NmrDataID id, String specPlaneInfo) throws HDFException {
        if (ws == null || id == null) {
            return;
        }
        if (specPlaneInfo.isEmpty()) {
            specPlaneInfo = "F3-F2-0";
        }
        // The file comes from the id's filePath, and the plane is read from the spec node under
        // its tree path; for example, a tree path of /a gives /a/spec.
        File nmrFile = new File(id.filePath);
        String specTreePath = id.treePath + "/" + "spec";

        ParameterSet statusProcParams = ws.getParameterSet("procparas");
        // getDn_First and getDn_Second take the two axis types from the plane label. Each type's
        // append name is joined to "si" to find that axis's size, so an append name of "2" would
        // read "si2".
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType specDimType1 = DPCommUtils.getDn_First(specPlaneInfo);
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType specDimType2 = DPCommUtils.getDn_Second(specPlaneInfo);
        String siAppend1 = ParameterManager.getProcAppendName(specDimType1);
        String siAppend2 = ParameterManager.getProcAppendName(specDimType2);
        // The sizes come from the status set as it stands after conversion, so the buffer shape
        // follows the current size parameters.
        int si1 = ParamSetUtils.getIntParamter(statusProcParams, "si" + siAppend1);
        int si2 = ParamSetUtils.getIntParamter(statusProcParams, "si" + siAppend2);

        // The target is a two-dimensional SpectrumData of si1 by si2 points, built before the read
        // and passed to the reader to fill.
        SpectrumData spec = new SpectrumData("spec", com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_2, si1, si2);
        // A read failure is thrown, so the workspace spectrum is not replaced.
        new WnmrIn().read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, specPlaneInfo, spec, false, "", false);

        ws.setSpectrumData(spec);
    }

    /**
     * Workspace-argument form of ftf1. The workspace and id come from the WorkSpace4Python instead
     * of PythonDataCenter, and the lock check is given that id. The remaining steps and effects
     * follow the no-argument ftf1. This overload has no WrapToScript annotation.
     */
    public void ftf1(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("ftf1 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("ftf1 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");

        // transformObject2WorkSpace returns null for anything that is not a WorkSpace4Python, and
        // the next line dereferences the result, so the argument must be of that type.
        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        // verifyFileLock is given the argument's id, while verifyPermission is called with the
        // same text as in the no-argument commands.
        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");
        // The workspace-specific overloads of support, hasFidData, isValidState and getDimension
        // check the given workspace rather than the current one.
        support(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_2, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData(workSpace);
        isValidState(workSpace);
        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f1");

        // The five-argument performFTProcess works on this workspace and id directly and looks
        // nothing up in PythonDataCenter.
        performFTProcess(workSpace, workSpaceId, "ftf1", FTCompositeProcess.FMP_NAME, dimensionType);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        ParameterSet statusProcParams = workSpace.getParameterSet("procparas");
        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }

        // The same below-DIM_3 rule as the no-argument form, with the argument's id deciding where
        // the spectrum is saved.
        if (workSpace.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            WorkSpaceUtils.save(workSpace.getSpectrumData(), workSpaceId);
        }

        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "ftf1",
                DPLog.getFTParas(workSpace, FTCompositeProcess.FMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Workspace-argument form of ftf2. It sets specstyle to PHASED when both sets hold it, clears
     * the window entries, and below DIM_3 saves with compareSI, all against the given workspace
     * and its id.
     */
    public void ftf2(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("ftf2 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("ftf2 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");

        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");
        support(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_2, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData(workSpace);
        isValidState(workSpace);

        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f2");

        // A false transform throws "ftf2 failed." before any parameter changes.
        performFTProcess(workSpace, workSpaceId, "ftf2", FTCompositeProcess.FMP_NAME, dimensionType);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        ParameterSet statusProcParams = workSpace.getParameterSet("procparas");
        ParameterSet activeProcParams = workSpace.getParameterSet("procpara");

        // Both-or-neither rule for specstyle, as in the no-argument ftf2.
        if (activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
        }
        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }

        if (workSpace.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            // D1 gives false and any other resolved axis true, as in ftf2.
            boolean compareSI = dimensionType != com.solrotra.nmr.common.struct.CommonStruct.DimensionType.D1;
            WorkSpaceUtils.save(workSpace.getSpectrumData(), workSpaceId, compareSI);
        }

        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "ftf2",
                DPLog.getFTParas(workSpace, FTCompositeProcess.FMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Workspace-argument form of ftf3 for a 3D acquisition only. As in ftf3, nothing is saved
     * after the transform; only the two parameter sets and the log change.
     */
    public void ftf3(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("ftf3 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("ftf3 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");

        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");

        // Only a DIM_3 acquisition of the given workspace passes.
        support(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData(workSpace);
        isValidState(workSpace);

        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f3");
        performFTProcess(workSpace, workSpaceId, "ftf3", FTCompositeProcess.FMP_NAME, dimensionType);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        ParameterSet statusProcParams = workSpace.getParameterSet("procparas");
        ParameterSet activeProcParams = workSpace.getParameterSet("procpara");

        // PHASED is written to both sets or to neither.
        if (activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
        }
        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }

        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "ftf3",
                DPLog.getFTParas(workSpace, FTCompositeProcess.FMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");

    }

    /**
     * Workspace-argument form of ft. It transforms every axis with FMP_NAME and clears the window
     * entries. Below DIM_3 it saves the spectrum and then updates the reference for the given id;
     * specstyle is left unchanged.
     */
    public void ft(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info(" ft is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException(" ft is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");
        hasFidData(workSpace);
        isValidState(workSpace);
        // No support call precedes this, so a 1D, 2D or 3D workspace all reach the FFTUtils
        // dispatch.
        performFTProcess(workSpace, workSpaceId, "ft", FTCompositeProcess.FMP_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        ParameterSet statusProcParams = workSpace.getParameterSet("procparas");

        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }

        // Save first, then reference update from the argument's id, matching the order in ft.
        if (workSpace.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            WorkSpaceUtils.save(workSpace.getSpectrumData(), workSpaceId);
            JsCommonCommand.updadtaReferenceByPP(workSpaceId);
        }

        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "ft",
                DPLog.getFTParas(workSpace, FTCompositeProcess.FMP_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));

        NmrDPLog.proLogger().debug("end");

    }

    /**
     * Workspace-argument form of ftabs. The branch is still chosen by the PROC dimension, but
     * SpectrumConverter receives workSpace.getDimension() instead of the PROC dimension the
     * no-argument version passes. The process name is again "ft", and the log records "ftabs".
     */
    public void ftabs(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("ftabs is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("ftabs is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");

        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");
        hasFidData(workSpace);
        isValidState(workSpace);
        // A failure throws "ft failed.", the same text as for ft and ftpwr.
        performFTProcess(workSpace, workSpaceId, "ft", FTCompositeProcess.FT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        if (workSpace.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal()
                < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {

            // acqmode1 comes from the given workspace's STATUS ACQU set, defaulting to UNDEFINED
            // when absent.
            Parameter acquModePara = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquModePara != null) {
                acquMode = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquModePara.getStringValue());
            }
            // The dimension passed here is the workspace's own, the value performFTProcess4Wks
            // also dispatches on.
            SpectrumConverter c = new SpectrumConverter(workSpace.getSpectrumData(), workSpace.getDimension(), acquMode);
            SpectrumData absolute = c.convertToAbsolute();
            workSpace.setSpectrumData(absolute);
            WorkSpaceUtils.save(absolute, workSpaceId);
            JsCommonCommand.updadtaReferenceByPP(workSpaceId);
        } else {
            Parameter acquMode1Para = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode1 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode1Para != null) {
                acquMode1 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode1Para.getStringValue());
            }
            Parameter acquMode2Para = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode2");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode2 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode2Para != null) {
                acquMode2 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode2Para.getStringValue());
            }

            // The 3D converter and the plane reload both use the argument's id, so they work with
            // the file behind this workspace rather than the current one.
            SpectrumConverter3D c3D = new SpectrumConverter3D(workSpaceId, acquMode1, acquMode2);
            c3D.convertToAbsolute();
            update3DWsSpec(workSpace, workSpaceId, "F3-F2-0");
        }

        // Logged before specstyle changes, in the same order as the no-argument ftabs.
        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "ftabs",
                DPLog.getFTParas(workSpace, FTCompositeProcess.FT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));

        ParameterSet statusProcParams = workSpace.getParameterSet("procparas");
        ParameterSet activeProcParams = workSpace.getParameterSet("procpara");

        // Both sets are expected to hold specstyle here, since no contains check comes first.
        activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
        statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Workspace-argument form of ftpwr. Like ftabs(Object), it passes the workspace's own
     * dimension to SpectrumConverter and writes POWER to both sets without a contains check. It
     * clears the window entries and logs as "ftpwr" before the style change.
     */
    public void ftpwr(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("ftpwr is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("ftpwr is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");
        hasFidData(workSpace);
        isValidState(workSpace);
        // FT_NAME under the process name "ft", shared with ftabs and ftpwr.
        performFTProcess(workSpace, workSpaceId, "ft", FTCompositeProcess.FT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        if (workSpace.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal()
                < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            Parameter acquModePara = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquModePara != null) {
                acquMode = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquModePara.getStringValue());
            }
            // convertToPower on a converter built with workSpace.getDimension(); the returned
            // spectrum is set and then saved for the argument's id.
            SpectrumConverter c = new SpectrumConverter(workSpace.getSpectrumData(), workSpace.getDimension(), acquMode);
            SpectrumData power = c.convertToPower();
            workSpace.setSpectrumData(power);
            WorkSpaceUtils.save(power, workSpaceId);
            JsCommonCommand.updadtaReferenceByPP(workSpaceId);
        } else {
            Parameter acquMode1Para = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode1 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode1Para != null) {
                acquMode1 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode1Para.getStringValue());
            }
            Parameter acquMode2Para = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode2");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode2 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode2Para != null) {
                acquMode2 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode2Para.getStringValue());
            }

            // The 3D power conversion runs from the argument's id, then plane "F3-F2-0" is loaded
            // into this workspace.
            SpectrumConverter3D c3D = new SpectrumConverter3D(workSpaceId, acquMode1, acquMode2);
            c3D.convertToPower();
            update3DWsSpec(workSpace, workSpaceId, "F3-F2-0");
        }

        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "ftpwr",
                DPLog.getFTParas(workSpace, FTCompositeProcess.FT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));

        ParameterSet statusProcParams = workSpace.getParameterSet("procparas");
        ParameterSet activeProcParams = workSpace.getParameterSet("procpara");

        // POWER is written to both sets unconditionally, as in the no-argument ftpwr.
        activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
        statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
        if (statusProcParams.contains("wdw")) {
            statusProcParams.getParameter("wdw").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw1")) {
            statusProcParams.getParameter("wdw1").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }
        if (statusProcParams.contains("wdw2")) {
            statusProcParams.getParameter("wdw2").setValue(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(), true, true);
        }

        NmrDPLog.proLogger().debug("end");

    }

    /**
     * Workspace-argument form of wft. It runs WFMP_NAME on every axis under the process name
     * "wfp", and saves and updates the reference below DIM_3. Window entries and specstyle are
     * left untouched.
     */
    public void wft(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wft is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wft is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");
        hasFidData(workSpace);
        isValidState(workSpace);
        // A failure reads "wfp failed.", while the log entry is named "wft".
        performFTProcess(workSpace, workSpaceId, "wfp", FTCompositeProcess.WFMP_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        // 3D results are neither saved nor re-referenced, as in the no-argument wft.
        if (workSpace.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            WorkSpaceUtils.save(workSpace.getSpectrumData(), workSpaceId);
            JsCommonCommand.updadtaReferenceByPP(workSpaceId);
        }

        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "wft",
                DPLog.getFTParas(workSpace, FTCompositeProcess.WFMP_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));

        NmrDPLog.proLogger().debug("end");


    }

    /**
     * Workspace-argument form of wftabs. It runs the WFT_NAME transform, converts to absolute
     * values either in memory or through SpectrumConverter3D plus a plane reload, and then checks
     * each set for specstyle separately before writing the log. Window entries are kept.
     */
    public void wftabs(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wftabs is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wftabs is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");

        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");
        hasFidData(workSpace);
        isValidState(workSpace);
        // The process name "wft" is shared with wftpwr, so a failure message does not tell the two
        // apart.
        performFTProcess(workSpace, workSpaceId, "wft", FTCompositeProcess.WFT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        if (workSpace.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal()
                < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()
                ) {
            Parameter acquModePara = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquModePara != null) {
                acquMode = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquModePara.getStringValue());
            }
            // As in ftabs(Object), the converter receives workSpace.getDimension() while the
            // branch above tests the PROC dimension.
            SpectrumConverter c = new SpectrumConverter(workSpace.getSpectrumData(), workSpace.getDimension(), acquMode);
            SpectrumData absolute = c.convertToAbsolute();
            workSpace.setSpectrumData(absolute);
            WorkSpaceUtils.save(absolute, workSpaceId);
            JsCommonCommand.updadtaReferenceByPP(workSpaceId);
        } else {
            Parameter acquMode1Para = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode1 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode1Para != null) {
                acquMode1 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode1Para.getStringValue());
            }
            Parameter acquMode2Para = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode2");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode2 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode2Para != null){
                acquMode2 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode2Para.getStringValue());
            }

            // The 3D branch converts from the argument's id and then reloads plane "F3-F2-0" into
            // the given workspace.
            SpectrumConverter3D c3D = new SpectrumConverter3D(workSpaceId, acquMode1, acquMode2);
            c3D.convertToAbsolute();
            update3DWsSpec(workSpace, workSpaceId, "F3-F2-0");
        }

        ParameterSet statusProcParams = workSpace.getParameterSet("procparas");
        ParameterSet activeProcParams = workSpace.getParameterSet("procpara");

        // Each set that holds specstyle becomes ABSOLUTE independently of the other.
        if (activeProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
        }
        if (statusProcParams.contains("specstyle")) {
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
        }

        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "wftabs",
                DPLog.getFTParas(workSpace, FTCompositeProcess.WFT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));
        NmrDPLog.proLogger().debug("end");

    }

    /**
     * Workspace-argument form of wftpwr. It differs from wftabs(Object) only in calling
     * convertToPower and writing POWER. The log follows the style change, and window entries are
     * kept.
     */
    public void wftpwr(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wftpwr is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wftpwr is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");

        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");
        hasFidData(workSpace);
        isValidState(workSpace);
        // WFT_NAME under the process name "wft", the same pair wftabs uses.
        performFTProcess(workSpace, workSpaceId, "wft", FTCompositeProcess.WFT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        if (workSpace.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal()
                < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()
                ) {
            Parameter acquModePara = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquModePara != null) {
                acquMode = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquModePara.getStringValue());
            }
            // The workspace's own dimension goes to the converter, and the converted spectrum
            // replaces the workspace one before the save and reference update.
            SpectrumConverter c = new SpectrumConverter(workSpace.getSpectrumData(), workSpace.getDimension(), acquMode);
            SpectrumData power = c.convertToPower();
            workSpace.setSpectrumData(power);
            WorkSpaceUtils.save(power, workSpaceId);
            JsCommonCommand.updadtaReferenceByPP(workSpaceId);
        } else {
            Parameter acquMode1Para = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode1");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode1 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode1Para != null) {
                acquMode1 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode1Para.getStringValue());
            }
            Parameter acquMode2Para = workSpace.getParameterSet(
                    com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS,
                    com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU)
                    .getParameter("acqmode2");
            com.solrotra.nmr.common.struct.CommonStruct.AcquMode acquMode2 =
                    com.solrotra.nmr.common.struct.CommonStruct.AcquMode.UNDEFINED;
            if (acquMode2Para != null) {
                acquMode2 = com.solrotra.nmr.common.struct.CommonStruct.AcquMode.getEnumValue(acquMode2Para.getStringValue());
            }

            // The 3D power path works from the id and ends with the plane reload.
            SpectrumConverter3D c3D = new SpectrumConverter3D(workSpaceId, acquMode1, acquMode2);
            c3D.convertToPower();
            update3DWsSpec(workSpace, workSpaceId, "F3-F2-0");
        }

        ParameterSet statusProcParams = workSpace.getParameterSet("procparas");
        ParameterSet activeProcParams = workSpace.getParameterSet("procpara");

        // POWER is written to each set that holds specstyle, independently of the other.
        if (activeProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
        }
        if (statusProcParams.contains("specstyle")) {
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
        }

        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "wftpwr",
                DPLog.getFTParas(workSpace, FTCompositeProcess.WFT_NAME, com.solrotra.nmr.common.struct.CommonStruct.DimensionType.ALL));

        NmrDPLog.proLogger().debug("end");


    }

    /**
     * Workspace-argument form of wftf1. It runs the f1 transform with WFMP_NAME on a 2D or 3D
     * acquisition and saves below DIM_3, with no parameter changes made by this method.
     */
    public void wftf1(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wftf1 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wftf1 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");

        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");
        // The DIM_2-or-DIM_3 gate is applied to the given workspace's ACQU dimension.
        support(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_2, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData(workSpace);
        isValidState(workSpace);

        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f1");
        performFTProcess(workSpace, workSpaceId, "wftf1", FTCompositeProcess.WFMP_NAME, dimensionType);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }


        // The two-argument save is used, without compareSI.
        if (workSpace.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            WorkSpaceUtils.save(workSpace.getSpectrumData(), workSpaceId);
        }

        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "wftf1",
                DPLog.getFTParas(workSpace, FTCompositeProcess.WFMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Workspace-argument form of wftf2. It sets specstyle to PHASED when both sets hold it and
     * saves with compareSI below DIM_3; window entries are left as they are.
     */
    public void wftf2(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wftf2 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wftf2 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");

        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");
        support(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_2, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData(workSpace);
        isValidState(workSpace);

        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f2");
        performFTProcess(workSpace, workSpaceId, "wftf2", FTCompositeProcess.WFMP_NAME, dimensionType);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        ParameterSet statusProcParams = workSpace.getParameterSet("procparas");
        ParameterSet activeProcParams = workSpace.getParameterSet("procpara");

        // Both-or-neither specstyle update, as in wftf2.
        if (activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
        }

        if (workSpace.getDimension(com.solrotra.nmr.common.struct.CommonStruct.ParaType.PROC).ordinal() < com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3.ordinal()) {
            // False only for a D1 axis, as in the other f2 commands.
            boolean compareSI = dimensionType != com.solrotra.nmr.common.struct.CommonStruct.DimensionType.D1;
            WorkSpaceUtils.save(workSpace.getSpectrumData(), workSpaceId, compareSI);
        }

        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "wftf2",
                DPLog.getFTParas(workSpace, FTCompositeProcess.WFMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Workspace-argument form of wftf3. It runs the 3D-only f3 transform with WFMP_NAME, sets
     * specstyle to PHASED when both sets hold it, and makes no save.
     */
    public void wftf3(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("wftf3 is stopped");
            throw new com.solrotra.nmr.common.exception.jy.StopException("wftf3 is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");

        WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
        WorkSpace workSpace = workSpace4Python.getWorkSpace();
        NmrDataID workSpaceId = workSpace4Python.getNmrDataID();

        verifyFileLock(workSpaceId);
        verifyPermission("Fourier Transform");

        support(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU, com.solrotra.nmr.common.struct.CommonStruct.Dimension.DIM_3);
        hasFidData(workSpace);
        isValidState(workSpace);

        com.solrotra.nmr.common.struct.CommonStruct.Dimension dim = getDimension(workSpace, com.solrotra.nmr.common.struct.CommonStruct.ParaType.ACQU);
        com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimensionType = DPCommUtils.getDn(dim, "f3");

        // A false result throws "wftf3 failed." before specstyle is touched.
        performFTProcess(workSpace, workSpaceId, "wftf3", FTCompositeProcess.WFMP_NAME, dimensionType);

        if (workSpace == null) {
            throw new Exception(Messages.JsFtCommand_getWksFailed);
        }

        ParameterSet statusProcParams = workSpace.getParameterSet("procparas");
        ParameterSet activeProcParams = workSpace.getParameterSet("procpara");

        if (activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")) {
            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
        }

        DPLog.write(workSpaceId.filePath, workSpaceId.treePath, DPLog.getConsole(workSpace), "wftf3",
                DPLog.getFTParas(workSpace, FTCompositeProcess.WFMP_NAME, dimensionType));

        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Same contract as the three-argument form but on the given workspace and id, with no lookup
     * in PythonDataCenter. A null workspace throws noActiveWks, and a false transform throws the
     * process name followed by " failed.".
     */
    private void performFTProcess(WorkSpace workSpace, NmrDataID id, String processName, String[] algorithmNames, com.solrotra.nmr.common.struct.CommonStruct.DimensionType dimType) throws Exception {
        if (workSpace == null) {
            throw new Exception(Messages.noActiveWks);
        }
        // The id's filePath and treePath are read directly, so the id must be non-null at this
        // point.
        if (!performFTProcess4Wks(id.filePath, id.treePath, workSpace, processName, algorithmNames, dimType)) {
            throw new Exception(processName + " failed.");
        }
    }

    /**
     * Narrows the script-supplied object with an instanceof test. A null argument or any other
     * type gives null, and no conversion is attempted. WorkSpace4Python carries both the WorkSpace
     * and its NmrDataID, so callers get both from one argument.
     */
    private WorkSpace4Python transformObject2WorkSpace(Object workspace) {
        WorkSpace4Python workSpace4Python = null;
        if (workspace != null) {
            if (workspace instanceof WorkSpace4Python) {
                workSpace4Python = (WorkSpace4Python) workspace;
            }
        }
        return workSpace4Python;
    }

}
