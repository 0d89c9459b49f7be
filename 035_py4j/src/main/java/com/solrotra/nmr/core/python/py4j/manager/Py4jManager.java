/*
 * Runs Python source through one shared Py4J executor and shows run failures in an SWT text
 * widget. The constructor starts the Py4jServer on its own thread and then takes the executor from
 * it; dispose and rebootPy4j tear down and rebuild the server, the executor and the single-thread
 * pool. Each exec method ends in execSync or execSyncWithoutLock. Those methods turn backslashes
 * into forward slashes inside selected calls, rewrite Java-style println calls to print, and pass
 * the text to runCode. execSync guards each run with the Py4jUtil running flag. On a Py4JException
 * it turns the traceback into a timestamped message, which is appended in red with its "line N"
 * text made into a link recorded in the error segment. setResultText must be called first for
 * messages to reach the widget; otherwise they go to NMRLog.
 */
package com.solrotra.nmr.core.python.py4j.manager;

import com.solrotra.nmr.common.interfaces.py.IPy4jManager;
import com.solrotra.nmr.common.model.PythonErrorLineLinekSegment;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.python.py4j.Activator;
import com.solrotra.nmr.core.python.py4j.communication.Py4jServer;
import com.solrotra.nmr.core.python.py4j.interfaces.IPythonExecutor;
import com.solrotra.nmr.core.python.py4j.util.PyUtil;
import com.solrotra.nmr.core.syslog.NMRLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

import py4j.Py4JException;

/**
 * 
 * 描述：为了提高效率，Python环境只需要设置一次就够了，后面的脚本能用之前的环境跑也能出结果，为此，设计该类使用单例模式，
 * 每次调用该类时，都是保证Python脚本能够在之前设定的环境里运行，且只有一个对象，能够提高效率。
 *
 */
public class Py4jManager implements IPy4jManager {
	/**
	 * 描述：Spinsj模块的别名:ssj。
	 */
	private static final String Spinspj_Module_Name = "ssj";
	
	/**
	 * Put in front of the extracted "line N" in error messages; showExceptionToUI later searches
	 * for that same "line N" text to build the link.
	 */
	private static final String Exception_Location = "Traceback (most recent call last) : ";
	
	/**
	 * Appended in navy after each error message; on success, execSync prints the same text from
	 * the Python side.
	 */
	private static final String Process_Finished = "Process finished with exit code 0";

	/**
	 * 描述：Py4jManager类需要用到的线程池，用来在同一个Python环境下执行Python脚本，完成Python脚本运行所需要的操作。
	 */
	public static ExecutorService SINGLE_THREAD_EXECUTOR = null;

	/**
	 * Shared server instance; setResultText forwards the output widget to it, and dispose closes
	 * it.
	 */
	private Py4jServer py4jServer = null;

	/**
	 * Every call into Python goes through this proxy; it is assigned only after the server has
	 * started.
	 */
	private IPythonExecutor pythonExecutor = null;

	private static Py4jManager instance = null;
	
	/**
	 * Widget that error messages are appended to; while it is null, errors go to NMRLog instead.
	 */
	private StyledText resultText = null;
	
	/**
	 * Holds the clickable "line N" span in resultText; execSync invalidates it before a run, and
	 * showExceptionToUI fills it when an error names a line.
	 */
	private PythonErrorLineLinekSegment errorSegment = null;

