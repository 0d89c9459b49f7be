/*
 * A JFace window that lets the user type Python text and send it for asynchronous execution
 * through the Py4jManager singleton. createContents builds a single column holding a button row, a
 * label, the code editor, a second label and the result area, and createButtonRow wires the Run
 * and Stop listeners once both buttons exist. Run reads the whole editor text, clears the shared
 * Py4jUtil stop flag and enables Stop. Stop sets that flag, replaces the result text with an
 * interruption notice and flips the buttons back. The getters hand the widgets to other code and
 * return null until the window's contents have been created.
 */
package com.solrotra.nmr.core.python.py4j.ui;

import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.python.py4j.manager.Py4jManager;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Python代码编辑器
 */
public class TestPy4jEditor extends ApplicationWindow {

	// UI组件
	private StyledText codeEditor;
	/**
	 * Like codeEditor, these widgets are assigned only inside the create methods, so they are null
	 * before the window is opened.
	 */
	private Text resultText;
	private Button runButton;
	private Button stopButton;


	/**
	 * 构造函数
	 */
	public TestPy4jEditor() {
		// 调用父类ApplicationWindow的构造函数，并传入当前活动窗口上下文
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}

	/**
	 * 创建窗口内容
	 */
	@Override
	protected Control createContents(Composite parent) {
		// 设置窗口标题
		getShell().setText("Python代码编辑器");
		// 设置窗口初始大小
		getShell().setSize(900, 700);

		// 创建主容器
		Composite mainComposite = new Composite(parent, SWT.NONE);
		// One column, so each child stacks below the previous one and the call order below decides
		// the vertical order: buttons, code label, editor, result label, results.
		GridLayout mainLayout = new GridLayout(1, false);
		mainLayout.marginWidth = 10;
		mainLayout.marginHeight = 10;
		mainLayout.verticalSpacing = 10;
		mainComposite.setLayout(mainLayout);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// 创建按钮区域
		createButtonRow(mainComposite);

		// 创建代码编辑区域标签
		createCodeEditorLabel(mainComposite);

		// 创建代码编辑器
		createCodeEditor(mainComposite);

		// 创建结果输出区域标签
		createResultLabel(mainComposite);

		// 创建结果输出区域
		createResultArea(mainComposite);

		return mainComposite;
	}

	/**
	 * 创建按钮行
	 */
	private void createButtonRow(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		// Two columns put Run and Stop side by side on one row.
		GridLayout buttonLayout = new GridLayout(2, false);
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonLayout.horizontalSpacing = 10;
		buttonComposite.setLayout(buttonLayout);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		runButton = new Button(buttonComposite, SWT.PUSH);
		runButton.setText("运行(Run)");
		runButton.setToolTipText("运行Python代码");
		GridData runButtonData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// The 100-pixel width hint is also set on Stop, so both buttons get the same preferred
		// width whatever their label length.
		runButtonData.widthHint = 100;
		runButton.setLayoutData(runButtonData);

		stopButton = new Button(buttonComposite, SWT.PUSH);
		stopButton.setText("停止(Stop)");
		stopButton.setToolTipText("停止代码运行");
		// Stop starts disabled. runPythonCode enables it and stopPythonCode disables it again.
		stopButton.setEnabled(false);
		GridData stopButtonData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		stopButtonData.widthHint = 100;
		stopButton.setLayoutData(stopButtonData);

		// 创建按钮监听器
		setupButtonListeners();
	}

	/**
	 * 创建代码编辑区域标签
	 */
	private void createCodeEditorLabel(Composite parent) {
		Label codeLabel = new Label(parent, SWT.NONE);
		codeLabel.setText("Python代码编辑区域:");
		codeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}

