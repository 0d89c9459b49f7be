/*
 * Routes a command to the print-mode hook or to the normal hook, chosen by
 * WorkbenchController.flag, and calls dispose afterwards in a finally block. In print mode (flag
 * 2), a missing workspace is logged, but the print hook still runs. Exceptions from either hook
 * are printed and swallowed, and execute returns null.
 */
package com.solrotra.nmr.process.common.editor.handlers;

import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * 
 * 类描述: 命令处理板块的基类<br>
 */
public abstract class DPAbstractHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// 标志为2时为打印模式
			switch (WorkbenchController.flag) {
			case 2: {
				if (NmrDataCenter.getInstance().getActiveWorkSpace() == null)
					NmrDPLog.doubleProError(Messages.noActiveWks);
				performPrintHandlerExecute(event);
				break;
			}
			default:
				performExecute(event);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success or after an exception, so cleanup happens on both paths.
			dispose();
		}
		return null;
	}

	/**
	 * 子类的核心功能执行入口. <br>
	 * 
	 * @param event
	 */
	protected void performExecute(ExecutionEvent event) {

	}

	/**
	 * 打印模式下的执行入口
	 * 
	 * @param event
	 */
	protected void performPrintHandlerExecute(ExecutionEvent event) {
	}

	/**
	 * 与FileBar子类状态不互斥的状态类型
	 * 
	 * @return 与FileBar子类状态不互斥的状态标识
	 */
	protected ProcessState getProcessState() {
		// Defaults to Default; subclasses may override it.
		return ProcessState.Default;
	}

}
