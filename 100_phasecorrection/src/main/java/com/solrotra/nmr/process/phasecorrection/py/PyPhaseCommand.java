/*
 * Runs automatic phase correction on a spectrum as commands callable from Python. Each public
 * entry point first throws StopException if Py4jUtil reports a stop, then runs the inherited
 * checks (permission, file lock, spectrum present, valid state, supported dimensions) in that
 * order, and only then hands the workspace and its file and tree paths to an executor. An executor
 * checks the workspace and spectrum and asks ManualPhaseProcess whether correction is possible. It
 * then runs AutoPhaseProcess on the spectrum, saves the spectrum under the same paths and writes a
 * processing log entry. Failures inside the executors return false rather than throwing. The
 * no-argument commands act on PythonDataCenter's current workspace, and the Object-argument
 * commands act on a WorkSpace4Python wrapper.
 */
package com.solrotra.nmr.process.phasecorrection.py;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyPhaseCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.phasecorrection.algorithm.AutoPhaseProcess;
import com.solrotra.nmr.process.phasecorrection.algorithm.ManualPhaseProcess;
import com.solrotra.nmr.process.phasecorrection.others.Messages;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds no fields of its own, so every call works only on the workspace it resolves at call time.
 */
public class PyPhaseCommand extends PyCommand implements IPyPhaseCmd {