	private Py4jManager() {
		// The pool has one thread, so scripts handed to execAsync run one after another, in
		// submission order.
		SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

		py4jServer = Py4jServer.getInstance();
		// Starting the server on another thread keeps the first getInstance call from waiting for
		// it; pythonExecutor stays null until this thread assigns it.
		Thread thread = new Thread(() -> {
			try {
				py4jServer.start();
				pythonExecutor = py4jServer.getPythonExecutor();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.start();

	}

	/**
	 * 描述：该类采用了单例模式，使得在程序运行期间最多只有一个该类的实例。
	 * 
	 * @return 返回单例模式的实例对象。
	 */
	public static Py4jManager getInstance() {
		// Created on the first request; later calls return the same object, and with it the same
		// Python session.
		if (instance == null) {
			instance = new Py4jManager();

		}
		return instance;
	}

	/**
	 * 描述：销毁该类的实例。
	 */
	public void dispose() {
		// shutdown accepts no new tasks but lets tasks already queued finish; rebootPy4j assigns a
		// new pool after this.
		SINGLE_THREAD_EXECUTOR.shutdown();
		SINGLE_THREAD_EXECUTOR = null;

		py4jServer.close();
		py4jServer = null;
		pythonExecutor = null;
	}

	/**
	 * 同步执行python代码
	 */
	public boolean execSync(String pythonCode) {

		try {
			// Checked before any text is touched, so an invalid home returns false without running
			// anything.
			if (!PyUtil.isPyHomeValid()) {
				System.out.println("Python home is invalid!");
				NmrLog4j.log().error("Python home is invalid!");
				return false;
			}

			// 将文件句柄等内容中的反斜杠\替换成正斜杠/
			pythonCode = replaceBackslash(pythonCode);
			
			// Only System.out.println calls are rewritten; the result is empty or null only when
			// the input was, and then nothing runs.
			String realPythonCode = transformPythonCode1(pythonCode);

			if (realPythonCode == null || realPythonCode.isEmpty()) {
				return false;
			}

			// When tryRunning reports false, this call returns at once instead of waiting for the
			// other script.
			if (!Py4jUtil.tryRunning()) {
				NmrLog4j.log().warn("Another python program is running!");
				NMRLog.warn("Another python program is running!");
				return false;
			}

			try {
				// The workspace is cleared once this run holds the flag, so a refused run leaves the
				// running script's workspace alone; the lock-free variant leaves it.
				PythonDataCenter.getInstance().setCurrWorkSpace(null, null);
				// Clears the link left by the previous error before the run, so that the UI update
				// that processException queues for this run's error is not undone by this thread.
				if(errorSegment != null) {
					errorSegment.setValid(false);
				}
				// Both calls run in the same Python session, so the finish line prints only if the
				// script itself raised no Py4JException.
				pythonExecutor.runCode(realPythonCode);
				pythonExecutor.runCode("print('Process finished with exit code 0')");
				
			} catch (Py4JException e) {
				 // Only a Py4JException is formatted for the UI; any other exception falls to the
				 // outer catch and is just logged.
				 processException(e);
				return false;

			} finally {
				// Runs in finally, so the flag is released after success and failure alike.
				Py4jUtil.resetRunning();
			}

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			NmrLog4j.log().error("An exception occurred during the execution of the Python code:" + e.getMessage());
		}

		return false;

	}

	/**
	 * 描述：该方法不需要在python入口设置锁，
	 * 缺点（安全隐患）：由于不设置锁，容易造成多个python脚本运行时进行混乱，导执行结果不正确。
	 */
	public boolean execSyncWithoutLock(String pythonCode) {
		String realPythonCode = null;
		try {
			if (!PyUtil.isPyHomeValid()) {
				System.out.println("Python home is invalid!");
				NmrLog4j.log().error("Python home is invalid!");
				return false;
			}

			// 将文件句柄等内容中的反斜杠\替换成正斜杠/
			pythonCode = replaceBackslash(pythonCode);
			
			realPythonCode = transformPythonCode1(pythonCode);
			
			if (realPythonCode == null || realPythonCode.isEmpty()) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			NmrLog4j.log().error("An exception occurred during the execution of the Python code:" + e.getMessage());
			return false;
		}

		// Unlike execSync, this skips the running flag, the workspace reset and the error
		// formatting; an exception from runCode propagates to the caller.
		pythonExecutor.runCode(realPythonCode);

		return true;
	}

	/**
	 * 异步执行python代码
	 */
	public void execAsync(String pythonCode) {
		// The flag is read here only for the log message; the script is queued either way, and
		// execSync on the pool thread may still refuse it if the flag is held at that moment.
		if (Py4jUtil.isRunning()) {
			NmrLog4j.log()
					.info("Another python script is running! The submitted script will be executed until it  has completed its execution.");
			NMRLog.info(
					"Another python script is running! The submitted script will be executed until it  has completed its execution.");
		}

		SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				execSync(pythonCode);
			}
		});
	}

	/**
	 * 同步执行python文件
	 * 
	 * @param myClass
	 * @param relativePath
	 */
	public void execFileSync(Class<?> myClass, String relativePath) {
		if (myClass == null || relativePath == null || relativePath.isEmpty()) {
			NmrLog4j.log().error("The path of the python script is illegal!");
			NMRLog.error("The path of the python script is illegal!");
			return;
		}
		// Class.getResource resolves the path relative to that class's package, unless the path
		// starts with "/".
		String path = getAbsFilePath(myClass, relativePath);
		if (path == null || path.isEmpty()) {
			NmrLog4j.log().error("Failed to obtain the absolute path of the python script file!");
			NMRLog.error("Failed to obtain the absolute path of the python script file!");
			return;
		}

		// The boolean from execSync is dropped, so the caller cannot see whether the run
		// succeeded.
		execFileSync(path);

	}

