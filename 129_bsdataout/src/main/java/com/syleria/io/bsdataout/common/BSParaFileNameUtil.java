/*
 * Builds parameter file names from vendor, parameter type, dimension and status enums, using two
 * static methods that share no state. getParaName starts from a vendor-specific base name for the
 * type and then appends a dimension digit and a status marker. getParaFileNameForCSVTXT instead
 * appends a dotted type suffix and dimension digit to a caller-supplied base name.
 */
package com.syleria.io.bsdataout.common;

import com.solrotra.nmr.common.struct.CommonStruct;

/**
 * @description: 巴斯巴参数文件名称生成的HelpClass
 */
public class BSParaFileNameUtil {

    /**
     * 根据参数类型，生成参数名
     */
    public static String getParaName(CommonStruct.DataVendor dataVendor, CommonStruct.ParaStatus paraStatus,
                                     CommonStruct.ParaType paraType, CommonStruct.Dimension paraDim) {
        // An unmatched vendor or type leaves the base empty, so only the suffixes remain; for
        // example a null vendor with DIM_2 and STATUS yields "2s".
        String paraFileName = "";
        String acquFileName = "";
        String procFileName = "";

        if (dataVendor == CommonStruct.DataVendor.BRUKER) {
            acquFileName = "acqu";
            procFileName = "proc";
        } else if (dataVendor == CommonStruct.DataVendor.SPINSTUDIO) {
            acquFileName = "acqpar";
            procFileName = "procpar";
        }

        if (paraType == CommonStruct.ParaType.ACQU) {
            paraFileName = acquFileName;
        } else if (paraType == CommonStruct.ParaType.PROC) {
            paraFileName = procFileName;
        }

        // DIM_1 adds no digit, and the digit always comes before the status marker, so Bruker with
        // ACQU, DIM_3 and STATUS yields "acqu3s".
        if(paraDim == CommonStruct.Dimension.DIM_2){
            paraFileName += "2";
        }

        if(paraDim == CommonStruct.Dimension.DIM_3){
            paraFileName += "3";
        }

        if (paraStatus == CommonStruct.ParaStatus.STATUS) {
            paraFileName += "s";
        }

        return paraFileName;
    }

    /**
     * 生成“xxx.acqu”或“xxx.proc”形式的参数文件名，二维、三维时再追加维度数字
     * @param fileName 读入的文件名称，不带后缀名
     * @param paraType 读入文件的类型，Acqu or Proc
     * @param paraDim  读入文件的维度， paraDim
     * @return 带后缀的文件名
     */
    public static String getParaFileNameForCSVTXT(String fileName, CommonStruct.ParaType paraType, CommonStruct.Dimension paraDim) {
        // For example "sample" with PROC and DIM_2 gives "sample.proc2"; a type other than ACQU or
        // PROC with DIM_1 returns fileName unchanged.
        String suffix = "";

        if (paraType == CommonStruct.ParaType.ACQU) {
            suffix = ".acqu";
        } else if (paraType == CommonStruct.ParaType.PROC) {
            suffix = ".proc";
        }

        if(paraDim == CommonStruct.Dimension.DIM_2){
            suffix += "2";
        } else if(paraDim == CommonStruct.Dimension.DIM_3) {
            suffix += "3";
        }

        return fileName + suffix;
    }
}
