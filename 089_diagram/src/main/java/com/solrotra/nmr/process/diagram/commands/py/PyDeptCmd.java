/*
 * Runs DEPT processing on the current workspace from a Python command: `deptproc` validates the
 * workspace and its `mult` acquisition parameter, then hands the spectrum and the `mult` values to
 * `deptProcess`, then writes the result back to the active data file through `save`. `deptProcess`
 * orders the three input traces by their `mult` values and replaces them with four combined traces
 * in the same `SpectrumData`. `save` then persists that modified object, so it must run after
 * `deptProcess`.
 */
package com.solrotra.nmr.process.diagram.commands.py;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyDeptCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;
import com.solrotra.nmr.process.diagram.others.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PyDeptCmd extends PyCommand implements IPyDeptCmd {

    /*
     * (non-Javadoc)
     * 
     * @see com.solrotra.nmr.common.interfaces.py.IPyDeptCmd#deptproc()
     */
    @Override
    public void deptproc() throws Exception {
        // The stop check comes first, so a stopped script fails with `StopException` before any
        // validation or data change.
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("deptproc is stopped");
            throw new StopException("deptproc is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        verifyFileLock();
        // `verify` proves that `acquparas` and its `mult` entry exist, so the parameter lookup
        // below cannot miss them.
        verify(ws);
        isValidState();

        hasSpectrumData();

        Parameter MultPara = ws.getParameterSet("acquparas").getParameter("mult");
        // `mult` must be an array, one value per input trace, because the sort below pairs each
        // value with a trace position.
        if (!MultPara.IsArray()) {
            throw new Exception(Messages.JsDeptCommand_Msg_Mult_InvaliDate);
        }
        double[] mult = MultPara.getArrayDoubleValue();
       
        deptProcess(ws.getSpectrumData(), mult);
        
        // The result is written under the ID that `NmrDataCenter` reports as active, not an ID
        // read from the Python workspace.
        save(NmrDataCenter.getInstance().getActiveNmrDataSetID(), ws.getSpectrumData());
        NmrDPLog.proLogger().debug("finish");
    }


    private void deptProcess(SpectrumData specData, double[] mult) {
        int pointNum = specData.getPointNum();
        // `index` follows the sort, so afterwards `index[k]` is the original trace number of the
        // k-th smallest `mult` value.
        int[] index = { 0, 1, 2 };
        double dTemp;
        int iIndex;
        // This is a bubble sort that sorts `mult` in place in ascending order and swaps `index`
        // alongside it. For example, `mult` {135, 45, 90} becomes {45, 90, 135}, and `index`
        // becomes {1, 2, 0}.
        for (int i = 0; i < mult.length; i++) {
            for (int j = 1; j < mult.length - i; j++) {
                if (mult[j - 1] > mult[j]) {
                    dTemp = mult[j - 1];
                    mult[j - 1] = mult[j];
                    mult[j] = dTemp;
                    // index
                    iIndex = index[j - 1];
                    index[j - 1] = index[j];
                    index[j] = iIndex;
                }
            }
        }
        
        List<Trace> list = new ArrayList<Trace>();
        // Four output traces hold `pointNum` points each. Only the real arrays are filled below,
        // so the imaginary arrays keep Java's default zeros.
        for (int i = 0; i < 4; i++) {
            Trace trace = new Trace(new float[pointNum], new float[pointNum]);
            list.add(trace);
        }
        // With a, b and c as the traces at `index[0]`, `index[1]` and `index[2]`, the outputs are
        // 2a+0.23(a+b), 2b, a-c and a+c-0.77·2b. For a=1, b=2, c=3 this gives 2.69, 4, -2 and
        // 0.92.
        for (int i = 0; i < pointNum; i++) {
            list.get(0).getRealData()[i] = (float) (2.0 * specData.getTrace(index[0])
                    .getRealData()[i] + 0.23 * (specData.getTrace(index[0]).getRealData()[i]
                            + specData.getTrace(index[1]).getRealData()[i]));
            list.get(1).getRealData()[i] = (float) (2.0 * specData.getTrace(index[1])
                    .getRealData()[i]);
            list.get(2).getRealData()[i] = specData.getTrace(index[0])
                    .getRealData()[i] - specData.getTrace(index[2]).getRealData()[i];
            list.get(3).getRealData()[i] = (float) (-0.77 * (2.0 * specData.getTrace(index[1])
                    .getRealData()[i]) + specData.getTrace(index[0]).getRealData()[i]
                            + specData.getTrace(index[2]).getRealData()[i]);
        }
        
        // The arrays were written directly, so each trace recomputes its min and max only after
        // all points are set.
        for (Trace t : list) {
            t.computeMinMax();
        }
        // The three source traces are cleared before the four new ones are installed, so the
        // spectrum then holds exactly four traces.
        specData.removeAllTraces();
        specData.setTraces(list);
    }

    /**
     * An HDFException is logged and rethrown, so deptproc fails when the write fails. The target
     * node is treePath + "/" + the spectrum name.
     */
    private void save(NmrDataID nmrid, SpectrumData spec) {
        try {
            WnmrOut output = new WnmrOut();
            output.writeFidSpectrumDataInNmrFile(new File(nmrid.filePath),
                    nmrid.treePath + "/" + spec.getName(), spec, false);
        } catch (HDFException e) {
            NmrDPLog.doubleProError(Messages.JsDeptCommand_Msg_Result_Failed);
            e.printStackTrace();
            throw new RuntimeException(Messages.JsDeptCommand_Msg_Result_Failed, e);
        }
        return;
    }

    /**
     * The null workspace check runs first because every later check calls methods on `ws`.
     */
    private void verify(WorkSpace ws) throws Exception {
        if (ws == null) {
            throw new Exception(Messages.DPAbstractToggleHandler_noActiveWks);
        }
        if (ws.getSpectrumData() == null) {
            throw new Exception(Messages.DPAbstractToggleHandler_noSpecData);
        }

        if (!ws.getDimension().equals(CommonStruct.Dimension.DIM_1)
                || ws.getSpectrumData().getTraceNum() != 3) {
            // 错误：数据必须为一维且包含三条谱线。
            throw new Exception(Messages.JsDeptCommand_Msg_Raw_Data_Not_Sampled);
        }

        // 检查参数是否存在
        // acqu
        if (ws.getParameterSet("acquparas") == null) {
            // 检查实验参数存不存在，如果不存在：丢失Acqu参数不能完成DEPT。
            throw new Exception(Messages.JsDeptCommand_Msg_Acqu_Not_Exist);
        }

        // $mult 参数
        if (!ws.getParameterSet("acquparas").contains("mult")) {
            // 检查Acqu中的mult参数存不存在，如果不存在：丢失Mult参数不能完成DEPT。
            throw new Exception(Messages.JsDeptCommand_Msg_Mult_Not_Exist);
        }
    }

}