	/**
	 * 同步执行python文件
	 * 
	 * @param absPath
	 */
	public void execFileSync(String absPath) {
		if (absPath == null || absPath.isEmpty()) {
			NmrLog4j.log().error("The path of the python script is illegal!");
			NMRLog.error("The path of the python script is illegal!");
			return;
		}

		// null means only a missing file; on a read error, the text read up to that point comes
		// back, and if that text is empty execSync treats it as no code.
		String pythonCode = readScriptContents(absPath);
		if (pythonCode == null) {
			NmrLog4j.log().error("Fail to read the content of python script!");
			NMRLog.error("Fail to read the content of python script!");
			return;
		}

		execSync(pythonCode);

	}

	/**
	 * 描述：该方法不需要在python入口设置锁，
	 * 缺点（安全隐患）：由于不设置锁，容易造成多个python脚本运行时进行混乱，导执行结果不正确。
	 */
	public void execFileSyncWithoutLock(String absPath) {
		if (absPath == null || absPath.isEmpty()) {
			NmrLog4j.log().error("The path of the python script is illegal!");
			NMRLog.error("The path of the python script is illegal!");
			return;
		}

		String pythonCode = readScriptContents(absPath);
		if (pythonCode == null) {
			NmrLog4j.log().error("Fail to read the content of python script!");
			NMRLog.error("Fail to read the content of python script!");
			return;
		}

		execSyncWithoutLock(pythonCode);

	}

	public void execFileAsync(Class<?> myClass, String relativePath) {
		if (myClass == null || relativePath == null || relativePath.isEmpty()) {
			NmrLog4j.log().error("The path of the python script is illegal!");
			NMRLog.error("The path of the python script is illegal!");
			return;
		}
		String path = getAbsFilePath(myClass, relativePath);
		if (path == null || path.isEmpty()) {
			NmrLog4j.log().error("Failed to obtain the absolute path of the python script file!");
			NMRLog.error("Failed to obtain the absolute path of the python script file!");
			return;
		}

		execFileAsync(path);
	}

	/**
	 * 异步执行python文件
	 * 
	 * @param absPath
	 */
	public void execFileAsync(String absPath) {
		if (absPath == null || absPath.isEmpty()) {
			NmrLog4j.log().error("The path of the python script is illegal!");
			NMRLog.error("The path of the python script is illegal!");
			return;
		}
		String pythonCode = readScriptContents(absPath);
		if (pythonCode == null) {
			NmrLog4j.log().error("Fail to read the content of python script!");
			NMRLog.error("Fail to read the content of python script!");
			return;
		}
		// The file is read on the caller's thread; only the execution is queued.
		execAsync(pythonCode);

	}
	
	/**
	 * 描述：此方法获取python脚本关键字，并且以ArrayList数组的形式返回。
	 * 
	 * @param pythonCode
	 * @return
	 */
	public ArrayList<String> getPythonKeyWords(String pythonCode) {
		if (!PyUtil.isPyHomeValid()) {
			System.out.println("Python home is invalid!");
			NmrLog4j.log().error("Python home is invalid!");
			return null;
		}

		if (pythonCode == null || pythonCode.isEmpty()) {
			return null;
		}

		ArrayList<String> wordsList = null;
		try {
			// An invalid home, empty input and a failure on the Python side all return null, so
			// callers cannot tell these cases apart.
			wordsList = pythonExecutor.getSysModulesKeys(pythonCode);
		} catch (Exception e) {
			NmrLog4j.log().error("Failed to obtain the python keyword!");
			return null;
		}

		return wordsList;

	}
	
