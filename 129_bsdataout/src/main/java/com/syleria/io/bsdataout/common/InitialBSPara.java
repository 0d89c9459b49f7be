/*
 * Supplies template parameter sets for each vendor, dimension and parameter type through one
 * shared instance. getInitialBSPara checks the cache field for the requested combination and, on
 * first use, fills it via readInitialBSPara. readInitialBSPara copies the bundled vendor parameter
 * folder into the system data directory and reads it with BSDataIn. Callers always receive a
 * clone, so their edits never reach the cached template. Combinations without a branch, and any
 * exception, produce null.
 */
package com.syleria.io.bsdataout.common;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.bsdatain.BSDataIn;
import com.solrotra.nmr.io.datainout.common.ConfigFileManager;

import java.io.File;

/**
 * @description: 此类用于管理初始的BS参数集模板，按维度、参数类型和厂商从插件内置的参数文件读取并缓存，
 * 每次返回缓存参数集的副本
 */
public class InitialBSPara {
    //一维、二维和三维采样及处理参数集合的缓存
    private ParameterSet acquBruker1D = null;
    /**
     * Each cache field stays null until its combination is first requested, then keeps the loaded
     * set for the life of the instance.
     */
    private ParameterSet acquBruker2D = null;
    private ParameterSet acquBruker3D = null;

    private ParameterSet procBruker1D = null;
    private ParameterSet procBruker2D = null;
    private ParameterSet procBruker3D = null;

    /**
     * SpinStudio has only 1D and 2D slots; a 3D request for this vendor matches no slot and ends
     * in null.
     */
    private ParameterSet acquSpinStudio1D = null;
    private ParameterSet acquSpinStudio2D = null;

    private ParameterSet procSpinStudio1D = null;
    private ParameterSet procSpinStudio2D = null;

    /**
     * Created on the first getInstance call and then returned to every caller, so all callers
     * share one set of caches.
     */
    private static InitialBSPara initialBSPara = null;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private InitialBSPara() {
    }

    public static InitialBSPara getInstance() {
        if (initialBSPara == null) {
            initialBSPara = new InitialBSPara();
        }
        return initialBSPara;
    }

