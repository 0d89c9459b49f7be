/*
 * Builds a two-dimensional projection of stored three-dimensional NMR data. It reads the data one
 * plane at a time and folds each plane into a single plane by taking the element-wise maximum, the
 * element-wise minimum or the sum. The workspace overload takes the spectrum or FID from the
 * workspace, passes it to the data overload, and writes the result back. The data overload reads
 * the 3D block counts first, then uses the plane name to decide which axes give the points, the
 * traces and the planes to iterate.
 */
package com.solrotra.nmr.process.common.utils;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;

public class ProjectionUtil {

    /**
     * These are the style names the switch compares against. POSITIVE keeps the element-wise
     * maximum and NEGATIVE keeps the element-wise minimum. POS_NEG, like any style that matches
     * neither, falls to the default branch and sums.
     */
    static final String POS_NEG = "Positive & Negative";

    static final String POSITIVE = "Positive";

    static final String NEGATIVE = "Negative";


    /**
     * Replaces the workspace's spectrum (when isSpec is true) or its FID with the projection. It
     * then records the shown plane as planeName followed by "Projection". Nothing in the workspace
     * changes on any failure path.
     */
    public static void calculateProjectionData(NmrDataID id, WorkSpace workspace, String planeName, String style, boolean isSpec) {

        AbstractFidSpectrumData fidSpec = null;
        AbstractFidSpectrumData newFidSpec = null;
        if(workspace != null){
            if(isSpec){
                fidSpec = workspace.getSpectrumData();
            }else{
                fidSpec = workspace.getFidData();
            }
        }

        if(workspace == null || fidSpec == null){
            NmrDPLog.doubleProError("workspace is null!");
            return;
        }

        newFidSpec = calculateProjectionData(id, fidSpec, planeName, style, isSpec);

        if(newFidSpec == null){
            NmrDPLog.doubleProError("workspace is null!");
            return;
        }

        // The data overload builds a SpectrumData when isSpec is true and a FidData otherwise, so
        // the result goes back into the slot it came from.
        if(newFidSpec instanceof SpectrumData){
            workspace.setSpectrumData((SpectrumData) newFidSpec);
        }else if(newFidSpec instanceof FidData){
            workspace.setFidData((FidData) newFidSpec);
        }

        workspace.setShowPlaneInfo(isSpec, planeName + "Projection");
    }


    /**
     * Returns null when the file does not report exactly three block counts, when planeName
     * matches no axis pair, or when reading throws HDFException.
     */
    public static AbstractFidSpectrumData calculateProjectionData(NmrDataID id, AbstractFidSpectrumData fidSpec, String planeName, String style,boolean isSpec) {
        AbstractFidSpectrumData newFidSpec = null;
        WnmrIn in = new WnmrIn();
        try {
            // blockNum holds the per-axis sizes stored under treePath/name.
            int[] blockNum = in.read3DBlockNums(new File(id.filePath),
                    id.treePath + "/" + fidSpec.getName());

            if (blockNum.length != 3) {

                return null;
            }

            // 0是F3， 1是F2， 2是F1
            int f3Num = blockNum[0];
            int f2Num = blockNum[1];
            int f1Num = blockNum[2];

            int traceNum = 0;
            int pointNum = 0;
            int planeNum = 0;

            // Only the prefix of planeName is tested, and either axis order works. For example,
            // with counts {256, 128, 64}, "F2-F1" gives 128 points and 64 traces per plane, read
            // over 256 planes.
            if(planeName .startsWith("F3-F2") || planeName .startsWith("F2-F3") ){
                pointNum = f3Num;
                traceNum = f2Num;
                planeNum = f1Num;
            }else if(planeName .startsWith("F3-F1") || planeName .startsWith("F1-F3")){
                pointNum = f3Num;
                traceNum = f1Num;
                planeNum = f2Num;
            }else if(planeName .startsWith("F2-F1") || planeName .startsWith("F1-F2")){
                pointNum = f2Num;
                traceNum = f1Num;
                planeNum = f3Num;
            }else{
                NmrDPLog.doubleProError("The slice index is invalid:" +planeName);
                return null;
            }

            if(isSpec){
                newFidSpec = new SpectrumData(fidSpec.getName(), CommonStruct.Dimension.DIM_2);
            }else{
                newFidSpec = new FidData(fidSpec.getName(), CommonStruct.Dimension.DIM_2);
            }
            // newFidSpec is the target of every plane read below. Its traces must be sized to the
            // plane before the loop starts.
            newFidSpec.createTraces(pointNum, traceNum);

            // 转换路径
            String inPath = "";
            // This avoids a doubled slash when treePath already ends with "/".
            if(id.treePath.endsWith("/")){
                inPath = id.treePath + newFidSpec.getName();
            }else{
                inPath = id.treePath + "/" + newFidSpec.getName();
            }

            // A new float array starts at zero, so the default sum needs no first-plane step. The
            // max and min branches seed from plane 0 instead, which keeps their results from being
            // clamped at zero.
            float[][][] fidTmp;

            // 保存所有数据
            float[][][] projectionData = new float[traceNum][2][pointNum];

            // 轮询数据
            for(int k = 0; k < planeNum; k++){
                // 读取平面数据
                in.read3DPartFidSpetrumInNmrFile(new File(id.filePath), inPath, planeName + k, newFidSpec, false, null,false);

                // Each read overwrites newFidSpec, so the plane is copied into projectionData
                // right away. Plane k is found by planeName followed by k.
                fidTmp =  newFidSpec.getAllDatas();

                for(int i = 0; i < traceNum; i++){
                    for(int j = 0; j < pointNum; j++){

                        // Both rows (index 0 and 1) of each point are combined the same way. For
                        // example, with POSITIVE and values 2, 5 and 3 across three planes, the
                        // result is 5.
                        switch (style) {
                            case (POSITIVE):
                                if(k == 0){
                                    projectionData[i][0][j] = fidTmp[i][0][j];
                                    projectionData[i][1][j] = fidTmp[i][1][j];
                                }else{
                                    projectionData[i][0][j] = Math.max(projectionData[i][0][j], fidTmp[i][0][j]);
                                    projectionData[i][1][j] = Math.max(projectionData[i][1][j], fidTmp[i][1][j]);
                                }
                                break;

                            case (NEGATIVE):
                                if(k == 0){
                                    projectionData[i][0][j] = fidTmp[i][0][j];
                                    projectionData[i][1][j] = fidTmp[i][1][j];
                                }else{
                                    projectionData[i][0][j] = Math.min(projectionData[i][0][j], fidTmp[i][0][j]);
                                    projectionData[i][1][j] = Math.min(projectionData[i][1][j], fidTmp[i][1][j]);
                                }
                                break;

                            default:
                                projectionData[i][0][j] += fidTmp[i][0][j];
                                projectionData[i][1][j] += fidTmp[i][1][j];
                        }
                    }
                }
            }

            // The accumulated array replaces the last plane read, so the returned object holds the
            // projection.
            newFidSpec.setData(projectionData);


        } catch (HDFException e) {
            NmrDPLog.doubleProError("Read 3D spectrum failed.");
            return null;
        }

        return newFidSpec;
    }

}
