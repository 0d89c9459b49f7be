package com.solrotra.nmr.consolecomm.params;

/**
 * Console reply to removing an automation experiment from the queue: the operation asked for,
 * the result code and, when the console sends one, its message.
 */
public class RemoveAutoExpResultParam {
	private int operation = 0;
	private int result = 0;
	private String msg = "";

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