	/**
	 * 描述：该方法是用来检测脚本的语法的。
	 * 
	 * @param pythonCode
	 * @return
	 */
	public Map<String, Object> checkSyntax(String pythonCode) {
		if (!PyUtil.isPyHomeValid()) {
			System.out.println("Python home is invalid!");
			NmrLog4j.log().error("Python home is invalid!");
			return null;
		}

		if (pythonCode == null || pythonCode.isEmpty()) {
			return null;
		}

		Map<String, Object> syntaxErrors = null;
		try {
			// The Python implementation decides the layout of the map; an invalid home, empty code
			// or any exception returns null.
			syntaxErrors = pythonExecutor.checkSyntax(pythonCode);
		} catch (Exception e) {
			System.out.println("Failed to check python's syntax!");
			NmrLog4j.log().error("Failed to check python's syntax!");
			return null;
		}

		return syntaxErrors;

	}
	
	/**
	 * 描述：传参是String类，读取脚本文件并以字符串形式返回。
	 * 
	 * @param path
	 * @return
	 */
	public String readScriptContents(String path) {
		File scriptFile = new File(path);
		if (!scriptFile.exists()) {
			NmrLog4j.log().error("Read script failed!");
			return null;
		}

		return readScriptContents(scriptFile);

	}

	/**
	 * 描述：传参是File类，读取脚本文件并以字符串形式返回。
	 * 
	 * @param file
	 * @return
	 */
	public String readScriptContents(File file) {
		// Checked again here because this overload can also be called directly with a File.
		if (!file.exists()) {
			NmrLog4j.log().error("Read script failed!");
			return null;
		}

		return readFileContent(file.getAbsolutePath());

	}