    /**
     * Dispatches first on dimension and type, then on vendor. The ACQU and PROC chains are
     * separate if statements, so a SpinStudio 3D ACQU request falls through the PROC checks
     * without a match and reaches the final return null.
     */
    public ParameterSet getInitialBSPara(CommonStruct.Dimension dimension, CommonStruct.ParaType paraType, CommonStruct.DataVendor dataVendor) {
        try {
            if (dimension == CommonStruct.Dimension.DIM_1 && paraType == CommonStruct.ParaType.ACQU) {
                if (dataVendor == CommonStruct.DataVendor.BRUKER) {
                    // If the read yields null, the field stays null and the clone call throws
                    // NullPointerException, which the catch logs; the next request for this
                    // combination tries the read again.
                    if (null == acquBruker1D) {
                        acquBruker1D = readInitialBSPara(dimension, paraType, dataVendor);
                    }
                    // Returning a clone keeps the cached template unchanged when the caller
                    // modifies its copy.
                    return acquBruker1D.clone();
                } else if (dataVendor == CommonStruct.DataVendor.SPINSTUDIO) {
                    if (null == acquSpinStudio1D) {
                        acquSpinStudio1D = readInitialBSPara(dimension, paraType, dataVendor);
                    }
                    return acquSpinStudio1D.clone();
                }
            } else if (dimension == CommonStruct.Dimension.DIM_2 && paraType == CommonStruct.ParaType.ACQU) {
                if (dataVendor == CommonStruct.DataVendor.BRUKER) {
                    if (null == acquBruker2D) {
                        acquBruker2D = readInitialBSPara(dimension, paraType, dataVendor);
                    }
                    return acquBruker2D.clone();
                } else if (dataVendor == CommonStruct.DataVendor.SPINSTUDIO) {
                    if (null == acquSpinStudio2D) {
                        acquSpinStudio2D = readInitialBSPara(dimension, paraType, dataVendor);
                    }
                    return acquSpinStudio2D.clone();
                }
            } else if (dimension == CommonStruct.Dimension.DIM_3 && paraType == CommonStruct.ParaType.ACQU) {
                if (dataVendor == CommonStruct.DataVendor.BRUKER) {
                    if (null == acquBruker3D) {
                        acquBruker3D = readInitialBSPara(dimension, paraType, dataVendor);
                    }
                    return acquBruker3D.clone();
                } else if (dataVendor == CommonStruct.DataVendor.SPINSTUDIO) {
                    //todo:暂时无法获得三维的SpinStudio参数
                }
            }

            if (dimension == CommonStruct.Dimension.DIM_1 && paraType == CommonStruct.ParaType.PROC) {
                if (dataVendor == CommonStruct.DataVendor.BRUKER) {
                    if (null == procBruker1D) {
                        procBruker1D = readInitialBSPara(dimension, paraType, dataVendor);
                    }
                    return procBruker1D.clone();
                } else if (dataVendor == CommonStruct.DataVendor.SPINSTUDIO) {
                    if (null == procSpinStudio1D) {
                        procSpinStudio1D = readInitialBSPara(dimension, paraType, dataVendor);
                    }
                    return procSpinStudio1D.clone();
                }
            } else if (dimension == CommonStruct.Dimension.DIM_2 && paraType == CommonStruct.ParaType.PROC) {
                if (dataVendor == CommonStruct.DataVendor.BRUKER) {
                    if (procBruker2D == null) {
                        procBruker2D = readInitialBSPara(dimension, paraType, dataVendor);
                    }
                    return procBruker2D.clone();
                } else if (dataVendor == CommonStruct.DataVendor.SPINSTUDIO) {
                    if (procSpinStudio2D == null) {
                        procSpinStudio2D = readInitialBSPara(dimension, paraType, dataVendor);
                    }
                    return procSpinStudio2D.clone();
                }
            } else if (dimension == CommonStruct.Dimension.DIM_3 && paraType == CommonStruct.ParaType.PROC) {
                if (dataVendor == CommonStruct.DataVendor.BRUKER) {
                    if (procBruker3D == null) {
                        procBruker3D = readInitialBSPara(dimension, paraType, dataVendor);
                    }
                    return procBruker3D.clone();
                } else if (dataVendor == CommonStruct.DataVendor.SPINSTUDIO) {
                    //todo:暂时无法获得三维的SpinStudio参数
                }
            }
        } catch (Exception e) {
            // The log message depends on the exception type: a null template produces
            // NullPointerException and a failed copy produces CloneNotSupportedException. Every
            // exception ends in null for the caller.
            if (e instanceof NullPointerException) {
                NmrLog4j.log().error("Get initinal BS paras failed!");
            } else if (e instanceof CloneNotSupportedException) {
                NmrLog4j.log().error("Clone error.");
            } else {
                NmrLog4j.log().error(e.getMessage());
            }
            return null;
        }

        // Reached for combinations that have no branch, such as SpinStudio with DIM_3, or a null
        // dimension, type or vendor.
        return null;
    }

    /**
     * 将插件内置的参数文件复制到系统数据目录后读取
     *
     * @return 读取的参数或者null
     */
    private ParameterSet readInitialBSPara(CommonStruct.Dimension dimension, CommonStruct.ParaType paraType, CommonStruct.DataVendor dataVendor) {
        // Bruker and SpinStudio templates come from separate bundled folders; any other vendor
        // leaves the path empty.
        String relativePath = "";
        if (dataVendor == CommonStruct.DataVendor.BRUKER) {
            relativePath = "/data/Bruker_para";
        } else if (dataVendor == CommonStruct.DataVendor.SPINSTUDIO) {
            relativePath = "/data/SpinStudio_para";
        }
        // 参数模板复制到系统数据目录下的dataio文件夹中
        File destPath = new File(SystemPathManager.getDataPath() + "/dataio");
        // The path returned by the copy, not destPath, is what the reader is given.
        File absPath = ConfigFileManager.copyPathToSystem(getClass(), relativePath, destPath);

        BSDataIn dataReader = new BSDataIn();
        // The reader is set to the same vendor that chose the template folder, before the import
        // runs.
        dataReader.setDataVendor(dataVendor);
        // Templates are always read with ACTIVE status, whatever status the eventual caller works
        // with.
        ParameterSet initialParaSet = dataReader.importOriginalParams(absPath, paraType, CommonStruct.ParaStatus.ACTIVE, dimension);

        return initialParaSet;
    }
}
