/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (037 NMRConsole: hasException, getException, getResult; 036's engine sets and waits for
 * it), not from EASE.
 */
package org.eclipse.ease;

/**
 * The outcome of one script: a value or an exception, set once by the engine.
 */
public class ScriptResult {

	private Object result;

	private Throwable exception;

	private boolean ready;

	public synchronized void setResult(Object result) {
		this.result = result;
		ready = true;
		notifyAll();
	}

	public synchronized void setException(Throwable exception) {
		this.exception = exception;
		ready = true;
		notifyAll();
	}

	public synchronized Object getResult() {
		return result;
	}

	public synchronized Throwable getException() {
		return exception;
	}

	public synchronized boolean hasException() {
		return exception != null;
	}

	public synchronized boolean isReady() {
		return ready;
	}

	/** Waits at most millis (0: without limit) for the script to end; true once it has. */
	public synchronized boolean waitForResult(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!ready) {
			long left = end - System.currentTimeMillis();
			if (millis > 0 && left <= 0)
				break;
			wait(millis > 0 ? left : 0);
		}
		return ready;
	}
}
