/*
 * Eclipse console view that adds a single-line command input below the console output and runs
 * what is typed through the application's script engine or as Python scripts. On Enter the line is
 * stored in a 20-entry history and split on semicolons. Each piece either runs as a file from the
 * Python example folder, with any arguments passed through sys.argv, or is checked by
 * checkCommand, rewritten by parse from "name a b" form into a call, and executed synchronously.
 * The fromConsole flag set at submission lets notify print results only for console-started
 * scripts. Autocompletion proposals are rebuilt on every key from registered commands, workspace
 * variables and Python file names, and a theme font is applied to both output and input.
 */
package com.solrotra.nmr.core.scriptengine.ui.views;

import com.solrotra.nmr.common.interfaces.ICharacterInputService;
import com.solrotra.nmr.common.interfaces.IScriptEngine;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.scriptengine.ui.Activator;
import com.solrotra.nmr.core.scriptengine.ui.ParamValueAnalysis;
import com.solrotra.nmr.core.scriptengine.ui.util.Messages;
import com.solrotra.nmr.core.syslog.ConsoleFactory;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.ease.IExecutionListener;
import org.eclipse.ease.Script;
import org.eclipse.ease.ScriptResult;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.console.ConsoleView;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.NativeObject;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Added as an execution listener in the constructor and removed in dispose, so scripts the engine
 * runs from elsewhere also reach notify, which filters them by fromConsole.
 */
public class NMRConsole extends ConsoleView implements IExecutionListener {

	private Logger log = LoggerFactory.getLogger(getClass());
	
	// ID
	public static final String ID = "com.solrotra.nmr.core.scriptengine.ui.NMRConsole";
	// Text控件
	private Text text = null;
	// 提交命令是否来自控制台
	private boolean fromConsole = false;
	// 历史命令
	private List<String> inputCmds = new ArrayList<String>();
	// 历史命令的下标
	private int index = -1;
	// 字符输入服务相关
	private ServiceReference characterInputRef = null;
	private ICharacterInputService characterInputService = null;

