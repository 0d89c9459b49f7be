/*
 * Shared constants for parameters: a default empty value with STRING type, and the names of the
 * active and status parameter sets.
 */
package com.solrotra.nmr.consolecomm.parameter;

public interface IParameter {
    String DEFAUT_VALUE = "";
    ParaValueType DEFAUT_TYPE = ParaValueType.STRING;
    // 当前生效的采集参数列表
    String acquActiveParaSet = "acqupara";
    // 当前采集参数取值状态列表名称
    String acquStatusParaSet = "acquparas";
    // 当前生效的处理参数列表
    String procActiveParaSet = "procpara";
    // 当前处理参数取值状态名称列表
    String procStatusParaSet = "procparas";
}
