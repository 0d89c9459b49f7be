/*
 * Declares experiment management: submitting experiments, reading queue, mode and status codes,
 * stopping an experiment by int id, changing the system solvent, and keeping a nucleus per probe
 * channel group. Each action reports success as a boolean.
 */
package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.params.ExpInfoParam;

public interface IExpManageInterf {

    /**
     * 提交GShim SPI
     * */
    boolean submitGShimSPI();

    /**
     * 处理接口的实验提交
     * */
    boolean submitExp(ExpInfoParam param, int isResubmit, boolean isCompleted);

    /**
     * 获取exp 的状态
     * */
    int getExpDequeueStatus();

    /**
     * 获取exp 的当前模式
     * */
    int getCurrExpMode();

    /**
     * 获取当前的状态
     * */
    int getCurrExpStatus();

    /**
     * 是否可以提交exp
     * */
    boolean canSubmitNormalExps(int hasNextTuneExp);

    /**
     * 是否处于smartshim 的状态
     * */
    boolean isSmartShim();

    /**
     * 3d的智能匀场
     * */
    boolean isSmartShim3d();

    /**
     * 停止当前实验
     * */
    boolean stopExp(int expId);

    /**
     *获取收集的FID数据，并发送到UI显示数据
     * */
    boolean getAndSyncedFid2UI(String expName, String solvent);

    /**
     * 系统修改溶剂
     * */
    boolean chanegSystemSolvent(String curSysSolvent);

    /**
     * Stores a nucleus string under an int key; getNuc4ProbeSTM reads a nucleus back by an int
     * group number.
     */
    void addProbeChanNucSTM(int modTypeNV, String nucleus);

    String getNuc4ProbeSTM(int nGroup);

}
