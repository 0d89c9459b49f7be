/*
 * Copies chosen parameter values from one workspace into another. Each value is read from the
 * source's status sets, "acquparas" and "procparas", and written with setParameterForce into both
 * the ACTIVE and the STATUS copy of the target. The first overload copies a fixed list of general
 * acquisition and processing names and then blanks the pulse sequence. The second overload copies
 * names that differ per dimension. It builds a name suffix for each workspace from its channel,
 * its dimension type and its STATUS dimension Fn values, so a value found under the source's
 * suffix is stored under the target's suffix. Source names that are not found are skipped without
 * error.
 */
package com.solrotra.nmr.analysis.traceshow.helper;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;

import java.util.Vector;

public class MatchParaUtil {
    /**
     * 将当前数据的公共采样与处理参数复制到新数据，并清空脉冲序列参数
     */
    public static void matchUpPara(WorkSpace currWS, WorkSpace newWS) {

        // Only the status sets are read, so any value that is still pending in the source's active
        // sets is not carried over.
        ParameterSet acquStatusParas = currWS.getParameterSet("acquparas");
        ParameterSet procStatusParas = currWS.getParameterSet("procparas");

        String[] acquParaNames = {"lockfreq", "gain", "acqfrq", "ns","dummyscan"};
        String[] procParaNames = {"referred", "specstyle", "sfidp"};

        // Each name that is not found returns null and is skipped, which leaves the target's own
        // value in place.
        for (String paraName : acquParaNames) {
            Parameter para = acquStatusParas.getParameter(paraName);
            if(para != null) {
                // Both ACTIVE and STATUS receive the same value, so the two views of the target
                // agree after the copy.
                newWS.setParameterForce(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, paraName, para.getValue());
                newWS.setParameterForce(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, paraName, para.getValue());
            }
        }

        for (String paraName : procParaNames) {
            Parameter para = procStatusParas.getParameter(paraName);
            if(para != null) {
                newWS.setParameterForce(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, paraName, para.getValue());
                newWS.setParameterForce(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, paraName, para.getValue());
            }
        }



        // Runs after the copy loops, so the target always ends with an empty "pulseseq" in both
        // views.
        newWS.setParameterForce(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "pulseseq", "");
        newWS.setParameterForce(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "pulseseq", "");

    }

    /**
     * 设置新数据除了实验参数共有的其他参数
     */
    public static void matchUpPara(WorkSpace currWS, WorkSpace newWS, CommonStruct.DimensionType currDimType, CommonStruct.DimensionType newDimType){
        ParameterSet acquStatusParas = currWS.getParameterSet("acquparas");
        ParameterSet procStatusParas = currWS.getParameterSet("procparas");

        // The three suffixes come from different inputs. The acquisition suffix uses the channel
        // and dimension type. The nucleus suffix also uses the dimension Fn values. The processing
        // suffix uses only the dimension type.
        int currChannel = currWS.getCurrchannel();
        Vector<Integer> dimFn = currWS.getDimFns(CommonStruct.ParaStatus.STATUS);
        String nucFlag_curr = ParameterManager.getNucAppendName(currChannel, currDimType, dimFn);
        String acquFlag_curr = ParameterManager.getSpecialAcquName(currChannel, currDimType);
        String procFlag_curr = ParameterManager.getProcAppendName(currDimType);

        int newChannel = newWS.getCurrchannel();
        Vector<Integer> dimFn_new = newWS.getDimFns(CommonStruct.ParaStatus.STATUS);
        String nucFlag_new = ParameterManager.getNucAppendName(newChannel, newDimType, dimFn_new);
        String acquFlag_new = ParameterManager.getSpecialAcquName(newChannel, newDimType);
        String procFlag_new = ParameterManager.getProcAppendName(newDimType);

        String[] acquParaNames = {"np","acqtime","sw","swhz","acqmode"};
        String[] acquParaNames_nuc = {"frqb","frqo","frqohz","sfrq","nuc"};
        String[] procParaNames = {"si","reffrq","wdw","lb","gf","gfs","sb","sbs","reverse","fcor","zph","fph"};

        for (String paraName : acquParaNames) {
            // The lookup name is the base name plus the source suffix. The stored name is the base
            // name plus the target suffix, so one entry can move between dimensions.
            Parameter para = acquStatusParas.getParameter(paraName + acquFlag_curr);
            if(para != null) {
                newWS.setParameterForce(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, paraName + acquFlag_new, para.getValue());
                newWS.setParameterForce(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, paraName + acquFlag_new, para.getValue());
            }
        }

        for (String paraName : acquParaNames_nuc) {
            // The nucleus names use the suffix that also depends on the STATUS dimension Fn values
            // of each workspace.
            Parameter para = acquStatusParas.getParameter(paraName + nucFlag_curr);
            if(para != null) {
                newWS.setParameterForce(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, paraName + nucFlag_new, para.getValue());
                newWS.setParameterForce(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, paraName + nucFlag_new, para.getValue());
            }
        }

        for (String paraName : procParaNames) {
            // The processing names differ per dimension only through the processing suffix built
            // from the dimension type.
            Parameter para = procStatusParas.getParameter(paraName + procFlag_curr);
            if(para != null) {
                newWS.setParameterForce(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, paraName + procFlag_new, para.getValue());
                newWS.setParameterForce(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, paraName + procFlag_new, para.getValue());
            }
        }
    }

}
