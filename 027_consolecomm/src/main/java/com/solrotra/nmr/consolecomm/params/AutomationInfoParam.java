package com.solrotra.nmr.consolecomm.params;

/**
 * 自动化实验参数类
 *
 */
public class AutomationInfoParam extends ExpInfoParam {

}