	public String readFileContent(String filePath) {
		File file = new File(filePath);
		BufferedReader reader = null;
		StringBuffer sbf = new StringBuffer();
		try {
			// FileReader decodes the file with the platform default charset.
			reader = new BufferedReader(new FileReader(file));
			String tempStr;

			while ((tempStr = reader.readLine()) != null) {
				// Every line gets CRLF, including the last one, so line endings are normalised;
				// "a\nb" becomes "a\r\nb\r\n".
				sbf.append(tempStr + "\r\n");
			}

			reader.close();
			return sbf.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Reached only after an IOException; returns the lines read before the failure.
		return sbf.toString();
	}

	public Object getValue(String key) {
		NmrLog4j.log().error("This function was not implemented!");
		NMRLog.error("This function was not implemented by py4j!");

		return null;
	}

	/**
	 * 获取python内置脚本目录（可能为文件夹或者jar中的指定目录）
	 * 
	 * @return 如果获取不到则返回null
	 */
	public File getPythonInternalFolder() {
		// The leading slash makes the lookup absolute in the bundle, rather than relative to
		// Activator's package.
		URL url = Activator.class.getResource("/internalpython");
		if (url == null) {
			return null;
		}

		URL convertURL = null;
		try {
			// toFileURL turns bundle-internal URLs into file URLs and may extract the content to a
			// cache; if that fails, the raw URL's path is used.
			convertURL = FileLocator.toFileURL(url);
		} catch (Exception e) {
			convertURL = url;
		}

		return new File(convertURL.getPath());

	}

	/**
	 * 描述：此方法是获取自动化脚本目录下的Py脚本文件。
	 * 
	 * @return
	 */
	@Override
	public Map<String, String> getAutoPyScriptFiles() {
		File automationPath = SystemPathManager.getAutomationPath();
		if (automationPath == null) {
			NmrLog4j.log().error("Get automation path failed!");
			return null;
		}

		Map<String, String> files = new HashMap<String, String>();

		// Only files directly inside script/python are listed; subfolders are not searched.
		File AutoPyScriptFile = new File(automationPath, "script/python");
		if (!AutoPyScriptFile.exists()) {
			NmrLog4j.log().error("Get script/python file failed!");
			return null;
		}

		File[] AutoPyScriptFiles = AutoPyScriptFile.listFiles();

		for (File currFile : AutoPyScriptFiles) {
			String name = currFile.getName();
			if (name.endsWith(".py")) {
				// Only the last extension is removed, so "a.b.py" is keyed as "a.b".
				name = name.substring(0, name.lastIndexOf("."));
				files.put(name, currFile.getAbsolutePath());

			}

		}

		return files;
	}

	/**
	 * 获取Class对应的相对地址的绝对路径
	 * 
	 * @param myClass
	 *            出发的类点
	 * @param relativePath
	 *            相对路径
	 * @return 如果路径获取失败则为null
	 */
	private static String getAbsFilePath(Class<?> myClass, String relativePath) {
		if (myClass == null || relativePath == null) {
			NmrLog4j.log().error("Input paras is null!");
			return null;
		}

		// Resolved relative to myClass, just as in execFileSync.
		URL url = myClass.getResource(relativePath);
		if (url == null) {
			NmrLog4j.log().error("Get original path failed!");
			return null;
		}

		URL convertURL = null;
		try {
			convertURL = FileLocator.toFileURL(url);
		} catch (Exception e) {
			convertURL = url;
		}

		File inFile = new File(convertURL.getPath());
		return inFile.getAbsolutePath();

	}

	/**
	 * 描述：此方法用来获取fid、spec、stm等文件句柄，然后将反斜杠转换为正斜杠。
	 * 
	 * @param oldString
	 * @return
	 */
	private String replaceBackslash(String oldString) {
		if (oldString == null) {
			return oldString;
		}

		// Each marker is handled on its own; only the text from a marker to the next ")" changes,
		// so backslashes in other places, such as escapes in other strings, are kept.
		if (oldString.indexOf("openWs") != -1) {
			oldString = replaceBackSlash(oldString, 0, "openWs");
		}
		if (oldString.indexOf("setWs") != -1) {
			oldString = replaceBackSlash(oldString, 0, "setWs");
		}
		if (oldString.indexOf("stm4wks") != -1) {
			oldString = replaceBackSlash(oldString, 0, "stm4wks");
		}
		if (oldString.indexOf("setFid") != -1) {
			oldString = replaceBackSlash(oldString, 0, "setFid");
		}
		if (oldString.indexOf("setSpec") != -1) {
			oldString = replaceBackSlash(oldString, 0, "setSpec");
		}

		return oldString;

	}

	/**
	 * 描述：此方法主要是针对于replaceBackslash函数需要用到它，主要是为了替换传给StrimMatrix的文件句柄的反斜杠，转换为正斜杠。
	 * 
	 * @param oldString
	 * @param index
	 * @param points
	 * @return
	 */
	private String replaceBackSlash(String oldString, int index, String points) {
		// Example: with s = setFid("C:\a\b") and points "setFid", leftIndex is 6, rightIndex is
		// 15, and old is ("C:\a\b"), which becomes ("C:/a/b"). The next call finds no further
		// match and returns.
		int leftIndex = oldString.indexOf(points, index) + points.length();
		// Fails only when indexOf returned -1, which ends the recursion.
		if (leftIndex > -1 + points.length()) {
			int rightIndex = oldString.indexOf(")", leftIndex);
			// A gap of one character or less, as in setFid(), leaves the text unchanged.
			if (rightIndex - leftIndex > 1) {
				String old = oldString.substring(leftIndex, rightIndex + 1);
				String newLine = old.replace("\\", "/");
				// String.replace changes every copy of this argument text in the script, not just
				// this one.
				oldString = oldString.replace(old, newLine);
			}

			// Searching again from just past this marker finds the next one. Replacing "\" with
			// "/" keeps the length, so the positions found earlier stay valid.
			return replaceBackSlash(oldString, leftIndex, points);
		}

		return oldString;
	}
	
	private void showExceptionToUI(String result) {
		if (result == null) {
			return;
		}
		if(resultText != null) {
			// All widget work is queued on the SWT UI thread, because execSync may be running on
			// the pool thread; it runs after this method returns.
			Display.getDefault().asyncExec(() -> { 
				// Recorded before the append, so that match offsets inside result can be turned
				// into offsets in the widget.
				int initCharCount = resultText.getCharCount();
				resultText.append(result);
				// If the widget held 100 characters and result is 40 long, start is 100 and the
				// red range covers characters 100 to 139.
				int start = resultText.getCharCount() - result.length();
				int length = result.length();
				StyleRange styleRange = new StyleRange();
				styleRange.start = start;
				styleRange.length = length;
				styleRange.foreground = ResourcesBuffer.getColor(255, 2, 2);
				resultText.setStyleRange(styleRange);
				
			    // Uses the first "line N" in the message, which processException places right
			    // after the timestamp when it found the script's line.
			    String patternStr = "line (\\d+)";
			    Pattern pattern = Pattern.compile(patternStr);
			    Matcher matcher = pattern.matcher(result);
			    if(matcher.find()) {
			    	int lineNumFromMsg = Integer.parseInt(matcher.group(1));
			    	errorSegment.setLineNumber(lineNumFromMsg);
			    	errorSegment.setStartIndex(matcher.start() + initCharCount);
			    	errorSegment.setLength(matcher.end() - matcher.start());
			    	errorSegment.setValid(true);
			    	
					StyleRange linkStyle = new StyleRange();
					linkStyle.start = errorSegment.getStartIndex();
					linkStyle.length = errorSegment.getLength();
					linkStyle.foreground = ResourcesBuffer.getColor(0x11, 0x32, 0xCF);
					linkStyle.underline = true;
					linkStyle.underlineStyle = SWT.UNDERLINE_LINK;
					// Applied after the red range, so on these characters the link style replaces
					// the red one.
					resultText.setStyleRange(linkStyle);
			    }
			    
				// The finish line is shown even after an error, separated from the message by a
				// blank line.
				resultText.append("\n\n");
				resultText.append(Py4jManager.Process_Finished);
	
				int endSignlength = Py4jManager.Process_Finished.length();
				int endSignStart = resultText.getCharCount() - endSignlength;	
				StyleRange endSignStyleRange = new StyleRange();
				endSignStyleRange.start = endSignStart;
				endSignStyleRange.length = endSignlength;
				endSignStyleRange.foreground = ResourcesBuffer.getColor(0, 0, 128);
				resultText.setStyleRange(endSignStyleRange);
			    
			    int lineCount = resultText.getLineCount();
			    // Sets the last line as the top line, keeping the newest output in view.
			    resultText.setTopIndex(lineCount - 1);
			});
		}else {
			NMRLog.error(result);
		}
	}
	
    private void processException(Py4JException e) {
    	if(e == null) {
    		return;
    	}
    	
    	Date dd = new Date();
    	SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	// Each message begins with a "yyyy-MM-dd HH:mm:ss " timestamp.
    	String time = sim.format(dd) + " ";
    	
    	String exceptionMessage = e.getMessage();
    	
        String messageSegment = exceptionMessage;
        // Everything from the first tab-"at" line onward is cut off before the text is parsed.
        int index = exceptionMessage.indexOf("\tat");
        if(index != -1) {
        	messageSegment = exceptionMessage.substring(0, index);
        }
        String[] lines = messageSegment.split("\n");
        String errorCodeLineNum = "";
        for(int i = 0; lines != null && i < lines.length; i++) {
        	// The line holding this exec call marks the frame that ran the submitted code; the
        	// line after it gives the position inside that code.
        	if(lines[i].contains("exec(python_code,globals_dict)")) {
            	if(i + 1 < lines.length) {
            		String targetLine = lines[i + 1];
            		Pattern pattern = Pattern.compile("\\s*File \"<string>\", (line \\d+)");
            		Matcher matcher = pattern.matcher(targetLine);
            		if(matcher.find()) {
            			errorCodeLineNum = Py4jManager.Exception_Location + matcher.group(1) + "\n";
            		}
            	}
            	break;
        	}
        }
        
        String exceptionStringWithoutTime = "";
        int startIndex = 0;
        while(lines != null && startIndex < lines.length && !lines[startIndex++].contains("exec(python_code,globals_dict)"));
        // 已解析出行号时，跳过对应的File行
        if(!errorCodeLineNum.isEmpty()) {
        	// startIndex already points just past the exec line (or past the end if none was
        	// found); one more step skips the File line whose number was already taken.
        	startIndex++;
        }
        
        boolean hasMessage = false;
        // Further File lines mean the traceback goes deeper, so only the last line is kept. When
        // that last line is a lone "\r" left by splitting CRLF text, the line before it is used
        // instead.
        if(lines != null && startIndex < lines.length && lines[startIndex].contains("File")) {
        	hasMessage = true;
        	exceptionStringWithoutTime = lines[lines.length - 1];
        	if(exceptionStringWithoutTime.equals("\r")) {
        		exceptionStringWithoutTime = lines[lines.length - 2];
        	}
        }
        else {
            // Otherwise the remaining lines are joined with newlines, with no newline after the
            // last one.
            while(lines != null && startIndex < lines.length) {
            	hasMessage = true;
            	if(startIndex == lines.length - 1) {
            		exceptionStringWithoutTime = exceptionStringWithoutTime + lines[startIndex];
            		break;
            	}
            	
            	exceptionStringWithoutTime = exceptionStringWithoutTime + lines[startIndex++] + "\n";
            }
        }

        if(!hasMessage) {
        	// Reached when no line held the exec call, or when nothing followed it.
        	exceptionStringWithoutTime = "Error occured";
        }
        
        String exceptionString = time + errorCodeLineNum + exceptionStringWithoutTime;
        showExceptionToUI(exceptionString);
    	
    }
    
    /**
	 * 描述：将Spinsj模块导入的代码转换成Spinsj.Java中的代码.
	 * 使Spinsj模块中的函数可以被调用，其中Spinsj如果已被加载了，就直接使用被加载的那一个.
	 *
	 * @param pythonCode
	 *            描述：被转换的script代码
	 */
    private String transformPythonCode(String pythonCode) {
    	if(pythonCode == null || pythonCode.isEmpty()) {
    		return pythonCode;
    	}
    	
    	String transformedCode = pythonCode.replace("from command import spinspj", "from py4j.java_gateway import java_import\n" + 
    			"jvm_view = __py4j_internal_gateway_do_not_modify__.jvm\n" + 
    			"java_import(jvm_view,'com.solrotra.nmr.core.python.py4j.command.*')");
    			
    	// Use spinspj module and spinspj module syntax
        Pattern pattern = Pattern.compile("(\\s*)spinspj\\.(\\w+)\\s*\\(");
        Matcher matcher = pattern.matcher(transformedCode);
        StringBuffer result = new StringBuffer();
        
        while (matcher.find()) {
  
            String replacement = matcher.group(1) + "jvm_view.spinspj." + matcher.group(2) + "(";
                                  
            matcher.appendReplacement(result, replacement);
        }
        
        matcher.appendTail(result);
        return result.toString();

    }
    
    private static String replaceJavaPrintWithPythonPrint(String pythonCode) {
    	if(pythonCode == null || pythonCode.isEmpty()) {
    		return pythonCode;
    	}
    	
    	// 适配System.out.println
        String patternStr1 = "(\\s*)System(\\s*)\\.(\\s*)out(\\s*)\\.(\\s*)println(\\s*)\\(";
        Pattern pattern1 = Pattern.compile(patternStr1);
        Matcher matcher = pattern1.matcher(pythonCode);
        StringBuffer result = new StringBuffer();
        
        while (matcher.find()) {
        	
            // Group 1 keeps the leading whitespace, so indentation survives, and group 6 keeps any
            // space before "("; "    System.out.println (x)" becomes "    print (x)".
            String replacement = matcher.group(1) + "print" + matcher.group(6) + "(";
                                  
            matcher.appendReplacement(result, replacement);
        }
        
        matcher.appendTail(result);
        return result.toString();
        
    }
    
    private static String transformPythonCode1(final String inputCode) {

    	// Null or empty input comes back unchanged, and execSync takes that as nothing to run.
    	if(inputCode == null || inputCode.isEmpty()) {
    		return inputCode;
    	}
        
    	// System.out.println 替换为 print
    	return replaceJavaPrintWithPythonPrint(inputCode);
    }
    
    /**
     * Must be called before a run for errors to appear in the widget; the server receives the
     * widget only if it exists at this moment.
     */
    public void setResultText(StyledText text, PythonErrorLineLinekSegment errorSegment) {
    	this.resultText = text;
    	this.errorSegment = errorSegment;
    	if(py4jServer != null) {
    		py4jServer.setResultText(text);
    	}
    }

	@Override
	public void rebootPy4j() {
		// Unlike the constructor, this starts the server on the calling thread, so pythonExecutor
		// is set before the method returns if start succeeds.
		dispose();
		SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
		
		py4jServer = Py4jServer.getInstance();
		try {
			py4jServer.start();
			pythonExecutor = py4jServer.getPythonExecutor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reloadModuleAfterSave(String moduleName) {
		if(moduleName == null || moduleName.equals("")) {
			return;
		}
		
		// Builds a snippet that removes the module from sys.modules, so that the next import reads
		// the saved file again; for "foo" it deletes sys.modules['foo'] if present.
		StringBuilder reloadCode = new StringBuilder();
		reloadCode.append("import sys\n")
		.append("if '").append(moduleName).append("' in sys.modules:\n");
		reloadCode.append("    del sys.modules['").append(moduleName).append("']");
		
		try {
			// Runs without the running flag that execSync uses; a Py4JException is printed and
			// otherwise ignored.
			pythonExecutor.runCode(reloadCode.toString());
		} catch (Py4JException e) {
			e.printStackTrace();
		}
	}
}
