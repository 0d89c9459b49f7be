/*
 * The Java view of calls made into the Python process: listing module keys, checking syntax,
 * running code, and shutting the server down.
 */
package com.solrotra.nmr.core.python.py4j.interfaces;

import java.util.ArrayList;
import java.util.Map;

/**
 * 描述：将需要执行的Python脚本运行所需要的方法，定义在接口类中，该接口类最终由Python脚本实现，包括语法检测、关键字获取，代码执行等。
 *
 */
public interface IPythonExecutor {
    public ArrayList<String> getSysModulesKeys(String module);

    public Map<String, Object> checkSyntax(final String pyScript);

    public void runCode(String pythonCode);

    public void shutdownServer();
}
