/*
 * Resizable help dialog that shows a fixed Python script template for calling into the application
 * through a gateway module, with numbered notes beneath it. createDialogArea builds the template
 * text and puts it in a read-only monospaced StyledText. It then calls highLight, which bolds
 * keywords in a keyword color by searching the same string. The title, message and notes are fixed
 * Chinese-language texts.
 */
package com.solrotra.nmr.core.python.ui.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PythonTemplateDialog extends TitleAreaDialog {
	
	
	public PythonTemplateDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Python 接口使用说明");
		setMessage("如果需要在第三方Python IDE中调用SpinStudioJ,请按照以下模板编写Python脚本。");
		
		// TitleAreaDialog's area composite uses a GridLayout, which the cast on the next line
		// relies on.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout  layout = (GridLayout) composite.getLayout();
		layout.verticalSpacing = 5;
		layout.marginWidth = 5;

		
		StyledText stext = new StyledText(composite, SWT.BORDER| SWT.H_SCROLL|SWT.V_SCROLL);
		stext.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		stext.setFont(ResourcesBuffer.getFont("Consolas", 11, SWT.NORMAL));
		stext.setEditable(false);
		
	    StringBuilder content = new StringBuilder();
	    content.append("from ssj_gateway import ssj\n");
	    content.append("\n");
	    // The template claims the gateway with tryRunning and releases it with resetRunning in
	    // finally, so user code belongs only between the Start markers.
	    content.append("if not ssj.tryRunning():\n");
	    content.append("    raise RuntimeError(\"The software is responding to another Python thread. Please wait a moment!\")\n");
	    content.append("\n");
	    content.append("try:\n");
	    content.append("    # ================================\n");
	    content.append("    # User code editing area —— Start\n");
	    content.append("    # ================================\n");
	    content.append("    ssj.setActiveWs();\n");
	    content.append("    ssj.wft();\n");
	    content.append("    ssj.ppa();\n");
	    content.append("    ssj.updatePeakShow();\n");
	    content.append("\n");
	    content.append("except BaseException as e:\n");
	    content.append("    print(e)\n");
	    content.append("finally:\n");
	    content.append("    ssj.resetRunning()\n");
	    String template = content.toString();
	    stext.setText(template);
	    
	    // Must follow setText, because style ranges index into the widget's current text; template
	    // is that same string, so the offsets match.
	    highLight(stext, template);
	    
		
		Label notice = new Label(composite, SWT.WRAP);
		notice.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		notice.setText("注意:");
		Label notice1 = new Label(composite, SWT.WRAP);
		notice1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		notice1.setText("    1. ssj_gateway.py文件位于：<软件安装目录>/python/，将其复制到Python项目目录。");
		Label notice2 = new Label(composite, SWT.WRAP);
		notice2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		notice2.setText("    2. 所有实际执行ssj操作的调用代码必须位于上述try代码块中，以确保代码的正常执行。软件提供了两个示例脚本文件:main.py和function.py；同样位于<软件安装目录>/python/;将其连同ssj_gateway.py一起复制到Python项目目录下，执行main.py脚本");
		Label notice3 = new Label(composite, SWT.WRAP);
		notice3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		notice3.setText("    3. 请勿删除或修改try代码块以外的代码，否则可能导致后续Python脚本运行异常。");

		return composite;
	}
	
	private void highLight(StyledText stext, String text) {
		Color keyColor = ResourcesBuffer.getColor(127, 0, 85);
		// Matching is a case-sensitive substring search. The trailing space in "not " and "as "
		// and the colon in "try:" keep those keys from matching inside longer words such as
		// tryRunning.
		List<String> keys = Arrays.asList("from","import","if","not ","raise","try:","except","as ","finally");
		for (String key : keys) {
			// In the first template line, "from" is found at 0 and "import" at 17, giving bold
			// ranges 0–3 and 17–22.
			int first = text.indexOf(key);
			while (first  >= 0) {
				StyleRange keyStyleRange = new StyleRange();
				keyStyleRange.start = first;
				keyStyleRange.length = key.length();
				keyStyleRange.fontStyle = SWT.BOLD;
				keyStyleRange.foreground = keyColor;
				stext.setStyleRange(keyStyleRange);	
				
				// Resuming at first + 1 finds every later occurrence, including overlapping ones,
				// and the loop ends when indexOf returns -1.
				first = text.indexOf(key, first + 1);
			}
		}	
	}
	
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Python IDE Manual");
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels; isResizable below lets the user change it.
		return new Point(750, 650);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}


}
