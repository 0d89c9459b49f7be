/*
 * Shared names and codes for the mapper module: cache and XML file names, calculation keys,
 * nmr-file parameters, acquisition parameter names, measurement-step codes and magnet error codes.
 */
package com.solrotra.nmr.mapper.base;

public interface IMapperConstants {

    /** 定标数据缓存文件 */
    public static final String FILE_MAPPER = "mapper.mdat";

    /** 磁场数据缓存文件 */
    public static final String FILE_MAGNET = "magnet.mdat";

    /** acqu参数缓存文件 */
    public static final String FILE_ACQUPARAMS = "acquparams.mdat";

    /** 分解公式缓存文件 */
    public static final String FILE_DECOMPOSE = "decomposition.mdat";

    /** 分解数据缓存 */
    public static final String FILE_ZX = "ZX";
    /**
     * These and FILE_ZX are stems that take SUFFIX_ADD_XML or SUFFIX_DEL_XML.
     */
    public static final String FILE_X = "X1";
    public static final String FILE_Z0 = "Z0";

    /**
     * The suffixes already contain the ".xml" extension, so appending one to a stem yields a
     * complete file name.
     */
    public static final String SUFFIX_ADD_XML = "+.xml";
    public static final String SUFFIX_DEL_XML = "-.xml";

    /** Magnet Map 缓存文件 */
    public static final String FILE_MAGNETFIELDMAP = "magnetfieldmap";

    /** 分解公式xml文件名 */
    public static final String FILE_DECOMPOSEDTA_XML = "decompositions.xml";

    /** 磁场数据xml文件名 */
    public static final String FILE_FIELDMAP = "fieldmap";

    // 定标文件
    public static final String MAPPER_DEFAULT = "----";

    /**
     * Marks a value that could not be obtained; it is an int, so compare it against int results.
     */
    public static final int ERROR_VALUE = -999;

    // 定标计算参数
    public static final String CONFIG_MAXORDER = "MaxOrder";

    /**
     * CONFIG_N and CONFIG_M pair with the maxN and maxM orders of the decomposition configuration.
     */
    public static final String CONFIG_N = "N";

    public static final String CONFIG_M = "M";

    public static final String COMPONENT_DEFAULT = "Default";

    public static final String COMPONENT_ANALYSIS = "Analysis";

    // Mapper nmr文件参数
    public static final String MAPPER_PARAMSET_NAME = "ParameterSet";

    public static final int MAPPER_PARAMSET_NUM = 3;

    /**
     * mapper.nmr holds the parameter sets named by MAPPER_PARAMSET_NAME, MAPPER_PARAMSET_NUM of
     * them.
     */
    public static final String MAPPER_NMRFILE_NAME = "mapper.nmr";

    public static final String MAPPER_PATHFILE_NAME = "mapper.ini";

    /**
     * Activator looks for this name in the mapper path and copies a bundled resource of the same
     * name when it is missing.
     */
    public static final String MAPPER_ANALYFILE_NAME = "table_pc_name_index.csv";

    // 定标参数

    public static final String[] MAPPER_ACQU_PARAMS = { "sfrq", "swhz", "np",
            "acqtime", "plvl1", "gain", "ppthr" };

    // mapper校准类型
    public static final int TEST_PARASET_ACQUISITION = 0;

    /**
     * Step codes run without gaps from 0 (TEST_PARASET_ACQUISITION) to 11 (DIFF_PHASE_PROCESS); a
     * new code must not reuse one of them.
     */
    public static final int FIRST_CENTER_MEASUREMENT = 1;

    public static final int NEXT_CENTER_MEASUREMENT = 2;

    public static final int FIRST_PHASE_MEASUREMENT = 3;

    public static final int NEXT_PHASE_MEASUREMENT = 4;

    public static final int MINE_MEASUREMENT = 5;

    public static final int DATA_ANALYSIS = 6;

    public static final int ANALYSE_MEASUREMENT = 7;

    public static final int FIRST_FIELDMAP_MEASUREMENT = 8;

    public static final int SECOND_FIELDMAP_MEASUREMENT = 9;

    public static final int DIFF_FILEMAP_PROCESS = 10;

    /* 在线差值中心差值 */
    public static final int DIFF_PHASE_PROCESS = 11;

    /**
     * Carries its own colon, so text goes straight after it.
     */
    public static final String MAPPER_MODULE = "Mapper:";

    // 磁场错误定义
    public static final int ERROR_SENSOR_UNCONNECTED = 1;

    /**
     * Error codes 1 to 5 are consecutive; ERROR_CHECK is set apart at 255.
     */
    public static final int ERROR_ENCODER_ERROR = 2;

    public static final int ERROR_CNNOTREACH_TARGETPOSITION = 3;

    public static final int ERROR_MOTOR_STUCK = 4;

    public static final int ERROR_POSITION_OUTOFRANGE = 5;

    public static final int ERROR_CHECK = 255;

    /**
     * LINEONE and LINETWO are names used alongside this fit-points file.
     */
    public static final String FITPOINTS = "fit_points.ini";

    public static final String LINEONE = "line_one";

    public static final String LINETWO = "line_two";

}