    @Override
    public void aph() throws Exception {
        // The stop check comes before any validation, so a stopped script fails fast with
        // StopException and touches nothing.
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("aph is stopped");
            throw new StopException("aph is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        // These checks may throw and so abort the command; they run before the current ID and
        // workspace are read, so a failed check leaves the data untouched.
        this.verifyPermission("Phase Correction");
        this.verifyFileLock();
        this.hasSpectrumData();
        this.isValidState();
        this.support(CommonStruct.ParaType.PROC,
                new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2});
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        WorkSpace wks = PythonDataCenter.getInstance().getCurrWorkSpace();
        // The boolean result is discarded, so a refused or failed correction shows up only in the
        // logs, not as an exception to the Python caller.
        this.execute(id.filePath, id.treePath, wks);
        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Shared by aph() and aph(Object); wks is typed Object, so both null and non-WorkSpace values
     * are rejected with a logged error and false.
     */
    private boolean execute(String filePath, String treePath, Object wks) {
        NmrDPLog.proLogger().debug("PyPhaseCommand.execute() begin");
        if (wks == null || !(wks instanceof WorkSpace)) {
            NmrDPLog.proLogger().error("Illegal argument: wks");
            return false;
        }

        WorkSpace workSpace = (WorkSpace) wks;

        SpectrumData spectrum = workSpace.getSpectrumData();
        if (spectrum == null) {
            NmrDPLog.proLogger().error("No spectrum data.");
            return false;
        }

        // If this check returns false, the method stops with no log line of its own, so nothing is
        // saved or logged.
        boolean canAuto = ManualPhaseProcess.canPhaseCorr(spectrum, workSpace.getParameterSet("procparas"),
                workSpace.getParameterSet("acquparas"), true);
        if (!canAuto) {
            return false;
        }

        NmrDPLog.proLogger().info("Start auto processing");
        AutoPhaseProcess aph = new AutoPhaseProcess(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"), workSpace.getParameterSet("acquparas"));
        try {
            // support() in the callers limits the dimension to DIM_1 or DIM_2, which pick the 1D
            // and 2D algorithms respectively.
            CommonStruct.Dimension dim = workSpace.getSpecDimension();
            if (dim == CommonStruct.Dimension.DIM_1) {
                aph.execute(spectrum);
            } else if (dim == CommonStruct.Dimension.DIM_2) {
                aph.execute_2D(spectrum);
            }

            // datacenter
            WorkSpaceUtils.save(spectrum, new NmrDataID(filePath, treePath));

            // log
            DPLog.write(filePath, treePath, DPLog.getConsole(workSpace), "automatic phase correction", DPLog.getPhaseParas(workSpace, CommonStruct.DimensionType.ALL));
        } catch (Exception e) {
            // The exception's class name and message go to the processing log, doubleProError
            // reports the generic failure message, and the exception is not rethrown.
            NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
            NmrDPLog.doubleProError(Messages.processFailed);
            return false;
        }
        NmrDPLog.proLogger().info("Finish auto processing");
        NmrDPLog.proLogger().debug("PyPhaseCommand.execute() begin");
        return true;
    }


    /**
     * Public 1D executor that aph0 and aph1 call with aph_type 0 or 1. It does no dimension check
     * of its own and relies on callers having limited support() to DIM_1.
     */
    public boolean execute1D(String filePath, String treePath, Object wks, int aph_type) {
        NmrDPLog.proLogger().debug("JsPhaseCommand.execute()1D begin");
        if (wks == null || !(wks instanceof WorkSpace)) {
            NmrDPLog.proLogger().error("Illegal argument: wks");
            return false;
        }

        WorkSpace workSpace = (WorkSpace) wks;

        SpectrumData spectrum = workSpace.getSpectrumData();
        if (spectrum == null) {
            NmrDPLog.proLogger().error("No spectrum data.");
            return false;
        }

        boolean canAuto = ManualPhaseProcess.canPhaseCorr(spectrum, workSpace.getParameterSet("procparas"),
                workSpace.getParameterSet("acquparas"), true);
        if (!canAuto) {
            return false;
        }

        NmrDPLog.proLogger().info("Start auto processing");
        AutoPhaseProcess aph = new AutoPhaseProcess(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"), workSpace.getParameterSet("acquparas"));
        try {
            // The order must be set before execute, so the run uses the requested zero or first
            // order.
            aph.setAphType(aph_type);
            aph.execute(spectrum);

            // datacenter
            WorkSpaceUtils.save(spectrum, new NmrDataID(filePath, treePath));

            // log
            DPLog.write(filePath, treePath, DPLog.getConsole(workSpace), aph_type + " order automatic phase correction", DPLog.getPhaseParas(workSpace, CommonStruct.DimensionType.ALL));
        } catch (Exception e) {
            NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
            NmrDPLog.doubleProError(Messages.processFailed);
            return false;
        }
        // Only reached on success, because every failure path returns earlier. The list carries
        // exactly two entries, file path then tree path, identifying the saved data for
        // autoCalibrate.
        List<String> listID = new LinkedList<>();
        listID.add(filePath);
        listID.add(treePath);
        NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
        NmrDPLog.proLogger().info("Finish auto processing");
        NmrDPLog.proLogger().debug("JsPhaseCommand.execute1D() begin");
        return true;
    }

    @Override
    public void aph(Integer traceIndex, List<Integer[]> subIndexs, List<Integer[]> blankIndexs) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("aph is stopped");
            throw new StopException("aph is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        this.verifyPermission("Phase Correction");
        this.verifyFileLock();
        this.hasSpectrumData();
        this.isValidState();
        // DIM_2 is accepted here as well, but the executor rejects it later, so a 2D workspace
        // passes validation and then fails with a logged error.
        this.support(CommonStruct.ParaType.PROC,
                new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2});
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        WorkSpace wks = PythonDataCenter.getInstance().getCurrWorkSpace();
        this.execute(id.filePath, id.treePath, wks, traceIndex, subIndexs, blankIndexs);
        NmrDPLog.proLogger().debug("end");
    }

    /**
     * Same guards and feasibility check as the plain executor, but only 1D spectra are corrected.
     */
    private boolean execute(String filePath, String treePath, Object wks, Integer traceIndex, List<Integer[]> subIndexs, List<Integer[]> blankIndexs) {
        NmrDPLog.proLogger().debug("PyPhaseCommand.execute() begin");
        if (wks == null || !(wks instanceof WorkSpace)) {
            NmrDPLog.proLogger().error("Illegal argument: wks");
            return false;
        }

        WorkSpace workSpace = (WorkSpace) wks;

        SpectrumData spectrum = workSpace.getSpectrumData();
        if (spectrum == null) {
            NmrDPLog.proLogger().error("No spectrum data.");
            return false;
        }

        boolean canAuto = ManualPhaseProcess.canPhaseCorr(spectrum, workSpace.getParameterSet("procparas"),
                workSpace.getParameterSet("acquparas"), true);
        if (!canAuto) {
            return false;
        }

        NmrDPLog.proLogger().info("Start auto processing");
        AutoPhaseProcess aph = new AutoPhaseProcess(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"), workSpace.getParameterSet("acquparas"));
        try {
            CommonStruct.Dimension dim = workSpace.getSpecDimension();
            if (dim == CommonStruct.Dimension.DIM_1) {
                aph.execute_array(spectrum, traceIndex, subIndexs, blankIndexs);
            } else {
                NmrDPLog.proLogger().error("No 1D spectrum data.");
                return false;
            }

            // datacenter
            WorkSpaceUtils.save(spectrum, new NmrDataID(filePath, treePath));

            // log
            DPLog.write(filePath, treePath, DPLog.getConsole(workSpace), "automatic phase correction", DPLog.getPhaseParas(workSpace, CommonStruct.DimensionType.ALL));
        } catch (Exception e) {
            NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
            NmrDPLog.doubleProError(Messages.processFailed);
            return false;
        }
        NmrDPLog.proLogger().info("Finish auto processing");
        NmrDPLog.proLogger().debug("PyPhaseCommand.execute() begin");
        return true;
    }

    @Override
    public void aph0() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("aph is stopped");
            throw new StopException("aph is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        this.verifyPermission("Phase Correction");
        this.verifyFileLock();
        this.hasSpectrumData();
        this.isValidState();
        this.support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1});
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        WorkSpace wks = PythonDataCenter.getInstance().getCurrWorkSpace();
        this.execute1D(id.filePath, id.treePath, wks, 0);
        NmrDPLog.proLogger().debug("end");
    }

    @Override
    public void aph1() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("aph is stopped");
            throw new StopException("aph is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        this.verifyPermission("Phase Correction");
        this.verifyFileLock();
        this.hasSpectrumData();
        this.isValidState();
        this.support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1});
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        WorkSpace wks = PythonDataCenter.getInstance().getCurrWorkSpace();
        this.execute1D(id.filePath, id.treePath, wks, 1);
        NmrDPLog.proLogger().debug("end");
    }

    @Override
    public void aph(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("aph is stopped");
            throw new StopException("aph is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        WorkSpace4Python pyWorkSpace = null;
        // A null or wrongly typed argument throws IllegalArgumentException here, while the
        // executors report a bad workspace by returning false.
        if (workspace != null && workspace instanceof WorkSpace4Python) {
            pyWorkSpace = (WorkSpace4Python) workspace;
        }
        if (pyWorkSpace == null) throw new IllegalArgumentException("Illegal argument: workspace");
        WorkSpace wks = pyWorkSpace.getWorkSpace();
        NmrDataID id = pyWorkSpace.getNmrDataID();
        this.verifyPermission("Phase Correction");
        // The lock is checked for the wrapper's own data ID, which may differ from the current
        // workspace's.
        this.verifyFileLock(id);
        this.hasSpectrumData(wks, id);
        this.isValidState(wks);
        this.support(wks, CommonStruct.ParaType.PROC,
                new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2});
        this.execute(id.filePath, id.treePath, wks);
        NmrDPLog.proLogger().debug("end");
    }

    @Override
    public void aph0(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("aph is stopped");
            throw new StopException("aph is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        WorkSpace4Python pyWorkSpace = null;
        if (workspace != null && workspace instanceof WorkSpace4Python) {
            pyWorkSpace = (WorkSpace4Python) workspace;
        }
        if (pyWorkSpace == null) throw new IllegalArgumentException("Illegal argument: workspace");
        WorkSpace wks = pyWorkSpace.getWorkSpace();
        NmrDataID id = pyWorkSpace.getNmrDataID();
        this.verifyPermission("Phase Correction");
        this.verifyFileLock(id);
        this.hasSpectrumData(wks, id);
        this.isValidState(wks);
        this.support(wks, CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1});
        this.execute1D(id.filePath, id.treePath, wks, 0);
        NmrDPLog.proLogger().debug("end");
    }

    @Override
    public void aph1(Object workspace) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("aph is stopped");
            throw new StopException("aph is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        WorkSpace4Python pyWorkSpace = null;
        if (workspace != null && workspace instanceof WorkSpace4Python) {
            pyWorkSpace = (WorkSpace4Python) workspace;
        }
        if (pyWorkSpace == null) throw new IllegalArgumentException("Illegal argument: workspace");
        WorkSpace wks = pyWorkSpace.getWorkSpace();
        NmrDataID id = pyWorkSpace.getNmrDataID();
        this.verifyPermission("Phase Correction");
        this.verifyFileLock(id);
        this.hasSpectrumData(wks, id);
        this.isValidState(wks);
        this.support(wks, CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1});
        this.execute1D(id.filePath, id.treePath, wks, 1);
        NmrDPLog.proLogger().debug("end");
    }
}