	/**
	 * Listens on the theme font registry; when the console font entry changes, the output console
	 * and the input field are refreshed together. It is added in init and removed in dispose.
	 */
	private IPropertyChangeListener fontListener = new IPropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("com.solrotra.nmr.consolefont")) {
				updateFont();
			}
		}
	};

	/**
	 * 默认构造器
	 */
	public NMRConsole() {
		/* 标题图标置空 */
		setTitleImage(null);
		/* 标题文本置空 */
		setPartName("");
		ConsoleFactory consoleFactory = new ConsoleFactory();
		consoleFactory.openConsole();
		// 设置控制台缓冲区水位
		ConsoleFactory.getConsole().setWaterMarks(-1, 2000000);
		setScrollLock(false);
		setAutoScrollLock(false);

		// The listener is registered only when the engine is an EASE engine; otherwise notify
		// never fires and console results are not printed.
		IScriptEngine engine = ScriptEngineUtil.getScriptEngine();
		if (engine != null) {
			if (engine instanceof org.eclipse.ease.IScriptEngine)
				((org.eclipse.ease.IScriptEngine) engine).addExecutionListener(this);
		}
	}

	/**
	 * Builds a one-column grid: a vertical sash form holds the console's own output controls on
	 * top, and the input Text fills the width beneath it. init runs only after the Text exists
	 * because it attaches the proposal adapter and key listeners to it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);

		SashForm sashForm = new SashForm(composite, SWT.VERTICAL);
		sashForm.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		super.createPartControl(sashForm);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		init();
		// Only controls that exist at this point get the listener, so each mouse move over them
		// records the time of the last user action; controls created later are not covered.
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent e) {
				// 记录最后操作时间
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
	}

	private void init() {
		// The first proposals come from getItems(null), which leaves out other-workspace
		// variables; they are replaced on every key press.
		SimpleContentProposalProvider provider = new SimpleContentProposalProvider(getItems(null));
		provider.setFiltering(true);
		// Typing any of these characters opens the proposal popup automatically.
		String autoActivationString = "_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890/ ().";
		char[] autoActivationCharacters = autoActivationString.toCharArray();
		final ContentProposalAdapter adapter = new ContentProposalAdapter(text, new TextContentAdapter(), provider, null,
				autoActivationCharacters);
		// Propagating keys lets Enter and the arrow keys still reach the key listener below while
		// the popup is open.
		adapter.setPropagateKeys(true);
		// Accepting a proposal replaces the whole input text instead of inserting at the caret.
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		// Return on text that is itself a proposal runs it as typed: the popup, which may still
		// list what an earlier key matched, is closed before it can put its selection in.
		text.addListener(SWT.Traverse, e -> {
			String typed = text.getText().trim();
			// The exact-match test uses the list built for the current text, so a partial entry
			// still lets the popup insert its selection.
			if (e.detail == SWT.TRAVERSE_RETURN && Arrays.asList(getItems(typed)).contains(typed))
				adapter.closeProposalPopup();
		});

		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				final String command = text.getText().trim();
				adapter.setPopupSize(new Point(text.getBounds().width, text.getLineHeight() * 5));
				// Rebuilding proposals from the current text on each key is what makes typing
				// "wksN." offer that workspace's variables.
				provider.setProposals(getItems(command));
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					// A blank line does nothing and is not added to history.
					if (command.isEmpty()) {
						return;
					}
					handleEnterPressed_1(command);
				} else if (e.keyCode == SWT.ARROW_UP) {
					handleArrowUpPressed();
				} else if (e.keyCode == SWT.ARROW_DOWN) {
					handleArrowDownPressed();
				}
			}
		});

		// 设置自动换行
		setWordWrap(true);

		// Removes every action item in the view's toolbar at this point, which drops the console's
		// default buttons; other contribution kinds stay.
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		
		//删除Console组件自动添加的工具栏按钮
		IContributionItem []items = toolBarManager.getItems();
		for(IContributionItem item : items) {
			if (item instanceof ActionContributionItem) {
				toolBarManager.remove(item);
			}
		}
		// Refreshes the HideConsole command's UI elements now that the view is open; any failure,
		// such as a null active window, is only logged.
		try {
			ICommandService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getService(ICommandService.class);
			service.refreshElements("com.solrotra.nmr.core.scriptengine.ui.commands.HideConsole", null);
		} catch (Exception e1) {
			log.error("Refresh command HideConsole error.");
		}
			
		// Applies the current font once, then follows later changes through fontListener.
		updateFont();
		getFontRegistry().addListener(fontListener);
	}

	/**
	 * 命令行按下Enter时处理方法
	 */
	private void handleEnterPressed(final String command) {
		if (inputCmds.size() < 20) {
			inputCmds.add(command);
		} else {
			inputCmds.remove(0);
			inputCmds.add(command);
		}
		index = inputCmds.size();

		fromConsole = true;

		NMRLog.info(">> " + command);

		String[] subCommand = command.split(";");
		for (String singleCom : subCommand) {
			// py脚本处理
			if (singleCom.endsWith(".py")) {
				File pyFile = new File(SystemPathManager.getPyExamplePath(), singleCom);
				if (pyFile.exists()) {
					Py4jUtil.execFileAsync(pyFile.getAbsolutePath());
				} else {
					NMRLog.error(singleCom + " is not be found in " + SystemPathManager.getPyExamplePath());
				}
			} else if (checkCommand(singleCom.trim())) {
				ScriptEngineUtil.executeSync(parse(singleCom.trim()), fromConsole);
			}
		}
		text.setText("");
	}

	/**
	 * 命令行按下Enter时处理方法
	 */
	private void handleEnterPressed_1(final String command) {
		// Keeps at most 20 history entries by dropping the oldest, and sets index just past the
		// newest so the first Up shows the latest command.
		if (inputCmds.size() < 20) {
			inputCmds.add(command);
		} else {
			inputCmds.remove(0);
			inputCmds.add(command);
		}
		index = inputCmds.size();

		// The flag is set once before any piece runs; notify clears it when a script ends and
		// prints a result only while it is set.
		fromConsole = true;

		NMRLog.info(">> " + command);

		// The ";+" pattern treats a run of semicolons as one separator, so "a;;b" gives two
		// pieces.
		String[] subCommand = command.split(";+");
		for (String singleCom2 : subCommand) {
			String singleCom = singleCom2.trim();
			//eg: z.py 0 1 3
			if (singleCom.contains(".py")) {
				String[] subSingleCom = singleCom.split("\\s+");
				// Py脚本执行-传递参数处理
				String fileName = subSingleCom[0];
				File pyFile = new File(SystemPathManager.getPyExamplePath(), fileName);
				if (pyFile.exists()) {
					// With arguments, the script text is wrapped instead of run from file: a
					// prefix resets sys.argv to its first entry and extends it with the quoted
					// arguments, and a suffix resets it again afterwards. For "z.py 0 1 3" the
					// prefix ends with sys.argv.extend(['0','1','3']).
					if (subSingleCom.length != 1) {
						StringBuilder formerCode = new StringBuilder();
						formerCode.append("import sys\r\nsys.argv = [sys.argv[0]]\r\n");
						formerCode.append("sys.argv.extend([");
						
						for(int i = 1;i < subSingleCom.length;i++ ) {
							// Backslashes are doubled before quotes are escaped, otherwise the
							// backslash added for a quote would be doubled too; a'b becomes
							// 'a\'b'.
							String param = subSingleCom[i].replace("\\", "\\\\").replace("'", "\\'");
							formerCode.append("'"+param+"'");
							if(i < subSingleCom.length - 1)
								formerCode.append(",");
						}
						
						formerCode.append("])\r\n");
						
						StringBuilder latterCode = new StringBuilder();
						latterCode.append("\r\nsys.argv = [sys.argv[0]]");
						
						String initialPythonCode = Py4jUtil.readScriptContents(pyFile);
						String finalPythonCode = formerCode.toString() + initialPythonCode + latterCode.toString();
						Py4jUtil.execAsync(finalPythonCode);
					}else {
						// Without arguments the file is run directly by its absolute path.
						Py4jUtil.execFileAsync(pyFile.getAbsolutePath());
					}
				} else {
					NMRLog.error(fileName + " is not be found in " + SystemPathManager.getPyExamplePath());
				}
			} else if (checkCommand(singleCom.trim())) {
				// Other pieces run only if checkCommand allows them, after parse turns the "name
				// arg arg" form into a call.
				ScriptEngineUtil.executeSync(parse(singleCom.trim()), fromConsole);
			}
		}
		// The input is cleared only after all pieces have been started.
		text.setText("");
	}

	/**
	 * 命令行按下上箭头时处理方法
	 */
	private void handleArrowUpPressed() {
		// Moves toward older entries and stops at the oldest; the recalled text gets a trailing
		// space with the caret after it, ready for more arguments.
		int newIndex = index - 1;
		if (newIndex >= 0 && newIndex < inputCmds.size()) {
			index = newIndex;
			String command = inputCmds.get(index);
			text.setText(command + " ");
			text.setSelection(command.length() + 1, command.length() + 1);
		}
	}

	/**
	 * 命令行按下下箭头时处理方法
	 */
	private void handleArrowDownPressed() {
		// Moves toward newer entries but stops on the newest, never past it to an empty line.
		int newIndex = index + 1;
		if (newIndex >= 0 && newIndex < inputCmds.size()) {
			index = newIndex;
			String cmd = inputCmds.get(index);
			text.setText(cmd);
			text.setSelection(cmd.length(), cmd.length());
		}
	}

	/**
	 * 返回所有的命令,包括程序中注册所有的命令,工作空间中当前变量、其它工作空间中的变量以及py脚本
	 */
	private String[] getItems(String command) {
		String[] registered = ScriptEngineUtil.getRegisted();
		// When no commands are registered the result is empty, even if workspace variables or
		// Python files exist.
		if (registered == null || registered.length == 0) {
			return new String[0];
		}
		String[] activeWsVars = new String[] {};
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace != null) {
			// Variables of the active workspace are offered without a prefix.
			activeWsVars = getWorkSpaceVariables(workSpace.getWorkSpaceIndex(), true);
		}

		String[] otherWsVars = new String[] {};
		// For text longer than a leading "wks", the characters up to the first dot pick another
		// workspace: "wks2.ab" parses "2" and adds that workspace's variables as "wks2.x". Text
		// such as "wksa" fails to parse and only logs the error.
		if (command != null && command.startsWith("wks")) {
			if (command.length() > 3) {
				int dotIndex = command.indexOf('.');
				String indexStr = "";
				if (dotIndex == -1) {
					indexStr = command.substring(3);
				} else {
					indexStr = command.substring(3, dotIndex);
				}
				try {
					long index = Long.parseLong(indexStr.trim());
					otherWsVars = getWorkSpaceVariables(index, false);
				} catch (NumberFormatException e) {
					log.error(e.getClass().getName() + ": " + e.getMessage());
				}
			}
		}
		// .py 脚本支持
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Python files are names ending in ".py" that do not start with an underscore.
				if (name.startsWith("_")) {
					return false;
				} else {
					if (name.endsWith(".py")) {
						return true;
					} else {
						return false;
					}
				}
			}
		};

		String[] pyFiles = SystemPathManager.getPyExamplePath().list(filter);
		// list returns null when the folder is missing or cannot be read; that becomes an empty
		// list.
		if (pyFiles == null) {
			pyFiles = new String[0];
		}

		// The result order is registered commands, active-workspace variables, other-workspace
		// variables, then Python files.
		String[] items = new String[registered.length + activeWsVars.length + otherWsVars.length + pyFiles.length];
		System.arraycopy(registered, 0, items, 0, registered.length);
		System.arraycopy(activeWsVars, 0, items, registered.length, activeWsVars.length);
		System.arraycopy(otherWsVars, 0, items, (registered.length + activeWsVars.length), otherWsVars.length);
		System.arraycopy(pyFiles, 0, items, (registered.length + activeWsVars.length + otherWsVars.length),
				pyFiles.length);
		return items;
	}

	/**
	 * Reads the script variable "wks" plus index; anything but a Rhino NativeObject yields no
	 * names. Each id of that object becomes a name, prefixed with "wksN." unless it is the active
	 * workspace.
	 */
	private String[] getWorkSpaceVariables(long index, boolean isActiveWorkSpace) {
		Object object = ScriptEngineUtil.getVariable("wks" + index);
		if (object == null || !(object instanceof NativeObject)) {
			return new String[0];
		}
		String prefix = isActiveWorkSpace ? "" : "wks" + index + ".";
		Object[] ids = ((NativeObject) object).getAllIds();
		String[] variables = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			variables[i] = prefix + ids[i].toString();
		}
		return variables;
	}

	@Override
	public void notify(org.eclipse.ease.IScriptEngine engine, Script script, int status) {
		try {
			if (SCRIPT_END != status) {
				return;
			}
			if (!this.fromConsole) {
				return;
			}
			this.fromConsole = false;

			ScriptResult scriptResult = script.getResult();
			if (scriptResult.hasException()) {
				NMRLog.error(scriptResult.getException().getMessage());
				return;
			}
			Object result = ParamValueAnalysis.formatObject(scriptResult.getResult());
			if (result != null) {
				if (result.getClass().isArray()) {
					NMRLog.info(formatArray((Object[]) result));
				} else if (result instanceof Double) {
					NMRLog.info(MathUtil.DoubleFromLittle(Double.toString((double) result)));
				} else {
					NMRLog.info(result.toString());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 命令行命令处理。 形如"xaxis2d x"的函数命令会被解析为 xaxis2d(x)，含括号的命令原样返回
	 * 
	 * @param command 命令
	 * @return 解析后的命令
	 */
	private String parse(String command) {
		log.debug("begin + command: " + command);
		command = command.trim();
		// 形如“xaxis2d(x) xaxisppm(x)”
		// 形如 xaxis2d(x)
		if (command.contains("(") || command.contains(")")) {
			return command;
		}
		StringTokenizer st = new StringTokenizer(command, " ");
		String segment = command;
		if (st.hasMoreTokens()) {
			segment = st.nextToken();
		}
		// Only a first word that resolves to a Rhino NativeFunction in the engine is rewritten;
		// variables, assignments and unknown words pass through unchanged.
		Object value = ScriptEngineUtil.getVariable(segment);
		if (value == null || !(value instanceof NativeFunction)) {
			return command; // 非函数，直接退出
		}
		StringBuffer sb = new StringBuffer();
		// Scanning starts after the name and one space; a lone name such as "func" skips the loop
		// and becomes func().
		int curPosition = segment.length() + 1;
		int length = command.length();
		while (curPosition < length) {
			char curChar = command.charAt(curPosition);
			char nextChar = ' ';
			if (curPosition + 1 < length) {
				nextChar = command.charAt(curPosition + 1);
			}
			// 空格作为参数分隔符
			if (curChar == ' ' && nextChar != ' ') {
				if (!sb.toString().trim().isEmpty()) {
					// 已有参数时追加逗号
					sb.append(",");
				}
				curPosition++;
				continue;
			} // 为了可以处理形如func 1.0 [1,  3] "a,b"
			else if (curChar == '[' || curChar == '"') {
				char ch = curChar == '[' ? ']' : '"';
				int index = command.indexOf(ch, curPosition + 1);
				if (index == -1) {
					sb.append(command.substring(curPosition));
					break;
				} else {
					String temp = command.substring(curPosition, index + 1);
					sb.append(temp);
					curPosition = index + 1;
				}
			} else {
				sb.append(curChar);
				curPosition++;
			}
		}
		// Produces name + "(" + collected arguments + ")".
		sb.insert(0, segment).insert(segment.length(), "(").append(")");
		log.debug("end + command: " + sb.toString());
		return sb.toString();
	}

	/**
	 * Non-empty arrays print as "[a, b]": each element is followed by ", " and the final separator
	 * is replaced by "]", with doubles formatted as in notify. An empty array gives "[]" from
	 * Arrays.deepToString.
	 */
	private String formatArray(Object[] array) {
		if (array.length > 0) {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("[");
			for (Object element : array) {
				if (element instanceof Double) {
					stringBuffer.append(MathUtil.DoubleFromLittle(Double.toString((double) element)));
				} else {
					stringBuffer.append(element.toString());
				}
				stringBuffer.append(", ");
			}
			stringBuffer.replace(stringBuffer.length() - 2, stringBuffer.length(), "]");
			return stringBuffer.toString();
		} else {
			return Arrays.deepToString(array);
		}
	}

	private FontRegistry getFontRegistry() {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry();
	}

	/**
	 * Reads the console font from the current theme's registry and applies the same Font to the
	 * output console and the input field.
	 */
	private void updateFont() {
		Font font = getFontRegistry().get("com.solrotra.nmr.consolefont");
		ConsoleFactory.getConsole().setFont(font);
		text.setFont(font);
	}

	@Override
	public void dispose() {
		log.info("Close NMR Console!");
		// Undoes the constructor's listener registration and init's font listener, and refreshes
		// the HideConsole command once the view is gone.
		IScriptEngine engine = ScriptEngineUtil.getScriptEngine();
		if (engine != null) {
			if (engine instanceof org.eclipse.ease.IScriptEngine)
				((org.eclipse.ease.IScriptEngine) engine).removeExecutionListener(this);
		}
		super.dispose();
		try {
			ICommandService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getService(ICommandService.class);
			service.refreshElements("com.solrotra.nmr.core.scriptengine.ui.commands.HideConsole", null);
		} catch (Exception e) {
			log.error("Refresh command HideConsole error.");
		}
		getFontRegistry().removeListener(fontListener);
	}

	@Override
	public void setFocus() {
		// text is null until createPartControl has run, so focus is skipped before that.
		if (text != null)
			text.setFocus();
	}

	/**
	 * 命令行执行前的预判断 目前实现了数据点数的判断以及参数修改时的数据锁定判断
	 */
	protected boolean checkCommand(String command) {
		// Returning false stops the command. With no active workspace or an empty command,
		// everything runs.
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (ws == null || command == null || command.isEmpty()) {
			return true;
		}
		int sizeLimit = -1;
		// abs and abs2 warn above 512*1024 = 524288 points, dc above 512*8*1024 = 4194304 points.
		if (command.equals("abs") || command.equals("abs2")) {
			sizeLimit = 512 * 1024;
		} else if (command.equals("dc")) {
			sizeLimit = 512 * 8 * 1024;
		} else if (command.contains("=")) {
			int index = command.indexOf("=");
			String paraName = command.substring(0, index).trim();
			Parameter paraAcqu = ws.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, paraName);
			Parameter paraProc = ws.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, paraName);
			if (paraAcqu != null || paraProc != null) {
				NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				if (Util.isDataLock(id.filePath, new boolean[] { true })) {
					return false;
				}
			}
		} else {
			// Any other command runs without checks.
			return true;
		}
		int si = 0;
		try {
			// The point count is the processing status parameter "si"; if that lookup throws, the
			// spectrum's point count is used.
			si = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "si").getIntValue();
		} catch (Exception e) {
			e.printStackTrace();
			si = ws.getSpectrumData().getPointNum();
		}
		// A question is shown only on the UI thread and only when a limit applies: with si 1048576
		// and "abs", 1048576 > 524288 opens the dialog and its answer decides. Off the UI thread
		// the command runs without asking.
		if (sizeLimit > 0 && si > sizeLimit && Display.getCurrent() != null) {
			boolean result = MessageDialog.openQuestion(null, "Warning",
					NLS.bind(Messages.longTime, String.valueOf(sizeLimit), command));
			return result;
		} else {
			return true;
		}
	}

	/**
	 * Recurses into nested composites so deeper controls get the same listener.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener listener) {
		for (Control child : comp.getChildren()) {
			child.addMouseMoveListener(listener);
			if (child instanceof Composite) {
				addMouseListenerToAllChildren((Composite) child, listener);
			}
		}
	}

	@SuppressWarnings("unused")
	private void addCharacterEditorAction() {
		Action characterEditorAction = new Action() {
			@Override
			public void run() {
				checkCharacterInputService();
				if (characterInputRef == null)
					return;
				if (characterInputService == null) {
					Activator.getOsgiContext().ungetService(characterInputRef);
					return;
				}
				characterInputService.openCharacterEditor();
			}
		};
		characterEditorAction.setToolTipText("Character Editor");
		characterEditorAction.setImageDescriptor(
				ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.core.scriptengine.ui", "/resource/icons/CharacterEditor.svg"));
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		toolBarManager.add(characterEditorAction);
	}

	/**
	 * Looks up the character input service in the bundle context and caches both the reference and
	 * the service; if either is missing both fields are cleared, and without a bundle context the
	 * fields keep their previous values.
	 */
	private void checkCharacterInputService() {
		if (Activator.getOsgiContext() == null)
			return;
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(ICharacterInputService.class.getName());
		if (ref == null) {
			characterInputRef = null;
			characterInputService = null;
			return;
		}
		ICharacterInputService service = (ICharacterInputService) Activator.getOsgiContext().getService(ref);
		if (service == null) {
			characterInputRef = null;
			characterInputService = null;
			return;
		}
		characterInputRef = ref;
		characterInputService = service;
	}

}