	/**
	 * 创建代码编辑器
	 */
	private void createCodeEditor(Composite parent) {
		ScrolledComposite codeScrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		codeScrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		codeScrolledComposite.setExpandHorizontal(true);
		codeScrolledComposite.setExpandVertical(true);

		codeEditor = new StyledText(codeScrolledComposite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		codeEditor.setAlwaysShowScrollBars(true);   // 总是显示滚动条
		// The font is an operating-system resource that the widget does not own, so the dispose
		// listener on the next line releases it together with the editor.
		final Font codeFont = new Font(parent.getDisplay(), "Consolas", 12, SWT.NORMAL);
		codeEditor.setFont(codeFont);
		codeEditor.addDisposeListener(e -> codeFont.dispose());
		// Sample text shown on open; run unchanged it prints one greeting line and then Count: 0
		// through Count: 4.
		codeEditor.setText("# 请输入Python代码\nprint('Hello, Python!')\n\n# 示例代码\nfor i in range(5):\n    print(f'Count: {i}')");
		codeScrolledComposite.setContent(codeEditor);
		// The minimum scroll size is computed once from this sample text and is not recomputed
		// anywhere in this class.
		codeScrolledComposite.setMinSize(codeEditor.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// 设置代码编辑器高度
		GridData editorData = new GridData(SWT.FILL, SWT.FILL, true, true);
		editorData.heightHint = 300;
		codeEditor.setLayoutData(editorData);
	}

	/**
	 * 创建结果输出区域标签
	 */
	private void createResultLabel(Composite parent) {
		Label resultLabel = new Label(parent, SWT.NONE);
		resultLabel.setText("运行结果:");
		resultLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}

	/**
	 * 创建结果输出区域
	 */
	private void createResultArea(Composite parent) {
		ScrolledComposite resultScrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		resultScrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		resultScrolledComposite.setExpandHorizontal(true);
		resultScrolledComposite.setExpandVertical(true);

		// READ_ONLY stops the user typing into the output, while setText calls from code still
		// replace its contents.
		resultText = new Text(resultScrolledComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		// Released by the dispose listener below when the text widget is disposed, in the same way
		// as the editor font.
		final Font resultFont = new Font(parent.getDisplay(), "Consolas", 10, SWT.NORMAL);
		resultText.setFont(resultFont);
		resultText.addDisposeListener(e -> resultFont.dispose());
		resultText.setText("运行结果将显示在这里...");
		resultScrolledComposite.setContent(resultText);
		resultScrolledComposite.setMinSize(resultText.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// 设置结果区域高度
		GridData resultData = new GridData(SWT.FILL, SWT.FILL, true, true);
		resultData.heightHint = 200;
		resultText.setLayoutData(resultData);
	}

	/**
	 * 设置按钮监听器
	 */
	private void setupButtonListeners() {
		// 运行按钮
		runButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Called on the SWT UI thread for each click on Run.
				runPythonCode();
			}
		});

		// 停止按钮
		stopButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Called on the SWT UI thread for each click on Stop.
				stopPythonCode();
			}
		});
	}

	/**
	 * 运行Python代码
	 */
	private void runPythonCode() {
		// The entire editor contents are sent; there is no selection-only run.
		String code = codeEditor.getText();
		// Clears a stop left by an earlier run and enables Stop; Run stays enabled.
		Py4jUtil.setStop(false);
		stopButton.setEnabled(true);
		// Returns as soon as the code is handed to the manager. No output comes back through this
		// method.
		Py4jManager.getInstance().execAsync(code);
	}
	/**
	 * 停止Python代码执行
	 */
	private void stopPythonCode() {
		// Sets the same stop flag as the Python editor's Stop, which the script commands check.
		Py4jUtil.setStop(true);
		// Replaces everything in the result area rather than appending, so any earlier output
		// shown there is cleared.
		resultText.setText("执行已被用户中断\n");
		runButton.setEnabled(true);
		// Returns the buttons to the initial state set up in createButtonRow.
		stopButton.setEnabled(false);
	}

	/**
	 * 关闭窗口
	 */
	@Override
	public boolean close() {
		// Only delegates; the two fonts are released by their dispose listeners when the widgets
		// go away with the shell.
		return super.close();
	}

	/**
	 * 获取代码编辑器
	 */
	public StyledText getCodeEditor() {
		// Null until createContents has run.
		return codeEditor;
	}

	/**
	 * 获取结果文本框
	 */
	public Text getResultText() {
		return resultText;
	}

	/**
	 * 获取运行按钮
	 */
	public Button getRunButton() {
		return runButton;
	}

	/**
	 * 获取停止按钮
	 */
	public Button getStopButton() {
		return stopButton;
	}
}
